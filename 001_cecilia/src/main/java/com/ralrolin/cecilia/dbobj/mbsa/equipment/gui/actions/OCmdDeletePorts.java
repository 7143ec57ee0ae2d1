package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaFlowPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * delete ports transform
 */
public class OCmdDeletePorts extends OCmdDelete {

	/** list of removed ports (flows)*/
	List<AltaFlow> _logicals;
	/** list of positions of removed ports in the list of flows of the node*/
	List<Integer> _indexes;

	/** table of flow (port)*/
	AltaFlowPanel _flowPanel;
	/** all graphics selected */
	LinkedHashSet<AlgaPort> _graphics;


	/**
	 * @param appl application
	 * @param contentPanel content panel
	 * @param flowPanel table of flows
	 * @param ports ports to be removed
	 */
	public OCmdDeletePorts(final CeciliaAppl appl, final AltaContentEditPanel contentPanel,
			final AltaFlowPanel flowPanel, final List<AltaFlow> ports) {
		super(appl,contentPanel);
		setSource(flowPanel);
		_flowPanel = flowPanel;
		_logicals = ports;
		//identify graphics selected
		_graphics = new LinkedHashSet<AlgaPort>();
		for (int i = 0; i < _logicals.size(); i++) {
			AlgaPort port =getNode().getGraphic(_logicals.get(i));
			if (port != null) {
				_graphics.add(port);
			}
		}
	}


	@Override
	protected boolean prepareDo() {
		// go on anyway if the selection contains a local port
		if (!super.prepareDo() && !containsLocalPort()) {
			return false;
		}
		// drop the ports that are locked
		for (AlgaPort graph : _graphics) {
			if ((graph.getFlag() & FLAG_LOCKED_VIRTUAL) != 0) {
				_logicals.remove(graph.getFlow());
			}
		}
		return _logicals.size() > 0;
	}

	@Override
	protected void firstDo() {
		// Runs when only flows and no graphics are removed too.
		if (_sheetsTransfom.size() > 0 || (_logicals.size() > 0) ) {
			redo();
			getPanel().addHisto(this);
		}
	}

	@Override
	protected void preparePort(final AlgaPort graph) {
		// Only ports not being deleted are protected; ports to delete keep a cleared flag.
		if (!_graphics.contains(graph)) {
			// secondary port, protect it
			super.preparePort(graph);
		}
	}



	@Override
	protected boolean isSelectedGraph(final AlgaGraph graph) {
		return _graphics.contains(graph);
	}

	@Override
	protected boolean isLockedGraph(final AlgaGraph graph) {
		// Ports named for deletion are never treated as locked, overriding the base rule that
		// ports are locked.
		if ( _graphics.contains(graph)) {
			return false;
		}
		return super.isLockedGraph(graph);
	}


	/**
	 * Removed all flow port
	 */
	@Override
	public void redo() {
		super.redo();
		List<AltaFlow> flows = getNode().getFlows();
		_indexes = new ArrayList<Integer>(_logicals.size());
		for (int i = 0; i < _logicals.size(); i++) {
			// Each index is taken after earlier removals, so undo must reinsert in reverse order
			// to land each flow back in place.
			int idx = flows.indexOf(_logicals.get(i));
			flows.remove(idx);
			_indexes.add(Integer.valueOf(idx));
		}
		_flowPanel.refreshTable();

	}

	/**
	 * reinsert all port flow
	 */
	@Override
	public void undo() {
		List<AltaFlow> flows = getNode().getFlows();
		for (int i =  _logicals.size() - 1; i >= 0; i--) {
			int idx = _indexes.get(i);
			flows.add(idx,_logicals.get(i));
		}
		super.undo();
		_flowPanel.refreshTable();

	}

	/**
	 * @return true if selection contains a local port (i.e. parameter)
	 */
	private final boolean containsLocalPort() {
		boolean containsLocalPort = false;
		for (AltaFlow flow : _logicals) {
			containsLocalPort |= flow.getOrientation() == AltaFlow.Orientation.LOCAL;
		}
		return containsLocalPort;
	}

}
