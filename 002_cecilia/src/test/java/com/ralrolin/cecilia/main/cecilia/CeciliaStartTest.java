package com.ralrolin.cecilia.main.cecilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.cecilia.LaunchIniReader;
import com.ralrolin.cecilia.core.pluginmanager.PluginManager;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.sql.H2BaseBuilder;
import com.ralrolin.cecilia.main.cecilia.gui.CFoldersPanel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The main program's own start on a fresh H2 database, as CeciliaGUI.main does it: launch file
 * (cecilia.launch) naming database.ini, CeciliaAppl, CeciliaGUI.init (configuration, database
 * connection, login, session, plugins, main window). The session is in the database and the folder
 * trees show the root folders. Needs a display (Xvfb in CI).
 */
public class CeciliaStartTest
{
	/** The keys the launch file of the test sets, cleared afterwards */
	private static final String[] KEYS = { "cecilia.launch", "cecilia.db.QuickLaunch", "cecilia.db.Datafile" };

	File _dir;
	String _pluginPath;

	@Before
	public void setUp() throws Exception
	{
		// With no display _dir stays null, and tearDown returns at once.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		_dir = Files.createTempDirectory("cecilia-start").toFile();
		// PLUGIN_PATH is static, so it is restored for the tests that follow.
		_pluginPath = PluginManager.PLUGIN_PATH;
	}

	@After
	public void tearDown()
	{
		if (_dir == null)
			return;
		// System properties are shared by the whole JVM.
		for (String key : KEYS)
			System.clearProperty(key);
		PluginManager.PLUGIN_PATH = _pluginPath;
		deleteAll(_dir);
	}

	private static void deleteAll(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		file.delete();
	}

	private static void write(File file, String text) throws Exception
	{
		try (Writer out = new FileWriter(file))
		{
			out.write(text);
		}
	}

	@Test
	public void startOpensSessionAndFolderTrees() throws Exception
	{
		File base = new File(_dir, "cecilia.mv.db");
		H2BaseBuilder.create(base);
		File ini = new File(_dir, "database.ini");
		write(ini, "db.product=H2\ndb.h2.file=" + base.getAbsolutePath() + "\n");
		File launch = new File(_dir, "launch.ini");
		// Datafile points at database.ini; the check after initLaunchIni proves the launch file
		// was read.
		write(launch, "cecilia.db.QuickLaunch=true\ncecilia.db.Datafile=" + ini.getAbsolutePath() + "\n");
		// plugins.xml is made in the test folder from ./defaultplugins.xml
		PluginManager.PLUGIN_PATH = _dir.getAbsolutePath();

		System.setProperty("cecilia.launch", launch.getAbsolutePath());
		StringBuffer logBuffer = new StringBuffer();
		LaunchIniReader.initLaunchIni("Cecilia", logBuffer);
		assertEquals(ini.getAbsolutePath(), System.getProperty("cecilia.db.Datafile"));

		// An array so the anonymous class can write to it; null means exit was never called.
		final Integer[] exitCode = { null };
		CeciliaAppl application = new CeciliaAppl(false) {
			@Override
			public void exit(int code)
			{
				// what the program ends with, without ending the test
				exitCode[0] = code;
			}
		};
		CeciliaGUI mainGUI = new CeciliaGUI(application);
		try
		{
			mainGUI.init(logBuffer);
			// An exit during init means the start failed.
			assertNull("the start ended the program", exitCode[0]);

			// the session is open, and stored for the admin user
			DBSession session = application.getDBSession();
			assertNotNull(session);
			try (PreparedStatement st = application.getSQLConnection().getConnection()
					.prepareStatement("SELECT ses_usr_id FROM cec_sessions WHERE ses_id = ?"))
			{
				st.setLong(1, session.getID());
				try (ResultSet rs = st.executeQuery())
				{
					assertTrue("session row", rs.next());
					// The stored row belongs to the user that logged in.
					assertEquals(application.getDBUser().getID(), rs.getLong(1));
				}
			}

			// the root folders, and a tree of its own for each family the folder panel shows
			DAOFolder daoFolder = application.getDAOFactory().createFolderDAO();
			for (String name : new String[] { "ROOT", "PROJECTS", "COMPONENT_FAMILIES", "EQUIPMENT_FAMILIES",
					"OPERATOR_FAMILIES", "TYPE_FAMILIES" })
				assertNotNull(name, daoFolder.getRootID(name));
			CFoldersPanel folders = mainGUI.getFolders();
			assertNotNull(folders);
			// The APPLICATION tree is the reference; each family must have a tree of its own,
			// distinct from it.
			Object other = folders.getTree(DBFolder.Family.APPLICATION);
			assertNotNull(other);
			for (DBFolder.Family family : new DBFolder.Family[] { DBFolder.Family.PROJECT, DBFolder.Family.COMPONENT,
					DBFolder.Family.EQUIPMENT, DBFolder.Family.OPERATOR, DBFolder.Family.TYPE })
			{
				assertNotNull(family.name(), folders.getTree(family));
				assertNotSame(family.name(), other, folders.getTree(family));
			}
			assertTrue("plugins.xml", new File(_dir, PluginManager.PLUGIN_FILE).exists());
		}
		finally
		{
			// Runs even when an assertion fails, so the window, session and connection are
			// released.
			mainGUI.dispose();
			// the program's own close: session closed, then exit (kept by the test)
			application.close();
			if (application.getSQLConnection() != null)
				application.getSQLConnection().close();
		}
		// close() ended with exit(0), caught by the override.
		assertEquals(Integer.valueOf(0), exitCode[0]);
		assertNull("session closed", application.getDBSession());
	}
}
