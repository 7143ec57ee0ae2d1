package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdFormMovePoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Delegate class to handle a mouse-pressed event  on an algaform hitpoint.
 * It will use the command OCmdFormMovePoint to perform the effective form modification
 * 
 *
 */
public class DelegateMouseFormMovePoint implements AltaContentView.DelegateMouse {

	public DelegateMouseFormMovePoint(AlgaForm source, int hitPoint) {
		_source = source;
		_hitPoint = hitPoint;
	}

	/**
	 * Called on mouse pressed: return true if catched
	 */
	public boolean mousePressed(MouseEvent e, AltaContentView view) {
		if (!SwingUtilities.isLeftMouseButton(e)) return false;
		
		_originX = _source.getX();
		_originY = _source.getY();
		// anchor the ghost at the corner opposite the dragged hit point
		switch (_hitPoint) {
			case 0: 
				// The anchor sits 3 units outside the opposite corner in model coordinates, and is
				// converted to screen pixels below.
				_originX += _source.getWUser() + 3; _originY += _source.getHUser() + 3; break;
			case 1: 
				_originX -= 3; _originY += _source.getHUser() + 3; break;
			case 2: 
				_originX -= 3; _originY -=3; break;
			case 3: 
				_originX += _source.getWUser() + 3; _originY -= 3; break;

		}
		double zoom = view.getZoom();
		_originX = (int) (_originX*zoom);
		_originY = (int) (_originY*zoom);
		
		_currentX =computeLimitX(e.getX());
		_currentY = computeLimitY(e.getY());
		
		// XOR drawing: a second draw with the same coordinates erases the ghost, so each redraw is
		// preceded by one at the old position.
		drawGhost(view.getGraphics());
		return true;
	}
	
	/** 
	 * Called on mouse dragged
	 */
	
	public void mouseDragged(MouseEvent e, AltaContentView view) {
		Graphics g = view.getGraphics();
		drawGhost(g);
		_currentX =computeLimitX(e.getX());
		_currentY =computeLimitY(e.getY());
		drawGhost(g);
	}
	
	/**
 	* Called on mouse released
 	*/
	public void mouseReleased(MouseEvent e, AltaContentView view) {
		drawGhost(view.getGraphics());
		_currentX =computeLimitX(e.getX());
		_currentY =computeLimitY(e.getY());
		
		double zoom = view.getZoom();
		OCmdFormMovePoint cmd = new OCmdFormMovePoint(((AltaContentEditView)view).getPanel(),
				_source, (int)(_currentX/zoom),(int)(_currentY/zoom), _hitPoint);
		cmd.realiseDo();
	}
	
	// keeps at least 10 pixels between the dragged point and the anchor
	private int computeLimitX(int x) {
		switch (_hitPoint) {
		case 0: 
		case 3: 
			// Hit points 0 and 3 lie to the left of the anchor, so x stays at least 10 px smaller
			// than it.
			if (x > (_originX - 10)) x = _originX - 10;
			break;
		case 1:
		case 2:
			if (x < (_originX + 10)) x = _originX + 10;
			break;
		}

		return x;
	}
	
	private int computeLimitY(int y) {
		switch (_hitPoint) {
		case 0: 
		case 1:
			// Hit points 0 and 1 lie above the anchor, so y stays at least 10 px smaller than it.
			if (y > (_originY - 10)) y = _originY - 10;
			break;
		case 2:
		case 3:
			if (y < (_originY + 10)) y = _originY + 10;
			break;
		}

		return y;
	}

		
	private void drawGhost(Graphics g) {
		g.setXORMode(Color.yellow);
		g.drawLine(_originX, _originY, _originX, _currentY);
		g.drawLine(_originX, _currentY, _currentX, _currentY);
		g.drawLine(_currentX, _currentY, _currentX, _originY);
		g.drawLine(_currentX, _originY, _originX, _originY);
	
	}	
	
	int _originX, _originY;
	int _currentX, _currentY;	
	AlgaForm _source;
	int _hitPoint;
}
