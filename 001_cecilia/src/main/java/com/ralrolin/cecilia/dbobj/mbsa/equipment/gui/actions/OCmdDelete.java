package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Delete action on the selected graphics
 * 
 * 
 */
public class OCmdDelete extends OCCmd {

	/** list of sheets, each with the list of graphs to be removed from it */
	List<AlgaSheetTransform> _sheetsTransfom = new ArrayList<AlgaSheetTransform>(8);
	/** selected links whose logs are updated on redo and undo */
	List<AltaLink> _linksToBeUpdateLogs = new ArrayList<AltaLink>(10);

	/** flag that says that link has been locked directly or indirectly
	 * by another flow or port 	 */
	protected static final int FLAG_LOCKED_VIRTUAL = 1 << 2;

	/**
	 * internal sheet transform
	 */
	class AlgaSheetTransform {

		/** impacted sheet*/
		AlgaSheet _sheet;

		/** list of links to be removed */
		List<AlgaLink> _links;
		/** list of AlgaNode (action node) to be removed */
		List<AlgaNode> _nodes;
		/** full list of graphic to be removed*/
		List<AlgaGraph> _graphs;
		/** indexes of the removed graphs in the sheet, used to re-insert them */
		List<Integer> _graphsIndexes;

		/**
		 * @param sheet
		 */
		public AlgaSheetTransform(final AlgaSheet sheet) {
			// Capacities are sized from the sheet's graph count with a floor of 16, e.g. 30 graphs
			// gives 30, 20 and 15.
			_sheet = sheet;
			int nbrGraph = _sheet.getGraphs().size();
			if (nbrGraph < 16) {
				nbrGraph = 16;
			}
			_graphs = new ArrayList<AlgaGraph>(nbrGraph);
			_links =new ArrayList<AlgaLink>(nbrGraph * 2 / 3);
			_nodes = new ArrayList<AlgaNode>(nbrGraph / 2);
		}

		/**
		 * Add a graph to be removed from the sheet
		 * @param graph
		 */
		public void addGraph(final AlgaGraph graph) {
			_graphs.add(graph);
			// A graph may be counted in both _links and _nodes lists; _graphs always holds it
			// once.
			if (graph instanceof AlgaLink) {
				_links.add((AlgaLink)graph);
			}
			if (graph instanceof AlgaNode) {
				_nodes.add((AlgaNode)graph);
			}
		}

		/**
		 * update graphic structure 
		 */
		public void redoGraphics() {
			if (_graphs.isEmpty()) {
				return;
			}
			// Indexes are recorded in removal order, each relative to the sheet as it stood after
			// the previous removals.
			_graphsIndexes = new ArrayList<Integer>(_graphs.size() + 1);
			for (int i = 0; i < _graphs.size(); i++) {
				int index = _sheet.remove(_graphs.get(i));
				_graphsIndexes.add(Integer.valueOf(index));
			}
		}

		/**
		 * update graphic structure 
		 */
		public void undoGraphics() {
			if (_graphs.isEmpty()) {
				return;
			}
			// Re-insertion runs in reverse so each saved index is valid again when its graph goes
			// back.
			for (int i = _graphs.size() - 1;  i >= 0; i--) {
				_sheet.add(_graphs.get(i), _graphsIndexes.get(i));
			}
		}

		/**
		 * update logic structure
		 * @param equip equipment
		 */
		public void redoLogics(final AltaEquipment equip) {
			// Links are removed from the logic before nodes, and undo restores nodes first, so a
			// link never refers to an absent node.
			for (int i = _links.size() - 1; i >= 0; i--) {
				equip.delLink(_links.get(i).getLogical());
			}
			for (int i = _nodes.size() - 1; i >= 0; i--) {
				equip.delSub(_nodes.get(i).getLogical());
			}
		}
		/**
		 * update logic structure
		 * @param equip equipment
		 */
		public void undoLogics(final AltaEquipment equip) {
			for (int i = _nodes.size() - 1; i >= 0; i--) {
				equip.addSub(_nodes.get(i).getLogical());
			}
			for (int i = _links.size() - 1; i >= 0; i--) {
				equip.addLink(_links.get(i).getLogical());
			}
		}
	}
	/**
	 * @param appl application
	 * @param c content panel
	 */
	public OCmdDelete(final CeciliaAppl appl,final AltaContentEditPanel c) {
		super(appl,c);
	}

	/**
	 * Prepare Deletion (indentify graphics and logics to be removed)
	 */
	@Override
	protected boolean prepareDo() {
		List<AlgaSheet> sheets = getContent().getSheets();
		//init flag
		for (int i = sheets.size() - 1; i >= 0; i--) {
			AlgaSheet sheet = sheets.get(i);
			for (AlgaGraph graph : sheet.getGraphs()) {
				graph.setFlag(0);
			}
		}
		// update flag for locked port and link
		for (int i = sheets.size() - 1; i >= 0; i--) {
			AlgaSheet sheet = sheets.get(i);
			for (AlgaGraph graph : sheet.getGraphs()) {
				//ignore link and nodes
				if (graph instanceof AlgaPort) {
					preparePort((AlgaPort)graph);
				} else {
					// A locked link also protects both of its ends, so neither end can be removed
					// through this link.
					if (graph.isLocked()) {
						graph.setFlag(FLAG_LOCKED_VIRTUAL);
						if (graph instanceof AlgaLink) {
							AltaLink link = ((AlgaLink)graph).getLogical();
							link.getFromGraphic().setFlag(FLAG_LOCKED_VIRTUAL);
							link.getToGraphic().setFlag(FLAG_LOCKED_VIRTUAL);
						}
					}
				}
			}
		}


		boolean selectDirectLocked = false;
		boolean selectIndirectLocked = false;
		boolean selectIndirectInvisible = false;

		for (int i = sheets.size() - 1; i >= 0; i--) {
			AlgaSheet sheet = sheets.get(i);
			AlgaSheetTransform transform = null;
			for (AlgaGraph graph : sheet.getGraphs()) {
				// Every selected link has its logs updated, including ones that end up not being
				// deleted.
				if (isSelectedGraph(graph) ) {
					if (graph instanceof AlgaLink) {
						_linksToBeUpdateLogs.add(((AlgaLink)graph).getLogical());
					}
					// removed directly
					if (isLockedGraph(graph)) {
						selectDirectLocked = true;
					} else
						// impacted directly or indectly by port removing
						if ((graph.getFlag() & FLAG_LOCKED_VIRTUAL) != 0) {
							selectIndirectLocked = true;
						} else {
							if (transform == null) {
								transform = createTransform(sheet);
							}
							transform.addGraph(graph);
						}
				} else
					//if Link not selected (but its logic will be impacted by departure/arrival node graphic removing)
					if (graph instanceof AlgaLink){
						//If impact the faise locked link
						AltaLink link = ((AlgaLink)graph).getLogical();
						boolean added = false;
						if (!added) {
							AlgaWithPorts port = link.getFromGraphic();
							if ((isSelectedGraph(port)) && (port.getFlag() & FLAG_LOCKED_VIRTUAL) == 0) {
								if (transform == null) {
									transform = createTransform(sheet);
									// The invisible-sheet warning is raised only when a sheet gets
									// its first transform from a dragged-along link.
									if(!sheet.isVisible()) {
										selectIndirectInvisible = true;
									}
								}
								transform.addGraph(graph);
								added = true;
							}
						}
						if (!added) {
							AlgaWithPorts port = link.getToGraphic();
							if ((isSelectedGraph(port)) && (port.getFlag() & FLAG_LOCKED_VIRTUAL) == 0) {
								if (transform == null) {
									transform = createTransform(sheet);
									if(!sheet.isVisible()) {
										selectIndirectInvisible = true;
									}

								}
								transform.addGraph(graph);
								added = true;
							}
						}
					}
			}
		}

		StringBuilder sb = new StringBuilder();
		if (selectDirectLocked ) {
			sb.append(ResMsgOcas.getString("MSG_ERR_DELETE_OBJECT_LOCKED"));
		}
		if (selectIndirectLocked ) {
			if (sb.length() > 0) {
				sb.append("<BR>");
			}
			sb.append(ResMsgOcas.getString("MSG_ERR_DELETE_OBJECT_LOCKED_INDIRECT"));
		}
		if (selectIndirectInvisible ) {
			if (sb.length() > 0) {
				sb.append("<BR>");
			}
			sb.append(ResMsgOcas.getString("MSG_ERR_DELETE_OBJECT_INVISIBLE"));
		}

		if (sb.length() > 0) {
			sb.insert(0,"<html>");
			// If nothing is left to delete, only the error is shown; otherwise the user must
			// confirm deleting the rest.
			if (_sheetsTransfom.size() == 0) {
				sb.append("</html>");
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPanel()),sb.toString(),
						UIManager.getString("OptionPane.titleText"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				sb.append("<BR>");
				sb.append(ResMsgOcas.getString("MSG_QST_DELETE_CONFIRM"));
				sb.append("</html>");
				int result = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(getPanel()),sb.toString(),
						UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.YES_OPTION) {
					return false;
				}
			}
		}
		// Returns false when nothing was collected, so no empty command enters the history.
		return _sheetsTransfom.size() > 0;
	}
	/**
	 * @param graph flag port locked 
	 */
	protected void preparePort(final AlgaPort graph) {
		graph.setFlag(FLAG_LOCKED_VIRTUAL);

	}
	/**
	 * @param graph
	 * @return if is a selected graph
	 */
	protected boolean isSelectedGraph(final AlgaGraph graph) {
		return graph.isSelected();
	}

	/**
	 * @param graph
	 * @return if graph is locked
	 */
	protected boolean isLockedGraph(final AlgaGraph graph) {
		// Ports always count as locked in a plain delete; only the ports subclass lets them be
		// removed.
		return graph.isLocked() || (graph instanceof AlgaPort);
	}

	/**
	 * @param graph AlgaGraph
	 * @return true if graphic will be deleted
	 */
	public boolean willBeDeleted(final AlgaGraph graph) {
		for (AlgaSheetTransform sheet : _sheetsTransfom) {
			if (sheet._graphs.contains(graph)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param sheet for which a transform is to be created
	 * @return AlgaSheetTransform
	 */
	private AlgaSheetTransform createTransform(final AlgaSheet sheet) {
		AlgaSheetTransform result =  new AlgaSheetTransform(sheet);
		_sheetsTransfom.add(result);
		return result;
	}


	@Override
	protected void firstDo() {
		// Only a command that changes something is run and added to the panel history.
		if (_sheetsTransfom.size() > 0) {
			redo();
			getPanel().addHisto(this);
		}
	}

	@Override
	public void redo() {
		//first removed from graphics
		for (int i = _sheetsTransfom.size() - 1; i >= 0; i--) {
			_sheetsTransfom.get(i).redoGraphics();
		}

		boolean withNode = false;
		for (int i = _sheetsTransfom.size() - 1; i >= 0; i--) {
			AlgaSheetTransform sheetTransform = _sheetsTransfom.get(i);
			sheetTransform.redoLogics(getNode());
			//if Node removed
			if (!sheetTransform._nodes.isEmpty()) {
				withNode = true;
			}
		}

		// update last modif according to removed link if any
		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(),_linksToBeUpdateLogs);

		refreshAll();

		// Dependency times and the structure change flag are touched only when action nodes were
		// removed or restored.
		if (withNode) {
			getNode().updateDependTimeUpdt(getAppl().getDAOFactory(),getNode().getWorkingRelations());
			getNode().setChangeInternalStructure(true);
		}
	}

	@Override
	public void undo() {
		//reset link
		boolean withNode = false;
		for (int i = 0; i < _sheetsTransfom.size(); i++) {
			AlgaSheetTransform sheetTransform = _sheetsTransfom.get(i);
			sheetTransform.undoLogics(getNode());
			if (!sheetTransform._nodes.isEmpty()) {
				withNode = true;
			}
		}

		//reset graphics
		for (int i = 0; i < _sheetsTransfom.size(); i++) {
			_sheetsTransfom.get(i).undoGraphics();
		}


		// update last modif according to removed link if any
		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(),_linksToBeUpdateLogs);

		refreshAll();
		if (withNode) {
			getNode().updateDependTimeUpdt(getAppl().getDAOFactory(),getNode().getWorkingRelations());
			getNode().setChangeInternalStructure(true);
		}
	}
}
