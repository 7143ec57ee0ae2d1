/*
 * Applies one transform type to each selected, unlocked drawable graph on a visible sheet, then
 * recomputes the control points of links whose from or to graphic is selected and unlocked.
 * firstDo collects the targets once and records the command only if at least one graph was found.
 * undo applies the inverse for the two rotations and the same type for any other. Both redo and
 * undo toggle the automatic-position flag of the collected ports.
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

public class OCmdTransform extends OCCmd {

	AlgaTransform.Type _type;
	List<AlgaDraw> _graphs;
	List<AlgaPort> _ports;
	List<AlgaLink> _links;

	public OCmdTransform(CeciliaAppl appl, AltaContentEditPanel c, AlgaTransform.Type type) {
		super(appl, c);

		_type = type;
		_graphs = new ArrayList<AlgaDraw>(32);
		_ports = new ArrayList<AlgaPort>(8);
		_links = new ArrayList<AlgaLink>(32);
	}

	@Override
	protected void firstDo() {
		List<AlgaSheet> sheets = getContent().getSheets();
		AlgaSheet sheet;
		for (int i = sheets.size() - 1; i >= 0; i--) {
			sheet = sheets.get(i);
			for (AlgaGraph grf : sheet.getGraphs()) {
				// A graph that fails this test, for example a selected graph on a hidden sheet, is
				// only considered below if it is a link.
				if (sheet.isVisible() && grf.isSelected() && !grf.isLocked() && (grf instanceof AlgaDraw)) {
					_graphs.add((AlgaDraw) grf);
					if (grf instanceof AlgaPort) {
						if (((AlgaPort) grf).isAutomaticPosition()) {
							_ports.add((AlgaPort) grf);
						}
					}
				} else if (grf instanceof AlgaLink) {
					AlgaLink gLink = (AlgaLink) grf;
					AlgaWithPorts gNode = gLink.getLogical().getFromGraphic();
					if (gNode.isSelected() && !gNode.isLocked()) {
						_links.add(gLink);
					} else {
						gNode = gLink.getLogical().getToGraphic();
						if (gNode.isSelected() && !gNode.isLocked()) {
							_links.add(gLink);
						}
					}
				}
			}
		}

		// With no drawable graph selected, nothing is changed and nothing enters the history.
		if (_graphs.size() > 0) {
			redo();

			getPanel().addHisto(this);
		}
	}

	/**
	 * Flips the flag, so calling it once in redo and once in undo restores the original value.
	 */
	protected void doChangeAutomaticPositionPorts() {
		for (int i = _ports.size() - 1; i >= 0; i--) {
			AlgaPort port = _ports.get(i);
			port.setAutomaticPosition(!port.isAutomaticPosition());
		}
	}

	protected void doComputeControlPointsLinks() {
		for (int i = _links.size() - 1; i >= 0; i--) {
			AlgaLink link = _links.get(i);
			link.computeControlPoints();
		}
	}

	@Override
	public void redo() {
		AlgaTransform.Type transform = _type;

		// Each graph's control points are recomputed right after its transform; links are
		// recomputed only after all graphs have moved.
		for (int i = _graphs.size() - 1; i >= 0; i--) {
			AlgaDraw graph = _graphs.get(i);
			graph.getTransform().add(transform);
			graph.computeControlPoints();
		}
		doComputeControlPointsLinks();
		doChangeAutomaticPositionPorts();
		refreshAll();
	}

	@Override
	public void undo() {
		AlgaTransform.Type transform = _type;
		// ROTATE and ROTATE_INV undo each other; every other type is applied again as it is.
		switch (transform) {
		case ROTATE:
			transform = AlgaTransform.Type.ROTATE_INV;
			break;
		case ROTATE_INV:
			transform = AlgaTransform.Type.ROTATE;
			break;
		default:
			break;
		}

		for (int i = _graphs.size() - 1; i >= 0; i--) {
			AlgaDraw graph = _graphs.get(i);
			graph.getTransform().add(transform);
			graph.computeControlPoints();
		}
		doComputeControlPointsLinks();
		doChangeAutomaticPositionPorts();
		refreshAll();
	}
}
