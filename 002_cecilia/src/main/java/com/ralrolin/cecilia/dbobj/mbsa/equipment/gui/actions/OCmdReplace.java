/*
 * Replaces the logical sub behind each selected, unlocked graphic node with a new sub built on a
 * component the user picks, as one undoable command. prepareDo indexes every graph on every sheet
 * into two identity maps: logical link to graphic link, and graphic to its sheet. It then asks for
 * the component and builds one ItemNode for each node whose component differs. firstDo has each
 * ItemNode copy its node and rebuild the touching links against the new component, then applies
 * it. redo and undo replay the ItemNode and ItemLink steps, then recompute control points, update
 * link logs and flag the equipment's structure as changed.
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
	 * Swaps one graphic link and its logical link inside the owning equipment, keeping the sheet
	 * index so undo puts the old graphic back at the same place. If prepareDo is never called
	 * because the new component has no matching flow, redo only deletes the old link.
	 */
	public static class ItemLink {
		AltaEquipment _owner;
		AltaLink _oldLog;
		AltaLink _newLog;
		AlgaLink _oldGrf;
		AlgaLink _newGrf;
		AlgaSheet _sheet;
		int _idxInSheet;

		public ItemLink(AlgaLink oldGrf, AltaEquipment owner, AlgaSheet sheet) {
			if (oldGrf == null)
				throw new NullPointerException();
			if (owner == null)
				throw new NullPointerException();
			if (sheet == null)
				throw new NullPointerException();

			_owner = owner;
			_oldGrf = oldGrf;
			_oldLog = oldGrf.getLogical();
			_sheet = sheet;
		}

		public void prepareDo(AltaLink newLog) {
			_newLog = newLog;
			// The copy uses _directCopy, so it keeps the same referenced objects and internal IDs
			// as the old graphic.
			_newGrf = _oldGrf.getCopy(false, _directCopy);
			_newGrf.setLogical(newLog);
		}

		public void redo() {
			// The index returned by remove is what undo uses to reinsert the old graphic, keeping
			// its drawing order on the sheet.
			_idxInSheet = _sheet.remove(_oldGrf);
			_owner.delLink(_oldLog);
			if (_newLog != null && _newGrf != null) {
				_owner.addLink(_newLog);
				_sheet.add(_newGrf, _idxInSheet);
			}
		}

		/**
		 * Reverses redo step by step, and reattaches the old logical link to the old graphic
		 * before re-adding it.
		 */
		public void undo() {
			if (_newLog != null && _newGrf != null) {
				_sheet.remove(_newGrf);
				_owner.delLink(_newLog);
			}
			_owner.addLink(_oldLog);
			_oldGrf.setLogical(_oldLog);
			_sheet.add(_oldGrf, _idxInSheet);
		}
	}

	/**
	 * Replaces one graphic node and its sub, together with every link of the owner that touches
	 * the old sub. Each link gets its own ItemLink.
	 */
	class ItemNode {
		AltaEquipment _owner;
		AltaSub _oldSub;
		AltaSub _newSub;
		AlgaNode _oldNode;
		AlgaNode _newNode;
		AlgaSheet _sheet;
		int _idxInSheet;
		List<ItemLink> _links;

		public ItemNode(AlgaNode oldNode, AltaEquipment owner) {
			if (oldNode == null)
				throw new NullPointerException();
			if (owner == null)
				throw new NullPointerException();

			_owner = owner;
			_oldNode = oldNode;
			_oldSub = oldNode.getLogical();
			// The sheet comes from the map filled by prepareDo; a node not indexed there makes the
			// constructor throw NullPointerException.
			_sheet = _mapGrf2Sheet.remove(oldNode);
			if (_sheet == null)
				throw new NullPointerException();
			_links = new ArrayList<OCmdReplace.ItemLink>();
		}

		public void prepareDo(AltaComponent changeComponent) {
			// The new sub keeps the old sub's name but is built on the chosen component.
			_newSub = new AltaSub(changeComponent, _oldSub.getName());
			_newNode = _oldNode.getCopy(true, _directCopy);
			_newNode.setLogical(_newSub);
			// These lists collect the graphics whose control points must be recomputed after redo
			// and after undo.
			_redoComputeCtrlPoints.add(_newNode);
			_undoComputeCtrlPoints.add(_oldNode);

			ItemLink doItemLink;
			for (AltaLink oldLogLink : _owner.getLinks()) {
				// Links are compared by identity; a link with both ends on this sub is handled
				// once, and both of its ends are moved.
				if (oldLogLink.getFromSub() == _oldSub || oldLogLink.getToSub() == _oldSub) {
					// The old entry is removed and the new link is put back below. A later
					// ItemNode whose sub is this link's other end then finds the rewritten link,
					// because firstDo applies each node before preparing the next.
					AlgaLink oldGrfLink = _mapLinkLog2Grf.remove(oldLogLink);
					doItemLink = new ItemLink(oldGrfLink, _owner, _mapGrf2Sheet.remove(oldGrfLink));
					_links.add(doItemLink);

					_undoComputeCtrlPoints.add(oldGrfLink);

					_undoRefreshLinks.add(oldLogLink);

					// Picks the flow on the end that belongs to this sub. For a link with both
					// ends on the sub, the from end is checked here and the to end below.
					AltaFlow oldFlow = oldLogLink.getFromSub() == _oldSub ? oldLogLink.getFromFlow()
							: oldLogLink.getToFlow();
					AltaFlow newFlow = changeComponent.getFlow(oldFlow.getName());
					// A flow missing from the new component, or one with a different orientation,
					// skips prepareDo, so redo drops the link entirely.
					if (newFlow == null)
						continue;

					if (newFlow.getOrientation() != oldFlow.getOrientation())
						continue;

					// The copy keeps the end that does not touch this sub unchanged.
					AltaLink newLogLink = oldLogLink.getCopy(_directCopy);
					if (oldLogLink.getFromSub() == _oldSub)
						newLogLink.setFrom(_newSub, newFlow, oldLogLink.getFromField());
					if (oldLogLink.getToSub() == _oldSub) {
						AltaFlow newToFlow = changeComponent.getFlow(oldLogLink.getToFlow().getName());
						// Same rule for the to end of a link with both ends on this sub.
						if (newToFlow == null
								|| newToFlow.getOrientation() != oldLogLink.getToFlow().getOrientation())
							continue;
						newLogLink.setTo(_newSub, newToFlow, oldLogLink.getToField());
					}

					doItemLink.prepareDo(newLogLink);

					_mapLinkLog2Grf.put(newLogLink, doItemLink._newGrf);
					_mapGrf2Sheet.put(doItemLink._newGrf, doItemLink._sheet);

					_redoComputeCtrlPoints.add(doItemLink._newGrf);

					_redoRefreshLinks.add(newLogLink);
				}

			}

		}

		/**
		 * The node is swapped first, then each link. Each ItemLink records its own sheet index as
		 * it is removed.
		 */
		public void redo() {
			_idxInSheet = _sheet.remove(_oldNode);

			_owner.delSub(_oldSub);
			_owner.addSub(_newSub);
			_sheet.add(_newNode, _idxInSheet);

			for (int i = 0; i < _links.size(); i++) {
				_links.get(i).redo();
			}
		}

		public void undo() {
			// Links are undone in reverse order so each saved sheet index is reused against the
			// same sheet content it was taken from.
			for (int i = _links.size() - 1; i >= 0; i--) {
				_links.get(i).undo();
			}

			_sheet.remove(_newNode);
			_owner.delSub(_newSub);
			_owner.addSub(_oldSub);
			_oldNode.setLogical(_oldSub);
			_sheet.add(_oldNode, _idxInSheet);
		}

		public AltaSub getOldSub() {
			return _oldSub;
		}
	}

	// Copies keep the same referenced objects and internal IDs as their source
	static CopyUtility _directCopy = new CopyUtility() {
		@Override
		public Object getRef(Object src) {
			return src;
		}

		@Override
		public void setRef(Object src, Object ref) {
			// Any copy that tries to set a reference through this utility fails with
			// UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean selectForCopy(Object src) {
			return true;
		}

		@Override
		public boolean copyInternalID(Object src) {
			return true;
		}
	};

	List<ItemNode> _nodes;
	AltaComponent _selectComponent;
	/**
	 * Keyed by identity, so two links that are equal but distinct objects keep separate entries.
	 */
	IdentityHashMap<AltaLink, AlgaLink> _mapLinkLog2Grf;
	IdentityHashMap<AlgaGraph, AlgaSheet> _mapGrf2Sheet;
	/**
	 * Recomputed from the end of the list back to the start after redo and undo respectively.
	 */
	List<AlgaGraph> _redoComputeCtrlPoints;
	List<AlgaGraph> _undoComputeCtrlPoints;
	/**
	 * Links whose logs are updated: new links after redo, old links after undo.
	 */
	List<AltaLink> _redoRefreshLinks;
	List<AltaLink> _undoRefreshLinks;

	public OCmdReplace(CeciliaAppl appl, AltaContentEditPanel c) {
		super(appl, c);

		_nodes = new ArrayList<ItemNode>();
		_mapLinkLog2Grf = new IdentityHashMap<>();
		_mapGrf2Sheet = new IdentityHashMap<>();
		_redoComputeCtrlPoints = new ArrayList<>();
		_undoComputeCtrlPoints = new ArrayList<>();
		_redoRefreshLinks = new ArrayList<>();
		_undoRefreshLinks = new ArrayList<>();
	}

	private static ComponentDlgChooser __dlgChooser = null;

	/**
	 * The chooser is created once, parented to the window of the first panel that asks, and reused
	 * on every later call.
	 */
	private static synchronized ComponentDlgChooser getDlgChooser(JComponent c, CAppl appl) {
		if (__dlgChooser == null) {
			__dlgChooser = new ComponentDlgChooser(SwingUtilities.getWindowAncestor(c), appl);
		}
		return __dlgChooser;
	}

	/**
	 * Returns false, and so cancels the command, in several cases: nothing is selected, the dialog
	 * is cancelled, no folder is chosen, the folder is not a component (a message is shown), or
	 * every selected node already uses the chosen component.
	 */
	@Override
	protected boolean prepareDo() {
		List<AlgaNode> selectNodes = new ArrayList<>();
		List<AlgaSheet> sheets = getContent().getSheets();
		AlgaSheet sheet;
		for (int i = sheets.size() - 1; i >= 0; i--) {
			sheet = sheets.get(i);
			for (AlgaGraph graph : sheet.getGraphs()) {
				_mapGrf2Sheet.put(graph, sheet);
				if (graph instanceof AlgaLink) {
					AlgaLink link = (AlgaLink) graph;
					_mapLinkLog2Grf.put(link.getLogical(), link);
				}
				if (graph.isSelected() && !graph.isLocked() && graph instanceof AlgaNode) {
					selectNodes.add((AlgaNode) graph);
				}
			}
		}
		if (selectNodes.isEmpty())
			return false;
		// The chooser opens on the folder of the first selected node's component.
		AltaComponent firstComponent = selectNodes.get(0).getLogical().getNode();
		ComponentDlgChooser dlg = getDlgChooser(getPanel(), getAppl());
		dlg.setSelectFolder(firstComponent.getDBFolder());

		dlg.setVisible(true);
		if (!dlg.getResult())
			return false;

		DBFolder dbFolder = dlg.getSelectFolder();
		if (dbFolder == null)
			return false;

		DBWrap dbWrap = getAppl().getDAOFactory().findOrCreateWrap(dbFolder);
		if (dbWrap == null || !(dbWrap instanceof AltaComponent)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPanel()),
					ResMsgOcas.msgFormat("MSG_RAW_COMPONENT_READ", dbFolder.getRefPath()));
			return false;
		}

		_selectComponent = (AltaComponent) dbWrap;
		AlgaNode grf;
		ItemNode itemNode;
		for (int i = 0; i < selectNodes.size(); i++) {
			grf = selectNodes.get(i);
			// Nodes already built on the chosen component are left untouched.
			if (grf.getLogical().getNode().equals(_selectComponent))
				continue;
			itemNode = new ItemNode(grf, getNode());
			_nodes.add(itemNode);
		}
		if (_nodes.isEmpty())
			return false;

		return true;
	}

	/**
	 * Each node is prepared and applied before the next one is prepared. Links already rewritten
	 * by an earlier node are therefore the ones a later node sees and replaces.
	 */
	@Override
	protected void firstDo() {
		for (int i = 0; i < _nodes.size(); i++) {
			_nodes.get(i).prepareDo(_selectComponent);
			_nodes.get(i).redo();
		}

		for (int i = _redoComputeCtrlPoints.size() - 1; i >= 0; i--) {
			_redoComputeCtrlPoints.get(i).computeControlPoints();
		}

		// Logs are updated with the current user's login, only for the links this command created.
		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(), _redoRefreshLinks);

		refreshAll();

		getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());

		getNode().setChangeInternalStructure(true);

		// The command enters the history only after its first successful apply.
		getPanel().addHisto(this);
	}

	@Override
	public void redo() {
		for (int i = 0; i < _nodes.size(); i++) {
			_nodes.get(i).redo();
		}

		for (int i = _redoComputeCtrlPoints.size() - 1; i >= 0; i--) {
			_redoComputeCtrlPoints.get(i).computeControlPoints();
		}

		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(), _redoRefreshLinks);

		refreshAll();

		getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());

		getNode().setChangeInternalStructure(true);
	}

	@Override
	public void undo() {
		// Nodes are undone in reverse order of application so shared links unwind in the right
		// sequence.
		for (int i = _nodes.size() - 1; i >= 0; i--) {
			_nodes.get(i).undo();
		}

		for (int i = _undoComputeCtrlPoints.size() - 1; i >= 0; i--) {
			_undoComputeCtrlPoints.get(i).computeControlPoints();
		}

		getNode().updateLinksLogs(getAppl().getDBUser().getLogin(), _undoRefreshLinks);

		refreshAll();

		getNode().updateDependTimeUpdt(getAppl().getDAOFactory(), getNode().getWorkingRelations());

		getNode().setChangeInternalStructure(true);
	}

}
