package com.ralrolin.cecilia.main.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.cecilia.LaunchIniReader;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/**
 * The reader opens an XML v6 file exported by the main program (a project "Pump station" with
 * two fault trees, made by the DAG import in an H2 base and exported by PerformExportXML6) the
 * way ReaderGUI starts it: ReaderAppl with the file as its one argument, then the login of the
 * reader. The project tree then holds the folders of the file and the fault tree reads back.
 */
public class ReaderApplTest
{
	/** Sample export, read by its path as the reader reads the file given on its command line */
	static final String SAMPLE = "001_cecilia/src/test/resources/com/ralrolin/cecilia/main/reader/pump-station.xml";

	static List<String> names(DAOFolder dao, DBFolder folder)
	{
		List<String> names = new ArrayList<String>();
		for (DBFolder child : dao.findChildren(folder))
			names.add(child.getName());
		return names;
	}

	@Test
	public void opensExportedFile() throws Exception
	{
		// The path is resolved against basedir when that property is set, otherwise against the
		// working directory.
		File file = new File(System.getProperty("basedir", "."), SAMPLE);
		assertTrue(file.getPath(), file.isFile());

		// The launch settings are initialised before the application is built.
		LaunchIniReader.initLaunchIni("Reader", new StringBuffer());
		ReaderAppl appl = new ReaderAppl(new String[] { file.getPath() });
		assertTrue(appl.standardDatabaseConnection());
		assertTrue(appl.standardUserLoginForDemo());

		DAOFolder dao = appl.getDAOFactory().createFolderDAO();
		DBFolder projects = dao.getRootID("PROJECTS");
		// A list's toString gives "[Pump station]": exactly one project.
		assertEquals("[Pump station]", names(dao, projects).toString());
		DBFolder project = dao.findChildren(projects).get(0);
		assertEquals("[Cooling, Power supply]", names(dao, project).toString());

		// Folders in the path are separated by '/', and the version comes after ';'.
		DBFolder version = dao.findFolder(projects, "Pump station/Cooling/Loss of cooling;1.0", false);
		assertNotNull(version);
		assertTrue(version.isVersion());
		// The fault tree types load their icons, which needs a display (CI runs under xvfb-run)
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The wrap of a fault tree version is an FTEquation.
		FTEquation tree = (FTEquation) appl.getDAOFactory().findOrCreateWrap(version);
		assertEquals(FTDefinition.Type.OR, tree.getVariable("TOP").getDefinition().getType());
		assertEquals(FTDefinition.Type.KOFN, tree.getVariable("POWER").getDefinition().getType());
		assertTrue(tree.getVariable("PUMP_A").isLeaf());
	}
}
