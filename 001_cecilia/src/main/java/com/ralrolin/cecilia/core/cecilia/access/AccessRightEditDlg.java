/*
 * Edits, in one dialog, the owner user and group, the owner-group and other rights, and the
 * per-group access rights of one or more folders, then returns the edited values through getters.
 * Callers must call setUsersAndGroups before setFolders, since setFolders resolves owners and
 * groups through the ID maps it builds. setFolders must come before makeAndDisplay, which builds
 * the widgets from the lists and combo model prepared earlier. setFolders merges all folders into
 * _lstAccesses, which AccessRightsModel and AccessRightTablePanel then show and edit.
 */
package com.ralrolin.cecilia.core.cecilia.access;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.user.GroupRenderer;
import com.ralrolin.cecilia.core.cecilia.user.UserRenderer;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.list.ListComboBoxModel;
import com.ralrolin.cecilia.core.swing.table.TablePanel;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IGroup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class AccessRightEditDlg extends JDialogCecilia {

	/**
	 * One table row: the owner-group row (_bGroupOwner), the others row (_bGroupOther), or a row
	 * for the group in _group; _right holds the shown right and is null when the selected folders
	 * disagree.
	 */
	private static class AccessRightsItem {
		DBGroup _group;
		boolean _bGroupOwner;
		boolean _bGroupOther;
		DBAccess.Right _right;

		AccessRightsItem(DBGroup grp) {
			_group = grp;
			_bGroupOther = false;
			_bGroupOwner = false;
		}

		/**
		 * Builds one of the two fixed rows: true gives the owner-group row, false the others row;
		 * neither has a group.
		 */
		AccessRightsItem(boolean owner) {
			_group = null;
			_bGroupOwner = owner;
			_bGroupOther = !owner;
		}

		AccessRightsItem setRight(DBAccess.Right value) {
			_right = value;
			return this;
		}

		DBAccess.Right getRight() {
			return _right;
		}

		@Override
		public String toString() {
			if (_bGroupOwner)
				return ResMsgCore.getString("LBL_GROUP_OWNER");
			if (_bGroupOther)
				return ResMsgCore.getString("LBL_GROUP_OTHER");
			return _group.getName();
		}

		public DBGroup getGroup() {
			return _group;
		}

		public String getToolTip() {
			// Fixed rows have no tooltip; group rows show the group description.
			if (_group == null)
				return null;
			return _group.getDescription();
		}
	}

	/**
	 * Orders the owner-group row first, the others row second, then group rows by name, so sorting
	 * keeps the fixed rows at indexes 0 and 1.
	 */
	private final static Comparator<? super AccessRightsItem> __cmpAccessItem = new Comparator<AccessRightsItem>() {

		@Override
		public int compare(AccessRightsItem i1, AccessRightsItem i2) {
			if (i1._bGroupOwner) {
				if (i2._bGroupOwner)
					return 0;
				return -1;
			}
			if (i1._bGroupOther) {
				if (i2._bGroupOwner)
					return 1;
				if (i2._bGroupOther)
					return 0;
				return -1;
			}
			// Here i1 is a group row, so it sorts after either fixed row.
			if (i2._bGroupOwner) {
				if (i1._bGroupOwner)
					return 0;
				return 1;
			}
			if (i2._bGroupOther) {
				if (i1._bGroupOwner)
					return -1;
				if (i1._bGroupOther)
					return 0;
				return 1;
			}
			// Both are group rows: a plain String comparison of names, which is case-sensitive.
			return i1.getGroup().getName().compareTo(i2.getGroup().getName());
		}

	};

	/**
	 * Shared by the model, the panel and the getters: rows 0 and 1 are the fixed rows, and
	 * _mapAccesses maps each group ID to its row from index 2 on.
	 */
	ArrayList<AccessRightsItem> _lstAccesses;
	Map<Long, AccessRightsItem> _mapAccesses;
	Window _winOwner;

	JCheckBox _checkOwner;

	JLabel _lblUser;
	JComboBox _ctrlUsers;
	JLabel _lblGroup;
	JComboBox _ctrlGroups;
	ListComboBoxModel<IGroup> _ctrlGroupsModel;

	JCheckBox _checkAccess;
	AccessRightsModel _modelAccessRights;
	AccessRightTablePanel _panelAccessRights;

	JCheckBox _checkSubFolders;
	JCheckBox _checkElements;

	/**
	 * Table view over _lstAccesses: column 0 shows the row item, column 1 its right, and only
	 * column 1 is editable.
	 */
	class AccessRightsModel extends AbstractTableModel {
		@Override
		public int getRowCount() {
			return _lstAccesses.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return columnIndex == 0 ? ResMsgVoc.getString("VOC_GROUP")
					: ResMsgVoc.getString("VOC_RIGHT");
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return columnIndex == 0 ? AccessRightsItem.class : DBAccess.Right.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex != 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			AccessRightsItem row = _lstAccesses.get(rowIndex);
			return columnIndex == 0 ? row : row.getRight();
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			AccessRightsItem row = _lstAccesses.get(rowIndex);
			// Only the right column is written back, straight into the shared row object that the
			// getters read later.
			if (columnIndex == 1)
				row.setRight((DBAccess.Right) aValue);
		}

		/**
		 * Inserts a group row at its sorted place and returns its index. Example: with rows owner,
		 * others, Admin, Staff, a new Guest row compares higher than Admin and lower than Staff,
		 * so it goes to index 3; if no row compares higher it goes to the end.
		 */
		public int add(AccessRightsItem accessItem) {
			int idx = -1;
			// Les deux premiers items sont fixés
			for (int i = 2; i < _lstAccesses.size() && idx == -1; i++) {
				AccessRightsItem srcItem = _lstAccesses.get(i);
				int cpt = __cmpAccessItem.compare(srcItem, accessItem);
				if (cpt > 0)
					idx = i;
			}

			if (idx == -1)
				idx = _lstAccesses.size();

			_lstAccesses.add(idx, accessItem);
			// Keeping the map in step lets addData leave this group out of later choices.
			_mapAccesses.put(accessItem.getGroup().getID(), accessItem);

			fireTableRowsInserted(idx, idx);
			return idx;
		}

		/**
		 * Removes the given rows, skipping the fixed rows 0 and 1. Walking from the last index
		 * down means that, for ascending indexes, each removal leaves the lower indexes still
		 * pointing at their rows.
		 */
		public void del(int[] indexes) {
			int firstRow = -1;
			int lastRow = -1;
			int nbrRow = 0;
			for (int i = indexes.length - 1; i >= 0; i--) {
				int idx = indexes[i];

				// Les deux premiers ne sont pas supprimables
				if (idx < 2)
					continue;
				if (nbrRow == 0) {
					lastRow = idx;
					firstRow = idx;
				} else
					firstRow = idx;

				AccessRightsItem accessItem = _lstAccesses.remove(idx);
				_mapAccesses.remove(accessItem.getGroup().getID());
				nbrRow++;
			}

			// A single range event is sent only when the removed rows were contiguous: for
			// {2,3,4}, 3-1 equals 4-2 and rows 2 to 4 are reported. For {2,4}, 1 differs from 2
			// and the whole table is refreshed, as it is when nothing was removed.
			if ((nbrRow - 1) == (lastRow - firstRow))
				fireTableRowsDeleted(firstRow, lastRow);
			else
				fireTableDataChanged();
		}
	}

	/**
	 * Wraps the header renderer so column titles look disabled whenever the table is disabled.
	 */
	class TableHeaderCellRendererEnabled implements TableCellRenderer {
		private TableCellRenderer _delegate;

		public TableHeaderCellRendererEnabled(TableCellRenderer defaultRenderer) {
			_delegate = defaultRenderer;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component comp = this._delegate.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
			if (comp instanceof JLabel) {
				comp.setEnabled(table.isEnabled());
			}
			return comp;
		}

	}

	/** Panel gérant les droits accessibles par groupe d'utilisateur */
	class AccessRightTablePanel extends TablePanel {

		/**
		 * _editorRight and _rendererRight serve the right column; _ctrlAddGroup is the chooser
		 * shown by addData, refilled on each call through _ctrlAddGroupModel.
		 */
		JComboBox _editorRight;
		AccessRightRenderer _rendererRight;
		JComboBox _ctrlAddGroup;
		ListComboBoxModel<IGroup> _ctrlAddGroupModel = new ListComboBoxModel<IGroup>(
				DBGroup.getComparatorName());

		public AccessRightTablePanel(Window window, TableModel model) {
			super(window, model, true);

			_ctrlAddGroup = new JComboBox<IGroup>(_ctrlAddGroupModel);
			_ctrlAddGroup.setEditable(false);
			_ctrlAddGroup.setRenderer(new GroupRenderer());

			// Column 0 cells follow the enabled state of the table and show the group description
			// as tooltip.
			_ctrlTable.setDefaultRenderer(AccessRightsItem.class,
					new DefaultTableCellRenderer() {
						@Override
						public Component getTableCellRendererComponent(
								JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int column) {
							super.getTableCellRendererComponent(table, value,
									isSelected, hasFocus, row, column);
							setEnabled(table.isEnabled());
							setToolTipText(((AccessRightsItem) value)
									.getToolTip());
							return this;
						}
					});

			_ctrlTable.getTableHeader().setDefaultRenderer(
					new TableHeaderCellRendererEnabled(_ctrlTable
							.getTableHeader().getDefaultRenderer()));

			_rendererRight = new AccessRightRenderer();
			_editorRight = new JComboBox<DBAccess.Right>(DBAccess.Right.values());
			_editorRight.setRenderer(_rendererRight);

			_ctrlTable.setDefaultRenderer(DBAccess.Right.class, _rendererRight);
			// The right column is edited with a combo listing every DBAccess.Right value, drawn
			// with the same renderer as the cells.
			_ctrlTable.setDefaultEditor(DBAccess.Right.class, new DefaultCellEditor(_editorRight));

			// Rows are made half again as tall, e.g. 16 pixels become 24.
			_ctrlTable.setRowHeight(_ctrlTable.getRowHeight() * 3 / 2);
			TableColumn column = null;
			// Largeurs fixes des colonnes
			for (int i = 0; i < _modelAccessRights.getColumnCount(); i++) {
				column = _ctrlTable.getColumnModel().getColumn(i);
				switch (i) {
				case 0:
					column.setPreferredWidth(200);
					break;
				case 1:
					column.setPreferredWidth(100);
					break;
				}
			}

			_ctrlTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}

		@Override
		protected void refreshCtrl() {
			// Add is enabled while some group is neither the selected owner group nor already a
			// row; Delete needs at least one selected row at index 2 or more.
			boolean isEnabled = isEnabled();

			int nbrGrp = _lstGroups.size();
			int nbrAcc = _lstAccesses.size() - 1; // 1 pour le propriétaire
			// Without an owner group, only the group rows count. Example: 5 groups, an owner group
			// selected and 3 group rows give 5 - 1 = 4, below 5, so Add stays enabled.
			if (getSelectedOwnerGroup() == null)
				nbrAcc--;

			_ctrlAdd.setEnabled(isEnabled && nbrAcc < nbrGrp);

			if (isEnabled) {
				if (_ctrlTable.getSelectedRowCount() == 0) {
					isEnabled = false;
				} else {
					int[] idxs = _ctrlTable.getSelectedRows();
					boolean find = false;
					for (int i = idxs.length - 1; !find && i >= 0; i--) {
						if (idxs[i] >= 2)
							find = true;
					}
					isEnabled = find;
				}
			}
			_ctrlDel.setEnabled(isEnabled);
		}

		@Override
		protected void addData(int idx) {
			DBGroup owner = getSelectedOwnerGroup();

			int nbr = 0;
			_ctrlAddGroup.setSelectedItem(null);
			_ctrlAddGroupModel.clear();
			for (IGroup dbGroup : _lstGroups) {
				if ((owner != null && dbGroup.equals(owner))
						|| _mapAccesses.get(dbGroup.getID()) != null)
					continue;
				_ctrlAddGroupModel.add(dbGroup);
				nbr++;
			}
			// With no candidate left, nothing is shown.
			if (nbr == 0)
				return;
			_ctrlAddGroupModel.update();
			_ctrlAddGroup.setSelectedItem(_ctrlAddGroupModel.getElementAt(0));

			int result = JOptionPane.showConfirmDialog(
					JOptionCecilia.getTopContainerOf(this), _ctrlAddGroup,
					ResMsgCore.getString("MSG_GRP_SELECT_NEW"),
					JOptionPane.OK_CANCEL_OPTION);
			if (result != JOptionPane.OK_OPTION)
				return;

			DBGroup select = (DBGroup) _ctrlAddGroup.getSelectedItem();
			if (select == null)
				return;
			AccessRightsItem accessItem = new AccessRightsItem(select);
			// A new row starts with right NONE, which getAccessesRight leaves out until the user
			// picks another right.
			accessItem.setRight(DBAccess.Right.NONE);
			int idxAdd = _modelAccessRights.add(accessItem);
			// Selecting the new row shows where it was sorted.
			_ctrlTable.getSelectionModel()
					.setSelectionInterval(idxAdd, idxAdd);
		}

		@Override
		protected void delData(int[] indexes) {
			if (indexes.length == 0)
				return;

			_modelAccessRights.del(indexes);
			_ctrlTable.clearSelection();
		}

		/**
		 * Called when the owner group changes: that group's right comes from row 0, so a separate
		 * row for it is removed.
		 */
		public void removeAccessForGroup(DBGroup group) {
			if (group == null)
				return;
			int idx = -1;
			// Les deux premiers éléments sont fixés
			for (int i = 2; i < _lstAccesses.size() && idx == -1; i++) {
				AccessRightsItem accessItem = _lstAccesses.get(i);
				if (group.equals(accessItem.getGroup()))
					idx = i;
			}
			if (idx != -1) {
				_modelAccessRights.del(new int[] { idx });
				refreshCtrl();
			}
		}

	}

	/**
	 * When true, make leaves out the two apply-to-children check boxes and both isApplicable
	 * getters return false.
	 */
	boolean _bDisplayOnlyOwner = false;

	/**
	 * Must be set before makeAndDisplay, since make reads it when laying out the dialog.
	 */
	public AccessRightEditDlg setDisplayOnlyOwner(boolean value) {
		_bDisplayOnlyOwner = value;
		return this;
	}

	/**
	 * Builds the widgets from _lstUsers and _ctrlGroupsModel, so setUsersAndGroups and setFolders
	 * must run first. The owner controls and the rights table start disabled and follow the state
	 * of _checkOwner and _checkAccess.
	 */
	private void make() {
		JPanel root = new JPanel(new GridBagLayout());
		int cptLine = 0;

		_lblUser = new JLabel(ResMsgVoc.getString("VOC_USER"));
		_ctrlUsers = new JComboBox(_lstUsers.toArray());

		_ctrlUsers.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The combo listeners act only while _activeChangeUser is true.
				if (_activeChangeUser)
					changeUser();
			}
		});
		_ctrlUsers.setRenderer(new UserRenderer());
		_lblGroup = new JLabel(ResMsgVoc.getString("VOC_GROUP"));
		_ctrlGroups = new JComboBox(_ctrlGroupsModel);
		_ctrlGroups.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (_activeChangeUser)
					changeGroup();
			}
		});
		_ctrlGroups.setRenderer(new GroupRenderer());

		JPanel ownerPanel = new JPanel(new GridBagLayout());
		ownerPanel.add(_lblUser, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		ownerPanel.add(_ctrlUsers, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		ownerPanel.add(_lblGroup, new GridBagConstraints(0, 1, 1, 1, 0.1, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		ownerPanel.add(_ctrlGroups, new GridBagConstraints(1, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		_lblUser.setEnabled(false);
		_ctrlUsers.setEnabled(false);
		_lblGroup.setEnabled(false);
		_ctrlGroups.setEnabled(false);

		_checkOwner = new JCheckBox(ResMsgVoc.getString("VOC_OWNER"));
		// Toggling the box enables or disables the four owner controls together.
		_checkOwner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				boolean select = _checkOwner.isSelected();
				_lblUser.setEnabled(select);
				_ctrlUsers.setEnabled(select);
				_lblGroup.setEnabled(select);
				_ctrlGroups.setEnabled(select);
			}
		});

		ownerPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), ResMsgVoc.getString("VOC_OWNER")));
		root.add(ownerPanel, new GridBagConstraints(0, cptLine++, 1, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		_modelAccessRights = new AccessRightsModel();
		_panelAccessRights = new AccessRightTablePanel(this, _modelAccessRights);
		// The table panel starts disabled; makeAndDisplay enables it through _checkAccess unless
		// the dialog is read-only.
		_panelAccessRights.setEnabled(false);

		_checkAccess = new JCheckBox(ResMsgVoc.getString("VOC_RIGHTS_ACCESS"));
		_checkAccess.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				boolean select = _checkAccess.isSelected();
				_panelAccessRights.setEnabled(select);
			}
		});

		JPanel accessPanel = new JPanel(new BorderLayout());
		accessPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), ResMsgVoc.getString("VOC_RIGHTS_ACCESS")));
		accessPanel.add(_panelAccessRights, BorderLayout.CENTER);

		root.add(accessPanel, new GridBagConstraints(0, cptLine++, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		_checkSubFolders = new JCheckBox(ResMsgCore.getString("LBL_AFFECT_SUBFOLDERS"));
		_checkElements = new JCheckBox(ResMsgCore.getString("LBL_AFFECT_SUBITEMS"));

		if (!_bDisplayOnlyOwner) {
			root.add(_checkSubFolders, new GridBagConstraints(0, cptLine++, 1, 1, 1.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			root.add(_checkElements, new GridBagConstraints(0, cptLine++, 1, 1, 1.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
		}

		setLayout(new BorderLayout());
		add(root, BorderLayout.CENTER);
		// Read-only dialogs get only a close-button panel.
		if (_bReadOnly)
			add(createButPanelClose(false), BorderLayout.SOUTH);
		else
			add(createButPanel(), BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_winOwner));
	}

	protected boolean _activeChangeUser = true;

	/**
	 * Rebuilds the group combo with the groups of the newly selected user. The current owner group
	 * is kept when the user belongs to it; otherwise the user's default group is chosen, resolved
	 * through _mapGroups so the selected item is the same instance held in the combo.
	 */
	protected void changeUser() {
		DBUser curUser = getSelectedOwnerUser();
		if (curUser == null)
			return;

		IGroup curGroup = getSelectedOwnerGroup();

		boolean find = false;

		for (IGroup uGroup : curUser.getGroups()) {
			if (uGroup.equals(curGroup)) {
				find = true;
				break;
			}
		}

		if (!find)
			curGroup = _mapGroups.get(curUser.getDefaultGroup().getID());

		_ctrlGroupsModel.clear();

		for (IGroup uGroup : curUser.getGroups()) {
			// Each group is resolved by ID into the instance given to setUsersAndGroups.
			_ctrlGroupsModel.add(_mapGroups.get(uGroup.getID()));
		}
		_ctrlGroupsModel.update();
		_ctrlGroupsModel.setSelectedItem(curGroup);
	}

	/**
	 * When the owner group changes, any separate access row for that group is dropped.
	 */
	protected void changeGroup() {
		DBGroup curGroup = getSelectedOwnerGroup();
		if (curGroup == null)
			return;

		_panelAccessRights.removeAccessForGroup(curGroup);
	}

	/**
	 * @see com.ralrolin.cecilia.core.swing.JDialogCecilia#JDialogCecilia(Window,
	 *      String, boolean)
	 */
	public AccessRightEditDlg(Window owner) {
		super(owner, ResMsgCore.getString("TITLE_OWNER_AND_RIGHTS"), true);
		_winOwner = owner;
	}

	boolean _bReadOnly = false;
	ArrayList<DBGroup> _lstGroups;
	ArrayList<DBUser> _lstUsers;
	Map<Long, DBGroup> _mapGroups;
	Map<Long, DBUser> _mapUsers;
	ArrayList<DBFolder> _selectFolders;

	public void setReadOnly(boolean readOnly) {
		_bReadOnly = readOnly;
	}

	/**
	 * Définir la liste des utilisateurs et groupes possible pour le choix du
	 * propriétaire
	 */
	public void setUsersAndGroups(Collection<DBUser> users, Collection<DBGroup> groups) {
		// Sorted copies feed the combos; the ID maps let setFolders turn the owners and access
		// groups of folders into these same instances.
		_lstUsers = new ArrayList<DBUser>(users);
		Collections.sort(_lstUsers, DBUser.getComparatorLogin());
		_mapUsers = new HashMap<Long, DBUser>();
		for (DBUser dbUser : users) {
			_mapUsers.put(dbUser.getID(), dbUser);
		}

		_lstGroups = new ArrayList<DBGroup>(groups);
		Collections.sort(_lstGroups, DBGroup.getComparatorName());
		_mapGroups = new HashMap<Long, DBGroup>();
		for (DBGroup dbGroup : groups) {
			_mapGroups.put(dbGroup.getID(), dbGroup);
		}
	}

	DBUser _selectUser = null;
	DBGroup _selectGroup = null;
	boolean _withSubFolder = false;
	boolean _withSubElement = false;
	boolean _selectSubElement = false;

	/**
	 * Merges the owners, rights and accesses of all given folders into one view. The first folder
	 * sets every value, and each later folder sets to null any value it does not share. A null
	 * right therefore shows a mixed state, and a null owner user or group leaves that combo empty.
	 */
	public void setFolders(Collection<DBFolder> folders) {
		_selectFolders = new ArrayList<DBFolder>(folders);

		AccessRightsItem groupRight = new AccessRightsItem(true);
		AccessRightsItem otherRight = new AccessRightsItem(false);

		_lstAccesses = new ArrayList<AccessRightsItem>();
		_mapAccesses = new HashMap<Long, AccessRightsItem>();
		_lstAccesses.add(groupRight);
		_lstAccesses.add(otherRight);

		_ctrlGroupsModel = new ListComboBoxModel<IGroup>(
				DBGroup.getComparatorName());

		for (int i = 0; i < _selectFolders.size(); i++) {
			DBFolder folder = _selectFolders.get(i);
			List<DBAccess> accesses = folder.getAccesses();

			// Folders allow applying to sub-folders and items, models only to items, and other
			// entries to neither.
			if (folder.isFolder()) {
				_withSubFolder = true;
				_withSubElement = true;
			} else if (folder.isModel()) {
				_withSubElement = true;
				_selectSubElement = true;
			}

			// le premier dossier fixe les valeurs à afficher
			if (i == 0) {
				_selectUser = _mapUsers.get(folder.getUserOwner().getID());
				_selectGroup = _mapGroups.get(folder.getGroupOwner().getID());

				groupRight.setRight(folder.getRightGroup());
				otherRight.setRight(folder.getRightOther());

				_ctrlGroupsModel.add(_selectGroup);

				for (DBAccess dbAccess : accesses) {
					IGroup iGrp = dbAccess.getGroup();
					// The owner group's right is kept in row 0, so no row is made for it.
					if (iGrp.equals(_selectGroup))
						continue;

					DBGroup grp = _mapGroups.get(iGrp.getID());
					AccessRightsItem accessRight = new AccessRightsItem(grp);
					accessRight.setRight(dbAccess.getRight());

					_lstAccesses.add(accessRight);
					_mapAccesses.put(iGrp.getID(), accessRight);
				}
			}
			// Les suivants doivent être identique sinon rien n'est affiché
			else {
				DBUser currentUser = _mapUsers.get(folder.getUserOwner().getID());
				IGroup currentGroup = _mapGroups.get(folder
						.getGroupOwner().getID());

				// A differing owner user or group clears the shared selection; each differing
				// owner group is also added as a choice in the group combo.
				if (!currentUser.equals(_selectUser))
					_selectUser = null;
				if (!currentGroup.equals(_selectGroup)) {
					_selectGroup = null;
					_ctrlGroupsModel.add(currentGroup);
				}

				if (!folder.getRightGroup().equals(groupRight.getRight()))
					groupRight.setRight(null);
				if (!folder.getRightOther().equals(otherRight.getRight()))
					otherRight.setRight(null);

				// Collects the rows this folder also has, so the loop below can tell which rows it
				// lacks.
				ArrayList<AccessRightsItem> present = new ArrayList<AccessRightsItem>();
				for (DBAccess dbAccess : accesses) {
					IGroup iGrp = dbAccess.getGroup();
					// Once the owner groups differ, the first folder's owner group gets its own
					// row like any other group.
					if (_selectGroup != null && iGrp.equals(_selectGroup))
						continue;

					AccessRightsItem accessRight = _mapAccesses
							.get(iGrp.getID());
					if (accessRight != null) {
						// A right that is already null stays null; a different right makes it
						// null.
						if (accessRight.getRight() != null
								&& !accessRight.getRight().equals(
										dbAccess.getRight()))
							accessRight.setRight(null);
						present.add(accessRight);
						continue;
					}

					DBGroup grp = _mapGroups.get(iGrp.getID());
					accessRight = new AccessRightsItem(grp);
					// Earlier folders had no access for this group, so its right is mixed.
					accessRight.setRight(null);

					_lstAccesses.add(accessRight);
					_mapAccesses.put(iGrp.getID(), accessRight);
				}
				// Groups listed earlier but without access on this folder become mixed.
				for (int j = 2; j < _lstAccesses.size(); j++) {
					if (!present.contains(_lstAccesses.get(j)))
						_lstAccesses.get(j).setRight(null);
				}
			}
		}

		// Sorting puts the two fixed rows first again and the group rows in name order, as
		// AccessRightsModel.add expects.
		Collections.sort(_lstAccesses, __cmpAccessItem);
	}

	/**
	 * Builds the dialog, loads the merged values into its controls and shows it.
	 */
	public void makeAndDisplay() {
		make();

		if (_bReadOnly) {
			_checkSubFolders.setEnabled(false);
			_checkElements.setEnabled(false);
		}

		_checkOwner.setSelected(!_bReadOnly);
		_checkAccess.setSelected(!_bReadOnly);
		// The group is set before the user so that changeUser, if it runs, finds it as the current
		// group and keeps it when the user belongs to it.
		_ctrlGroups.setSelectedItem(_selectGroup);
		_ctrlUsers.setSelectedItem(_selectUser);

		// Each apply-to-children box is offered and checked only when a selected entry allows it
		// and the dialog is editable.
		_checkElements.setEnabled(_withSubElement && !_bReadOnly);
		_checkElements.setSelected(_withSubElement && !_bReadOnly);

		_checkSubFolders.setEnabled(_withSubFolder && !_bReadOnly);
		_checkSubFolders.setSelected(_withSubFolder && !_bReadOnly);

		StringBuilder builder = new StringBuilder(128);
		builder.append(ResMsgCore.getString("TITLE_OWNER_AND_RIGHTS"));

		// For one folder, the title gets its path, built by walking parents up to the first system
		// folder: Reports inside Projects, directly under a system folder, gives
		// /Projects/Reports. Several folders get a count instead.
		if (_selectFolders.size() == 1) {
			DBFolder currFolder = _selectFolders.get(0);
			StringBuffer path = new StringBuffer();
			while (!currFolder.isSystem()) {
				if (path.length() > 0)
					path.insert(0, "/");
				path.insert(0, currFolder.getName());
				currFolder = currFolder.getParent();
			}
			// On force le "/"
			if (currFolder.isSystem() && path.length() > 0)
				path.insert(0, "/");
			builder.append(path.toString());
		} else
			builder.append(ResMsgCore.msgFormat("TITLE_OWNER_AND_RIGHTS_APPEND_FRM",
					_selectFolders.size()));
		setTitle(builder.toString());
		setVisible(true);
	}

	@Override
	protected boolean verifyParameters() {
		return true;
	}

	public DBUser getSelectedOwnerUser() {
		return (DBUser) _ctrlUsers.getSelectedItem();
	}

	public DBGroup getSelectedOwnerGroup() {
		return (DBGroup) _ctrlGroups.getSelectedItem();
	}

	/**
	 * False in display-only-owner mode, since the box is then not shown; otherwise the box must be
	 * both enabled and checked.
	 */
	public boolean isApplicableAtSubFolders() {
		if (_bDisplayOnlyOwner)
			return false;

		return _checkSubFolders.isEnabled() && _checkSubFolders.isSelected();
	}

	public boolean isApplicableAtSubElements() {
		if (_bDisplayOnlyOwner)
			return false;

		return _checkElements.isEnabled() && _checkElements.isSelected();
	}

	public DBAccess.Right getRightForOwnerGroup() {
		// Row 0 always holds the owner-group right; null means the folders disagreed.
		return _lstAccesses.get(0).getRight();
	}

	public DBAccess.Right getRightForOtherUser() {
		return _lstAccesses.get(1).getRight();
	}

	/**
	 * Turns the group rows into new DBAccess objects, leaving out rows whose right is NONE; a row
	 * left mixed has a null right and is returned with it.
	 */
	public List<DBAccess> getAccessesRight() {
		ArrayList<DBAccess> accesses = new ArrayList<DBAccess>();
		for (int i = 2; i < _lstAccesses.size(); i++) {
			AccessRightsItem accessItem = _lstAccesses.get(i);
			if (accessItem.getRight() != DBAccess.Right.NONE) {
				DBAccess access = new DBAccess().setGroup(accessItem.getGroup())
						.setRight(accessItem.getRight());
				accesses.add(access);
			}
		}
		return accesses;
	}

}
