package com.ralrolin.cecilia.main.admin.users;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.main.admin.CApplAdmin;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Tab of the groups and users: the users table above the groups table. A change in one table
 * refreshes the other, since both show the memberships.
 */
public class UserMainPanel extends JPanel {

	UsersPanel _ctrlUsers;
	GroupsPanel _ctrlGroups;

	public UserMainPanel(CApplAdmin application) {
		super(new BorderLayout());

		_ctrlUsers = new UsersPanel(application, new UsersTableModel());
		_ctrlUsers.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_USERS")));
		_ctrlGroups = new GroupsPanel(application, new GroupsTableModel());
		_ctrlGroups.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_GROUPS")));

		// Each panel listens to the other, so a change made in either table refreshes both.
		_ctrlUsers.addChangeListener(_ctrlGroups);
		_ctrlGroups.addChangeListener(_ctrlUsers);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _ctrlUsers, _ctrlGroups);
		// Extra height is shared equally between the two tables.
		split.setResizeWeight(0.5);
		add(split, BorderLayout.CENTER);
	}

	/** Reload the users and the groups. */
	public void refresh() {
		// Both tables are reloaded, since each shows the memberships.
		_ctrlUsers.refresh();
		_ctrlGroups.refresh();
	}
}
