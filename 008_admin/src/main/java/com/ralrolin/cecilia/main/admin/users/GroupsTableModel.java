/*
 * Maps each DBGroup row held by ItemsTableModel to columns for the name, the description, the
 * member information and the admin flag. The integer flags are added as a fifth column only when
 * isDebugMode is true.
 */
package com.ralrolin.cecilia.main.admin.users;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.table.ItemsTableModel;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

/**
 * Table model of the groups: name, description, users, administrator, and in debug mode the
 * flags.
 */
public class GroupsTableModel extends ItemsTableModel<DBGroup> {

	public GroupsTableModel() {
		super();
	}

	/** The flags column is shown only in debug mode. */
	@Override
	public int getColumnCount() {
		// Outside debug mode the table asks for only four columns, so column 4 is not requested,
		// although getColumnName and getValueAt still handle it.
		return isDebugMode() ? 5 : 4;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return ResMsgVoc.getString("VOC_NAME");
		case 1:
			return ResMsgVoc.getString("VOC_DESCRIPTION");
		case 2:
			return ResMsgVoc.getString("VOC_USERS");
		case 3:
			return ResMsgAdmin.getString("LBL_COL_ADMIN");
		case 4:
			return ResMsgAdmin.getString("LBL_COL_FLAGS");
		}
		return null;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case 3:
			// Boolean lets the table render the admin column as a check box, and Integer keeps the
			// flags numeric.
			return Boolean.class;
		case 4:
			return Integer.class;
		}
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		DBGroup group = getItem(row);
		switch (column) {
		case 0:
			return group.getName();
		case 1:
			return group.getDescription();
		case 2:
			return group.getUserInformations();
		case 3:
			return group.isAdmin();
		case 4:
			return group.getFlags();
		}
		return null;
	}
}
