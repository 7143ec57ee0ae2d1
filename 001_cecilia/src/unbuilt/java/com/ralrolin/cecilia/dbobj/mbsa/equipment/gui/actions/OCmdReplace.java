/*
 * Replaces the component behind each selected node with one the user picks, as an undoable
 * command, and rebuilds attached links where the new component allows. prepareDo indexes every
 * graph of every sheet into two identity maps: graph to sheet, and logical link to graphical link.
 * It then collects the selected unlocked nodes, shows a shared chooser, and builds an ItemNode for
 * each node whose component differs. firstDo prepares and applies each ItemNode in turn, which
 * fills the lists of graphs to recompute and links to refresh for each direction. Redo and undo
 * replay the items in opposite orders and use the matching lists.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.ComponentDlgChooser;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OCmdReplace extends OCCmd {

	/**
	 * getRef maps each object to itself. selectForCopy and copyInternalID accept every object, and
	 * setRef throws UnsupportedOperationException.
	 */
	static CopyUtility _directCopy = new CopyUtility() {
		@Override
		public Object getRef(Object src) {
			return src;
		};

		@Override
		public void setRef(Object src, Object ref) {
			throw new UnsupportedOperationException();
		};

		@Override
		public boolean selectForCopy(Object src) {
			return true;
		};

		@Override
		public boolean copyInternalID(Object src) {
			return true;
		};
	};

	/**
	 * Swaps one graphical link and its logical link in the owner equipment and in the sheet. When
	 * prepareDo is never called, as when the new component lacks a matching flow, redo only
	 * deletes the old link.
	 */
	public static class ItemLink {
		AltaEquipment	_owner;

		AltaLink	_oldLog;
		AltaLink	_newLog;
		AlgaLink	_oldGrf;
		AlgaLink	_newGrf; // set if _newLog exist
		AlgaSheet	_sheet;
		int			_idxInSheet;

		public ItemLink(AlgaLink oldGrf, AltaEquipment owner, AlgaSheet sheet) {
			if(oldGrf == null)
				throw new NullPointerException();
			if(owner == null)
				throw new NullPointerException();
			if(sheet == null)
				throw new NullPointerException();

			_owner = owner;

			_oldGrf = oldGrf;
			_oldLog = oldGrf.getLogical();

			_sheet = sheet;
		}

		public void prepareDo(AltaLink newLog) {
			_newLog = newLog;
			// The new graphic is a copy of the old one made with _directCopy, then bound to the
			// new logical link.
			_newGrf = _oldGrf.getCopy(false, _directCopy);
			_newGrf.setLogical(newLog);
		}

		public void redo() {
			// The old link's index is kept so that the new link in redo and the old link in undo
			// both return to the same sheet position.
			_idxInSheet = _sheet.remove(_oldGrf);
			_owner.delLink(_oldLog);
			if(_newLog != null && _newGrf != null) {
				_owner.addLink(_newLog);
				_sheet.add(_newGrf, _idxInSheet);
			}
		}

		public void undo() {
			if(_newLog != null && _newGrf != null) {
				_sheet.remove(_newGrf);
				_owner.delLink(_newLog);
			}
			_owner.addLink(_oldLog);
			// Rebinds the old graphic to its old logical link before putting it back.
			_oldGrf.setLogical(_oldLog);
			_sheet.add(_oldGrf, _idxInSheet);
		}
	};

	/**
	 * Replaces one node's sub with a new sub of the chosen component, under the same name. The
	 * constructor takes the node's sheet out of _mapGrf2Sheet and throws NullPointerException if
	 * the node has no entry there.
	 */
	class ItemNode {
		AltaEquipment			_owner;

		AltaSub				_oldSub;
		AltaSub				_newSub;
		AlgaNode			_oldNode;
		AlgaNode			_newNode;

		AlgaSheet			_sheet;
		int					_idxInSheet;
		List<ItemLink>	_links;

		public ItemNode(AlgaNode oldNode, AltaEquipment owner) {
			if(oldNode == null)
				throw new NullPointerException();
			if(owner == null)
				throw new NullPointerException();

			_owner = owner;

			_oldNode = oldNode;
			_oldSub = oldNode.getLogical();

			_sheet = _mapGrf2Sheet.remove(oldNode);
			if(_sheet == null)
				throw new NullPointerException();
			_links = new ArrayList<ItemLink>();
		}

		public void prepareDo(AltaComponent changeComponent) {
			_newSub = new AltaSub(changeComponent, _oldSub.getName());
			_newNode = _oldNode.getCopy(true, _directCopy);
			_newNode.setLogical(_newSub);
			_redoComputeCtrlPoints.add(_newNode);
			_undoComputeCtrlPoints.add(_oldNode);

			// Each owner link that touches the old sub becomes an ItemLink. Its graphic and sheet
			// are removed from the maps, so no later ItemNode can claim that same old link. A
			// missing graphic makes the ItemLink constructor throw.
			for(AltaLink oldLogLink : _owner.getLinks()) {
				if(oldLogLink.getFromSub() != _oldSub && oldLogLink.getToSub() != _oldSub)
					continue;

				AlgaLink oldGrfLink = OCmdReplace.this._mapLinkLog2Grf.remove(oldLogLink);
				ItemLink doItemLink = new ItemLink(oldGrfLink, _owner, _mapGrf2Sheet.remove(oldGrfLink));
				_links.add(doItemLink);
				_undoComputeCtrlPoints.add(oldGrfLink);
				_undoRefreshLinks.add(oldLogLink);

				// the link is only rebuilt if the new component has a flow with the same name and orientation
				AltaFlow oldFlow = oldLogLink.getFromSub() == _oldSub? oldLogLink.getFromFlow(): oldLogLink.getToFlow();
				AltaFlow newFlow = changeComponent.getFlow(oldFlow.getName());
				// On a mismatch, the ItemLink never gets prepareDo, so its redo deletes the old
				// link and adds nothing.
				if(newFlow == null || newFlow.getOrientation() != oldFlow.getOrientation())
					continue;

				// The copy keeps its other end; only the end on the old sub moves to the new sub
				// and flow, and it keeps that end's field.
				AltaLink newLogLink = oldLogLink.getCopy(_directCopy);
				if(oldLogLink.getFromSub() == _oldSub)
					newLogLink.setFrom(_newSub, newFlow, oldLogLink.getFromField());
				else
					newLogLink.setTo(_newSub, newFlow, oldLogLink.getToField());
				doItemLink.prepareDo(newLogLink);

				// The new link goes back into both maps so a later ItemNode can take it over. Take
				// a link between replaced nodes A then B: firstDo runs A's redo before B's
				// prepareDo, so B finds A's rebuilt link in getLinks and rebuilds it again from
				// there.
				_mapLinkLog2Grf.put(newLogLink, doItemLink._newGrf);
				_mapGrf2Sheet.put(doItemLink._newGrf, doItemLink._sheet);

				_redoComputeCtrlPoints.add(doItemLink._newGrf);
				_redoRefreshLinks.add(newLogLink);
			}
		}

		public void redo() {
			_idxInSheet = _sheet.remove(_oldNode);
			_owner.delSub(_oldSub);
			_owner.addSub(_newSub);
			_sheet.add(_newNode, _idxInSheet);

			// Links are applied after the node swap here, and undone in reverse before the swap
			// back in undo, so the two directions mirror each other.
			for(int i = 0; i<_links.size(); i++)
				_links.get(i).redo();
		}

		public void undo() {
			for(int i = _links.size() -1; i>=0; i--)
				_links.get(i).undo();

			_sheet.remove(this._newNode);
			_owner.delSub(_newSub);
			_owner.addSub(_oldSub);
			_oldNode.setLogical(_oldSub);
			_sheet.add(_oldNode, _idxInSheet);
		}

		public AltaSub getOldSub() {
			return _oldSub;
		}

	};

	List<ItemNode>	_nodes = new ArrayList<ItemNode>();

	AltaComponent			_selectComponent;
	IdentityHashMap<AltaLink, AlgaLink>		_mapLinkLog2Grf	= new IdentityHashMap<AltaLink, AlgaLink>();
	IdentityHashMap<AlgaGraph, AlgaSheet>		_mapGrf2Sheet	= new IdentityHashMap<AlgaGraph, AlgaSheet>();

	List<AlgaGraph>					_redoComputeCtrlPoints	= new ArrayList<AlgaGraph>();
	List<AlgaGraph>					_undoComputeCtrlPoints	= new ArrayList<AlgaGraph>();
	List<AltaLink>					_redoRefreshLinks		= new ArrayList<AltaLink>();
	List<AltaLink>					_undoRefreshLinks		= new ArrayList<AltaLink>();

	public OCmdReplace(CeciliaAppl appl, AltaContentEditPanel c) {
		super(appl, c);
	}

	private static ComponentDlgChooser __dlgChooser = null;

	/**
	 * One chooser is created lazily and shared by all instances. Its parent window comes from the
	 * component of the first caller.
	 */
	private static synchronized ComponentDlgChooser getDlgChooser(JComponent c, CAppl appl) {
		if(__dlgChooser == null)
			__dlgChooser = new ComponentDlgChooser(SwingUtilities.getWindowAncestor(c), appl);
		return __dlgChooser;
	}

	@Override
	protected boolean prepareDo() {
		// Every graph is indexed, selected or not, so that ItemNode can later find the sheet of
		// any node or link.
		List<AlgaNode> selectNodes = new ArrayList<AlgaNode>();
		List<AlgaSheet> sheets = getContent().getSheets();
		for(int i = sheets.size() - 1; i >= 0; i--) {
			AlgaSheet sheet = sheets.get(i);

			for(AlgaGraph graph : sheet.getGraphs()) {
				_mapGrf2Sheet.put(graph, sheet);

				if(graph instanceof AlgaLink) {
					AlgaLink link = (AlgaLink)graph;
					_mapLinkLog2Grf.put(link.getLogical(), link);
				}

				if(!graph.isSelected() || graph.isLocked() || !(graph instanceof AlgaNode))
					continue;
				selectNodes.add((AlgaNode) graph);
			}
		}
		if(selectNodes.isEmpty())
			return false;

		// The chooser opens on the folder of the first selected node's component.
		AltaComponent firstComponent = selectNodes.get(0).getLogical().getNode();
		ComponentDlgChooser dlg = getDlgChooser(getPanel(), this.getAppl());
		dlg.setSelectFolder(firstComponent.getDBFolder());
		dlg.setVisible(true);
		if(!dlg.getResult())
			return false;

		DBFolder dbFolder = dlg.getSelectFolder();
		if(dbFolder == null)
			return false;

		DBWrap dbWrap = this.getAppl().getDAOFactory().findOrCreateWrap(dbFolder);
		// A folder that does not yield an AltaComponent shows an error message and cancels the
		// command.
		if(dbWrap == null || !(dbWrap instanceof AltaComponent)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPanel()),
					ResMsgOcas.msgFormat("MSG_RAW_COMPONENT_READ", dbFolder.getRefPath()));
			return false;
		}

		_selectComponent = (AltaComponent)dbWrap;
		for(int i = 0; i<selectNodes.size(); i++) {
			AlgaNode grf = selectNodes.get(i);
			// Nodes that already use the chosen component are skipped. If that leaves none, the
			// command is not run.
			if(!grf.getLogical().getNode().equals(_selectComponent))
				_nodes.add(new ItemNode(grf, getNode()));
		}
		if(_nodes.isEmpty())
			return false;
		return true;
	}

	@Override
	protected void firstDo() {
		// prepareDo and redo alternate per node instead of preparing all nodes first, so later
		// nodes see the links that earlier nodes rebuilt.
		for(int i = 0; i<_nodes.size(); i++) {
			_nodes.get(i).prepareDo(_selectComponent);
			_nodes.get(i).redo();
		}

		// Control points are recomputed only after all swaps are done, from the list filled during
		// preparation.
		for(int i = _redoComputeCtrlPoints.size() -1; i>=0; i--)
			_redoComputeCtrlPoints.get(i).computeControlPoints();
		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(), _redoRefreshLinks);
		refreshAll();
		getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());
		getNode().setChangeInternalStructure(true);

		getPanel().addHisto(this);
	}

	@Override
	public void redo() {
		for(int i = 0; i<_nodes.size(); i++)
			_nodes.get(i).redo();
		for(int i = _redoComputeCtrlPoints.size() -1; i>=0; i--)
			_redoComputeCtrlPoints.get(i).computeControlPoints();
		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(), _redoRefreshLinks);
		refreshAll();
		getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());
		getNode().setChangeInternalStructure(true);
	}

	@Override
	public void undo() {
		// Nodes are undone in reverse order, and then the lists of old graphs and old links drive
		// the recompute and refresh.
		for(int i = _nodes.size() -1; i>=0; i--)
			_nodes.get(i).undo();
		for(int i = _undoComputeCtrlPoints.size() -1; i>=0; i--)
			_undoComputeCtrlPoints.get(i).computeControlPoints();
		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(), _undoRefreshLinks);
		refreshAll();
		getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());
		getNode().setChangeInternalStructure(true);
	}
}
