/*
 * Applies a batch of port edits from a flow panel (name, type, location, orientation) to a node,
 * with undo. prepareDo() turns orientation changes into deletion of graphic ports through an
 * embedded OCmdDelete, or creation of new ones, finds links touched by type or orientation changes
 * and asks for confirmation or reports an error. It then drops the edits blocked by locked links
 * and snapshots the old values. firstDo() calls redo() and records the command only if some edit
 * survived. redo() and undo() run the same steps in opposite order, sharing the prepared lists and
 * the swapped port geometry.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaFlowPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Point;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

// =========================================================================
/** L'action de modification des ports d'un logique.
 * Sous classe de {@link OCCmd}. */
public class OCmdModifyPorts extends OCCmd
// =========================================================================
{
	/** Les liens à modifier. */
	List<AltaLink> _links;
	/** Le panneau de détails */
	AltaFlowPanel _flowPanel;
	
	/** Les modifications à faire. */
	List<AltaFlowPanel.PortModifier> _redoPorts;
	
	/** Les états avant modifications. */
	List<AltaFlowPanel.PortModifier> _undoPorts;
	
	/** Les ports a modifier géométriquement. */
	Map<AlgaPort, AlgaPort> _modifyLocationPorts;

	/** Les ports (logiques) à supprimer. */
	List<AltaFlow> _deletePorts;

	/** Commande de suppression des ports. */
	OCmdDelete _deletePortsCmd;

	/** Les ports (graphiques) à insérer. */
	List<AlgaPort> _insertPorts;

	/** Insertion des ports. */
	AlgaSheet _insertPortsSheet;
	
	/** Drapeau pour les objets verrouillés virtuellement. */
	protected static final int FLAG_LOCKED_VIRTUAL = 0x00000004;
	
	// ------------------------------------------------------------------------------------------
	/** Constructeur.
	 * @param appl l'application.
	 * @param contentPanel le panneau qui contient le graphique.
	 * @param flowPanel le panneau qui a déclenché l'action.
	 * @param ports les modifications à faire. */
	public OCmdModifyPorts(CeciliaAppl appl, AltaContentEditPanel contentPanel, AltaFlowPanel flowPanel, List<AltaFlowPanel.PortModifier> ports)
	// ------------------------------------------------------------------------------------------
	{
		// The caller's list is copied; _deletePorts, _insertPorts, _insertPortsSheet and
		// _deletePortsCmd stay null until prepareDo() needs them, which redo() and undo() test
		// for.
		super(appl, contentPanel);
		setSource(flowPanel);
		_flowPanel = flowPanel;
		_redoPorts = new ArrayList<>(ports);
		// Keys are graphic ports compared by identity, each mapped to a detached port holding the
		// geometry to swap in.
		_modifyLocationPorts = new IdentityHashMap<>();
		_links = new ArrayList<>();
	}
	
	/** Prépare les modifications, demande confirmation si besoin et mémorise l'état pour l'undo. */
	@Override
	protected boolean prepareDo()
	{
		// Flow to graphic port; when a flow is drawn on several sheets the later put wins, which
		// is the lowest-index sheet since sheets are scanned backwards.
		Map<AltaFlow, AlgaPort> mapForLocation = new LinkedHashMap<>();
		
		boolean change_location = false;
		boolean change_orientation_to_local = false;
		boolean change_orientation_from_local = false;
		
		// Flows whose type or non-local orientation changes affect their links, mapped to their
		// edit; a flow removed from this map later loses its whole edit.
		Map<AltaFlow, AltaFlowPanel.PortModifier> mapForDeleteLink = new LinkedHashMap<>();
		
		for(AltaFlowPanel.PortModifier port : _redoPorts)
		{
			if(port.getOrientation() != null){
				if(port.getOrientation() == AltaFlow.Orientation.LOCAL){
					// An edit to LOCAL removes the flow's graphic port; the list is created on the
					// first such edit.
					if(!change_orientation_to_local){_deletePorts = new ArrayList<>(_redoPorts.size());change_orientation_to_local = true;}
					_deletePorts.add(port.getPort());						
				}
				else {
					// Leaving LOCAL: a graphic port is built now and deletePort() is called for
					// the flow right after, so redo() is where the port is added to the node and
					// to the sheet current at this moment.
					if(port.getPort().getOrientation() == AltaFlow.Orientation.LOCAL){
						if(!change_orientation_from_local){_insertPorts = new ArrayList<>(_redoPorts.size());_insertPortsSheet = getNode().getContent().getCurrentSheet(); change_orientation_from_local = true;}
						AlgaPort algaPort = getNode().createPort(port.getPort());
						algaPort.computeControlPoints();
						getNode().deletePort(port.getPort());
						_insertPorts.add(algaPort);
					}
					// Every orientation change to a non-local value is checked against the flow's
					// links.
					mapForDeleteLink.put(port.getPort(), port);
				}
			}
			else if(port.getType() != null)
				mapForDeleteLink.put(port.getPort(), port);
			
			change_location = change_location || port.getLocation() != null;
		}
		
		if(_deletePorts != null && !_deletePorts.isEmpty())
		{
			// The embedded delete targets only graphic ports of flows in _deletePorts: it selects
			// just those, treats them as unlocked even if locked, and flags every other port it
			// prepares with FLAG_LOCKED_VIRTUAL; if its own preparation fails the whole command is
			// abandoned.
			_deletePortsCmd = new OCmdDelete(getAppl(), (AltaContentEditPanel) getPanel()) {
				@Override
				protected void preparePort(AlgaPort port) {
					if(!_deletePorts.contains(port.getFlow()))
						port.setFlag(FLAG_LOCKED_VIRTUAL);
				}
				@Override
				protected boolean isSelectedGraph(AlgaGraph graph){
					if(graph instanceof AlgaPort) return _deletePorts.contains(((AlgaPort)graph).getFlow());
					return false;
				}
				@Override
				protected boolean isLockedGraph(AlgaGraph graph){
					if(graph instanceof AlgaPort && _deletePorts.contains(((AlgaPort)graph).getFlow())) return false;
					return super.isLockedGraph(graph);
				}
			};
			
			if(!_deletePortsCmd.prepareDo()) return false;
		}
		
		if(!mapForDeleteLink.isEmpty() || change_location)
		{
			// All sheets are scanned, hidden ones too, so links there are found and reported.
			List<AlgaSheet> sheets = getContent().getSheets();

			boolean selectIndirectLocked = false;
			boolean selectIndirectInvisible = false;

			for (int isheet=sheets.size()-1; isheet>=0; isheet--)
			{
				AlgaSheet sheet = sheets.get(isheet);

				for (AlgaGraph graph : sheet.getGraphs())
				{
					if(graph instanceof AlgaLink)
					{
						if(!mapForDeleteLink.isEmpty())
						{
							AltaLink link = ((AlgaLink) graph).getLogical();
							// A link is checked at its from end, then at its to end only if not
							// yet taken, so it enters _links at most once.
							boolean added = false;
							
							if(!added)
							{
								AlgaWithPorts port = link.getFromGraphic();
								if(port instanceof AlgaPort) if(mapForDeleteLink.containsKey(((AlgaPort)port).getFlow())){
									// A locked link blocks the edit: the flow leaves the map, and
									// the filter below drops its edit.
									if(graph.isLocked())
									{
										selectIndirectLocked = true;
										mapForDeleteLink.remove(((AlgaPort)port).getFlow());
									}
									else
									{
										// Unlocked links are kept for the log update in refresh();
										// one on a hidden sheet triggers a warning.
										if(!sheet.isVisible()) selectIndirectInvisible = true;
										added = true;
										_links.add(link);
									}
								}
							}
							
							if(!added)
							{
								AlgaWithPorts port = link.getToGraphic();
								if(port instanceof AlgaPort) if(mapForDeleteLink.containsKey(((AlgaPort)port).getFlow())){
									if(graph.isLocked())
									{
										selectIndirectLocked = true;
										mapForDeleteLink.remove(((AlgaPort)port).getFlow());
									}
									else
									{
										if(!sheet.isVisible()) selectIndirectInvisible = true;
										added = true;
										_links.add(link);
									}
								}
							}
						}
					}
					
					if (graph instanceof AlgaPort)
					{
						if(change_location)
						{
							AlgaPort port = (AlgaPort) graph;
							mapForLocation.put(port.getFlow(), port);
						}
					}
				}
			}
			
			boolean withDifferentTypes = false;
			
			for(AltaFlowPanel.PortModifier port : mapForDeleteLink.values())
			{
				AltaFlow flow = port.getPort();
				AltaType newType = port.getType();
				
				for(AltaLink link : getNode().getLinks())
				{
					// The type compared is the current type of this end when the new type is not a
					// DBRecord but the current one is, otherwise the opposite end's type, or null
					// if that end has no flow; only links passing verify() whose compared type is
					// not equivalent to the new one count.
					AltaType typeToCheck = null;
					
					if(link.getFromFlow() == flow)
					{
						if(!(newType instanceof DBRecord) && link.getFromFlow().getType() instanceof DBRecord)
							typeToCheck = link.getFromFlow().getType();
						else
						{
							typeToCheck = link.getToFlow() == null ? null : link.getToFlow().getType();
						}
					}
					else if(link.getToFlow() == flow)
					{
						if(!(newType instanceof DBRecord) && link.getToFlow().getType() instanceof DBRecord)
							typeToCheck = link.getToFlow().getType();
						else
						{
							typeToCheck = link.getFromFlow() == null ? null : link.getFromFlow().getType();
						}
					}
						
					if (typeToCheck != null && link.verify() && !typeToCheck.equivalents(newType)){
						withDifferentTypes = true;
						// The first mismatch ends both loops; one message is enough.
						break;
					}
				}
				if(withDifferentTypes) break;
			}
			
			StringBuilder sb = new StringBuilder();
			if(withDifferentTypes){
				if (sb.length() > 0) sb.append("<BR>");
				sb.append(ResMsgOcas.getString("MSG_ERR_DELETE_PORT_INCLUDE_LINK"));
			}
			if(selectIndirectLocked){
				if (sb.length() > 0) sb.append("<BR>");
				sb.append(ResMsgOcas.getString("MSG_ERR_DELETE_PORT_LOCKED_INDIRECT"));
			}
			if(selectIndirectInvisible){
				if (sb.length() > 0) sb.append("<BR>");
				sb.append(ResMsgOcas.getString("MSG_ERR_DELETE_LINK_INVISIBLE"));
			}
			// Messages are joined with <BR> and wrapped in <html> for the Swing dialog.
			if (sb.length() > 0)
			{
				sb.insert(0, "<html>");
				// If every affected flow was blocked by locked links nothing is left to confirm,
				// so an error is shown and the command aborts; otherwise only a yes answer lets it
				// go on.
				if(mapForDeleteLink.isEmpty())
				{
					sb.append("</html>");
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPanel()), sb.toString(), UIManager.getString("OptionPane.titleText"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else
				{
					sb.append("<BR>");
					sb.append(ResMsgOcas.getString("MSG_QST_DELETE_CONFIRM"));
					sb.append("</html>");
					int ret = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(getPanel()), sb.toString(), UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION);
					if(ret != JOptionPane.YES_OPTION) return false;
				}
			}
		}
		
		// Keeps an edit to LOCAL only if its graphic port will really be deleted, a type or other
		// orientation edit only if its flow is still in mapForDeleteLink, and every edit changing
		// only name or location; a dropped edit loses its name change too. _deletePortsCmd is set
		// whenever an edit to LOCAL exists, since each one fills _deletePorts.
		List<AltaFlowPanel.PortModifier> filterRedoPorts = new ArrayList<>(_redoPorts.size());
		for(int i=0;i<_redoPorts.size();i++)
		{
			AltaFlowPanel.PortModifier port = _redoPorts.get(i);
			if(port.getOrientation() != null){
				if(port.getOrientation() == AltaFlow.Orientation.LOCAL){
					if(_deletePortsCmd.willBeDeleted(getNode().getGraphic(port.getPort())))
						filterRedoPorts.add(port);
				}
				else {
					if(mapForDeleteLink.containsKey(port.getPort()))
						filterRedoPorts.add(port);
				}
			}
			else if(port.getType() != null){
				if(mapForDeleteLink.containsKey(port.getPort()))
					filterRedoPorts.add(port);
			}
			else
				filterRedoPorts.add(port);
		}
		_redoPorts = filterRedoPorts;
		
		if(change_location)
		{
			for(int i=0;i<_redoPorts.size();i++){
				AltaFlowPanel.PortModifier port_modifier = _redoPorts.get(i);
				
				Point pt = port_modifier.getLocation();
				if(pt != null)
				{
					AltaFlow log = port_modifier.getPort();
					AlgaPort grf = mapForLocation.get(log);
					// Only automatically positioned, unlocked graphic ports move; the new geometry
					// is computed into a detached port, not on the displayed one.
					if(grf != null && grf.isAutomaticPosition() && !grf.isLocked()){
						AlgaPort save = new AlgaPort().setFlow(log);
						_node.computeAutomaticPosition(save, pt.x, pt.y);
						_modifyLocationPorts.put(grf, save);
					}
				}
			}
		}
		
		// The snapshot is taken after filtering and before any change, and holds only the fields
		// each kept edit will change, so undo() restores nothing else.
		_undoPorts = new ArrayList<AltaFlowPanel.PortModifier>(_redoPorts.size());
		for(int i=0;i<_redoPorts.size();i++){
			AltaFlowPanel.PortModifier redo_port = _redoPorts.get(i);
			AltaFlow flow = redo_port.getPort();
			AltaFlowPanel.PortModifier mod = new AltaFlowPanel.PortModifier(flow);
			if(redo_port.getLocation() != null) mod.setLocation(new Point(flow.getX(),flow.getY()));
			if(redo_port.getName() != null) mod.setName(flow.getName());
			if(redo_port.getType() != null) mod.setType(flow.getType());
			if(redo_port.getOrientation() != null) mod.setOrientation(flow.getOrientation());
			_undoPorts.add(mod);
		}
		
		return true;
	}
	
	// ------------------------------------------------------------------------------------------
	@Override
	protected void firstDo()
	// ------------------------------------------------------------------------------------------
	{
		// Nothing left after filtering means no change and no history entry.
		if(!_redoPorts.isEmpty())
		{
			redo(); // on applique la modif
			getPanel().addHisto(this);
		}
	}
	
	/**
	 * Sets each non-null field of each edit on its flow, the type being the result of getCopy()
	 * rather than the edit's own instance, then recomputes control points of every link, on any
	 * sheet, attached to that flow at either end.
	 */
	protected void modifyPorts(List<AltaFlowPanel.PortModifier> ports)
	{
		for(int i=0;i<ports.size();i++){
			AltaFlowPanel.PortModifier port = ports.get(i);
			AltaFlow flow = port.getPort();
			if(port.getName() != null) flow.setName(port.getName());
			if(port.getType() != null) flow.setType(port.getType().getCopy());
			if(port.getLocation() != null) flow.setLocation(port.getLocation());
			if(port.getOrientation() != null) flow.setOrientation(port.getOrientation());
			
			// Modifie les liaisons qui sont reliées aux ports
			List<AlgaSheet> sheets = getContent().getSheets();
			for (int isheet=sheets.size()-1; isheet>=0; isheet--){
				AlgaSheet sheet = sheets.get(isheet);
				for (AlgaGraph graph : sheet.getGraphs()){
					if(graph instanceof AlgaLink){
						AltaLink log = ((AlgaLink) graph).getLogical();
						if(log.getFromFlow() == flow || log.getToFlow() == flow)
							graph.computeControlPoints();
					}
				}
			}
		}
	}
	
	/**
	 * Swaps CX, CY and transform of each graphic port with its saved copy, so the same call both
	 * applies and reverts the move: a port at (10,20) with save at (40,20) ends at (40,20), and
	 * the save holds (10,20) for the next call.
	 */
	protected void doChangeLocation()
	{
		// Modifie la position géométrique des ports
		if(_modifyLocationPorts.isEmpty()) return;
		
		for(Map.Entry<AlgaPort, AlgaPort> entryPort : _modifyLocationPorts.entrySet())
		{ 
			AlgaPort curr = entryPort.getKey();
			AlgaPort save = entryPort.getValue();
		
			int cx = curr.getCX();
			int cy = curr.getCY();
			AlgaTransform trsf = curr.getTransform();
			curr.setCX(save.getCX()).setCY(save.getCY()).setTransform(save.getTransform());
			save.setCX(cx).setCY(cy).setTransform(trsf);
			
			curr.computeControlPoints();
		}
	}
	
	// ------------------------------------------------------------------------------------------
	private void refresh()
	// ------------------------------------------------------------------------------------------
	{
		// Redraws the flow table, passes the current user's login and the links collected in
		// prepareDo() to the node's log update, then refreshes the views.
		_flowPanel.refreshTable();
		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(), _links);
		refreshAll();
	}
	
	// ------------------------------------------------------------------------------------------
	@Override
	public void redo()
	// ------------------------------------------------------------------------------------------
	{
		// Order: add inserted ports to the node and to the sheet saved in prepareDo(), delete
		// ports, move, then apply field values.
		if(_insertPorts != null){
			for(AlgaPort algaPort : _insertPorts){
				getNode().addPort(algaPort);
				_insertPortsSheet.add(algaPort, Integer.MAX_VALUE);
			}
		}
		
		if(_deletePortsCmd != null) _deletePortsCmd.redo();
		
		doChangeLocation();
		
		modifyPorts(_redoPorts);
		
		refresh();
	}
	
	// ------------------------------------------------------------------------------------------
	@Override
	public void undo()
	// ------------------------------------------------------------------------------------------
	{
		// Reverse of redo(): restore deleted ports, remove inserted ones, put back old field
		// values, then swap the geometry back.
		if(_deletePortsCmd != null) _deletePortsCmd.undo();
		
		if(_insertPorts != null){
			for(AlgaPort algaPort : _insertPorts){
				_insertPortsSheet.remove(algaPort);
				getNode().deletePort(algaPort.getFlow());
			}
		}
		
		modifyPorts(_undoPorts);
		
		doChangeLocation();
			
		refresh();
	}
}
