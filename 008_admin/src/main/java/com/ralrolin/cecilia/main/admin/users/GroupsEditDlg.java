package com.ralrolin.cecilia.main.admin.users;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.user.UserRenderer;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Dialog to create one group (empty selection) or to edit the selected group: name, description
 * and members. Users whose default group is this group stay members. Call setUsersAndGroups, then
 * setSelected, then setVisible.
 */
public class GroupsEditDlg extends JDialogCecilia {

	List<DBUser> _lstUsers = new ArrayList<DBUser>();
	List<DBGroup> _lstGroups = new ArrayList<DBGroup>();
	List<DBGroup> _selecteds = null;
	boolean _bCreate = false;

	JTextField _ctrlName = new JTextField(20);
	JTextField _ctrlDescription = new JTextField(30);
	JList<DBUser> _ctrlUsers = new JList<DBUser>();

	public GroupsEditDlg(Window owner) {
		super(owner, ResMsgAdmin.getString("TITLE_GROUPS_EDIT"), true);
	}

	/** Users that can be members and groups (for the unicity of the name). */
	public void setUsersAndGroups(Collection<DBUser> users, Collection<DBGroup> groups) {
		// Sorted by login, so the list and its selected indices follow this order.
		_lstUsers = new ArrayList<DBUser>(users);
		Collections.sort(_lstUsers, DBUser.getComparatorLogin());
		// Used only to keep the group name unique.
		_lstGroups = new ArrayList<DBGroup>(groups);
	}

	/** Groups to edit (the first one is shown); an empty list creates a new group. */
	public void setSelected(List<DBGroup> groups) {
		// Copied, so a created group is added to this list and not to the caller's.
		_selecteds = new ArrayList<DBGroup>(groups);
		_bCreate = _selecteds.isEmpty();
		// The controls are rebuilt on each call; setUsersAndGroups must already have been called.
		make();
		// The list data must be set before the selection, whose indices refer to it.
		_ctrlUsers.setListData(_lstUsers.toArray(new DBUser[_lstUsers.size()]));
		if (_bCreate)
			return;
		DBGroup first = _selecteds.get(0);
		_ctrlName.setText(first.getName());
		_ctrlDescription.setText(first.getDescription());
		List<Integer> idxs = new ArrayList<Integer>();
		for (int i = 0; i < _lstUsers.size(); i++) {
			// Membership is tested with equals against the group's own user collection.
			if (first.getUsers().contains(_lstUsers.get(i)))
				idxs.add(i);
		}
		int[] indices = new int[idxs.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = idxs.get(i);
		_ctrlUsers.setSelectedIndices(indices);
	}

	/**
	 * @return the created or edited groups, or <code>null</code> if the dialog was cancelled.
	 */
	public Collection<DBGroup> getSelected() {
		if (!getResult())
			return null;
		return _selecteds;
	}

	private void make() {
		// Cleared first, so a second call does not add the controls twice.
		getContentPane().removeAll();
		JPanel root = new JPanel(new GridBagLayout());
		int line = 0;
		line = addLine(root, line, ResMsgVoc.getString("VOC_NAME"), _ctrlName);
		line = addLine(root, line, ResMsgVoc.getString("VOC_DESCRIPTION"), _ctrlDescription);
		_ctrlUsers.setCellRenderer(new UserRenderer());
		_ctrlUsers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_ctrlUsers.setVisibleRowCount(8);
		root.add(new JLabel(ResMsgVoc.getString("VOC_USERS")), new GridBagConstraints(0, line, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		root.add(new JScrollPane(_ctrlUsers), new GridBagConstraints(1, line, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// On a dialog, setLayout and add go to the content pane cleared above.
		setLayout(new BorderLayout());
		add(root, BorderLayout.CENTER);
		add(createButPanel(), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getOwner()));
	}

	private int addLine(JPanel root, int line, String label, JComponent ctrl) {
		root.add(new JLabel(label), new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		root.add(ctrl, new GridBagConstraints(1, line, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		return line + 1;
	}

	/**
	 * Checks the fields, then writes them into the group (a new group for a creation).
	 * @return <code>null</code> if the group was saved, else the message of the first error.
	 */
	protected String save() {
		String name = _ctrlName.getText().trim();
		if (name.isEmpty())
			return ResMsgAdmin.getString("MSG_GRP_NAME_EMPTY");
		// On a creation there is no current group, so any group with the same name is a conflict.
		DBGroup current = _bCreate ? null : _selecteds.get(0);
		for (DBGroup other : _lstGroups) {
			// Names are compared without case, so "Admin" and "admin" clash. The edited group
			// itself is skipped.
			if (!other.equals(current) && name.equalsIgnoreCase(other.getName()))
				return ResMsgAdmin.msgFormat("MSG_GRP_NAME_EXIST", name);
		}

		// All checks come before any write, so a refused entry leaves the groups unchanged.
		if (_bCreate)
			_selecteds.add(current = new DBGroup());
		// Only the first group of the selection is written.
		current.setName(name);
		current.setDescription(_ctrlDescription.getText().trim());
		Set<IUser> users = new LinkedHashSet<IUser>(_ctrlUsers.getSelectedValuesList());
		// A user cannot leave his default group
		for (DBUser user : _lstUsers) {
			// Skipped on a creation, since no user can yet have the new group as default. Groups
			// are compared by ID, not as objects.
			if (!_bCreate && user.getDefaultGroup() != null && user.getDefaultGroup().getID() == current.getID())
				users.add(user);
		}
		current.setUsers(users);
		return null;
	}

	@Override
	protected boolean verifyParameters() {
		String error = save();
		// The group is written as soon as the fields pass the checks, before the dialog closes.
		if (error == null)
			return true;
		JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
