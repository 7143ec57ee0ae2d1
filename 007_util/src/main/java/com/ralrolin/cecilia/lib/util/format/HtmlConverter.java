package com.ralrolin.cecilia.lib.util.format;

import java.io.IOException;

/** HTML Converter, similar to StringEscapeUtils.escapeHtml4, but with an optional replacement of tabulation */
public class HtmlConverter {
	/** string to replace tabulation */
	String _strTabulationReplace = "&nbsp;&nbsp;&nbsp;&nbsp;";
	
	/**
	 * Returns this so the call can be chained before toHTML.
	 */
	public HtmlConverter setTabulationReplace(String value) { _strTabulationReplace = value; return this;}

	public String toHTML(String st) {
		// Capacity is set at 1.5 times the input length to leave room for entity expansion.
		StringBuilder buffer = new StringBuilder(st.length()*15/10);
		toHTML(buffer, st);
		return buffer.toString();
	}

	/** Process the string to convert it into HTML format */
	public Appendable toHTML(Appendable out, String st) throws IOException {
		char curCar = ' ';
		for (int i=0; i<st.length(); i++) {
			curCar = st.charAt(i);
			switch (curCar) {
			// Single quotes are left unchanged, unlike in StringUtilities.convertToXML.
			case '<' : out.append("&lt;"); break;
			case '>' : out.append("&gt;"); break;
			case '&' : out.append("&amp;"); break;
			case '"' : out.append("&quot;"); break;
			// Each newline becomes a line break tag rather than an entity.
			case '\n' : out.append("<BR>"); break;
			case '\t' : out.append(_strTabulationReplace); break;
			default : out.append(curCar); break;
			}
		}
		return out;
	}

	/** Process the string to convert it into HTML format */
	public StringBuilder toHTML(StringBuilder out, String st) {
		char curCar = ' ';
		for (int i=0; i<st.length(); i++) {
			curCar = st.charAt(i);
			switch (curCar) {
			case '<' : out.append("&lt;"); break;
			case '>' : out.append("&gt;"); break;
			case '&' : out.append("&amp;"); break;
			case '"' : out.append("&quot;"); break;
			case '\n' : out.append("<BR>"); break;
			case '\t' : out.append(_strTabulationReplace); break;
			default : out.append(curCar); break;
			}
		}
		return out;
	}
}
