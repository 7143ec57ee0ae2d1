/*
 * Maps each DBSession row held by ItemsTableModel to four columns: the user's login, the module,
 * the expiry date and the active flag. The last two report the classes Date and Boolean, so the
 * table can choose matching renderers for them.
 */
package com.ralrolin.cecilia.main.admin.others;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.table.ItemsTableModel;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.util.Date;

/**
 * Table model of the sessions: user, module, expiry date and active state.
 */
public class SessionTableModel extends ItemsTableModel<DBSession> {

	public SessionTableModel() {
		super();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return ResMsgVoc.getString("VOC_USER");
		case 1:
			return ResMsgVoc.getString("VOC_MODULE");
		case 2:
			return ResMsgAdmin.getString("LBL_COL_EXPIRE");
		case 3:
			return ResMsgAdmin.getString("LBL_COL_ACTIVE");
		}
		return null;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case 2:
			return Date.class;
		case 3:
			return Boolean.class;
		}
		// Columns 0 and 1, and any other index, are reported as String.
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		DBSession session = getItem(row);
		switch (column) {
		case 0:
			// A session without a user shows an empty cell instead of failing on getLogin.
			return session.getUser() == null ? "" : session.getUser().getLogin();
		case 1:
			return session.getModule();
		case 2:
			return session.getExpireDate();
		case 3:
			return session.isActive();
		}
		return null;
	}
}
