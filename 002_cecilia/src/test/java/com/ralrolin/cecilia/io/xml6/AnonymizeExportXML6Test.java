/*
 * Builds a project from an XML v6 text and imports it into a new H2 database through
 * Xml6RoundTripTest.TestAppl. It then exports one tree version with AnonymizeExportXML6 and checks
 * both the file and the tab-separated report. The report maps each original name or folder path to
 * its generated name. The tests use that map to find the re-imported folders and variables in a
 * second database and compare them with the source. Each test makes its databases under a
 * temporary directory. tearDown shuts every application opened through importInNewBase, then
 * deletes the directory.
 */
package com.ralrolin.cecilia.io.xml6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.xml.DAOImportXmlFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTComputeGenerator;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.EquBoolStdNode;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.EquBoolStdStore;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.io.imports.MapImport;
import com.ralrolin.cecilia.io.trees.UtilityImportTreeDag;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.InflaterInputStream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * A project holding a fault tree (an OR root, a 2-out-of-3 gate, an AND gate, five events with
 * labels and laws) is exported by the anonymised XML v6 export as CmdAnonymizeXML does: the file
 * holds none of the names and labels, the report gives each generated name, and the file imports
 * into another database with the same tree under the generated names. A tree imported as a boolean
 * formula keeps its DAG file, which the export writes again under the generated names.
 */
public class AnonymizeExportXML6Test
{
	/**
	 * LEAVES and LABELS are parallel arrays: index i gives the name and the label of one leaf
	 * event.
	 */
	private static final String[] LEAVES = { "PUMP_A", "PUMP_B", "PUMP_C", "GRID_LOSS", "DIESEL_FAIL" };
	private static final String[] LABELS = { "Pump A fails", "Pump B fails", "Pump C fails", "Grid lost", "Diesel fails" };

	/**
	 * The leaves get ids i + 3, that is 3 to 7, and exponential laws 1.0E-5 to 5.0E-5 (from i +
	 * 1). Equation 0 ORs 1 and 2. Equation 1 needs 2 of the ids 3, 4 and 5, so G_PUMPS covers
	 * PUMP_A to PUMP_C. Equation 2 ANDs 6 and 7, that is GRID_LOSS and DIESEL_FAIL. The folders
	 * nest PumpStation, Cooling, the model LossOfCooling and its version 1.0, and the project
	 * definition is the last child of PumpStation.
	 */
	private static String project()
	{
		StringBuilder vars = new StringBuilder();
		for (int i = 0; i < LEAVES.length; i++)
			vars.append("<ft.var id='").append(i + 3).append("' name='").append(LEAVES[i]).append("' isLeaf='true'><label>").append(LABELS[i])
					.append("</label><law type='exponential'><parameter.value value='").append(i + 1).append(".0E-5'/></law></ft.var>\n");
		return "<?xml version='1.0'?>\n<cec.export>\n"
				+ "<cec.folder id='1' name='PumpStation' family='project' type='folder' familyFlag='project'>\n"
				+ "<cec.folder id='2' name='Cooling' family='project' type='folder'>\n"
				+ "<cec.folder id='3' name='LossOfCooling' family='project' type='model' familyFlag='tree'>\n"
				+ "<cec.folder id='4' name='1.0' family='project' type='version' familyFlag='tree'>\n"
				+ "<cec.model nature='tree.def' format='XML' encoding='UTF-8'>\n<cec.faulttree>\n<ft.variables>\n"
				+ "<ft.var id='0' name='TOP_COOLING' isRoot='true'><label>Loss of cooling</label></ft.var>\n"
				+ "<ft.var id='1' name='G_PUMPS'><label>Two pumps fail</label></ft.var>\n"
				+ "<ft.var id='2' name='G_POWER'><label>Power lost</label></ft.var>\n" + vars
				+ "</ft.variables>\n<ft.equations>\n<ft.equ id='0' type='or' children='1,2'/>\n"
				+ "<ft.equ id='1' type='kofn' atLeast='2' children='3,4,5'/>\n<ft.equ id='2' type='and' children='6,7'/>\n"
				+ "</ft.equations>\n</cec.faulttree>\n</cec.model>\n"
				+ "</cec.folder>\n</cec.folder>\n</cec.folder>\n"
				+ "<cec.model nature='project.def' format='XML' encoding='UTF-8'>\n<cec.project>\n</cec.project>\n</cec.model>\n"
				+ "</cec.folder>\n</cec.export>\n";
	}

	File _dir;
	/**
	 * Every application opened by importInNewBase, kept so that tearDown can shut each one.
	 */
	List<Xml6RoundTripTest.TestAppl> _appls = new ArrayList<>();

	@Before
	public void setUp() throws IOException
	{
		_dir = Files.createTempDirectory("anonym").toFile();
	}

	@After
	public void tearDown() throws Exception
	{
		for (Xml6RoundTripTest.TestAppl appl : _appls)
			appl.shut();
		try (Stream<Path> files = Files.walk(_dir.toPath()))
		{
			// In reverse order every path sorts after its parent directory, so children are
			// deleted first and each directory is already empty when File.delete reaches it.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** A new database into which the XML v6 text is imported, as CmdImportPrepareXML6 and CmdImportRealise do */
	private Xml6RoundTripTest.TestAppl importInNewBase(String name, InputStream in) throws Exception
	{
		File dir = new File(_dir, name);
		dir.mkdirs();
		Xml6RoundTripTest.TestAppl appl = new Xml6RoundTripTest.TestAppl();
		// open creates the H2 file, connects, logs in and opens a session; false from any of these
		// steps fails the test here.
		assertTrue(appl.open(dir));
		_appls.add(appl);
		DAOImportXmlFactory daoImport = new DAOImportXmlFactory();
		// readXml fills daoImport with the parsed objects, and MapImport then creates them in the
		// new database through its session.
		new ImportUtility(daoImport).readXml(in, false);
		MapImport mapImport = new MapImport(daoImport, appl.getDAOFactory(), appl.getDBSession());
		boolean done = mapImport.realiseImport();
		// The unlock runs with the outcome before done is checked, so the folders are unlocked
		// even when the import failed; the errors then show in the next assertion message.
		assertTrue(mapImport.unlockLocalFolder(done));
		assertTrue(mapImport.getErrors().toString(), done);
		return appl;
	}

	private static DBFolder findChild(DAOFolder daoFolder, DBFolder parent, String name)
	{
		// findChildren loads the children of parent from the database first, so that
		// parent.findChild can look the name up among them.
		daoFolder.findChildren(parent);
		DBFolder child = parent.findChild(name);
		assertNotNull(name, child);
		return child;
	}

	@Test
	public void anonymisedExportImportsWithGeneratedNames() throws Exception
	{
		// The gate types load their icons, which needs a display (see ResIcoAbstract)
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Xml6RoundTripTest.TestAppl source = importInNewBase("source", new ByteArrayInputStream(project().getBytes(StandardCharsets.UTF_8)));
		CECFactory cecSource = source.getDAOFactory();
		DAOFolder daoSource = cecSource.createFolderDAO();
		DBFolder project = findChild(daoSource, daoSource.getRootID("PROJECTS"), "PumpStation");
		DBFolder version = findChild(daoSource, findChild(daoSource, findChild(daoSource, project, "Cooling"), "LossOfCooling"), "1.0");

		// Export of the tree (with the folders above it) and its report, as CmdAnonymizeXML does
		AnonymizeExportXML6 export = new AnonymizeExportXML6(cecSource, Set.of(version));
		// Logs are kept out of the exported file.
		export.setExportLogs(false);
		export.setZipLimit(0L);
		File xml = new File(_dir, "anonym.xml");
		File report = new File(_dir, "anonym.csv");
		export.exportTo(xml);
		export.generateReport(report);

		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// Every folder name, variable name and label of the source. The check is on substrings, so
		// "Cooling" also catches LossOfCooling and TOP_COOLING if any part of those names is left
		// in the file.
		List<String> secrets = new ArrayList<>(List.of("PumpStation", "Cooling", "TOP_COOLING", "G_PUMPS", "G_POWER", "Loss of cooling", "Two pumps", "Power lost"));
		secrets.addAll(List.of(LEAVES));
		secrets.addAll(List.of(LABELS));
		for (String secret : secrets)
			assertFalse(secret + " in\n" + text, text.contains(secret));
		Map<String, String> names = new HashMap<>();
		// Each report line is an original name, a tab and the generated name. Keys include folder
		// paths such as PumpStation/Cooling/LossOfCooling. A line without a tab makes indexOf
		// return -1, and substring then throws.
		for (String line : Files.readAllLines(report.toPath(), StandardCharsets.UTF_8))
			names.put(line.substring(0, line.indexOf('\t')), line.substring(line.indexOf('\t') + 1));
		// The root variable of the tree gets the generated name R1.
		assertEquals("R1", names.get("TOP_COOLING"));

		// Same tree, under the generated names, in the other database
		Xml6RoundTripTest.TestAppl target = importInNewBase("target", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		CECFactory cecTarget = target.getDAOFactory();
		DAOFolder daoTarget = cecTarget.createFolderDAO();
		// The project is found under its generated name. The report value for the model path has
		// one generated name per segment, so for a value a/b/c, segment b is the renamed Cooling
		// folder and segment c is the renamed model.
		DBFolder n1 = findChild(daoTarget, daoTarget.getRootID("PROJECTS"), names.get("PumpStation"));
		String path = names.get("PumpStation/Cooling/LossOfCooling");
		DBFolder model = findChild(daoTarget, findChild(daoTarget, n1, path.split("/")[1]), path.split("/")[2]);
		FTEquation expected = (FTEquation) cecSource.findOrCreateWrap(version);
		// The version folder is looked up as 1.0, so the test expects the export to keep version
		// names.
		FTEquation actual = (FTEquation) cecTarget.findOrCreateWrap(findChild(daoTarget, model, "1.0"));
		// Three gates plus five leaves make eight variables.
		assertEquals(8, actual.getAllVariables().size());
		for (FTVariableAbstract var : expected.getAllVariables())
		{
			FTVariableAbstract other = actual.getVariable(names.get(var.getName()));
			assertNotNull(var.getName(), other);
			// The export drops labels, so every imported variable must have an empty label.
			assertEquals("", other.getLabel());
			String define = var.printDefine();
			// Each original name in the source define is replaced by its generated name. The \b
			// bounds match whole names only, and an underscore counts as a word character, so
			// PUMP_A is not replaced inside a longer name.
			for (FTVariableAbstract arg : expected.getAllVariables())
				define = define.replaceAll("\\b" + arg.getName() + "\\b", names.get(arg.getName()));
			assertEquals(define, other.printDefine());
		}
	}

	/** The gates and events of the DAG text as the store of the DAG import prints them, renamed through the map */
	private static Set<String> dagLines(String dag, Map<String, String> names) throws IOException
	{
		// Loads the DAG text into the store, renames each node through the map (names missing from
		// the map stay as they are), prints the nodes, and returns the printed lines as a set. Two
		// texts therefore compare equal whatever order their statements had.
		EquBoolStdStore store = new EquBoolStdStore();
		assertTrue(dag, store.loadStream(new StringReader(dag)));
		for (EquBoolStdNode node : store.getVariables())
			node.setName(names.getOrDefault(node.getName(), node.getName()));
		StringWriter out = new StringWriter();
		store.printNodes(out);
		return new HashSet<>(List.of(out.toString().split("\n")));
	}

	@Test
	public void anonymisedBooleanFormulaKeepsItsEquations() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Xml6RoundTripTest.TestAppl source = importInNewBase("source", new ByteArrayInputStream(project().getBytes(StandardCharsets.UTF_8)));
		CECFactory cecSource = source.getDAOFactory();
		DAOFolder daoSource = cecSource.createFolderDAO();
		DBFolder project = findChild(daoSource, daoSource.getRootID("PROJECTS"), "PumpStation");

		// DAG import as a boolean formula (Preferences: "Import a DAG file as" = Boolean formula)
		String dag = "/* Plant of Lyon */\nTOP_PLANT := G_PUMPS | G_POWER;\nG_PUMPS := @(2, [PUMP_A, PUMP_B, PUMP_C]);\n"
				+ "G_POWER := GRID_LOSS & DIESEL_FAIL; // no backup\n"
				+ "attribute set RalrolinSpecialRemark PUMP_A \"Main pump in basement room 12\";\n";
		File file = new File(_dir, "plant.dag");
		Files.write(file.toPath(), dag.getBytes(StandardCharsets.UTF_8));
		List<String> errors = new ArrayList<>();
		// addError is overridden to collect the messages, so that the assertion below can show
		// them if the import returns null.
		UtilityImportTreeDag dagImport = new UtilityImportTreeDag(cecSource, source.getDBUser(), DAGImportChoice.BOOL_FORMULA)
		{
			@Override
			protected void addError(File folder, MsgType msgType, String msg)
			{
				errors.add(msgType + ": " + msg);
			}
		};
		// The import creates the model Plant under the project and returns its new version folder,
		// or null on failure.
		DBFolder version = dagImport.doImportFile(file, project, "Plant", DBConflict.NEWVERSION);
		assertNotNull(errors.toString(), version);

		AnonymizeExportXML6 export = new AnonymizeExportXML6(cecSource, Set.of(version));
		export.setExportLogs(false);
		export.setZipLimit(0L);
		File xml = new File(_dir, "anonym.xml");
		File report = new File(_dir, "anonym.csv");
		export.exportTo(xml);
		export.generateReport(report);

		// The DAG model of the export, decoded, holds no name or comment of the file
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		// The tree.dag model holds the DAG file as element text. That text is MIME Base64 of
		// deflate-compressed bytes, so it is trimmed, decoded and inflated before the search.
		Matcher model = Pattern.compile("<cec.model nature='tree.dag'[^>]*>([^<]*)<").matcher(text);
		assertTrue(text, model.find());
		String exported = new String(new InflaterInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(model.group(1).trim())))
				.readAllBytes(), StandardCharsets.UTF_8);
		// Words taken from the comments and the remark are checked as well as the names, so the
		// export must write the DAG text anew rather than only rename it.
		for (String secret : List.of("TOP_PLANT", "G_PUMPS", "G_POWER", "PUMP_A", "PUMP_B", "PUMP_C", "GRID_LOSS", "DIESEL_FAIL", "Lyon", "backup", "basement"))
			assertFalse(secret + " in\n" + exported, exported.contains(secret));
		Map<String, String> names = new HashMap<>();
		for (String line : Files.readAllLines(report.toPath(), StandardCharsets.UTF_8))
			names.put(line.substring(0, line.indexOf('\t')), line.substring(line.indexOf('\t') + 1));
		assertEquals("R1", names.get("TOP_PLANT"));

		// Imported into another database, the compute is given the same equations under the generated names, without the label
		Xml6RoundTripTest.TestAppl target = importInNewBase("target", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		CECFactory cecTarget = target.getDAOFactory();
		DAOFolder daoTarget = cecTarget.createFolderDAO();
		// The report value for PumpStation/Plant holds the generated project name and the
		// generated model name.
		String[] path = names.get("PumpStation/Plant").split("/");
		DBFolder model1 = findChild(daoTarget, findChild(daoTarget, daoTarget.getRootID("PROJECTS"), path[0]), path[1]);
		// The version folder keeps the name it had in the source database.
		FTEquation actual = (FTEquation) cecTarget.findOrCreateWrap(findChild(daoTarget, model1, version.getName()));
		StringWriter equations = new StringWriter();
		// writeComputeEquation prints the equations given to the compute. They are parsed with an
		// empty map, so no names are changed, and compared with the source DAG renamed through the
		// report.
		new FTComputeGenerator(actual).writeComputeEquation(equations, cecTarget);
		// The attribute line is taken out of the expected text, since the compute equations carry
		// no attributes.
		assertEquals(dagLines(dag.replaceAll("attribute set RalrolinSpecialRemark .*\n", ""), names), dagLines(equations.toString(), Map.of()));
	}
}
