package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Reader of the Aralia 4 engine options, in the form that OptionsAralia4 generates:
 * statements ended by ';', each "set &lt;option words&gt; &lt;value&gt;" or
 * "option set &lt;option words&gt; &lt;value&gt;". The option name (the words before the value)
 * and the value are put into the given map; a later statement replaces an earlier one.
 */
public class OptionsAralia4Parser {

	private static Logger _LOG = Logger.getLogger(OptionsAralia4Parser.class.getPackage().getName());

	private final String _text;
	private final Map<String, String> _options;

	/**
	 * @param text the options text
	 * @param options the map that receives the options read
	 */
	public OptionsAralia4Parser(String text, Map<String, String> options) {
		_text = (text == null) ? "" : text;
		_options = options;
	}

	/** Reads every statement of the text into the map. */
	public void run() {
		// Comments are removed after this split, so a ';' inside a comment still ends a statement.
		for (String statement : _text.split(";")) {
			List<String> words = words(statement);
			if (words.isEmpty())
				continue;
			if (words.get(0).equals("option"))
				words.remove(0);
			// A statement needs "set", at least one name word and the value; anything else is
			// logged and skipped, never thrown.
			if (words.size() < 3 || !words.get(0).equals("set")) {
				_LOG.warning("Aralia options: statement ignored: " + statement.trim());
				continue;
			}
			// The last word is the value and the words between "set" and it the key: "set a b 5"
			// puts "a b" = "5". A repeated key keeps the last value.
			_options.put(join(words, 1, words.size() - 1), words.get(words.size() - 1));
		}
	}

	/** Splits a statement into words, dropping comments that start with '#' or "//". */
	static List<String> words(String statement) {
		List<String> result = new ArrayList<String>();
		for (String line : statement.split("\n")) {
			// Everything after '#' or "//" on a line is dropped, so a value cannot contain them.
			int cut = line.indexOf('#');
			if (cut != -1)
				line = line.substring(0, cut);
			cut = line.indexOf("//");
			if (cut != -1)
				line = line.substring(0, cut);
			// A blank line splits into one empty word, which is skipped.
			for (String word : line.trim().split("\\s+"))
				if (!word.isEmpty())
					result.add(word);
		}
		return result;
	}

	/** Joins words [from, to[ with one space. */
	static String join(List<String> words, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(words.get(i));
		}
		return sb.toString();
	}
}
