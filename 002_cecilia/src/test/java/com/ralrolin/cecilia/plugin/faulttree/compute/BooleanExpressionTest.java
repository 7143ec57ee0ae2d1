/*
 * Parses law and expression texts with the parser held by a BooleanStore, converts them against
 * that store, then checks the evaluated values and the inputs that are rejected. The parse helper
 * reuses the store's parser for each text, and every test goes through it except the last part of
 * errors. Named parameters must be in the store's parameter map, and converted, before a law that
 * names them is parsed.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

/**
 * Laws and parameters read by BooleanParser from the text of the compute tree, converted
 * against a store and evaluated.
 */
public class BooleanExpressionTest {

	/**
	 * Restarts the store's shared parser at the given start rule. It returns null both on a syntax
	 * error and on a failed conversion, so a null result does not say which of the two steps
	 * failed.
	 */
	private static BooleanExpression parse(BooleanStore store, String text, int start) {
		BooleanParser parser = store.getParser();
		parser.restart(new StringReader(text), start);
		parser.run();
		if (parser.withError())
			return null;
		BooleanExpression expr = parser.getBooleanExpression();
		return expr.convert(store) ? expr : null;
	}

	@Test
	public void exponentialLaw() {
		BooleanExpression law = parse(new BooleanStore(), "exponential 1e-3", BooleanParser.START_LAW);
		// At t = 100 the rate 1e-3 gives 1 - exp(-1e-3 * 100) = 1 - exp(-0.1).
		assertEquals(1. - Math.exp(-0.1), law.getValue(100.), 1e-12);
		assertEquals(1e-3, law.getLambda(), 0.);
	}

	@Test
	public void modifiers() {
		BooleanStore store = new BooleanStore();
		// Factor 0.5 applied to constant 0.2 gives 0.5 * 0.2 = 0.1.
		assertEquals(0.1, parse(store, "factor 0.5 constant 0.2", BooleanParser.START_LAW).getValue(1.), 1e-12);
		BooleanExpression bound = parse(store, "bound-time 10 5 exponential 0.01", BooleanParser.START_LAW);
		// From the asserts, the value is 0 at t = 5. At t = 12 it is the exponential over 12 - 10
		// = 2 units (0.01 * 2). At t = 100 it is the exponential over 5 units only (0.01 * 5).
		assertEquals(0., bound.getValue(5.), 0.);
		assertEquals(1. - Math.exp(-0.02), bound.getValue(12.), 1e-12);
		assertEquals(1. - Math.exp(-0.05), bound.getValue(100.), 1e-12);
	}

	@Test
	public void namedParameter() {
		BooleanStore store = new BooleanStore();
		// The value text carries a comment after the number, and the parameter still converts.
		BooleanExpression param = BooleanExpression.createNamedParameter("'lambda'", "2e-3 /*FMEA*/");
		store._paramMap.put("'lambda'", param);
		assertTrue(param.convert(store));
		BooleanExpression law = parse(store, "exponential 'lambda'", BooleanParser.START_LAW);
		// The named rate 2e-3 at t = 100 gives 1 - exp(-0.2).
		assertEquals(1. - Math.exp(-0.2), law.getValue(100.), 1e-12);
		// Parsed from the expression start rule rather than the law rule, and evaluated at t = 0.
		assertEquals(1.5, parse(store, "uniform 1 2", BooleanParser.START_EXPRESSION).getValue(0.), 0.);
	}

	@Test
	public void errors() {
		BooleanStore store = new BooleanStore();
		// An unknown law name, an extra argument and an undefined parameter each give null.
		assertNull(parse(store, "unknown 1", BooleanParser.START_LAW));
		assertNull(parse(store, "exponential 1 2", BooleanParser.START_LAW));
		assertNull(parse(store, "exponential 'missing'", BooleanParser.START_LAW));
		BooleanParser parser = store.getParser();
		// The remaining checks call the parser directly, so they test syntax only, with no
		// conversion.
		parser.restart(new StringReader("GLM 0 1e-3"), BooleanParser.START_LAW);
		parser.run();
		assertFalse(parser.withError());
		// A stray closing parenthesis after a complete law is a syntax error.
		parser.restart(new StringReader("constant 0.1 )"), BooleanParser.START_LAW);
		parser.run();
		assertTrue(parser.withError());
	}
}
