package com.ralrolin.cecilia.lib.mcs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes minimal cut sets as an Aralia formula (the equation files of the fault tree computes):
 * <pre>
 * top := (a &amp; b) | (c);
 * </pre>
 * When there are more cuts than the size of a group, the cuts are written in groups
 * <code>top_1, top_2...</code> (name of the top, separator, number) and the top is the
 * disjunction of the groups. No cut gives <code>top := 0;</code>, an empty cut gives
 * <code>1</code>. Names that are not plain identifiers are written between quotes.
 * <p>
 * The cuts are given one by one ({@link #beginSet()}, {@link #setTop(String)},
 * {@link #addCut(CutUser)}, {@link #endSet()}), or read from a minimal cut sets file
 * (<code>products(top) ... { 'a' 'b' } ... end</code>) by {@link #convert()}.
 */
public class McsToAralia {

	/**
	 * Names matching this are written bare. Any other name is quoted by toName.
	 */
	private static final Pattern PLAIN_ID = Pattern.compile("[a-zA-Z][a-zA-Z_.0-9\\-^]*");
	private static final Pattern PRODUCTS = Pattern.compile("^products\\((.*)\\).*$");
	/**
	 * Three forms of event: 'a', `a' (backquote then quote), or a bare identifier. Only one group
	 * is set per match.
	 */
	private static final Pattern EVENT = Pattern.compile("'([^']*)'|`([^']*)'|([a-zA-Z][a-zA-Z_.0-9\\-^]*)");

	private final Reader _src;
	private final Writer _out;
	/**
	 * At most 1000 cuts in one formula unless setSize changes it.
	 */
	private int _size = 1000;
	private char _separator = '_';

	/* current set */
	private String _top = "top";
	private final List<String> _group = new ArrayList<String>();
	private int _nbrGroup = 0;
	private int _nbrCut = 0;
	private boolean _alwaysTrue = false;

	/**
	 * @param src minimal cut sets file to convert with {@link #convert()} (null when the cuts are
	 *            given one by one)
	 * @param out destination of the formula
	 */
	public McsToAralia(Reader src, Writer out) {
		_src = src;
		_out = out;
	}

	/** Maximum number of cuts written in one formula (0 or less: no group). */
	public void setSize(int size) {
		_size = size;
	}

	/** Character between the name of the top and the number of a group. */
	public void setSeparator(char separator) {
		_separator = separator;
	}

	/** Starts a set of cuts. */
	public void beginSet() {
		_top = "top";
		_group.clear();
		_nbrGroup = 0;
		_nbrCut = 0;
		_alwaysTrue = false;
	}

	/** Name of the top of the current set. */
	public void setTop(String name) {
		_top = name;
	}

	/** Adds a cut to the current set. */
	public void addCut(CutUser cut) throws IOException {
		addEvents(cut.getEvents());
	}

	/** Adds a cut (names of its events) to the current set. */
	private void addEvents(Collection<String> events) throws IOException {
		_nbrCut++;
		// An empty cut makes the whole top true. It is still counted and kept as "(1)".
		if (events.isEmpty()) {
			_alwaysTrue = true;
		}
		StringBuilder sb = new StringBuilder(16 * (events.size() + 1));
		sb.append('(');
		boolean first = true;
		for (String evt : events) {
			if (!first) sb.append(" & ");
			first = false;
			sb.append(toName(evt));
		}
		if (first) sb.append('1');
		sb.append(')');
		// The full group is flushed before the new cut is added, so a group never holds more than
		// _size cuts. With size 2 and 5 cuts, top_1 and top_2 are written here and top_3 at
		// endSet.
		if (_size > 0 && _group.size() >= _size) {
			flushGroup();
		}
		_group.add(sb.toString());
	}

	private String groupName(int idx) {
		// The whole generated name is quoted when the separator makes it not plain.
		return toName(_top + _separator + idx);
	}

	private void flushGroup() throws IOException {
		_nbrGroup++;
		writeFormula(groupName(_nbrGroup), _group);
		_group.clear();
	}

	private void writeFormula(String name, List<String> terms) throws IOException {
		_out.write(name);
		_out.write(" := ");
		// No terms gives false: "name := 0;".
		if (terms.isEmpty()) {
			_out.write("0");
		}
		for (int i = 0; i < terms.size(); i++) {
			if (i > 0) _out.write("\n    | ");
			_out.write(terms.get(i));
		}
		_out.write(";\n");
	}

	/** Ends the current set: writes the top. */
	public void endSet() throws IOException {
		String top = toName(_top);
		_out.write("/* Minimal cut sets of " + _top.replace("*/", "* /") + " : " + _nbrCut + " */\n");
		// An always-true set wins. Group formulas already written stay in the output, but the top
		// does not use them.
		if (_alwaysTrue) {
			// a cut without event: the top is always true
			_out.write(top + " := 1;\n");
		} else if (_nbrGroup == 0) {
			writeFormula(top, _group);
		} else {
			// The cuts left over form the last group, so every name listed below has been written.
			if (!_group.isEmpty()) flushGroup();
			List<String> groups = new ArrayList<String>(_nbrGroup);
			for (int i = 1; i <= _nbrGroup; i++) {
				groups.add(groupName(i));
			}
			writeFormula(top, groups);
		}
		_group.clear();
		_out.flush();
	}

	/**
	 * Converts the minimal cut sets file given at construction: the name in
	 * <code>products(name)</code> is the top, each line <code>{ ... }</code> a cut, up to
	 * <code>end</code>.
	 * @return number of cuts written
	 * @throws IOException reading or writing error, or a file without products
	 */
	public int convert() throws IOException {
		if (_src == null) throw new IOException("No minimal cut sets source");
		BufferedReader reader = new BufferedReader(_src);
		String line;
		boolean inCuts = false;
		boolean found = false;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (!inCuts) {
				Matcher m = PRODUCTS.matcher(line);
				if (m.matches()) {
					beginSet();
					String top = m.group(1).trim();
					// A top written 'x' or `x' is unquoted here. toName quotes it again only if it
					// needs quotes.
					if (top.length() > 1 && (top.charAt(0) == '\'' || top.charAt(0) == '`') && top.endsWith("'")) {
						top = top.substring(1, top.length() - 1);
					}
					// An empty name keeps the "top" set by beginSet.
					if (top.length() > 0) setTop(top);
					inCuts = true;
					found = true;
				}
			} else if (line.startsWith("end")) {
				endSet();
				inCuts = false;
			} else if (line.startsWith("{")) {
				// Without a closing brace, the rest of the line is read as events.
				int end = line.lastIndexOf('}');
				List<String> events = new ArrayList<String>();
				Matcher m = EVENT.matcher(line.substring(1, (end < 0) ? line.length() : end));
				while (m.find()) {
					events.add(m.group(1) != null ? m.group(1) : (m.group(2) != null ? m.group(2) : m.group(3)));
				}
				addEvents(events);
			}
		}
		// Lines outside products ... end are skipped, so a file with no products line is rejected
		// here.
		if (!found) throw new IOException("No minimal cut sets (products) in source");
		if (inCuts) throw new IOException("Minimal cut sets not ended (end)");
		// Counts only the last set, since beginSet resets the count.
		return _nbrCut;
	}

	/** A name as written in a formula: plain, or between quotes. */
	static String toName(String name) {
		if (PLAIN_ID.matcher(name).matches()) return name;
		// A quote would end the quoted name, so each one becomes '_': it's gives 'it_s'.
		return "'" + name.replace('\'', '_') + "'";
	}
}
