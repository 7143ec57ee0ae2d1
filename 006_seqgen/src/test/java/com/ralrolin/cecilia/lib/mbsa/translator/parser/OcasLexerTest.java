/*
 * Feeds short texts to OcasLexer and compares the token codes, texts, offsets, lines and states
 * against the constants of the lexer.
 */
package com.ralrolin.cecilia.lib.mbsa.translator.parser;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

/**
 * The token codes that the editor, the operator dictionary and the message panels test.
 */
public class OcasLexerTest {

	@Test
	public void tokensOfANode() throws IOException {
		String text = "node Pump\n  flow out : bool; /* a\n comment */\n  assert out := Valve(in);\nedon\n";
		OcasLexer lex = new OcasLexer(new StringReader(text), true, false);
		assertEquals(1005, lex.yylex());
		assertEquals(1, lex.nbline());
		assertEquals(1028, lex.yylex());
		assertEquals("Pump", lex.yytext());
		// "node " takes offsets 0 to 4, so Pump starts at 5.
		assertEquals(5, lex.nbchar());
		assertEquals(1007, lex.yylex());
		// 'out' is a reserved word, so the flow named out comes as 1035 (TOK_OUT), not 1028
		// (identifier). Likewise 'in' later gives 1025.
		assertEquals(1035, lex.yylex());
		assertEquals(':', lex.yylex());
		assertEquals(1000, lex.yylex());
		assertEquals(';', lex.yylex());
		assertEquals(2000, lex.yylex());
		assertEquals("/* a\n comment */", lex.yytext());
		assertEquals(1012, lex.yylex());
		assertEquals(1035, lex.yylex());
		assertEquals(1030, lex.yylex());
		assertEquals(1028, lex.yylex());
		assertEquals("Valve", lex.yytext());
		assertEquals('(', lex.yylex());
		assertEquals(1025, lex.yylex());
		assertEquals(')', lex.yylex());
		assertEquals(';', lex.yylex());
		assertEquals(1006, lex.yylex());
		// nbline stays 5 after the end, because the final line break opens no sixth line.
		assertEquals(5, lex.nbline());
		assertEquals(0, lex.yylex());
		assertEquals(5, lex.nbline());
	}

	@Test
	public void unclosedComment() throws IOException {
		OcasLexer lex = new OcasLexer(new StringReader("domain D = {a, b}; /* open"), true, false);
		int[] expected = {1001, 1028, '=', 1042, 1028, ',', 1028, 1043, ';', -1};
		for (int tok : expected) {
			assertEquals(tok, lex.yylex());
		}
		assertEquals(1, lex.yystate());
		// the next text starts inside the comment
		OcasLexer next = new OcasLexer(new StringReader("still */ 2.5 1e-3 and &"), true, true);
		assertEquals(2000, next.yylex());
		assertEquals(0, next.yystate());
		// 2.5 gives 1020 (decimal) and 1e-3 gives 1045 (with exponent). Both 'and' and '&' give
		// 1016.
		assertEquals(1020, next.yylex());
		assertEquals(1045, next.yylex());
		assertEquals(1016, next.yylex());
		assertEquals(1016, next.yylex());
		assertEquals("&", next.yytext());
	}
}
