/*
 * Holds one column's number, name and width, with widths such as "2.5cm", "12pt", "1pc" or "3*"
 * parsed by cutting the text at the first unit found.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

import java.util.logging.Level;

public class ColSpec {

	int    _colNum = -1;
	String _colName = "";
	double _colWith = -1.0;

	public void parseWidth(String width){
		try {
			if ( width.indexOf("cm") != -1 )
				_colWith = Double.parseDouble( width.substring(0, width.indexOf("cm")) );
			else if ( width.indexOf("pt") != -1 )
				_colWith = Double.parseDouble( width.substring(0, width.indexOf("pt")) );
			else if ( width.indexOf("pc") != -1 )
				_colWith = Double.parseDouble( width.substring(0, width.indexOf("pc")) );
			else if ( width.indexOf("*") != -1 )
				_colWith = Double.parseDouble( width.substring(0, width.indexOf("*")) );
			else
				_colWith = Double.parseDouble(width);

		} catch (Exception e) {
			ResWordXml.LOG.log( Level.WARNING, "WordWML - parseWidth("+width+")", e );
		}
	}

	public String toString() {
		return "colNum "+_colNum +" _colName "+_colName +" colWith "+_colWith;
	}
}
