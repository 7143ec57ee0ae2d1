/*
 * Edits users in a modal dialog. setUsersAndGroups stores the known users and the groups sorted by
 * name, and setSelected rebuilds the form and fills it from the first user. When the dialog is
 * confirmed, verifyParameters calls save, which validates the fields and writes them into the
 * DBUser objects of _selecteds. getSelected hands those same objects back, or null after a cancel;
 * nothing here writes to the database.
 */
package com.ralrolin.cecilia.main.admin.users;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.user.GroupRenderer;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IGroup;
import com.ralrolin.cecilia.lib.util.CryptUtility;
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

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Dialog to create one user (empty selection) or to edit the selected users. With several users
 * the login, name and password stay as they are; the description, the default group and the
 * groups are given to all of them. Call setUsersAndGroups, then setSelected, then setVisible.
 */
public class UsersEditDlg extends JDialogCecilia {

	/**
	 * All known users, used only to refuse a login that another user already has.
	 */
	List<DBUser> _lstUsers = new ArrayList<DBUser>();
	/**
	 * Sorted by name; the list indices, the combo items and findGroup all rely on this same list.
	 */
	List<DBGroup> _lstGroups = new ArrayList<DBGroup>();
	/**
	 * Null until setSelected is called, and save reads it, so setSelected must run before the
	 * dialog is confirmed.
	 */
	List<DBUser> _selecteds = null;
	/**
	 * True when setSelected received an empty list; save then appends one new DBUser.
	 */
	boolean _bCreate = false;

	JTextField _ctrlLogin = new JTextField(20);
	JTextField _ctrlName = new JTextField(20);
	JTextField _ctrlDescription = new JTextField(30);
	JPasswordField _ctrlPassword = new JPasswordField(20);
	JPasswordField _ctrlPasswordConfirm = new JPasswordField(20);
	JComboBox<DBGroup> _ctrlDefaultGroup = new JComboBox<DBGroup>();
	JList<DBGroup> _ctrlGroups = new JList<DBGroup>();

	public UsersEditDlg(Window owner) {
		super(owner, ResMsgAdmin.getString("TITLE_USERS_EDIT"), true);
	}

	/** Users (for the unicity of the login) and groups that can be chosen. */
	public void setUsersAndGroups(Collection<DBUser> users, Collection<DBGroup> groups) {
		_lstUsers = new ArrayList<DBUser>(users);
		_lstGroups = new ArrayList<DBGroup>(groups);
		Collections.sort(_lstGroups, DBGroup.getComparatorName());
	}

	/**
	 * Users to edit; an empty list creates a new user. The fields are filled from the first user.
	 */
	public void setSelected(List<DBUser> users) {
		// Copied so that adding the new user in save does not change the caller's list.
		_selecteds = new ArrayList<DBUser>(users);
		_bCreate = _selecteds.isEmpty();
		// make clears the content pane and lays it out again, so the dialog can be reused for
		// another selection.
		make();

		DBGroup[] groups = _lstGroups.toArray(new DBGroup[_lstGroups.size()]);
		_ctrlGroups.setListData(groups);
		_ctrlDefaultGroup.removeAllItems();
		for (DBGroup group : groups)
			_ctrlDefaultGroup.addItem(group);

		if (_bCreate) {
			// A new user starts without a default group, and save refuses it until one is picked.
			_ctrlDefaultGroup.setSelectedItem(null);
			return;
		}
		DBUser first = _selecteds.get(0);
		_ctrlLogin.setText(first.getLogin());
		_ctrlName.setText(first.getName());
		_ctrlDescription.setText(first.getDescription());
		// Groups are matched by ID through findGroup, so the user's group objects do not have to
		// be the ones in the list.
		_ctrlDefaultGroup.setSelectedItem(findGroup(first.getDefaultGroup()));
		List<Integer> idxs = new ArrayList<Integer>();
		for (IGroup grp : first.getGroups()) {
			DBGroup group = findGroup(grp);
			// Groups of the user that are not in the list are skipped, so no -1 index reaches
			// setSelectedIndices.
			if (group != null)
				idxs.add(_lstGroups.indexOf(group));
		}
		int[] indices = new int[idxs.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = idxs.get(i);
		_ctrlGroups.setSelectedIndices(indices);

		// Login, name and password belong to one user only
		boolean single = _selecteds.size() == 1;
		// With several users these fields are disabled and save ignores them, so each user keeps
		// their own login, name and password.
		_ctrlLogin.setEnabled(single);
		_ctrlName.setEnabled(single);
		_ctrlPassword.setEnabled(single);
		_ctrlPasswordConfirm.setEnabled(single);
	}

	/**
	 * @return the created or edited users, or <code>null</code> if the dialog was cancelled.
	 */
	public Collection<DBUser> getSelected() {
		if (!getResult())
			return null;
		return _selecteds;
	}

	/**
	 * Returns the listed group with the same ID as grp, or null when grp is null or its ID is
	 * unknown.
	 */
	private DBGroup findGroup(IGroup grp) {
		if (grp == null)
			return null;
		for (DBGroup group : _lstGroups)
			if (group.getID() == grp.getID())
				return group;
		return null;
	}

	private void make() {
		getContentPane().removeAll();
		JPanel root = new JPanel(new GridBagLayout());
		int line = 0;
		line = addLine(root, line, ResMsgVoc.getString("VOC_LOGIN"), _ctrlLogin);
		line = addLine(root, line, ResMsgVoc.getString("VOC_NAME"), _ctrlName);
		line = addLine(root, line, ResMsgVoc.getString("VOC_DESCRIPTION"), _ctrlDescription);
		line = addLine(root, line, ResMsgVoc.getString("VOC_PASSWORD"), _ctrlPassword);
		line = addLine(root, line, ResMsgAdmin.getString("LBL_PASSWORD_CONFIRM"), _ctrlPasswordConfirm);
		_ctrlDefaultGroup.setRenderer(new GroupRenderer());
		line = addLine(root, line, ResMsgAdmin.getString("LBL_DEFAULT_GROUP"), _ctrlDefaultGroup);
		_ctrlGroups.setCellRenderer(new GroupRenderer());
		_ctrlGroups.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_ctrlGroups.setVisibleRowCount(6);
		root.add(new JLabel(ResMsgVoc.getString("VOC_GROUPS")), new GridBagConstraints(0, line, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		root.add(new JScrollPane(_ctrlGroups), new GridBagConstraints(1, line, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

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
	 * Checks the fields, then writes them into the selected users (a new user for a creation).
	 * @return <code>null</code> if the users were saved, else the message of the first error.
	 */
	protected String save() {
		// A creation always counts as a single user, so the login and password checks apply to it.
		boolean single = _bCreate || _selecteds.size() == 1;
		String login = _ctrlLogin.getText().trim();
		String passwd = new String(_ctrlPassword.getPassword());
		if (single) {
			if (login.isEmpty())
				return ResMsgAdmin.getString("MSG_USR_LOGIN_EMPTY");
			DBUser current = _bCreate ? null : _selecteds.get(0);
			for (DBUser other : _lstUsers) {
				// Case is ignored, so a login "Admin" clashes with an existing "admin"; the edited
				// user itself is skipped.
				if (!other.equals(current) && login.equalsIgnoreCase(other.getLogin()))
					return ResMsgAdmin.msgFormat("MSG_USR_LOGIN_EXIST", login);
			}
			// Both password fields must match, even when both are empty.
			if (!passwd.equals(new String(_ctrlPasswordConfirm.getPassword())))
				return ResMsgAdmin.getString("MSG_USR_PASSWORD_CONFIRM");
		}
		DBGroup defGroup = (DBGroup) _ctrlDefaultGroup.getSelectedItem();
		// This is checked after the single-user checks, so a login error is reported first.
		if (defGroup == null)
			return ResMsgAdmin.getString("MSG_USR_NO_DEFAULT_GROUP");

		// The user is created only after every check has passed, so a refused save leaves
		// _selecteds empty and a later save adds just one user.
		if (_bCreate)
			_selecteds.add(new DBUser());
		for (DBUser user : _selecteds) {
			if (single) {
				user.setLogin(login);
				user.setName(_ctrlName.getText().trim());
				// An empty password field keeps the password of an edited user
				if (_bCreate || !passwd.isEmpty())
					user.setPassword(CryptUtility.cryptData(passwd));
			}
			user.setDescription(_ctrlDescription.getText().trim());
			user.setDefaultGroup(defGroup);
			Set<IGroup> groups = new LinkedHashSet<IGroup>();
			// The default group is added first so the user is always a member of it. If it is also
			// selected in the list, the set keeps that same object only once.
			groups.add(defGroup);
			groups.addAll(_ctrlGroups.getSelectedValuesList());
			user.setGroups(groups);
		}
		return null;
	}

	@Override
	protected boolean verifyParameters() {
		// A failing check returns before any user is modified, and its message is shown in an
		// error box.
		String error = save();
		if (error == null)
			return true;
		JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
