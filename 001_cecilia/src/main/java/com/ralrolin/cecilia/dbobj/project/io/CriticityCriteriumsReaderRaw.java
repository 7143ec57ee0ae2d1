/*
 * Parses a compact text list of criticity criteria into CriticityCriterion objects, using a
 * BasicLexer.
 */
package com.ralrolin.cecilia.dbobj.project.io;

import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

import java.util.ArrayList;
import java.util.List;

public class CriticityCriteriumsReaderRaw {
	public CriticityCriteriumsReaderRaw() {
	}

	/**
	 * Lecture d'une chaine ( || format du DBVisitorCatalogue - sans le separateur virgule ||)
	 * 
	 * @return la liste des criticities (si OK)
	 */
	public List<CriticityCriterion> read(String buffer) {
		List<CriticityCriterion> result = new ArrayList<CriticityCriterion>();
		// Blank or whitespace-only input yields an empty list, not null.
		if (buffer.trim().isEmpty()) return result;
		BasicLexer lexer = new BasicLexer(buffer);
		// Records have the form name;probability;[-]order;[latent];[evident]; and are separated by
		// ','. Any malformed field breaks the loop with bError still true, so the whole result
		// becomes null and records already parsed are discarded.
		boolean bError = true;

		do {
			CriticityCriterion cc = null;
			Double latent = null;
			Double evident = null;

			String name = lexer.readUntil(';');
			if ((name == null) || name.isEmpty()) break;

			Double proba = lexer.readNextJavaNumber();
			if ((proba == null) || (lexer.readNextChar() != ';')) break;
			boolean neg = false;
			// A leading '-' is consumed here and applied to the order at the setOrder call; any
			// other character is pushed back for readNextInteger.
			if (lexer.readNextChar() == '-')
				neg = true;
			else
				lexer.ungetChar();
			long order = lexer.readNextInteger();
			if ((order == Long.MIN_VALUE) || (lexer.readNextChar() != ';')) break;
			// manage null also (c'est a dire, une valeur absente avant le ';')
			if (lexer.readNextChar() != ';') {
				lexer.ungetChar();
				latent = lexer.readNextJavaNumber();
				if ((latent == null) || (lexer.readNextChar() != ';')) break;
			}
			if (lexer.readNextChar() != ';') {
				lexer.ungetChar();
				evident = lexer.readNextJavaNumber();
				if ((evident == null) || (lexer.readNextChar() != ';')) break;
			}
			cc = new CriticityCriterion();
			cc.setName(name);
			// The order is narrowed to int before the sign is applied; for "-3", neg is true and
			// the order becomes -1 * 3 = -3.
			cc.setProbability(proba).setOrder((neg ? -1 : +1) * (int) order);
			if (latent != null) cc.setLSRLatent(latent);
			if (evident != null) cc.setLSREvident(evident);
			result.add(cc);
			char car = lexer.readNextChar();
			if (car == ',')
				continue;
			// Success requires the end marker 0 right after a record; any other character ends the
			// loop with bError still true, so the result is null.
			if (car == 0) bError = false;
			break;
		} while (true);
		if (bError) return null;
		return result;
	}
}
