package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.model.ModelTrans;
import com.ralrolin.cecilia.lib.mbsa.translator.model.IndentWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Target of a sequence generation: a state or flow of the stepper (its name) that must take a
 * value. A target may also be a group of targets (the root target of a generation), whose
 * {@link #getTargets(Collection)} gives the simple targets.
 * <p>
 * A simple target keeps the sequences found for it (ids of transitions, in firing order) and
 * writes them in one of the formats XML, aralia or MCS.
 */
public class SeqGenTarget {

	private final String _name;
	private final String _value;
	private String _fileRef;
	private final List<SeqGenTarget> _children = new ArrayList<SeqGenTarget>();

	/** found sequences */
	private final Set<List<Integer>> _results = new LinkedHashSet<List<Integer>>();
	/** transitions of the model (index = id - 1) */
	private List<ModelTrans> _transs;

	/* stepper binding */
	private int _stateId = 0;
	/**
	 * Ids start at 1, so 0 means not bound. isReached then gives false.
	 */
	private int _flowId = 0;

	/** Group of targets. */
	public SeqGenTarget() {
		this(null, null);
	}

	/**
	 * Simple target.
	 * @param name name of the state or flow
	 * @param value expected value
	 */
	public SeqGenTarget(String name, String value) {
		_name = name;
		_value = value;
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}

	/** File (or reference of the file) where the results are written. */
	public String getFileRef() {
		return _fileRef;
	}

	public void setFileRef(String fileRef) {
		_fileRef = fileRef;
	}

	public boolean isGroup() {
		// The no-argument constructor leaves the name null, which makes the target a group.
		return _name == null;
	}

	public void addTarget(SeqGenTarget target) {
		_children.add(target);
	}

	/** Adds the simple targets of this target to targets. */
	public void getTargets(Collection<SeqGenTarget> targets) {
		// A group adds only its descendants, depth first in insertion order.
		if (!isGroup()) {
			targets.add(this);
		}
		for (SeqGenTarget child : _children) {
			child.getTargets(targets);
		}
	}

	/**
	 * Finds the state or flow of the target in the stepper.
	 * @throws StepperException no state or flow has the name of the target
	 */
	public void bind(Stepper stepper, List<ModelTrans> transs) throws StepperException {
		_transs = transs;
		if (isGroup()) {
			for (SeqGenTarget child : _children) child.bind(stepper, transs);
			return;
		}
		// Reset so that binding again does not keep an id from an earlier stepper.
		_stateId = 0;
		_flowId = 0;
		// States are searched before flows, so a state wins over a flow of the same name.
		for (int i = 1; i <= stepper.getNbrState(); i++) {
			if (_name.equals(stepper.getNameOfState(i))) {
				_stateId = i;
				return;
			}
		}
		for (int i = 1; i <= stepper.getNbrFlow(); i++) {
			if (_name.equals(stepper.getNameOfFlow(i))) {
				_flowId = i;
				return;
			}
		}
		throw new StepperException("Target unknown : " + _name);
	}

	/** True when the current state of the stepper reaches this (simple) target. */
	public boolean isReached(Stepper stepper) throws StepperException {
		String current;
		if (_stateId > 0) {
			current = stepper.getValueStringOfState(_stateId);
		} else if (_flowId > 0) {
			current = stepper.getValueStringOfFlow(_flowId);
		} else {
			return false;
		}
		return sameValue(current, _value);
	}

	static boolean sameValue(String current, String expected) {
		if (current == null || expected == null) return false;
		current = current.trim();
		expected = expected.trim();
		// Texts are compared ignoring case, then as numbers, so "1" matches "1.0". NaN never
		// matches.
		if (current.equalsIgnoreCase(expected)) return true;
		try {
			return Double.parseDouble(current) == Double.parseDouble(expected);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/* ------------------------------------------------------------------
	 * Results
	 */

	/**
	 * Adds a sequence to the results, keeping the result set minimal for its kind.
	 * @param seq ids of the transitions, in firing order
	 * @param resultSet basic (all sequences), minseqs (no sequence holding another as a
	 *            subsequence) or mincuts (no set holding another)
	 * @return true when the sequence is kept
	 */
	public synchronized boolean addResult(List<Integer> seq, String resultSet) {
		// The kept list is a copy, so later changes to the caller's list cannot alter a set
		// element.
		List<Integer> copy = new ArrayList<Integer>(seq);
		if ("mincuts".equals(resultSet)) {
			// For cuts, order does not count: [3,1] is kept as [1,3].
			Integer[] sorted = copy.toArray(new Integer[copy.size()]);
			Arrays.sort(sorted);
			copy = new ArrayList<Integer>(Arrays.asList(sorted));
			for (java.util.Iterator<List<Integer>> it = _results.iterator(); it.hasNext();) {
				List<Integer> old = it.next();
				// containsAll ignores repeats, so an equal or repeated set such as [1,1] against
				// [1] is rejected and the older one stays.
				if (copy.containsAll(old)) return false;
				if (old.containsAll(copy)) it.remove();
			}
		} else if ("minseqs".equals(resultSet)) {
			for (java.util.Iterator<List<Integer>> it = _results.iterator(); it.hasNext();) {
				List<Integer> old = it.next();
				// A sequence is a subsequence of itself, so duplicates are rejected here too.
				if (isSubSequence(old, copy)) return false;
				if (isSubSequence(copy, old)) it.remove();
			}
		} else if (_results.contains(copy)) {
			return false;
		}
		_results.add(copy);
		return true;
	}

	/** True when small is a subsequence (same order, not always adjacent) of big. */
	static boolean isSubSequence(List<Integer> small, List<Integer> big) {
		int j = 0;
		// Greedy match: [1,3] is in [1,2,3] but [3,1] is not. An empty small list always matches,
		// so in minseqs an empty sequence rejects every later one.
		for (int i = 0; i < big.size() && j < small.size(); i++) {
			if (big.get(i).equals(small.get(j))) j++;
		}
		return j == small.size();
	}

	public synchronized List<List<Integer>> getResults() {
		// A copy, so callers iterate without holding the lock.
		return new ArrayList<List<Integer>>(_results);
	}

	public synchronized int getNbrResult() {
		return _results.size();
	}

	/** Marks (or unmarks) the transitions used in the results of this target and its children. */
	public void setTransitionsFlag(boolean flag) {
		for (SeqGenTarget child : _children) child.setTransitionsFlag(flag);
		if (_transs == null) return;
		for (List<Integer> seq : getResults()) {
			for (Integer id : seq) {
				// Ids outside 1..size are skipped; idOf gives -1 for an unknown name.
				if (id > 0 && id <= _transs.size()) _transs.get(id - 1)._flag = flag;
			}
		}
	}

	private String nameOf(int id) {
		if (_transs != null && id > 0 && id <= _transs.size()) return _transs.get(id - 1).getName();
		return Integer.toString(id);
	}

	private boolean isVisible(int id) {
		// Ids without a transition count as visible and are written as their number.
		return _transs == null || id <= 0 || id > _transs.size() || !_transs.get(id - 1)._invisible;
	}

	/** Visible names of a sequence. */
	private List<String> names(List<Integer> seq) {
		List<String> names = new ArrayList<String>(seq.size());
		for (Integer id : seq) {
			if (isVisible(id)) names.add(nameOf(id));
		}
		return names;
	}

	/* ------------------------------------------------------------------
	 * Writing and reading the results
	 */

	/**
	 * Writes the results.
	 * @param out destination
	 * @param format XML, aralia or MCS
	 * @param params parameters of the generation (written in the XML header)
	 */
	public void writeResults(Writer out, String format, Map<String, String> params) throws IOException {
		List<List<Integer>> results = getResults();
		String topName = _name + "=" + _value;
		if ("aralia".equalsIgnoreCase(format)) {
			out.write("/* Sequences of target " + topName + " : " + results.size() + " */\n");
			out.write(quote(topName));
			out.write(" := ");
			// An empty result set is the formula 0, and a sequence with no visible name is the
			// product 1. readResults reads both back.
			if (results.isEmpty()) out.write("0");
			boolean first = true;
			for (List<Integer> seq : results) {
				if (!first) out.write("\n    | ");
				first = false;
				List<String> names = names(seq);
				if (names.isEmpty()) {
					out.write("1");
					continue;
				}
				out.write("(");
				for (int i = 0; i < names.size(); i++) {
					if (i > 0) out.write(" & ");
					out.write(quote(names.get(i)));
				}
				out.write(")");
			}
			out.write(";\n");
		} else if ("MCS".equalsIgnoreCase(format)) {
			out.write("products(" + quote(topName) + ") = " + results.size() + "\n");
			for (List<Integer> seq : results) {
				out.write("{");
				for (String name : names(seq)) {
					out.write(" '" + name + "'");
				}
				out.write(" }\n");
			}
			out.write("end\n");
		} else {
			IndentWriter writer = new IndentWriter(out, "  ");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			writer.write("<seqgen target=\"" + IndentWriter.escapeXML(_name) + "\" value=\""
					+ IndentWriter.escapeXML(_value) + "\" nbr=\"" + results.size() + "\">\n");
			writer.addIndent(1);
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					writer.write("<param name=\"" + IndentWriter.escapeXML(param.getKey()) + "\" value=\""
							+ IndentWriter.escapeXML(param.getValue()) + "\"/>\n");
				}
			}
			for (List<Integer> seq : results) {
				List<String> names = names(seq);
				// The order counts visible events only, so it can be less than the sequence
				// length.
				writer.write("<sequence order=\"" + names.size() + "\">\n");
				writer.addIndent(1);
				for (String name : names) {
					writer.write("<event name=\"" + IndentWriter.escapeXML(name) + "\"/>\n");
				}
				writer.addIndent(-1);
				writer.write("</sequence>\n");
			}
			writer.addIndent(-1);
			writer.write("</seqgen>\n");
		}
		out.flush();
	}

	/** Name written as a plain name when it can be, otherwise between quotes. */
	static String quote(String name) {
		// A name matching the pattern is written bare; others are quoted with ' replaced by _ so
		// the quote cannot end early. For example, "a b" gives 'a b'.
		if (name.matches("[a-zA-Z][a-zA-Z_.0-9\\-^]*")) return name;
		return "'" + name.replace("'", "_") + "'";
	}

	private static final Pattern XML_EVENT = Pattern.compile("<event\\s+name=\"([^\"]*)\"");
	/**
	 * Alternatives: a quoted name, a name opened by a backquote, or a bare name of the same form
	 * as in quote.
	 */
	private static final Pattern MCS_EVENT = Pattern.compile("'([^']*)'|`([^']*)'|([a-zA-Z][a-zA-Z_.0-9\\-^]*)");

	/**
	 * Reads sequences written by {@link #writeResults(Writer, String, Map)} (any format) and adds
	 * them to the results.
	 * @param in text of the results
	 * @param resultSet kind of result set (see {@link #addResult(List, String)})
	 * @return number of sequences read
	 */
	public int readResults(Reader in, String resultSet) throws IOException {
		BufferedReader reader = new BufferedReader(in);
		StringBuilder all = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			all.append(line).append('\n');
		}
		String text = all.toString();
		List<List<String>> seqs = new ArrayList<List<String>>();
		// The format is found from the content, not from a parameter: "<seqgen" means XML,
		// "products(" means MCS, anything else aralia.
		if (text.contains("<seqgen")) {
			int pos = 0;
			while ((pos = text.indexOf("<sequence", pos)) >= 0) {
				int end = text.indexOf("</sequence>", pos);
				if (end < 0) end = text.length();
				List<String> names = new ArrayList<String>();
				Matcher m = XML_EVENT.matcher(text.substring(pos, end));
				while (m.find()) names.add(unescapeXML(m.group(1)));
				seqs.add(names);
				// The search goes on after this sequence. Without a closing tag, end is the text
				// length and the loop stops.
				pos = end;
			}
		} else if (text.contains("products(")) {
			for (String l : text.split("\n")) {
				if (!l.startsWith("{")) continue;
				// Names lie between "{" and the last "}", or run to the end of the line when there
				// is no "}".
				seqs.add(readNames(l.substring(1, l.lastIndexOf('}') < 0 ? l.length() : l.lastIndexOf('}'))));
			}
		} else {
			int start = text.indexOf(":=");
			// The formula runs from the first ":=" to the last ';'.
			int end = text.lastIndexOf(';');
			if (start >= 0 && end > start) {
				String formula = text.substring(start + 2, end).trim();
				if (!formula.equals("0")) {
					for (String product : formula.split("\\|")) {
						product = product.replace("(", " ").replace(")", " ").replace("&", " ").trim();
						// The product 1 stands for the empty sequence.
						if (product.equals("1")) product = "";
						seqs.add(readNames(product));
					}
				}
			}
		}
		int nbr = 0;
		for (List<String> names : seqs) {
			List<Integer> ids = new ArrayList<Integer>(names.size());
			// Names are matched to transitions first, then read as a number, else -1. Hidden
			// transitions were never written, so read sequences lack them.
			for (String name : names) ids.add(idOf(name));
			addResult(ids, resultSet);
			// Counts every sequence read, including those addResult rejects.
			nbr++;
		}
		return nbr;
	}

	private static List<String> readNames(String text) {
		List<String> names = new ArrayList<String>();
		Matcher m = MCS_EVENT.matcher(text);
		while (m.find()) {
			String name = m.group(1) != null ? m.group(1) : (m.group(2) != null ? m.group(2) : m.group(3));
			names.add(name);
		}
		return names;
	}

	private int idOf(String name) {
		if (_transs != null) {
			for (ModelTrans tr : _transs) {
				if (tr.getName().equals(name)) return tr.getId();
			}
		}
		try {
			return Integer.parseInt(name);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String unescapeXML(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	@Override
	public String toString() {
		// A group shows its simple targets separated by ", ".
		if (!isGroup()) return _name + " = " + _value;
		StringBuilder sb = new StringBuilder();
		List<SeqGenTarget> targets = new ArrayList<SeqGenTarget>();
		getTargets(targets);
		for (SeqGenTarget tgt : targets) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(tgt.toString());
		}
		return sb.toString();
	}
}
