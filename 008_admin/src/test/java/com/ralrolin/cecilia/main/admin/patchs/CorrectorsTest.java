/*
 * Builds a small H2 database per test with AdminDatabase, opens the administration application on
 * it and runs one repair command, checking both what run reports and the rows left in the database
 * afterwards. Each test has its own temporary database, so no state passes from one test to
 * another.
 */
package com.ralrolin.cecilia.main.admin.patchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBFolder.Family;
import com.ralrolin.cecilia.main.admin.AdminDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.Test;

/**
 * The repair commands of the administration on an H2 database: each finds what it looks for and
 * repairs it in the database.
 */
public class CorrectorsTest {

	/**
	 * Runs a query with one long parameter and returns the first column of its first row, failing
	 * the test when there is no row; COUNT queries always give a row, which lets them check that
	 * something is gone.
	 */
	private static long value(AdminDatabase db, String sql, long id) throws Exception {
		try (Connection connection = DriverManager.getConnection(db._url, "", "");
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setLong(1, id);
			try (ResultSet resultSet = statement.executeQuery()) {
				assertTrue(resultSet.next());
				return resultSet.getLong(1);
			}
		}
	}

	@Test
	public void dependFreezeFreezesWhatAFrozenVersionUses() throws Exception {
		AdminDatabase db = new AdminDatabase();
		// Object 1001, held by version 1.0, is frozen (flag 2); object 1002, held by version 1.1,
		// is not.
		db.projectWithTwoVersions(2, 0);
		// Version 1012 uses version 1013, so a frozen version depends on an unfrozen one.
		db.update("INSERT INTO cec_relations (rel_src_id, rel_src_type, rel_dst_id, rel_dst_type) VALUES (?, ?, ?, ?)", 1012L,
				"TREE_V", 1013L, "TREE_V");
		CAppl appl = db.open();

		CorrectorDependFreeze cmd = new CorrectorDependFreeze(appl, null);
		// One finding and one correction, after which bit 2 of the flags of object 1002 must be
		// set.
		assertEquals(1, cmd.run().size());
		assertEquals(1, cmd.getNbrCorrected());
		assertEquals(2, value(db, "SELECT obj_flags FROM cec_objects WHERE obj_id = ?", 1002L) & 2);
		// Second run: nothing left
		assertTrue(new CorrectorDependFreeze(appl, null).run().isEmpty());
	}

	@Test
	public void objectsReleasesLocksOfDeletedSessionsAndDanglingRelations() throws Exception {
		AdminDatabase db = new AdminDatabase();
		// Object 1005 is locked by session 99, which this test never creates.
		db.object(1005, 0, 99L);
		// A relation from the PROJECTS root to id 999, which no row of this test holds.
		db.update("INSERT INTO cec_relations (rel_src_id, rel_src_type, rel_dst_id, rel_dst_type) VALUES (?, ?, ?, ?)", db.projects(),
				"PROJECT", 999L, "PROJECT");
		CAppl appl = db.open();

		CorrectorObjects cmd = new CorrectorObjects(appl, null);
		cmd.run();
		// Two corrections: the lock released and the relation removed.
		assertEquals(2, cmd.getNbrCorrected());
		assertEquals(0, value(db, "SELECT COUNT(*) FROM cec_objects WHERE obj_id = ? AND obj_ses_id IS NOT NULL", 1005L));
		assertEquals(0, value(db, "SELECT COUNT(*) FROM cec_relations WHERE rel_dst_id = ?", 999L));
	}

	@Test
	public void localFolderReportsAFolderOfAnotherFamily() throws Exception {
		AdminDatabase db = new AdminDatabase();
		db.folder(1010, db.projects(), null, "Demo", DBFolder.createFlagsFolder(Family.PROJECT, (short) 0, (short) 0));
		// A COMPONENT folder placed under a PROJECT folder is the single error expected.
		db.folder(1014, 1010, null, "Misplaced", DBFolder.createFlagsFolder(Family.COMPONENT, (short) 0, (short) 0));
		CAppl appl = db.open();

		List<?> errors = new CorrectorLocalFolder(appl, null).run();
		assertEquals(1, errors.size());
	}

	/** Only the 5.1 natures that the replay reads are found: tree.def.51, not parameter.51. */
	@Test
	public void generalMigrationFindsVersionsOfThe51Natures() throws Exception {
		AdminDatabase db = new AdminDatabase();
		db.projectWithTwoVersions(0, 0);
		// Object 1001 gets nature parameter.51 and object 1002 gets tree.def.51; only the version
		// of the latter, 1.1, must be found.
		db.update("INSERT INTO cec_obj_models (mod_obj_id, mod_nature, mod_format, mod_encoding, mod_data_size) VALUES (?, ?, ?, ?, ?)",
				1001L, "parameter.51", "ZML", "UTF-8", 0L);
		db.update("INSERT INTO cec_obj_models (mod_obj_id, mod_nature, mod_format, mod_encoding, mod_data_size) VALUES (?, ?, ?, ?, ?)",
				1002L, "tree.def.51", "ZML", "UTF-8", 0L);
		CAppl appl = db.open();

		CorrectorGeneralMigration cmd = new CorrectorGeneralMigration(appl, null);
		cmd.run();
		assertEquals(1, cmd.getFoldersToMigrate().size());
		assertEquals("1.1", cmd.getFoldersToMigrate().get(0).getName());
		assertFalse(new CorrectorSpecficLinkFRB(appl, null).run().size() > 0);
	}
}
