package com.ralrolin.cecilia.main.admin.users;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.table.ItemsTableModel;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

/**
 * Table model of the users: login, name, description, groups (default group first, marked '*'),
 * administrator, and in debug mode the flags.
 */
public class UsersTableModel extends ItemsTableModel<DBUser> {

	public UsersTableModel() {
		super();
	}

	/** The flags column is shown only in debug mode. */
	@Override
	public int getColumnCount() {
		return isDebugMode() ? 6 : 5;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return ResMsgVoc.getString("VOC_LOGIN");
		case 1:
			return ResMsgVoc.getString("VOC_NAME");
		case 2:
			return ResMsgVoc.getString("VOC_DESCRIPTION");
		case 3:
			return ResMsgVoc.getString("VOC_GROUPS");
		case 4:
			return ResMsgAdmin.getString("LBL_COL_ADMIN");
		case 5:
			return ResMsgAdmin.getString("LBL_COL_FLAGS");
		}
		// An unknown column has no name rather than an exception.
		return null;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Only columns 4 and 5 have their own class. Every other index, including one out of
		// range, reads as String, so a JTable draws the administrator column as a check box and
		// the rest as text.
		switch (column) {
		case 4:
			return Boolean.class;
		case 5:
			return Integer.class;
		}
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		DBUser user = getItem(row);
		switch (column) {
		case 0:
			return user.getLogin();
		case 1:
			return user.getName();
		case 2:
			return user.getDescription();
		case 3:
			// getGroupInformations needs the default group
			return user.getDefaultGroup() == null ? "" : user.getGroupInformations();
		case 4:
			return user.isAdmin();
		case 5:
			return user.getFlags();
		}
		// An unknown column gives null, but getItem(row) has already run for it.
		return null;
	}
}
