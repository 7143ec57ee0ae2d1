/*
 * Lets the user drag a rubber-band line from a source port point to another graphic and, on
 * release, creates a link there. Press records the zoomed start point, drag erases and redraws an
 * XOR line, and release erases it, maps the end point back to model coordinates and runs
 * OCmdLinkCreate only when a flow lies under that point.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse;

import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdLinkCreate;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Delegate class to handle creation of a link on a mouse-pressed event 
 * 
 *
 */
public class DelegateMouseLinkCreate implements AltaContentView.DelegateMouse {

	public DelegateMouseLinkCreate(AlgaWithPorts subGraphics, AltaFlow flow, Pt pt) {
		_sourceGraphics = subGraphics;
		_sourceFlow = flow;
		_sourcePt = pt;
		
	}

	/**
	 * Called on mouse pressed: return true if catched
	 */
	public boolean mousePressed(MouseEvent e, AltaContentView view) {
		if (!SwingUtilities.isLeftMouseButton(e)) return false;
		
		double zoom = view.getZoom();
		// The source point is in model units while mouse events are in view pixels, so it is
		// scaled by zoom; with zoom 2, point (50,30) starts the line at (100,60).
		_originX = (int)(_sourcePt.getX()*zoom);
		_originY = (int)(_sourcePt.getY()*zoom);
		
		_currentX =e.getX();
		_currentY = e.getY();
		
		drawGhost(view.getGraphics());
		return true;
	}
	
	/** 
	 * Called on mouse dragged
	 */
	
	public void mouseDragged(MouseEvent e, AltaContentView view) {
		Graphics g = view.getGraphics();
		// Drawing the same line twice in XOR mode restores the pixels, so this first call erases
		// the previous ghost before the new end is taken.
		drawGhost(g);
		_currentX = e.getX();
		_currentY= e.getY();
		drawGhost(g);
	}
	
	/**
 	* Called on mouse released
 	*/
	public void mouseReleased(MouseEvent e, AltaContentView view) {
		drawGhost(view.getGraphics());
		double _zoom = view.getZoom();
		// Uses the end from the last press or drag, not the release event, divided by zoom; a
		// ghost end of (300,200) at zoom 2 looks up (150,100).
		int x = (int)(_currentX/_zoom); int y = (int)(_currentY/_zoom);
		AlgaGraph dest = view.getContent().getGraphAtPoint(x,  y,AltaContentDisplayPreferencies.LinkDisplay.BG);
		// Without a graphic with ports and a flow at that point, the release only erases the ghost
		// and creates nothing.
		if ((dest != null) && (dest instanceof AlgaWithPorts)) {			
			AltaFlow flow = ((AlgaWithPorts)dest).getFlowAt(x, y);
			if (flow != null) {
				AltaContentEditView edit = (AltaContentEditView)view;
				OCmdLinkCreate cmd = new OCmdLinkCreate(edit.getPanel(),(edit.getContext().getLinkDisplay()==AltaContentDisplayPreferencies.LinkDisplay.BG));
				cmd.setSource(_sourceGraphics,_sourceFlow);
				cmd.setDestination((AlgaWithPorts)dest, flow);
				cmd.realiseDo();
			}
		}
	}
	
	private void drawGhost(Graphics g) {
		g.setXORMode(Color.yellow);
		g.drawLine(_originX, _originY, _currentX, _currentY);
	}	
	

	
	int _originX, _originY;
	int _currentX, _currentY;	
	AlgaWithPorts _sourceGraphics;
	AltaFlow _sourceFlow;
	Pt _sourcePt;
}
