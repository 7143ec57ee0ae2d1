package com.ralrolin.cecilia.dbobj.mbsa.component.io;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

/**
 * Parser des lois et fonctions d'OCAS5.1.
 * 
 * Utilise un format dérivé du format originel.
 * 
 */
public class LawParserOcas51 extends LawParser {

	public LawParserOcas51(
		LawManager lawManager,
		CECFactory cecFactory
	) {
		super(lawManager, cecFactory);
	}

	@Override
	protected String readNextIdentify(BasicLexer lex) {
		String result = lex.readNextIdentify(false);
		
		// An empty identifier is returned without reading further.
		if (result.isEmpty()) {
			return result;
		}
		
		char car = lex.readChar();
		// An index in brackets is kept after a semicolon, so "x[12]" becomes "x;12".
		if (car == '[') {
			// Prise en compte d'un indice entre crochets
			StringBuilder buffer = new StringBuilder(result.length() + 16);
			buffer.append(result).append(';');
			
			for (;;) {
				car = lex.readChar();
				// Digits are read up to the first non-digit character.
				if ((car < '0') || (car > '9')) { break; }
				
				buffer.append(car);
			}

			// A closing bracket is consumed; any other stop character is given back to the lexer.
			if (car != ']') {
				lex.ungetChar();
			}
			
			return buffer.toString();
		}
		
		// Pas d'indice : rend le caractère lu au lexer
		lex.ungetChar();
		return result;
	}
}
