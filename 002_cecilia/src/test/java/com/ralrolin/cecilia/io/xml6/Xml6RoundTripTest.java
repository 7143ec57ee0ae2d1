/*
 * Runs whole databases. TestAppl opens a new H2 file through a generated database.ini, followed by
 * connection, factory, demo login and session. exportImportProjects fills a source database with
 * two trees, from the DAG import and the ARB import, and exports them with PerformExportXML6. It
 * imports that file into a target database with ImportUtility and MapImport, then compares the
 * trees and the normalised exports. exportVersionsAtDifferentDepths uses no database: it builds
 * folders in memory and checks how the export nests them. tearDown shuts every application opened
 * by openBase, then deletes the temporary directory.
 */
package com.ralrolin.cecilia.io.xml6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.sql.H2BaseBuilder;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.SQLConnectionList;
import com.ralrolin.cecilia.db.dao.xml.DAOImportXmlFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.io.imports.MapImport;
import com.ralrolin.cecilia.io.trees.UtilityImportTreeArb;
import com.ralrolin.cecilia.io.trees.UtilityImportTreeDag;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A project holding a fault tree (made by the DAG import) in one H2 database is exported as XML
 * v6 (PerformExportXML6), read back by the XML v6 import (ImportUtility, DAOImportXmlFactory) and
 * created in another database (MapImport, as CmdImportRealise does). The imported project holds
 * the same fault tree and exports to the same XML.
 */
public class Xml6RoundTripTest
{
	/** The application as the program opens a database: database.ini, SQLConnection, CeciliaFactory, login, session. */
	static class TestAppl extends CAppl
	{
		boolean open(File dir) throws Exception
		{
			// The H2 file is created before database.ini names it, because the connection list
			// built from the ini connects to that file.
			File base = new File(dir, "cecilia.mv.db");
			H2BaseBuilder.create(base);
			File ini = new File(dir, "database.ini");
			try (Writer out = new FileWriter(ini))
			{
				// The ini gives the product and the absolute path of the base file, so the
				// connection does not depend on the working directory.
				out.write("db.product=H2\ndb.h2.file=" + base.getAbsolutePath() + "\n");
			}
			SQLConnectionList connects = new SQLConnectionList(ini);
			connects.loadDataConnections();
			connects.changeBeforeUse();
			SQLConnection sqlConnect = connects.getDefaultSQLConnection().getSQLConnection();
			if (!createConnection(sqlConnect, false))
				return false;
			// _sqlConnect is set only once createConnection has succeeded, so after a failed open
			// shut finds it null.
			_sqlConnect = sqlConnect;
			// The new CeciliaFactory is given the factory held until now, which is why it is built
			// after the connection exists.
			_daoFactory = new CeciliaFactory(this, _daoFactory);
			// The && stops at the first failing step, so no session is opened without a successful
			// login.
			return standardUserLoginForDemo() && openSession();
		}

		/** Session and connection closed, without the exit of close() */
		void shut() throws Exception
		{
			// Each step checks for null, so shut also works on an application whose open stopped
			// partway.
			if (getDBSession() != null)
				closeSession();
			if (_sqlConnect != null)
				_sqlConnect.close();
		}

		@Override
		public CECFactory getDAOFactory()
		{
			// The cast relies on open having stored the CeciliaFactory in _daoFactory.
			return (CECFactory) _daoFactory;
		}

		@Override
		public String getTitle()
		{
			return "Xml6RoundTripTest";
		}

		@Override
		public String getModuleName()
		{
			return "CECILIA";
		}

		@Override
		public Preferencies getPreferencies()
		{
			// This method and the two icon getters below return null, so the tests run without
			// preferences or icons from the application.
			return null;
		}

		@Override
		public ImageIcon getSplashIcon()
		{
			return null;
		}

		@Override
		public List<? extends Image> getIcons()
		{
			return null;
		}
	}

	/** The ARB import of the program into a folder of the database */
	static class ArbImport extends UtilityImportTreeArb
	{
		/**
		 * Collects each message the ARB import reports, to be shown if importInto returns null.
		 */
		List<String> _errors = new ArrayList<>();

		ArbImport(PlugableAppl appl)
		{
			super(appl);
		}

		@Override
		protected void addError(File folder, MsgType msgType, String msg)
		{
			_errors.add(msgType + ": " + msg);
		}

		DBFolder importInto(File file, DBFolder dstFolder, String name)
		{
			// A name that already exists gets a new version, and the caller treats null as a
			// failed import.
			return doImportFile(file, dstFolder, name, DBConflict.NEWVERSION);
		}
	}

	/**
	 * TOP combines G1 with the negated E3, and G1 combines E1 and E2. Only E2 has a value in a
	 * later field. The label of E3 holds &, < and >, so the XML export and import must escape
	 * these and read them back. The test later expects E2 to be inspected and the mission time to
	 * be 36000.0.
	 */
	private static final String ARB = "\"ARBOR1.14\"\n"
			+ "((phase-vol . \"Cruise\") (duree-phase . 10) (coef . 1) (nom . TOP) (projet . PRJ) (systeme . SYS))\n"
			+ "(events)\n"
			+ "#:tclass:trait-event:#[TOP \"Loss of both pumps\" () ou (G1 -E3) () () () () () () ()]\n"
			+ "#:tclass:trait-event:#[G1 \"Both pumps fail\" () et (E1 E2) () () () () () () ()]\n"
			+ "#:tclass:trait-event:#[E1 \"Pump 1 fails\" () () () 1.0E-5 () () () () () ()]\n"
			+ "#:tclass:trait-event:#[E2 \"Pump 2 fails\" () () () 2.0E-5 () () () (1000) () ()]\n"
			+ "#:tclass:trait-event:#[E3 \"Power & <ok>\" () () () () () () () () () ()]\n";

	File _dir;
	/**
	 * Every application opened by openBase, so tearDown can shut each one before deleting the
	 * files.
	 */
	List<TestAppl> _appls = new ArrayList<>();

	@Before
	public void setUp() throws IOException
	{
		_dir = Files.createTempDirectory("xml6").toFile();
	}

	@After
	public void tearDown() throws Exception
	{
		for (TestAppl appl : _appls)
		{
			appl.shut();
		}
		deleteAll(_dir);
	}

	private static void deleteAll(File file)
	{
		// listFiles returns null for a plain file, which ends the recursion. A directory's
		// children are deleted before the directory itself.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		file.delete();
	}

	private TestAppl openBase(String name) throws Exception
	{
		File dir = new File(_dir, name);
		dir.mkdirs();
		TestAppl appl = new TestAppl();
		assertTrue("database " + name + " opened", appl.open(dir));
		_appls.add(appl);
		return appl;
	}

	private static DBFolder findVersion(CECFactory cec, String project)
	{
		DAOFolder daoFolder = cec.createFolderDAO();
		DBFolder projects = daoFolder.getRootID("PROJECTS");
		daoFolder.findChildren(projects);
		DBFolder model = projects.findChild(project);
		assertNotNull("project " + project, model);
		// Each import made one version of its model, so exactly one child is expected.
		List<DBFolder> versions = daoFolder.findChildren(model);
		assertEquals(1, versions.size());
		return versions.get(0);
	}

	/** The export with the ids and dates, which differ from one database to another, taken out */
	private static String export(CECFactory cec, DBFolder... versions) throws IOException
	{
		StringWriter out = new StringWriter();
		// LinkedHashSet keeps the versions in argument order, so the source export and the target
		// export list them in the same order.
		new PerformExportXML6(cec, new LinkedHashSet<>(Arrays.asList(versions))).exportTo(out);
		// An element without content may be written <a></a> or <a/>
		return out.toString().replaceAll(" (id|dateCreate|dateModify)='[^']*'", "").replaceAll("(<[^/>][^>]*)>\\s*</[^>]*>", "$1/>");
	}

	/** Same variables, definitions, events and mission time */
	private static void assertSameTree(FTEquation expected, FTEquation actual)
	{
		// Equal sizes, plus each expected variable found by name in actual, mean actual holds no
		// extra variable.
		assertEquals(expected.getAllVariables().size(), actual.getAllVariables().size());
		for (FTVariableAbstract var : expected.getAllVariables())
		{
			FTVariableAbstract other = actual.getVariable(var.getName());
			assertNotNull(var.getName(), other);
			StringBuilder diff = new StringBuilder();
			// isEquivalentTo writes the differences it finds into diff.
			assertTrue(var.getName() + ": " + diff, var.isEquivalentTo(other, diff));
			assertEquals(var.getLabel(), other.getLabel());
		}
		assertEquals(expected.getTopEvent().getName(), actual.getTopEvent().getName());
		// The mission times are compared with a tolerance of 1e-9.
		assertEquals(expected.getComputeParameters().getTime(), actual.getComputeParameters().getTime(), 1e-9);
	}

	@Test
	public void exportImportProjects() throws Exception
	{
		// The gate types load their icons, which needs a display (see ResIcoAbstract)
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TestAppl source = openBase("source");
		CECFactory cecSource = source.getDAOFactory();
		DAOFolder daoFolder = cecSource.createFolderDAO();
		DBFolder projects = daoFolder.getRootID("PROJECTS");
		daoFolder.findChildren(projects);

		// Two projects with a fault tree, made by the DAG import and by the ARB import
		File dag = new File(_dir, "pumps.dag");
		try (Writer out = new FileWriter(dag))
		{
			// TOP ORs G1 and G2, G1 ANDs A and B, and G2 needs 2 of A, C and D; A is shared by
			// both gates.
			out.write("TOP := G1 | G2;\nG1 := A & B;\nG2 := @(2, [A, C, D]);\n");
		}
		final List<String> errors = new ArrayList<>();
		UtilityImportTreeDag dagImport = new UtilityImportTreeDag(cecSource, source.getDBUser(), DAGImportChoice.FAULT_TREE)
		{
			@Override
			protected void addError(File folder, MsgType msgType, String msg)
			{
				errors.add(msgType + ": " + msg);
			}
		};
		assertNotNull(errors.toString(), dagImport.doImportFile(dag, projects, "Pumps", DBConflict.NEWVERSION));
		File arb = new File(_dir, "power.arb");
		try (Writer out = new FileWriter(arb))
		{
			out.write(ARB);
		}
		ArbImport arbImport = new ArbImport(source);
		assertNotNull(arbImport._errors.toString(), arbImport.importInto(arb, projects, "Power"));
		// The version folder made by each import, which is what gets exported.
		DBFolder pumpsSource = findVersion(cecSource, "Pumps");
		DBFolder powerSource = findVersion(cecSource, "Power");

		// XML v6 export of the projects
		File xml = new File(_dir, "projects.xml");
		new PerformExportXML6(cecSource, new LinkedHashSet<>(Arrays.asList(pumpsSource, powerSource))).exportTo(xml);

		// XML v6 import into another database, as CmdImportPrepareXML6 and CmdImportRealise do
		TestAppl target = openBase("target");
		DAOImportXmlFactory daoImport = new DAOImportXmlFactory();
		ImportUtility importUtility = new ImportUtility(daoImport);
		try (InputStream in = new FileInputStream(xml))
		{
			// Warnings logged while reading the file would mean that part of the export was not
			// understood.
			importUtility.readXml(in, false);
		}
		assertTrue(importUtility.getLogs().getLogs(DBLogs.DBLevel.WARNING).toString(),
				importUtility.getLogs().getLogs(DBLogs.DBLevel.WARNING).isEmpty());
		MapImport mapImport = new MapImport(daoImport, target.getDAOFactory(), target.getDBSession());
		// No mapping errors and no conflicts are expected before realiseImport, since the target
		// database holds no projects yet.
		assertEquals(0, mapImport.getNbrError());
		assertEquals(0, mapImport.getNbrConflict());
		boolean done = mapImport.realiseImport();
		// As in the source import, the folders are unlocked with the outcome before done is
		// checked.
		assertTrue(mapImport.unlockLocalFolder(done));
		assertTrue(mapImport.getErrors().toString(), done);

		// Same fault trees in the imported projects
		CECFactory cecTarget = target.getDAOFactory();
		DBFolder pumpsTarget = findVersion(cecTarget, "Pumps");
		DBFolder powerTarget = findVersion(cecTarget, "Power");
		assertSameTree((FTEquation) cecSource.findOrCreateWrap(pumpsSource), (FTEquation) cecTarget.findOrCreateWrap(pumpsTarget));
		FTEquation power = (FTEquation) cecTarget.findOrCreateWrap(powerTarget);
		assertSameTree((FTEquation) cecSource.findOrCreateWrap(powerSource), power);
		// The label with &, < and > comes back unchanged from the file.
		assertEquals("Power & <ok>", power.getVariable("E3").getLabel());
		assertTrue(power.getVariable("E2").isEventInspected());
		// The mission time comes from the phase line of the ARB text and must survive export and
		// import.
		assertEquals(36000.0, power.getComputeParameters().getTime(), 1e-9);

		// and the same export
		assertEquals(export(cecSource, pumpsSource, powerSource), export(cecTarget, pumpsTarget, powerTarget));
	}

	private static DBFolder folder(long id, String name, DBFolder parent, int flags)
	{
		// setParent and setName return the folder itself, so the calls chain.
		DBFolder folder = new DBFolder(id).setParent(parent).setName(name);
		folder.setFlags(flags);
		return folder;
	}

	/** Two versions of one family at different depths: each folder is opened and closed once */
	@Test
	public void exportVersionsAtDifferentDepths() throws Exception
	{
		// PROJECTS is a system folder. Pumps is a model directly under it with version 1. Sub is a
		// plain folder holding the model Deep, whose version 1 sits one level deeper than the
		// version of Pumps.
		DBFolder projects = folder(1, "PROJECTS", null, DBFolder.FLAG_SYSTEM | DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 0, (short) 0));
		DBFolder pumps = folder(2, "Pumps", projects, DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 2, (short) 0));
		DBFolder pumpsVersion = folder(3, "1", pumps, DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 2, (short) 0));
		DBFolder sub = folder(4, "Sub", projects, DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 0, (short) 0));
		DBFolder deep = folder(5, "Deep", sub, DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 2, (short) 0));
		DBFolder deepVersion = folder(6, "1", deep, DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 2, (short) 0));
		// A dynamic proxy on which any method call returns null; this test looks only at how the
		// folders nest.
		DAOFactory daoFactory = (DAOFactory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DAOFactory.class },
				(proxy, method, args) -> null);

		StringWriter out = new StringWriter();
		new PerformExportXML6(daoFactory, new LinkedHashSet<>(Arrays.asList(pumpsVersion, deepVersion))).exportTo(out);

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(out.toString()))).getDocumentElement();
		// PROJECTS is not written as a folder. Pumps appears once with its version, and Sub is
		// opened once around Deep, which is opened once around its version. The result is
		// Pumps(1)Sub(Deep(1)).
		assertEquals(out.toString(), "Pumps(1)Sub(Deep(1))", nesting(root));
	}

	/** The folder names, each followed by its sub-folders in brackets */
	private static String nesting(Element parent)
	{
		StringBuilder sb = new StringBuilder();
		// Only cec.folder elements are visited. The folders inside any other element are not
		// collected.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && "cec.folder".equals(node.getNodeName()))
			{
				sb.append(((Element) node).getAttribute("name"));
				String children = nesting((Element) node);
				// A folder without sub-folders gets no brackets, so an empty pair () never
				// appears.
				if (!children.isEmpty())
					sb.append('(').append(children).append(')');
			}
		}
		return sb.toString();
	}
}
