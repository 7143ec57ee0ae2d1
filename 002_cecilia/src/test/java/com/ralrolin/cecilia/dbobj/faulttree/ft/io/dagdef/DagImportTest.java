/*
 * Feeds small DAG texts to EquBoolConvert, builds an FTEquation under a fresh project version
 * folder, and inspects gate types, argument counts and leaves. Both tests are skipped on a
 * headless machine, because building the gates needs a display.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

import org.junit.Assume;
import org.junit.Test;

/**
 * A small DAG file read by the converter of the DAG import becomes a fault tree equation with the
 * gates and basic events of the file.
 */
public class DagImportTest
{
	@Test
	public void importSmallDag() throws Exception
	{
		// The gate types load their icons, which needs a display (see ResIcoAbstract)
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The DAG goes to a real temporary file so that the import reads it through a FileReader,
		// as it would read from disk.
		File dag = File.createTempFile("small", ".dag");
		dag.deleteOnExit();
		try (Writer out = new FileWriter(dag))
		{
			// TOP is an OR of G1 and G2, G1 an AND of A and B, and G2 an at-least-2 gate over A, C
			// and D, so A is shared by two gates.
			out.write("TOP := G1 | G2;\nG1 := A & B;\nG2 := @(2, [A, C, D]);\n");
		}

		DBLogs logs = new DBLogs();
		EquBoolConvert convert = new EquBoolConvert(null, new DBLogs.DefaultManager("test", logs), false);
		try (Reader in = new FileReader(dag))
		{
			assertTrue(convert.readDag(in));
		}

		DBUser user = new DBUser(1, "tester");
		DBFolder project = new DBFolder();
		project.setName("Tree");
		project.setUserOwner(user);
		DBFolder version = new DBFolder(project, user);
		// getEquation needs a version folder, here a DBFolder under a named project owned by the
		// user.
		FTEquation equation = convert.getEquation(version);

		FTVariableAbstract top = equation.getVariable("TOP");
		assertNotNull(top);
		assertEquals(FTDefinition.Type.OR, top.getDefinition().getType());
		// 2 arguments: G1 and G2.
		assertEquals(2, top.getDefinition().getArgs().size());
		FTVariableAbstract g2 = equation.getVariable("G2");
		assertEquals(FTDefinition.Type.KOFN, g2.getDefinition().getType());
		assertEquals(2, g2.getDefinition().getAtLeast());
		assertEquals(3, g2.getDefinition().getArgs().size());
		// D appears only as an argument and is never defined, so it must come out as a leaf.
		assertTrue(equation.getVariable("D").isLeaf());
	}

	@Test
	public void doubleNegationKeepsNamedVariable() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EquBoolConvert convert = new EquBoolConvert(null, new DBLogs.DefaultManager("test", new DBLogs()), false);
		// X is a double negation of Y; the converter must keep Y as its own AND variable and link
		// X to it, rather than merging Y into X.
		assertTrue(convert.readDag(new java.io.StringReader("TOP := X | C;\nX := -(-Y);\nY := A & B;\n")));
		FTEquation equation = convert.getEquation(newVersion());

		FTVariableAbstract y = equation.getVariable("Y");
		assertNotNull(y);
		assertEquals(FTDefinition.Type.AND, y.getDefinition().getType());
		assertTrue(equation.getVariable("X").getDefinition().getArgs().contains(y));
	}

	/**
	 * The same project and version folder setup as in importSmallDag, for tests that need only the
	 * folder.
	 */
	private static DBFolder newVersion()
	{
		DBUser user = new DBUser(1, "tester");
		DBFolder project = new DBFolder();
		project.setName("Tree");
		project.setUserOwner(user);
		return new DBFolder(project, user);
	}
}
