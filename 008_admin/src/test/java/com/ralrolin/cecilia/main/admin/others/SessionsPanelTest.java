package com.ralrolin.cecilia.main.admin.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.main.admin.AdminDatabase;
import com.ralrolin.cecilia.main.admin.CApplAdmin;

import org.junit.Test;

/**
 * The sessions tab lists the sessions of the database (the administrator's own one, active, and an
 * expired one) and deletes the expired one.
 */
public class SessionsPanelTest {

	@Test
	public void listsAndDeletesAnExpiredSession() throws Exception {
		AdminDatabase db = new AdminDatabase();
		db.update("INSERT INTO cec_users (usr_id, usr_name, usr_login, usr_password, usr_flags, usr_default_grp_id) VALUES (?, ?, ?, ?, ?, ?)",
				50L, "Old", "old", "", 0, 1L);
		// The expiry of 1000 makes this the expired session. The administrator's own session,
		// opened by db.open(), is the active one.
		db.update("INSERT INTO cec_sessions (ses_id, ses_usr_id, ses_module, ses_flags, ses_expire) VALUES (?, ?, ?, ?, ?)", 50L, 50L,
				"CECILIA", 0, 1000L);
		CApplAdmin appl = db.open();

		SessionTableModel model = new SessionTableModel();
		SessionsPanel panel = new SessionsPanel(appl, model);
		panel.refresh();
		assertEquals(2, model.getRowCount());
		// The test makes no assumption about the order of the rows, so it finds the old session's
		// row from its login.
		int expired = "old".equals(model.getValueAt(0, 0)) ? 0 : 1;
		assertEquals("CECILIA", model.getValueAt(expired, 1));
		assertFalse((Boolean) model.getValueAt(expired, 3));
		assertTrue((Boolean) model.getValueAt(1 - expired, 3));
		assertEquals("ADMIN", model.getValueAt(1 - expired, 1));

		// Sorted on the expiry date: the expired session is the first row shown
		panel.delData(new int[] { 0 });
		assertEquals(1, model.getRowCount());
		assertEquals("admin", model.getValueAt(0, 0));
	}
}
