/*
 * Runs the DAO layer against databases built from the schema scripts: a fresh H2 file per test,
 * and a named schema on the PostgreSQL test server, guarded by PgTestSchema.assumeServer. Each
 * test opens an SQLConnection, builds a DAOFactory through DAOBuilder, works with the object,
 * model, group or user DAOs, then closes the connection. The PostgreSQL tests also drop the schema
 * they created. Membership checks read cec_groups_users directly through JDBC, so they do not rely
 * on the DAO under test to report its own deletions.
 */
package com.ralrolin.cecilia.db.dao.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOBuilder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObjModel;
import com.ralrolin.cecilia.migration.db60to60.PgTestSchema;

/**
 * The DAO of the program on databases made from the shipped schema scripts (H2BaseBuilder for H2,
 * cecilia-postgresql.sql for the PostgreSQL server of PgTestSchema).
 */
public class SchemaScriptsTest
{
	/**
	 * Schema created by postgreSQL() and dropped at the end of each PostgreSQL test; both
	 * PostgreSQL tests use this same name.
	 */
	private static final String SCHEMA = "schema_scripts";

	/** An object made by the PostgreSQL DAO is read back (its update time comes from the schema). */
	@Test
	public void testPostgreSQLCreatesAnObject() throws Exception
	{
		// Guards the test on an available PostgreSQL test server before any schema is created.
		PgTestSchema.assumeServer();
		SQLConnection connect = postgreSQL();
		connect.createConnection();
		DBObject obj = new DAOBuilder().setSQLConnection(connect).createFactory().createObjectDAO().create(new DBObject());
		assertNotNull(obj);
		// The DBObject passed to create sets no update time, so a positive value shows it was
		// filled in on creation.
		assertTrue(obj.getTimeUpdate() > 0);
		connect.close();
		PgTestSchema.drop(SCHEMA);
	}

	@Test
	public void testH2DeletesMemberships() throws Exception
	{
		// A new temporary directory per test gives each H2 test its own database file, built fresh
		// by H2BaseBuilder, including the admin group the membership check looks up.
		File dir = Files.createTempDirectory("schema").toFile();
		File file = new File(dir, "cecilia.mv.db");
		H2BaseBuilder.create(file);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(SQLConnection.H2_FILE, file.getAbsolutePath());
		// No connection is opened here; checkMembershipsDeleted opens it and closes it.
		checkMembershipsDeleted(new SQLConnection(SQLConnection.DBType.H2, properties));
	}

	/** A model stored by the H2 DAO gives its data back, and deleting the models of its object reports success. */
	@Test
	public void testH2ReadsModelDataAndDeletesModels() throws Exception
	{
		File dir = Files.createTempDirectory("schema").toFile();
		File file = new File(dir, "cecilia.mv.db");
		H2BaseBuilder.create(file);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(SQLConnection.H2_FILE, file.getAbsolutePath());
		SQLConnection connect = new SQLConnection(SQLConnection.DBType.H2, properties);
		connect.createConnection();
		DAOFactory dao = new DAOBuilder().setSQLConnection(connect).createFactory();
		DBObject obj = dao.createObjectDAO().create(new DBObject());
		// The size given to the model is the exact byte count, and the read-back below compares
		// every byte of the stream with this array.
		byte[] data = "<tree name='Pump'/>".getBytes(StandardCharsets.UTF_8);
		DBObjModel model = new DBObjModel().setObject(obj).setNature("tree.def").setFormat("XML").setEncoding("UTF-8").setSize(data.length);
		model.setStreamToSave(new ByteArrayInputStream(data));
		assertNotNull(dao.createObjModelDAO().create(model));

		InputStream in = dao.createObjModelDAO().getBinaryStream(model);
		assertNotNull(in);
		assertArrayEquals(data, in.readAllBytes());
		// The cast to DefaultObjModel is what gives access to deleteAll.
		assertTrue(((DefaultObjModel) dao.createObjModelDAO()).deleteAll(obj));
		connect.close();
	}

	@Test
	public void testPostgreSQLDeletesMemberships() throws Exception
	{
		PgTestSchema.assumeServer();
		// postgreSQL() creates the schema and returns connection settings; checkMembershipsDeleted
		// opens and closes the connection itself.
		checkMembershipsDeleted(postgreSQL());
		PgTestSchema.drop(SCHEMA);
	}

	/**
	 * Creates the schema before returning settings that point at it, so each caller must drop
	 * SCHEMA afterwards.
	 */
	private static SQLConnection postgreSQL() throws Exception
	{
		PgTestSchema.create(SCHEMA);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(SQLConnection.CONNECT_SET, PgTestSchema.url(SCHEMA));
		properties.put(SQLConnection.SRV_USER, PgTestSchema.user());
		properties.put(SQLConnection.SRV_PASSWD, PgTestSchema.password());
		return new SQLConnection(SQLConnection.DBType.Postgres, properties);
	}

	/**
	 * A user of the groups admin and engineers (made with him): deleting the group, then the user,
	 * as the administration does, leaves no membership of either.
	 */
	private static void checkMembershipsDeleted(SQLConnection connect) throws Exception
	{
		connect.createConnection();
		DAOFactory dao = new DAOBuilder().setSQLConnection(connect).createFactory();
		// The user gets two groups: engineers as the default group, given only by name and found
		// by name after the user is created, and the existing admin group.
		DBUser user = new DBUser().setLogin("jdoe").setName("John Doe").setPassword("");
		user.setDefaultGroup(new DBGroup().setName("engineers"));
		user.addGroup(dao.createGroupDAO().findByName("admin"));
		user = dao.createUserDAO().create(user);
		assertNotNull(user);
		DBGroup engineers = dao.createGroupDAO().findByName("engineers");
		// 2 rows: one for admin and one for engineers.
		assertEquals(2, count(connect, "grp_usr_id", user.getID()));

		// The group is deleted first, while the user still exists, so its rows must go by group.
		// The user's remaining admin row must then go with the user.
		assertTrue(dao.createGroupDAO().delete(engineers));
		assertEquals(0, count(connect, "grp_grp_id", engineers.getID()));
		assertTrue(dao.createUserDAO().delete(user));
		assertEquals(0, count(connect, "grp_usr_id", user.getID()));
		connect.close();
	}

	/**
	 * Counts the rows of cec_groups_users whose given column equals id. The column name is joined
	 * into the SQL text, so only the fixed column names of this class are passed, while the id is
	 * bound as a parameter. COUNT(*) returns one row, so the result of next() is not checked.
	 */
	private static long count(SQLConnection connect, String column, long id) throws Exception
	{
		try (PreparedStatement statement = connect.getConnection().prepareStatement("SELECT COUNT(*) FROM cec_groups_users WHERE " + column + " = ?"))
		{
			statement.setLong(1, id);
			try (ResultSet resultSet = statement.executeQuery())
			{
				resultSet.next();
				return resultSet.getLong(1);
			}
		}
	}
}
