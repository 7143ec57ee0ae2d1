/*
 * Writes an ARB text to a temporary file, reads it with the converter, then loads the variables
 * into the equation of an in-memory version folder and checks the names, gates, negation, events,
 * rates, inspection and mission time. A second test breaks one gate and checks that reading fails
 * with one logged error. Both tests are skipped when no display is available.
 */
package com.ralrolin.cecilia.io.trees.arborarb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.Assume;
import org.junit.Test;

/**
 * A small ARB file (ARBOR 1.14) read by the converter of the ARB import, as UtilityImportTreeArb
 * does, becomes a fault tree equation with its gates, negated child, basic events, rates,
 * inspection and mission time.
 */
public class ArbImportTest
{
	/**
	 * The header list gives the phase duration, tree, project and system names; each event row
	 * gives a name, a quoted label with doubled quotes, a gate keyword with its children, and for
	 * E1 and E2 a rate, E2 also an inspection value of 1000.
	 */
	private static final String ARB = "\"ARBOR1.14\"\n"
			+ "((phase-vol . \"Cruise\") (duree-phase . 10) (coef . 1) (nom . TOP) (projet . PRJ) (systeme . SYS))\n"
			+ "(events)\n"
			+ "#:tclass:trait-event:#[TOP \"Loss of \"\"both\"\" pumps\" () ou (G1 -E3) () () () () () () ()]\n"
			+ "#:tclass:trait-event:#[G1 \"Both pumps fail\" () et (E1 E2) () () () () () () ()]\n"
			+ "#:tclass:trait-event:#[E1 \"Pump 1 fails\" () () () 1.0E-5 () () () () () ()]\n"
			+ "#:tclass:trait-event:#[E2 \"Pump 2 fails\" () () () 2.0E-5 () () () (1000) () ()]\n"
			+ "#:tclass:trait-event:#[E3 \"Power available\" () () () () () () () () () ()]\n";

	@Test
	public void importSmallArb() throws Exception
	{
		// The gate types load their icons, which needs a display (see ResIcoAbstract)
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The text goes through a temporary UTF-8 file, deleted when the JVM exits, and is read
		// back with the same charset.
		File arb = File.createTempFile("small", ".arb");
		arb.deleteOnExit();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(arb), StandardCharsets.UTF_8))
		{
			out.write(ARB);
		}

		DBLogs logs = new DBLogs();
		FormatArbConvert convert = new FormatArbConvert(new CeciliaFactory(null, null), new DBLogs.DefaultManager("test", logs));
		try (Reader in = new InputStreamReader(new FileInputStream(arb), StandardCharsets.UTF_8))
		{
			// The logs at FINE level become the assertion message, so a failed read shows what was
			// logged.
			assertTrue(logs.getLogs(DBLogs.DBLevel.FINE).toString(), convert.read(in));
		}
		assertEquals("TOP", convert.getNameTree());
		assertEquals("PRJ", convert.getNameProject());
		assertEquals("SYS", convert.getNameSystem());
		// The duree-phase of 10 comes out multiplied by 3600.
		assertEquals(36000.0, convert.getMissionTime(), 1e-9);

		// As UtilityImportTreeArb: the variables go into the equation of a fault tree version
		DBUser user = new DBUser(1, "tester");
		// The project and its version folder are built in memory with an owner; the equation is
		// created on the version.
		DBFolder project = new DBFolder();
		project.setName("Tree");
		project.setUserOwner(user);
		DBFolder version = new DBFolder(project, user);
		FTEquation equation = new FTEquation(version);
		equation.setVariables(convert.getVariables(), new DBLogs.DefaultManager("test", equation.getLogs()), false);
		equation.getComputeParameters().setTime(convert.getMissionTime());

		FTVariableAbstract top = equation.getVariable("TOP");
		assertNotNull(top);
		assertTrue(top.isRoot());
		assertSame(top, equation.getTopEvent());
		// The doubled quotes of the ARB label are read back as single quotes.
		assertEquals("Loss of \"both\" pumps", top.getLabel());
		assertEquals(FTDefinition.Type.OR, top.getDefinition().getType());
		// Two arguments: G1 and the NOT variable generated for -E3.
		assertEquals(2, top.getDefinition().getArgs().size());

		// "-E3" is a NOT variable generated between TOP and E3
		FTVariableAbstract not = equation.getVariable("AUTO_NOT_0");
		assertNotNull(not);
		assertEquals(FTDefinition.Type.NOT, not.getDefinition().getType());
		// The NOT variable's argument is the E3 variable itself, the same object the equation
		// holds.
		assertSame(equation.getVariable("E3"), not.getDefinition().getArgs().iterator().next());

		FTVariableAbstract g1 = equation.getVariable("G1");
		assertEquals(FTDefinition.Type.AND, g1.getDefinition().getType());
		assertEquals(2, g1.getDefinition().getArgs().size());

		FTVariableAbstract e1 = equation.getVariable("E1");
		assertTrue(e1.isLeaf());
		assertEquals("Pump 1 fails", e1.getLabel());
		// The rate is the first parameter of the occurrence law.
		assertEquals(1.0e-5, ((Number) e1.getEvent().getOccurrence().getParamAt(0).getValue()).doubleValue(), 1e-15);
		FTVariableAbstract e2 = equation.getVariable("E2");
		assertEquals(2.0e-5, ((Number) e2.getEvent().getOccurrence().getParamAt(0).getValue()).doubleValue(), 1e-15);
		// Only E2's row gives an inspection value, so E2 is inspected and E1 is not.
		assertTrue(e2.isEventInspected());
		assertEquals(1000.0, ((Number) e2.getEvent().getInspected().getValue()).doubleValue(), 1e-9);
		assertFalse(e1.isEventInspected());
		// E3 has neither a rate nor children and is still a leaf.
		assertTrue(equation.getVariable("E3").isLeaf());
		assertEquals(36000.0, equation.getComputeParameters().getTime(), 1e-9);
	}

	@Test
	public void syntaxErrorIsLogged() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// A gate without children is refused, the position of the failure goes to the logs
		String broken = ARB.replace("et (E1 E2)", "et ()");
		DBLogs logs = new DBLogs();
		FormatArbConvert convert = new FormatArbConvert(new CeciliaFactory(null, null), new DBLogs.DefaultManager("test", logs));
		assertFalse(convert.read(new java.io.StringReader(broken)));
		// The failure comes back as false with a single ERROR entry in the logs, not as an
		// exception.
		assertEquals(1, logs.getLogs(DBLogs.DBLevel.ERROR).size());
		assertTrue(logs.getLogs(DBLogs.DBLevel.ERROR).get(0).getMessage().contains("Syntax error"));
	}
}
