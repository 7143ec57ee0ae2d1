/*
 * Checks the user and group table models on a fresh database, then drives the edit dialogs through
 * creating, refusing, editing and deleting. Each dialog only checks its fields and fills the
 * objects in _selecteds: save returns null on success and a non-null result on refusal, and the
 * test then writes those objects itself through the DAOs. The dialog part needs a display and is
 * skipped when headless.
 */
package com.ralrolin.cecilia.main.admin.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.lib.util.CryptUtility;
import com.ralrolin.cecilia.main.admin.AdminDatabase;
import com.ralrolin.cecilia.main.admin.CApplAdmin;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Assume;
import org.junit.Test;

/**
 * Groups and users made, edited and deleted as the edit dialogs and the panels do it, and shown
 * by the table models.
 */
public class UsersAndGroupsTest {

	@Test
	public void tableModelsShowTheUsersAndGroupsOfTheDatabase() throws Exception {
		// A fresh database holds only the admin user and its group, so each model has exactly one
		// row.
		CApplAdmin appl = new AdminDatabase().open();
		UsersTableModel users = new UsersTableModel();
		users.setItems(appl.getDAOFactory().createUserDAO().findAll());
		assertEquals(1, users.getRowCount());
		assertEquals("admin", users.getValueAt(0, 0));
		// The groups column lists the default group first, marked with '*'; admin belongs to no
		// other group.
		assertEquals("admin*", users.getValueAt(0, 3));
		assertEquals(Boolean.TRUE, users.getValueAt(0, 4));

		GroupsTableModel groups = new GroupsTableModel();
		groups.setItems(appl.getDAOFactory().createGroupDAO().findAll());
		assertEquals(1, groups.getRowCount());
		assertEquals("admin", groups.getValueAt(0, 2));
	}

	@Test
	public void groupAndUserCreatedEditedDeleted() throws Exception {
		// The edit dialogs build Swing components, which a headless environment cannot create.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		CApplAdmin appl = new AdminDatabase().open();
		DAOFactory dao = appl.getDAOFactory();

		// New group with the dialog
		GroupsEditDlg grpDlg = new GroupsEditDlg(null);
		grpDlg.setUsersAndGroups(dao.createUserDAO().findAll(), dao.createGroupDAO().findAll());
		// An empty selection puts the dialog in creation mode; on success save leaves the new
		// group as the first element of _selecteds.
		grpDlg.setSelected(new ArrayList<DBGroup>());
		grpDlg._ctrlName.setText("engineers");
		grpDlg._ctrlDescription.setText("Engineering");
		assertNull(grpDlg.save());
		// save wrote nothing to the database; the group only exists once create is called here.
		DBGroup group = dao.createGroupDAO().create(grpDlg._selecteds.get(0));
		assertNotNull(group);

		// The same name again is refused
		GroupsEditDlg sameDlg = new GroupsEditDlg(null);
		// The group list given here already holds engineers, which is what makes the name below a
		// duplicate.
		sameDlg.setUsersAndGroups(dao.createUserDAO().findAll(), dao.createGroupDAO().findAll());
		sameDlg.setSelected(new ArrayList<DBGroup>());
		// Differs only in case from the existing name and is still refused.
		sameDlg._ctrlName.setText("Engineers");
		assertNotNull(sameDlg.save());

		// New user in this group
		UsersEditDlg usrDlg = new UsersEditDlg(null);
		usrDlg.setUsersAndGroups(dao.createUserDAO().findAll(), dao.createGroupDAO().findAll());
		usrDlg.setSelected(new ArrayList<DBUser>());
		usrDlg._ctrlLogin.setText("jdoe");
		usrDlg._ctrlName.setText("John Doe");
		usrDlg._ctrlPassword.setText("pw");
		// Password and confirmation match, so save accepts them.
		usrDlg._ctrlPasswordConfirm.setText("pw");
		usrDlg._ctrlDefaultGroup.setSelectedItem(dao.createGroupDAO().findByName("engineers"));
		assertNull(usrDlg.save());
		assertNotNull(dao.createUserDAO().create(usrDlg._selecteds.get(0)));
		DBUser user = dao.createUserDAO().findByLogin("jdoe");
		// The stored password is the cryptData form of the typed text, not the text itself.
		assertEquals(CryptUtility.cryptData("pw"), user.getPassword());
		assertEquals("engineers", user.getDefaultGroup().getName());

		// Edit the user
		UsersEditDlg editDlg = new UsersEditDlg(null);
		editDlg.setUsersAndGroups(dao.createUserDAO().findAll(), dao.createGroupDAO().findAll());
		// Selecting an existing user edits that same object: save writes the new description into
		// it, which is why update is called with user itself.
		editDlg.setSelected(Collections.singletonList(user));
		editDlg._ctrlDescription.setText("Safety engineer");
		assertNull(editDlg.save());
		assertTrue(dao.createUserDAO().update(user, user.getGroups()));
		assertEquals("Safety engineer", dao.createUserDAO().findByLogin("jdoe").getDescription());

		// Edit the group, then delete the user and the group
		DBGroup engineers = dao.createGroupDAO().findByName("engineers");
		GroupsEditDlg editGrp = new GroupsEditDlg(null);
		editGrp.setUsersAndGroups(dao.createUserDAO().findAll(), dao.createGroupDAO().findAll());
		// As for the user, save changes this group object in place and update then stores it.
		editGrp.setSelected(Collections.singletonList(engineers));
		editGrp._ctrlDescription.setText("Safety engineers");
		assertNull(editGrp.save());
		assertTrue(dao.createGroupDAO().update(engineers));
		assertEquals("Safety engineers", dao.createGroupDAO().findByName("engineers").getDescription());

		// The user is deleted before the group it has as default group.
		assertTrue(dao.createUserDAO().delete(dao.createUserDAO().findByLogin("jdoe")));
		assertTrue(dao.createGroupDAO().delete(dao.createGroupDAO().findByName("engineers")));
		assertNull(dao.createUserDAO().findByLogin("jdoe"));
		assertNull(dao.createGroupDAO().findByName("engineers"));
	}
}
