/*
 * Applies an AlgaTransform type to every selected, unlocked drawing on visible sheets as an
 * undoable command. firstDo gathers those drawings, their automatically positioned ports and the
 * links touching a selected unlocked graphic, then runs redo and records itself in the history
 * only if at least one drawing was found. redo and undo share the same steps over these lists: add
 * a transform to each drawing and recompute its control points, recompute the links, then toggle
 * the ports' automatic-position flag.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaDraw;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to apply a transformation to a graphic
 *
 */
public class OCmdTransform extends OCCmd
{
	/**
	 * Constructor
	 * 	 
	 * @param appl  :  reference to the facade
	 * @param p     :  current panel in the sheet 
	 * @param type  :  the requested type
	 */	
	public OCmdTransform(CeciliaAppl appl, AltaContentEditPanel p, AlgaTransform.Type type)
	{
		super(appl, p);
		
		_type = type;
		_graphs = new ArrayList<AlgaDraw>(32);
		_ports = new ArrayList<AlgaPort>(8);
		_links = new ArrayList<AlgaLink>(32);
	}
	
	protected void firstDo() { 
		List<AlgaSheet> sheets = getContent().getSheets();
		
		for (int i = sheets.size()-1; i >= 0; i--) {
			AlgaSheet sheet = sheets.get(i);
			for (AlgaGraph grf : sheet.getGraphs()) {
				// Graphics failing this test go to the link branch below, which does not check
				// whether the sheet is visible.
				if (sheet.isVisible() && grf.isSelected() && !grf.isLocked() && (grf instanceof AlgaDraw)) {
				
//	1. Get selected graphics
					_graphs.add((AlgaDraw)grf);
					
//	2. Get ports list to recompute their automatic property					
					if ((grf instanceof AlgaPort) && ((AlgaPort)grf).isAutomaticPosition())
						_ports.add((AlgaPort) grf);
				}
				else if (grf instanceof AlgaLink) {
					AlgaLink gLink = (AlgaLink) grf;
					// A link is kept if its from or its to graphic is selected and unlocked; the
					// to end is tried only when the from end fails, so a link with both ends
					// qualifying is added once.
					AlgaWithPorts gNode = gLink.getLogical().getFromGraphic();
//	3. Get links whose source or target graphic is selected
					if (gNode.isSelected() && !gNode.isLocked()) 
						_links.add(gLink);
					else {
						gNode = gLink.getLogical().getToGraphic(); 
						if (gNode.isSelected() && !gNode.isLocked()) 
							_links.add(gLink);	
					}
						
				}
			}
		}
		// With no drawing collected the command neither changes the content nor enters the
		// history.
		if (_graphs.size() > 0) {
			redo();
			getPanel().addHisto(this);
		}
	}
	
//	4. Toggle the automatic position of the collected ports
	protected void doChangeAutomaticPositionPorts() {
		
		for (int i = _ports.size()-1; i >= 0; i--)  {  
			AlgaPort port = _ports.get(i);
			// Toggling rather than setting keeps redo and undo symmetric: a port with the flag on
			// turns it off on redo and back on after undo.
			port.setAutomaticPosition(!port.isAutomaticPosition());
		}

	}

//	5. Recompute link control-points
	protected void doComputeControlPointsLinks() {
		
		for (int i = _links.size()-1; i >= 0; i--)  {
			AlgaLink link = _links.get(i);		
			link.computeControlPoints();
		}
		
	}
	
	public void redo() {
		AlgaTransform.Type transform = _type;
		
		for (int i = _graphs.size()-1; i >= 0; i--)  {
			AlgaDraw graph = _graphs.get(i);
			graph.getTransform().add(transform);
			graph.computeControlPoints();
		}
		// Links are recomputed after every drawing has new control points.
		doComputeControlPointsLinks();
		
		doChangeAutomaticPositionPorts();
		
		refreshAll();
	}



	
	public void undo() {
		AlgaTransform.Type transform = _type;
		// Undo appends the inverse transform rather than removing the last one; ROTATE and
		// ROTATE_INV swap, and any other type is appended again unchanged.
		switch (transform) {
			case ROTATE: transform = AlgaTransform.Type.ROTATE_INV; break;
			case ROTATE_INV : transform = AlgaTransform.Type.ROTATE; break;
			default : break;
		}
		
		for (int i = _graphs.size()-1; i >= 0; i--) {
			AlgaDraw graph = _graphs.get(i);
			graph.getTransform().add(transform);
			graph.computeControlPoints();
		}
		doComputeControlPointsLinks();
		doChangeAutomaticPositionPorts();
		refreshAll();
	}
	

	AlgaTransform.Type _type;
	List<AlgaDraw> _graphs;
	List<AlgaPort> _ports;
	List<AlgaLink> _links;

}
