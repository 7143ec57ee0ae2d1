/*
 * Shows a system's equipment tree, filtered to events, and keeps a two-way map between the
 * system's events and their tree paths so that existing events render in bold and can be matched
 * to rows of the companion event table. Selecting tree nodes selects the matching rows in the
 * modified event panel's table, and updateTree selects tree paths for given events. Adding from a
 * leaf copies the event found at that path, names it after the path, lets the user confirm it in a
 * dialog, then appends it to the system and the map. setComponent must load a system before the
 * tree or map hold anything.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaEventPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaEquipmentTreeModel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaEquipmentTreeRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class AltaModifiedEventTreePanel extends JPanel {
	private CeciliaAppl _appl;
	private AltaModifiedEventPanel _modifiedEventPanel;

	private AltaEquipmentTreeModel _treeModel;
	private JTree _tree;
	private CeciliaAction _addAction;
	private CeciliaAction _editAction;
	private CeciliaAction _deleteAction;
	private CeciliaAction _extendAction;

	// Maps each event to its tree path and each tree path back to its event
	private Map<Object, Object> _bidirectionalMap;

	/**
	 * defineActions must run before doCreate, because the popup menu built in doCreate adds the
	 * actions and would otherwise receive null fields.
	 */
	public AltaModifiedEventTreePanel(CeciliaAppl appl, AltaModifiedEventPanel modifiedEventPanel) {
		super(new GridBagLayout());
		_modifiedEventPanel = modifiedEventPanel;

		_appl = appl;
		_bidirectionalMap = new HashMap<>();
		
		defineActions();
		doCreate();
	}

	private void doCreate() {
		_treeModel = new AltaEquipmentTreeModel();
		_treeModel.setFilter(AltaEquipmentTreeModel.VisibleField.EVENTS);
		_treeModel.setOnlySub(true);
		_treeModel.setWithoutEmptySub(true);

		// After a path expands, each child that is mapped to an event is reported as changed so
		// the renderer redraws it with the bold font.
		_tree =  new JTree(_treeModel) {
			@Override
			public void expandPath(TreePath path) {
				super.expandPath(path);
				DefaultMutableTreeNode node = ((DefaultMutableTreeNode)path.getLastPathComponent());
				
				for(int i = 0 ; i < node.getChildCount() ; i++) {
					TreeNode child = node.getChildAt(i);
					
					// The child's path is rebuilt from the root because map keys are full
					// TreePaths matched by equality.
					TreePath childPath = new TreePath(_treeModel.getPathToRoot(child));
					if(containsEventOnMap(childPath)) {
						_treeModel.nodeChanged(child);
					}
				}
			}
		};
		_tree.setRootVisible(false);
		_tree.setCellRenderer(new AltaModifiedEventsTreeRenderer());
		// Several paths can be selected at once, so add, edit, delete and expand can act on many
		// nodes in one step.
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		_tree.setRowHeight(ResIcoAbstract.getIconSize());

		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(_addAction);
		popupMenu.add(_editAction);
		popupMenu.add(_deleteAction);
		popupMenu.addSeparator();
		popupMenu.add(_extendAction);

		_tree.setComponentPopupMenu(popupMenu);
		_tree.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					addAltaEvent();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// A non-left press adds the path under the pointer to the selection, so the popup
				// menu acts on the clicked node as well.
				if(!SwingUtilities.isLeftMouseButton(e)) {
					TreePath tp = _tree.getPathForLocation(e.getX(), e.getY());
					_tree.addSelectionPath(tp);
				}
				// Runs on every press so the popup's enabled actions match the selection,
				// including a path just added.
				updateActions();
			};
		});
		
		_tree.addTreeSelectionListener( e -> {
			TreePath[] paths = _tree.getSelectionPaths();
			if(paths == null) {
				return;
			}
			// While the panel is blocking, selection changes are ignored. The flag is set for the
			// whole update so that table selection changes made here can be recognised by that
			// panel.
			if(_modifiedEventPanel.isBlocking()) {
				return;
			}
			try {
				_modifiedEventPanel.setBlocking(true);
				
				// Only selected paths that map to an event are collected; folders and unmapped
				// leaves add nothing.
				List<AltaEvent> events = new ArrayList<>();
				for(TreePath path : paths) {
					Object obj = _bidirectionalMap.get(path);
					if(obj instanceof AltaEvent) {
						events.add((AltaEvent) obj);
					}
				}
				if(paths.length > 0) {
					TreePath lastPath = paths[paths.length - 1];
					_modifiedEventPanel.getCtrlEventName().setText(_treeModel.constructPath(lastPath));
				}
				
				AltaEventPanel.EventTable table = _modifiedEventPanel.getTable();
				AltaEventPanel.EventTableModel tableModel = (AltaEventPanel.EventTableModel) table.getModel();
				table.getSelectionModel().clearSelection();
				
				Rectangle rectToVisible = null;
				// Rows are scanned in model order and converted to view indexes because the table
				// may be sorted. For example, if model rows 2 and 5 match, both become selected
				// and the view scrolls to the column 1 cell of model row 2, the first match found.
				for(int idxModel = 0 ; idxModel < tableModel.getRowCount() ; idxModel++) {
					AltaEvent eventTable = tableModel.getAltaEvent(idxModel);
					
					if(events.contains(eventTable)) {
						int idxTable = table.convertRowIndexToView(idxModel);
						table.getSelectionModel().addSelectionInterval(idxTable, idxTable);
						if(rectToVisible == null) {
							rectToVisible = table.getCellRect(idxTable, 1, true);
						}
					}
				}
				
				if(rectToVisible != null) {
					table.scrollRectToVisible(rectToVisible);
				}
			} finally {
				// Cleared in finally so an exception cannot leave the panel blocked.
				_modifiedEventPanel.setBlocking(false);
			}
		});

		add(new JScrollPane(_tree), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));

	}

	private void defineActions() {
		_addAction = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD")) {
			public void actionPerformed(ActionEvent e) {	
				addAltaEvent();
			}
		};

		_editAction = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT")) {
			public void actionPerformed(ActionEvent e) {
				_modifiedEventPanel.doEditEvents();
			}
		};

		_deleteAction = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE")) {
			public void actionPerformed(ActionEvent e) {
				_modifiedEventPanel.deleteEvents();
			}
		};

		// Expands each selected path and then, through expandNode, every node beneath it.
		_extendAction = new CeciliaAction(null, ResMsgObj.getString("ACTION_EXPAND_MENU")) {
			public void actionPerformed(ActionEvent e) {
				TreePath[] paths = _tree.getSelectionPaths();
				if(paths == null) {
					return;
				}
				for (TreePath path : paths) {
					_tree.expandPath(path);
					expandNode((DefaultMutableTreeNode)path.getLastPathComponent());
				}
			}
		};
	}

	/**
	 * Empty selection returns early and leaves the previous enabled states. Otherwise add needs
	 * some unmapped leaf, edit and delete need some mapped path, and expand needs some node with
	 * children; reader mode disables add and delete only. Example: one mapped leaf plus one folder
	 * enables edit, delete and expand, but not add.
	 */
	private void updateActions() {
		TreePath[] paths = _tree.getSelectionPaths();
		if(paths == null) {
			return;
		}
		
		boolean withAdd = false;
		boolean withEdit = false;
		boolean withDel = false;
		boolean withExtend = false;
		
		for(TreePath path : paths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			boolean isInMap = _bidirectionalMap.containsKey(path);
			boolean isLeaf = node.isLeaf();
			
			withAdd |= (!isInMap && isLeaf);
			withDel |= isInMap;
			withEdit |= isInMap;
			withExtend |= !isLeaf;
		}
		
		_addAction.setEnabled(withAdd && !_appl.isReader());
		_deleteAction.setEnabled(withDel && !_appl.isReader());
		_editAction.setEnabled(withEdit);
		_extendAction.setEnabled(withExtend);
	}
	
	private AltaSystem getAltaComponent() {
		return _modifiedEventPanel != null ? _modifiedEventPanel.getAltaComponent() : null;
	}

	public void setComponent(AltaComponent currentComponent) {
		// Cleared first, so a null component leaves no mapped events. A non-null component must be
		// an AltaSystem or the cast fails.
		_bidirectionalMap.clear();
		
		if(currentComponent == null) {
			return;
		}
		
		_treeModel.setRoot((AltaSystem)currentComponent, true);
		_treeModel.reload();
		
		// Each event's name is read as path text; names that resolve to no tree path stay
		// unmapped.
		for(AltaEvent evt : ((AltaSystem)currentComponent).getEvents()) {
			addEventOnMap(evt, evt.getName());
		}
		
		if(_modifiedEventPanel != null) {
			// Called after the map is rebuilt so the panel sees the new mappings.
			_modifiedEventPanel.refreshSelectedEvents();
		}
	}

	public void updateTree(List<AltaEvent> events) {
		if(events == null || events.isEmpty()) {
			return;
		}
	
		// An event missing from the map leaves its slot in the array null.
		TreePath[] paths = new TreePath[events.size()];
		for (int i = 0 ; i < events.size() ; i++) {
			Object obj = _bidirectionalMap.get(events.get(i));
			
			if(obj instanceof TreePath) {
				paths[i] = (TreePath) obj;
			}
		}
		
		_tree.setSelectionPaths(paths);
		_tree.scrollPathToVisible(paths[0]);
		
	}
	
	public void addEventOnMap(AltaEvent event, String namePath) {
		// Unresolvable names are ignored rather than stored.
		TreePath path = _treeModel.constructTreePath(namePath);

		if(path != null) {
			addEventOnMap(event, path);
		}		
	}
	
	/**
	 * One map holds both directions: event to path and path to event. The node change makes the
	 * renderer redraw it in bold.
	 */
	private void addEventOnMap(AltaEvent event, TreePath treePath) {
		_bidirectionalMap.put(event, treePath);
		_bidirectionalMap.put(treePath, event);
		_treeModel.nodeChanged((TreeNode)treePath.getLastPathComponent());
	}
	
	public void deleteEventOnMap(AltaEvent event) {
		// Removing both entries keeps the two directions consistent; an unknown event does
		// nothing.
		TreePath path = ((TreePath) _bidirectionalMap.remove(event));

		if(path != null) {
			_bidirectionalMap.remove(path);
			_treeModel.nodeChanged((TreeNode)path.getLastPathComponent());
		}
	}
	
	public boolean containsEventOnMap(TreePath path) {
		return _bidirectionalMap.containsKey(path);
	}

	private void addAltaEvent() {
		AltaSystem system = getAltaComponent();
		
		TreePath[] paths = _tree.getSelectionPaths();
		if(paths == null) {
			return;
		}

		// The event count before adding is the model index of the first new event.
		int lastEvent = system.getEvents().size();

		Map<TreePath, AltaEvent > pathsToEvents = new LinkedHashMap<>();

		for(TreePath path : paths) {
			// Already mapped paths are skipped; only leaves that resolve to an event produce a
			// candidate.
			if(!_bidirectionalMap.containsKey(path)) {
				AltaEvent event = getAltaEvent(path);
				
				if(event != null) {
					event = event.getCopy();
					
					// With exactly one selected path, an existing event mapped to that path has
					// its table row selected and is opened for editing instead of adding a copy.
					for (int i = 0 ; i < system.getEvents().size() ; i++) {
						AltaEvent existingEvent = system.getEvents().get(i);

						TreePath existingTreePath = (TreePath) _bidirectionalMap.get(existingEvent);
						if(existingTreePath != null && existingTreePath.equals(path)) {
							if(paths.length == 1) {
								AltaEventPanel.EventTable table = _modifiedEventPanel.getTable();
								table.getSelectionModel().setSelectionInterval(i, i);
								_modifiedEventPanel.doEditEvents();
								return;
							}
						}
					}

					// The name is the path text, the same form setComponent resolves back to a
					// tree path.
					event.setName(_treeModel.constructPath(path));

					pathsToEvents.put(path, event);
				}
			}
		}
		if(pathsToEvents.isEmpty()) {
			return;
		}
		// If the dialog returns false, nothing is added to the system or the map.
		if(!_modifiedEventPanel.displayDlgEventsEdit(pathsToEvents.values(), _appl)) {
			return;
		}

		for(Map.Entry<TreePath, AltaEvent> entry : pathsToEvents.entrySet()) {
			system.getEvents().add(entry.getValue());
			addEventOnMap(entry.getValue(), entry.getKey());
		}

		// Example: with 3 events before and 2 added, lastEvent is 3 and newLastEvent is 4, so
		// model rows 3 and 4 are converted to view rows and selected.
		int newLastEvent = system.getEvents().size() - 1;

		_modifiedEventPanel.refreshTable();

		ListSelectionModel selectModel = _modifiedEventPanel.getTable().getSelectionModel();
		// Marking the changes as adjusting lets selection listeners treat the clear and re-select
		// as one change.
		selectModel.setValueIsAdjusting(true);
		selectModel.clearSelection();

		for(int i = lastEvent ; i <= newLastEvent ; i++) {
			int rowView = _modifiedEventPanel.getTable().convertRowIndexToView(i);
			selectModel.addSelectionInterval(rowView, rowView);
		}

		selectModel.setValueIsAdjusting(false);

		// The system is flagged as modified and its dependent update times are refreshed using the
		// DAO factory and the working relations.
		system.setModified(true);
		system.updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
	}

	/**
	 * Returns null when no system is loaded, the path is null, its node is not a leaf, or its path
	 * text does not resolve to an AltaEvent.
	 */
	private AltaEvent getAltaEvent(TreePath treepath) {
		AltaSystem system = getAltaComponent();
		if(system == null) {
			return null;
		}

		if(treepath == null) {
			return null;
		}

		if(!_treeModel.isLeaf(treepath.getLastPathComponent())) {
			return null;
		}

		String path = _treeModel.constructPath(treepath);
		ObjectWithName obj = system.findFieldFromPath(path);
		
		if(!(obj instanceof AltaEvent)) {
			return null;
		}
		
		return obj instanceof AltaEvent ? (AltaEvent) obj : null;
	}

	/**
	 * Recurses through every descendant, rebuilding each node's path from the root before
	 * expanding it.
	 */
	private void expandNode(DefaultMutableTreeNode node) {
		TreeNode[] objs = _treeModel.getPathToRoot(node);
		TreePath path = new TreePath(objs);
		_tree.expandPath(path);
		for (int i = 0; i < node.getChildCount(); i++) {
			expandNode((DefaultMutableTreeNode) node.getChildAt(i));
		}
	}
	
	/**
	 * Bold rendering marks nodes whose path is in the map; AltaSynchro nodes are checked as well
	 * as events.
	 */
	private class AltaModifiedEventsTreeRenderer extends AltaEquipmentTreeRenderer {
		Font _defaultFont;
		Font _boldFont;
		
		@Override
		public void updateUI() {
			super.updateUI();
			
			_defaultFont = UIManager.getFont("Label.font");
			_boldFont = new Font(_defaultFont.getName(), Font.BOLD, _defaultFont.getSize());
		}
		
		@Override
		public Component getTreeCellRendererComponent(
				JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row,
				boolean focus) {
			super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row,
					focus);
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Object obj = node.getUserObject();

			// The renderer component is reused for every cell, so the font is reset before each
			// decision.
			setFont(_defaultFont);
			
			// Events already present in the map are shown in bold
			if(obj instanceof AltaEvent || obj instanceof AltaSynchro) {
				TreeModel model = tree.getModel();

				if(model instanceof AltaEquipmentTreeModel) {
					// The map is checked with the path of the rendered row, since its keys are
					// tree paths.
					TreePath path = tree.getPathForRow(row);

					if(containsEventOnMap(path)) {
						setFont(_boldFont);
					}
				}
			}
			return this;
		}
	}
}
