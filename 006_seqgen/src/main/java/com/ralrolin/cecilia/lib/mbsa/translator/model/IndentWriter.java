package com.ralrolin.cecilia.lib.mbsa.translator.model;

import java.io.IOException;

/**
 * Writer of indented text into an {@link Appendable} (a StringBuffer, a Writer...): each line
 * starts with the base indentation repeated as many times as the current indent level.
 */
public class IndentWriter {

	private final Appendable _out;
	private final String _base;
	private int _indent = 0;
	/**
	 * Starts true so that the very first character written gets the indentation.
	 */
	private boolean _newLine = true;

	/**
	 * @param out destination of the text
	 * @param base text of one indentation level (a tab for example)
	 */
	public IndentWriter(Appendable out, String base) {
		_out = out;
		_base = base;
	}

	/** Changes the indent level by delta (never below 0). */
	public void addIndent(int delta) {
		_indent = Math.max(0, _indent + delta);
	}

	public int getIndent() {
		return _indent;
	}

	/** Writes text, indenting each line that starts. */
	public void write(String text) throws IOException {
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			// Indentation is written only before a character other than '\n', so an empty line
			// gets none, and it uses the level current at the first character of the line:
			// addIndent between two lines acts on the next line.
			if (_newLine && c != '\n') {
				for (int j = 0; j < _indent; j++) {
					_out.append(_base);
				}
				_newLine = false;
			}
			_out.append(c);
			if (c == '\n') _newLine = true;
		}
	}

	/** Writes text with the XML characters escaped. */
	public void writeEscapeXML(String text) throws IOException {
		write(escapeXML(text));
	}

	/** Text with the XML characters escaped. */
	public static String escapeXML(String text) {
		// null gives "", so writeEscapeXML(null) writes nothing.
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// For example `a<b & "c"` gives `a&lt;b &amp; &quot;c&quot;`.
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch); break;
			}
		}
		return sb.toString();
	}
}
