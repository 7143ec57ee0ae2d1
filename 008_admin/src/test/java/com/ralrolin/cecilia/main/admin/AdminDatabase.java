package com.ralrolin.cecilia.main.admin;

import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBFolder.Family;
import com.ralrolin.cecilia.db.dao.sql.H2BaseBuilder;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Test support: an H2 database made by H2BaseBuilder, rows added to it, and the administration
 * application connected to it as its start does (connection, DAO factory of the Cecilia objects,
 * user admin, session).
 */
public class AdminDatabase {

	public final File _file;
	public final String _url;

	public AdminDatabase() throws Exception {
		File dir = Files.createTempDirectory("cecilia-admin").toFile();
		// H2 keeps a database named "admin" in the file admin.mv.db. _file is that file for the
		// builder and for connect, and _url names the same base without the suffix.
		_file = new File(dir, "admin.mv.db");
		H2BaseBuilder.create(_file);
		_url = "jdbc:h2:file:" + new File(dir, "admin").getAbsolutePath();
	}

	/** Runs one statement with its values as parameters. */
	public int update(String sql, Object... values) throws SQLException {
		// A JDBC connection starts in auto-commit, so the row is committed when this connection
		// closes. The application then sees it on its own connection.
		try (Connection connection = DriverManager.getConnection(_url, "", "");
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			return statement.executeUpdate();
		}
	}

	/** Adds an object (flags 2 = frozen, lock = session or null). */
	public void object(long id, int flags, Long lock) throws SQLException {
		update("INSERT INTO cec_objects (obj_id, obj_flags, obj_ses_id, obj_time_update) VALUES (?, ?, ?, ?)", id, flags, lock,
				new Timestamp(System.currentTimeMillis()));
	}

	/** Adds a folder owned by admin. */
	public void folder(long id, long parent, Long obj, String name, int flags) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The fixed 1s fill the group, owner, access and last-modifier columns.
		update("INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_grp_id, fol_usr_id, fol_access_group,"
				+ " fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)"
				+ " VALUES (?, ?, ?, ?, 1, 1, 1, 1, ?, ?, 1, ?, ?)", id, parent, obj, name, now, now, flags, now);
	}

	/** @return the id of the root folder PROJECTS. */
	public long projects() throws SQLException {
		try (Connection connection = DriverManager.getConnection(_url, "", "");
				PreparedStatement statement = connection.prepareStatement("SELECT fol_id FROM cec_folders WHERE fol_name = ?")) {
			// The PROJECT root is found by name. It must already exist in the base made by
			// H2BaseBuilder.
			statement.setString(1, Family.PROJECT.getRootName());
			try (ResultSet resultSet = statement.executeQuery()) {
				assertTrue(resultSet.next());
				return resultSet.getLong(1);
			}
		}
	}

	/**
	 * Under PROJECTS: folder 1010, fault tree model 1011, versions 1012 (object 1001) and 1013
	 * (object 1002).
	 */
	public void projectWithTwoVersions(int flagsObject1, int flagsObject2) throws SQLException {
		object(1001, flagsObject1, null);
		object(1002, flagsObject2, null);
		folder(1010, projects(), null, "Demo", DBFolder.createFlagsFolder(Family.PROJECT, (short) 0, (short) 0));
		folder(1011, 1010, null, "Tree", DBFolder.createFlagsModel(Family.PROJECT, (short) 2, (short) 0));
		folder(1012, 1011, 1001L, "1.0", DBFolder.createFlagsVersion(Family.PROJECT, (short) 2, (short) 0));
		folder(1013, 1011, 1002L, "1.1", DBFolder.createFlagsVersion(Family.PROJECT, (short) 2, (short) 0));
	}

	/** The application connected to the database, user admin logged in, session open. */
	public CApplAdmin open() {
		TestAppl appl = new TestAppl();
		// Connect first: the session is opened for the user that connect loaded.
		assertTrue(appl.connect(_file));
		assertTrue(appl.openSession());
		return appl;
	}

	static class TestAppl extends CApplAdmin {
		boolean connect(File file) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("db.h2.file", file.getAbsolutePath());
			SQLConnection sqlConnect = new SQLConnection(SQLConnection.DBType.H2, map);
			// _sqlConnect and the factory are set only once the connection succeeds.
			if (!createConnection(sqlConnect, false))
				return false;
			_sqlConnect = sqlConnect;
			// Must follow createConnection, since it wraps the factory that createConnection left
			// in _daoFactory.
			_daoFactory = new CeciliaFactory(this, _daoFactory);
			_dbUser = _daoFactory.createUserDAO().findByLogin("admin");
			// Connection fails when the base has no "admin" login.
			return _dbUser != null;
		}
	}
}
