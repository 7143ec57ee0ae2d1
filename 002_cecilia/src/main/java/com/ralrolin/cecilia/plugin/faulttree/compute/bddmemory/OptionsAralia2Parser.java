package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Reader of the Aralia 2 engine options, in both forms that OptionsAralia2 generates:
 * "set &lt;option words&gt; &lt;value&gt;;" statements, and "configure &lt;table&gt; { name value ... };"
 * blocks. In a block, minimum, maximum and size belong to the table ("BDD-table minimum"),
 * "garbage-period" is the garbage-collector-period option, and the other names are the option
 * names themselves. The options read are put into the given map.
 */
public class OptionsAralia2Parser {

	private static Logger _LOG = Logger.getLogger(OptionsAralia2Parser.class.getPackage().getName());

	private final String _text;
	private final Map<String, String> _options;

	/**
	 * @param text the options text
	 * @param options the map that receives the options read
	 */
	public OptionsAralia2Parser(String text, Map<String, String> options) {
		_text = (text == null) ? "" : text;
		_options = options;
	}

	/** Reads every statement of the text into the map. */
	public void run() {
		// Statements split on every ';'. A value cannot hold one, and a configure block must fit
		// in one statement up to its "};".
		for (String statement : _text.split(";")) {
			// Braces are padded so that "{minimum" gives two words.
			List<String> words = OptionsAralia4Parser.words(statement.replace("{", " { ").replace("}", " } "));
			if (words.isEmpty())
				continue;
			if (words.get(0).equals("option"))
				words.remove(0);
			if (words.isEmpty())
				continue;
			// A block needs the table name and then '{'. "configure BDD-table { minimum 100 }"
			// puts "BDD-table minimum" = "100".
			if (words.get(0).equals("configure") && words.size() >= 3 && words.get(2).equals("{")) {
				readBlock(words.get(1), words);
			} else if (words.size() >= 3 && words.get(0).equals("set")) {
				// "set a b 5" puts "a b" = "5".
				_options.put(OptionsAralia4Parser.join(words, 1, words.size() - 1), words.get(words.size() - 1));
			} else {
				_LOG.warning("Aralia options: statement ignored: " + statement.trim());
			}
		}
	}

	/** Reads the "name value" pairs of a configure block. */
	private void readBlock(String table, List<String> words) {
		// Pairs start after "configure", the table and "{". Reading stops at '}' or when the last
		// name has no value, and that name is dropped.
		int i = 3;
		while (i + 1 < words.size() && !words.get(i).equals("}")) {
			String name = words.get(i);
			String value = words.get(i + 1);
			String key;
			if (name.equals("minimum") || name.equals("maximum") || name.equals("size"))
				key = table + " " + name;
			else if (name.equals("garbage-period"))
				key = OptionsAralia2.OPT_GCPeriod;
			else
				key = name;
			_options.put(key, value);
			i += 2;
		}
	}
}
