package com.ralrolin.cecilia.migration.db51to60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

import org.junit.Assume;
import org.junit.Test;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBFolder.Family;
import com.ralrolin.cecilia.db.dao.sql.H2BaseBuilder;
import com.ralrolin.cecilia.migration.db60to60.PgTestSchema;

/**
 * FlowsUpdate rewrites a parameter version and a fault-tree version stored as plain XML (the 5.1
 * form) into the 6.0 form (compressed XML, format ZML), makes the global events of the fault tree
 * and reports the versions it rewrote, on H2 and on PostgreSQL. The fault-tree gates load their
 * icons, which needs a display: FlowsUpdate runs with the display of the test (xvfb-run).
 */
public class FlowsUpdateTest
{
	/**
	 * Schema made for the PostgreSQL run and dropped at its end.
	 */
	private static final String SCHEMA = "migr_flowsupdate";

	/** The parameter as stored before the migration. */
	private static final String PARAM_XML = "<?xml version='1.0'?>\n<cec.parameter type='rate'>\n  <parameter.value value='0.0025'/>\n</cec.parameter>\n";

	/** The fault tree as stored before the migration: TOP = A and B. */
	private static final String TREE_XML = "<?xml version='1.0'?>\n<cec.faulttree>\n  <ft.variables>\n"
			+ "    <ft.var id='0' name='A' isLeaf='true'/>\n    <ft.var id='1' name='B' isLeaf='true'/>\n"
			+ "    <ft.var id='2' name='TOP' isRoot='true'/>\n  </ft.variables>\n  <ft.equations>\n"
			+ "    <ft.equ id='2' type='and' children='0,1'/>\n  </ft.equations>\n</cec.faulttree>\n";

	@Test
	public void testH2() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = Files.createTempDirectory("flowsupdate").toFile();
		String path = new File(dir, "base").getAbsolutePath();
		H2BaseBuilder.create(new File(path));
		String url = "jdbc:h2:file:" + path;
		// The connection is closed before run. An embedded H2 file base is open to one process at
		// a time, and the child JVM must open it.
		try (Connection connection = DriverManager.getConnection(url, "", ""))
		{
			fill(connection);
		}
		// H2 takes only the URL. PostgreSQL also takes user and password.
		String report = run(new String[] {url});
		try (Connection connection = DriverManager.getConnection(url, "", ""))
		{
			check(connection, report);
		}
	}

	@Test
	public void testPostgreSQL() throws Exception
	{
		PgTestSchema.assumeServer();
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		PgTestSchema.create(SCHEMA);
		String url = PgTestSchema.url(SCHEMA);
		try (Connection connection = DriverManager.getConnection(url, PgTestSchema.user(), PgTestSchema.password()))
		{
			fill(connection);
		}
		String report = run(new String[] {url, PgTestSchema.user(), PgTestSchema.password()});
		try (Connection connection = DriverManager.getConnection(url, PgTestSchema.user(), PgTestSchema.password()))
		{
			check(connection, report);
		}
		// Reached only when every check passed, so a failing run leaves the schema behind.
		PgTestSchema.drop(SCHEMA);
	}

	/**
	 * Runs the program in a JVM of its own, as its command line does (main ends with System.exit),
	 * as the user admin of the base and with its logger at FINER, and returns what it printed.
	 */
	private static String run(String[] args) throws Exception
	{
		File logging = File.createTempFile("flowsupdate", ".properties");
		// The handler and the package logger are both at FINER. The "FINER: Convert:" lines
		// checked below are printed only then.
		Files.write(logging.toPath(), Arrays.asList("handlers=java.util.logging.ConsoleHandler",
				"java.util.logging.ConsoleHandler.level=FINER", FlowsUpdate.class.getPackage().getName() + ".level=FINER"));
		// Same java and class path as the test, so the child runs the classes under test.
		List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.name=admin", "-Djava.util.logging.config.file=" + logging,
				"-cp", System.getProperty("java.class.path"), FlowsUpdate.class.getName()));
		command.addAll(Arrays.asList(args));
		// ConsoleHandler writes to System.err, so stderr is merged to capture the log in the
		// report.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Read to the end before waiting, so a full pipe never blocks the child. The read ends
		// when the child closes its output.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(output, process.waitFor(5, TimeUnit.MINUTES));
		assertEquals(output, 0, process.exitValue());
		return output;
	}

	/**
	 * Under the LAW_PARAMETERS root of the base script, a folder, a model and its version holding
	 * the parameter in the 5.1 form; under the PROJECTS root, a folder, a fault-tree model and its
	 * version holding the tree in the 5.1 form.
	 */
	private static void fill(Connection connection) throws SQLException
	{
		Timestamp time = new Timestamp(System.currentTimeMillis());
		// Stored as plain XML with format "XML", and its size in bytes.
		byte[] data = PARAM_XML.getBytes(StandardCharsets.UTF_8);
		update(connection, "INSERT INTO cec_objects (obj_id, obj_flags, obj_time_update) VALUES (?, ?, ?)", 200L, 0, time);
		update(connection, "INSERT INTO cec_obj_models (mod_id, mod_obj_id, mod_nature, mod_format, mod_encoding, mod_data_size, mod_data) VALUES (?, ?, ?, ?, ?, ?, ?)",
				300L, 200L, "parameter", "XML", "UTF-8", (long)data.length, data);
		folder(connection, 201L, root(connection, Family.PARAMETER), null, "Default", DBFolder.createFlagsFolder(Family.PARAMETER, (short)0, (short)0));
		folder(connection, 202L, 201L, null, "Lambda", DBFolder.createFlagsModel(Family.PARAMETER, (short)0, (short)0));
		folder(connection, 203L, 202L, 200L, "1", DBFolder.createFlagsVersion(Family.PARAMETER, (short)0, (short)0));

		data = TREE_XML.getBytes(StandardCharsets.UTF_8);
		update(connection, "INSERT INTO cec_objects (obj_id, obj_flags, obj_time_update) VALUES (?, ?, ?)", 210L, 0, time);
		update(connection, "INSERT INTO cec_obj_models (mod_id, mod_obj_id, mod_nature, mod_format, mod_encoding, mod_data_size, mod_data) VALUES (?, ?, ?, ?, ?, ?, ?)",
				310L, 210L, "tree.def", "XML", "UTF-8", (long)data.length, data);
		folder(connection, 211L, root(connection, Family.PROJECT), null, "Pumps", DBFolder.createFlagsFolder(Family.PROJECT, (short)0, (short)0));
		folder(connection, 212L, 211L, null, "Loss", DBFolder.createFlagsModel(Family.PROJECT, (short)2, (short)0));
		folder(connection, 213L, 212L, 210L, "1.0", DBFolder.createFlagsVersion(Family.PROJECT, (short)2, (short)0));
	}

	private static long root(Connection connection, Family family) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement("SELECT fol_id FROM cec_folders WHERE fol_name = ?"))
		{
			statement.setString(1, family.getRootName());
			try (ResultSet resultSet = statement.executeQuery())
			{
				assertTrue(resultSet.next());
				return resultSet.getLong(1);
			}
		}
	}

	/**
	 * The versions are reported without error, stored as ZML, and hold the same parameter and
	 * tree; the tree has its global events.
	 */
	private static void check(Connection connection, String report) throws Exception
	{
		// The version is reported as folder/model;version, built from the names in fill: Default,
		// Lambda, 1.
		assertTrue(report, report.contains("FINER: Convert:Default/Lambda;1"));
		assertTrue(report, report.contains("INFO: Mise a jour parameter : 1"));
		assertTrue(report, report.contains("FINER: Convert:Pumps/Loss;1.0"));
		assertTrue(report, report.contains("INFO: Mise a jour project/tree (instantiate) : 1"));
		// The program printed no error count.
		assertFalse(report, report.contains("Error number"));
		String xml = zml(connection, 200L, "parameter");
		assertTrue(xml, xml.contains("<cec.parameter type='rate'>") && xml.contains("value='0.0025'"));
		xml = zml(connection, 210L, "tree.def");
		assertTrue(xml, xml.contains("name='TOP'") && xml.contains("type='and' children='0,1'"));
		try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM cec_egli WHERE egli_fol_id = ?"))
		{
			statement.setLong(1, 213L);
			try (ResultSet resultSet = statement.executeQuery())
			{
				assertTrue(resultSet.next());
				// Three rows, as many as the variables A, B and TOP of TREE_XML.
				assertEquals(3, resultSet.getInt(1));
			}
		}
	}

	/** The model of the object, which must be stored as ZML, uncompressed. */
	private static String zml(Connection connection, long object, String nature) throws Exception
	{
		try (PreparedStatement statement = connection.prepareStatement("SELECT mod_format, mod_data FROM cec_obj_models WHERE mod_obj_id = ? AND mod_nature = ?"))
		{
			statement.setLong(1, object);
			statement.setString(2, nature);
			try (ResultSet resultSet = statement.executeQuery())
			{
				assertTrue(resultSet.next());
				assertEquals("ZML", resultSet.getString(1));
				// ZML data is zlib-compressed, which InflaterInputStream reads back to the XML
				// text.
				return new String(new InflaterInputStream(new ByteArrayInputStream(resultSet.getBytes(2))).readAllBytes(), StandardCharsets.UTF_8);
			}
		}
	}

	private static void folder(Connection connection, long id, Long parent, Long object, String name, int flags) throws SQLException
	{
		Timestamp time = new Timestamp(System.currentTimeMillis());
		// The description repeats the name; owner, group and last modifier are id 1.
		update(connection, "INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				id, parent, object, name, name, 1L, 1L, 3, 1, time, time, 1L, flags, time);
	}

	private static void update(Connection connection, String sql, Object... values) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				// A null id (parent or object) is sent with a type, which setObject(null) cannot
				// give the driver.
				if (values[i] == null)
					statement.setNull(i + 1, java.sql.Types.BIGINT);
				else
					statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}
}
