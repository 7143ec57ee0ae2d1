/*
 * Tests the text parser of boolean fault-tree equations. One test loads a valid text with a
 * comment, a negation, a 2-out-of-3 gate with a quoted name and a law line, then checks the root,
 * the printed formulas and the law attribute. The other checks that a missing operand makes
 * loading fail with a single message that gives its line.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

public class EquBoolStdParserTest {

	@Test
	public void parsesFaultTreeEquation() throws Exception {
		EquBoolStdStore store = new EquBoolStdStore();
		boolean ok = store.loadStream(new StringReader(
				"/* top */ TOP := G1 | -( A & B );\n"
				+ "G1 := @(2, [A, B, 'C d'] );\n"
				+ "law A exponential 1.0e-4;\n"));

		assertTrue(store.getSyntaxError().toString(), ok);
		assertEquals(null, store.verify());
		EquBoolStdNode top = store.getVariables().get(0);
		assertEquals("TOP", top.getName());
		assertTrue(top.isRoot());
		assertEquals("( G1 | -( A & B ) )", top.getChildren().get(0).toString());
		EquBoolStdNode g1 = top.getChildren().get(0).getChildren().get(0).getChildren().get(0);
		// The quotes around 'C d' are not kept when the gate is printed.
		assertEquals("@(2, [A, B, C d] )", g1.toString());
		assertEquals("exponential 1.0e-4", store.getVariables().get(2).getAttribute(EquBoolNode.ATTR_LAW));
	}

	@Test
	public void reportsSyntaxErrorWithLine() throws Exception {
		EquBoolStdStore store = new EquBoolStdStore();
		boolean ok = store.loadStream(new StringReader("TOP := A & ;\nG := A | B;\n"));

		assertEquals(false, ok);
		assertEquals(1, store.getSyntaxError().size());
		assertTrue(store.getSyntaxError().get(0), store.getSyntaxError().get(0).startsWith("Line 1"));
	}
}
