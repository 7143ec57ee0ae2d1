/*
 * Stand-in for the fault-tree computation engines Aralia4 and CeciliaBDD and for the program
 * aralia (outside programs that can't be had here). It is run through the launcher scripts of
 * stubs/bin, with the arguments that the callers give the real programs:
 *   Aralia4    <memory config .cfg> <tree .dag> <commands .cdag>       (plugin faulttree.compute,
 *   CeciliaBDD --verify -c <memory config .cfg> -f <tree .dag> -e <commands .cdag>  settings
 *              cecilia.ft.engine.define.Path<Engine> and Exec<Engine>)
 *   aralia     <tree .ara> <commands .cdag>                           (script unit araliacompute)
 * It reads the equations ("name := expr;") and constant laws ("law name constant p;") of the tree
 * file and runs the commands: "compute p-BDD|PBDD truncated n to pseudo-BDD x|*",
 * "compute ZQC|ZPI from ... [truncated n] to good-ZQC x|*", "compute BDD to good-BDD x|*",
 * "compute Pr from ... x|*|leaves [at t] >|>> "file"", "display products good-ZQC x >> "file"",
 * "print orders|products of good-ZQC x|* [order <= k] [probability >= p] >|>> "file"", "exit".
 * It writes the minimal cut sets ("products(x)", one "{a, b}" line per cut, "end") and the
 * probabilities ("Pr(x)<tab>p") in the form the plugin reads (BooleanResult.parse,
 * BooleanMCS.addCut); "print orders" writes "orders(x)", one "order;number" line per order, "end".
 * What it does not do like the real engines: no BDD. The cut sets come from a top-down expansion
 * with minimisation (truncated to the given order); a negated basic event is taken as true
 * (only positive literals stay in the cuts); every probability is the min-cut upper bound
 * 1 - prod(1 - P(cut)) over those cut sets, with the constant laws of the basic events (other
 * laws and time points are not computed; a constant law may name a value given by "parameter set
 * name value"). Importance factors, "option", "set" and "attribute" statements are skipped; the
 * output is always text.
 */
package engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class FaultTreeEngine {

	/** Names written without quotes: the bare names that the plugin's cut reader accepts. */
	private static final Pattern BARE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_.\\-^]*");

	private static final int NO_LIMIT = Integer.MAX_VALUE;

	/** Equations in definition order; a later definition replaces an earlier one. */
	private final Map<String, Expr> _equations = new LinkedHashMap<>();
	/** Constant laws of the basic events. */
	private final Map<String, Double> _laws = new HashMap<>();
	/** Values of the parameters ("parameter set name value"). */
	private final Map<String, Double> _parameters = new HashMap<>();
	/** Basic events met so far, by index. */
	private final List<String> _leaves = new ArrayList<>();
	private final Map<String, Integer> _leafIndex = new HashMap<>();
	/** Truncation order per computed variable, and the order of the last truncated computation. */
	private final Map<String, Integer> _truncation = new HashMap<>();
	private int _lastTruncation = NO_LIMIT;

	public static void main(String[] args) {
		String engineName = args.length > 0 ? args[0] : "Aralia4";
		List<File> files = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			String a = args[i];
			if (a.equals("--verify"))
				continue;
			if ((a.equals("-c") || a.equals("-f") || a.equals("-e")) && i + 1 < args.length)
				a = args[++i];
			files.add(new File(a));
		}
		if (files.isEmpty()) {
			// Started without files (engine check of the plugin): nothing to compute.
			if (engineName.equals("CeciliaBDD"))
				System.err.println("No arguments files");
			return;
		}
		FaultTreeEngine engine = new FaultTreeEngine();
		try {
			for (File f : files)
				engine.run(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
		} catch (Exit e) {
			// "exit;" ends the run
		} catch (IOException | RuntimeException e) {
			System.err.println(engineName + " stand-in: " + e.getMessage());
			System.exit(1);
		}
	}

	/** Thrown by the "exit" command. */
	@SuppressWarnings("serial")
	private static class Exit extends RuntimeException {
	}

	// ------------------------------------------------------------------ statements

	void run(String text) throws IOException {
		List<String> statement = new ArrayList<>();
		for (String tok : tokenize(text)) {
			if (tok.equals(";")) {
				if (!statement.isEmpty())
					execute(statement);
				statement = new ArrayList<>();
			} else
				statement.add(tok);
		}
		if (!statement.isEmpty())
			execute(statement);
	}

	private void execute(List<String> st) throws IOException {
		String first = st.get(0);
		if (st.size() > 1 && st.get(1).equals(":=")) {
			Parser p = new Parser(st, 2);
			Expr e = p.parseIte();
			p.expectEnd();
			_equations.put(name(first), e);
			return;
		}
		switch (first) {
		case "law":
			if (st.size() >= 4 && st.get(2).equals("constant")) {
				Double parameter = _parameters.get(name(st.get(3)));
				_laws.put(name(st.get(1)), parameter != null ? parameter : Double.valueOf(st.get(3)));
			} else
				System.out.println("law not computed by the stand-in: " + String.join(" ", st));
			return;
		case "parameter":
			if (st.size() >= 4 && st.get(1).equals("set")) {
				_parameters.put(name(st.get(2)), Double.valueOf(st.get(3)));
				return;
			}
			break;
		case "option":
		case "set":
		case "attribute":
			return;
		case "exit":
			throw new Exit();
		case "compute":
			compute(st);
			return;
		case "display":
			// display products <structure> <name> >|>> "file"
			if (st.size() >= 4 && st.get(1).equals("products")) {
				String target = name(st.get(3));
				try (Writer w = output(st, 4)) {
					writeProducts(w, target, cuts(target, limitOf(target)));
				}
				return;
			}
			break;
		case "print":
			// print orders|products of <structure> <name>|* [order <= k] [probability >= p] [at t] >|>> "file"
			if (st.size() >= 5 && (st.get(1).equals("orders") || st.get(1).equals("products"))) {
				print(st);
				return;
			}
			break;
		default:
			break;
		}
		throw new IllegalArgumentException("unknown command: " + String.join(" ", st));
	}

	private void compute(List<String> st) throws IOException {
		String kind = st.size() > 1 ? st.get(1) : "";
		int to = st.indexOf("to");
		String target = (to >= 0 && to + 2 < st.size()) ? st.get(to + 2) : null;
		switch (kind) {
		case "p-BDD":
		case "PBDD":
		case "ZQC":
		case "ZPI": {
			// the cut sets themselves are computed when they are written
			int truncated = st.indexOf("truncated");
			if (truncated < 0)
				return;
			int order = Integer.parseInt(st.get(truncated + 1));
			_lastTruncation = order;
			if (target == null || target.equals("*"))
				_truncation.clear();
			else
				_truncation.put(name(target), order);
			return;
		}
		case "BDD":
			if (target == null || target.equals("*")) {
				_truncation.clear();
				_lastTruncation = NO_LIMIT;
			} else
				_truncation.put(name(target), NO_LIMIT);
			return;
		case "back":
			return;
		case "Pr": {
			// compute Pr from <structure> <name>|* >|>> "file"
			// (time points "at t" or "from a to b step c" change nothing: the laws are constant)
			String which = st.get(4);
			List<String> names = new ArrayList<>();
			if (which.equals("*"))
				names.addAll(_equations.keySet());
			else if (which.equals("leaves")) {
				for (String n : _laws.keySet())
					if (!_equations.containsKey(n))
						names.add(n);
				Collections.sort(names);
			} else
				names.add(name(which));
			try (Writer w = output(st, 5)) {
				for (String n : names)
					w.write("Pr(" + quote(n) + ")\t" + probability(cuts(n, limitOf(n))) + "\n");
			}
			return;
		}
		default:
			// importance factors (CPr, CIF, DIF, MIF, RAW, RRW, IF) are not computed
			System.out.println("not computed by the stand-in: " + String.join(" ", st));
		}
	}

	private void print(List<String> st) throws IOException {
		String which = st.get(4);
		List<String> names = new ArrayList<>();
		if (which.equals("*"))
			names.addAll(tops());
		else
			names.add(name(which));
		int order = NO_LIMIT;
		double minProbability = 0.0;
		int i = st.indexOf("order");
		if (i >= 0 && i + 2 < st.size())
			order = Integer.parseInt(st.get(i + 2));
		i = st.indexOf("probability");
		if (i >= 0 && i + 2 < st.size())
			minProbability = Double.parseDouble(st.get(i + 2));
		try (Writer w = output(st, 5)) {
			for (String n : names) {
				List<BitSet> cuts = cuts(n, limitOf(n));
				if (st.get(1).equals("orders")) {
					// number of cut sets of each order
					int[] count = new int[cuts.isEmpty() ? 1 : cuts.get(cuts.size() - 1).cardinality() + 1];
					for (BitSet cut : cuts)
						count[cut.cardinality()]++;
					w.write("orders(" + quote(n) + ")\n");
					for (int k = 0; k < count.length; k++)
						w.write(k + ";" + count[k] + "\n");
					w.write("end\n");
				} else {
					List<BitSet> kept = new ArrayList<>();
					for (BitSet cut : cuts)
						if (cut.cardinality() <= order && probability(List.of(cut)) >= minProbability)
							kept.add(cut);
					writeProducts(w, n, kept);
				}
			}
		}
	}

	/** The variables that no other equation uses. */
	private List<String> tops() {
		Set<String> used = new HashSet<>();
		for (Expr e : _equations.values())
			collectRefs(e, used);
		List<String> tops = new ArrayList<>();
		for (String n : _equations.keySet())
			if (!used.contains(n))
				tops.add(n);
		return tops;
	}

	private static void collectRefs(Expr e, Set<String> used) {
		if (e instanceof Ref)
			used.add(((Ref) e)._name);
		else if (e instanceof Not)
			collectRefs(((Not) e)._arg, used);
		else if (e instanceof Gate)
			for (Expr a : ((Gate) e)._args)
				collectRefs(a, used);
	}

	private int limitOf(String name) {
		Integer order = _truncation.get(name);
		return order != null ? order : _lastTruncation;
	}

	/** Opens the file that follows "&gt;" (replace) or "&gt;&gt;" (append) from index from. */
	private static Writer output(List<String> st, int from) throws IOException {
		for (int i = from; i + 1 < st.size(); i++) {
			String op = st.get(i);
			if (op.equals(">") || op.equals(">>")) {
				String path = st.get(i + 1);
				if (path.startsWith("\""))
					path = path.substring(1, path.length() - 1);
				return new OutputStreamWriter(new FileOutputStream(path, op.equals(">>")),
						StandardCharsets.ISO_8859_1);
			}
		}
		// no redirection: the result goes to the standard output
		return new OutputStreamWriter(System.out) {
			@Override
			public void close() throws IOException {
				flush();
			}
		};
	}

	private void writeProducts(Writer w, String target, List<BitSet> cuts) throws IOException {
		w.write("products(" + quote(target) + ")\n");
		for (BitSet cut : cuts) {
			StringBuilder sb = new StringBuilder("{");
			for (int i = cut.nextSetBit(0); i >= 0; i = cut.nextSetBit(i + 1)) {
				if (sb.length() > 1)
					sb.append(", ");
				sb.append(quote(_leaves.get(i)));
			}
			w.write(sb.append("}\n").toString());
		}
		w.write("end\n");
	}

	/** Min-cut upper bound of the probability of the union of the cuts. */
	private double probability(List<BitSet> cuts) {
		double none = 1.0;
		double p = 0.0;
		for (BitSet cut : cuts) {
			p = 1.0;
			for (int i = cut.nextSetBit(0); i >= 0; i = cut.nextSetBit(i + 1)) {
				Double law = _laws.get(_leaves.get(i));
				p *= (law != null) ? law : 0.0;
			}
			none *= 1.0 - p;
		}
		// one cut: its own probability, without the rounding of 1 - (1 - p)
		return (cuts.size() == 1) ? p : 1.0 - none;
	}

	private static String quote(String name) {
		return BARE_NAME.matcher(name).matches() ? name : "'" + name + "'";
	}

	private static String name(String token) {
		if (token.length() >= 2 && (token.charAt(0) == '\'' || token.charAt(0) == '`'))
			return token.substring(1, token.length() - 1);
		return token;
	}

	// ------------------------------------------------------------------ cut sets

	/** Minimal cut sets of a variable, cuts of more than limit events left out. */
	List<BitSet> cuts(String name, int limit) {
		List<BitSet> result = new Evaluation(limit).eval(new Ref(name), false);
		Collections.sort(result, (a, b) -> {
			if (a.cardinality() != b.cardinality())
				return a.cardinality() - b.cardinality();
			for (int i = a.nextSetBit(0), j = b.nextSetBit(0); i >= 0; i = a.nextSetBit(i + 1), j = b.nextSetBit(j + 1))
				if (i != j)
					return _leaves.get(i).compareTo(_leaves.get(j));
			return 0;
		});
		return result;
	}

	private int leaf(String name) {
		Integer idx = _leafIndex.get(name);
		if (idx == null) {
			idx = _leaves.size();
			_leaves.add(name);
			_leafIndex.put(name, idx);
		}
		return idx;
	}

	private static List<BitSet> trueFamily() {
		List<BitSet> l = new ArrayList<>();
		l.add(new BitSet());
		return l;
	}

	/** One computation: the cut sets of each variable and polarity are kept while it lasts. */
	private class Evaluation {
		final int _limit;
		final Map<String, List<BitSet>> _memo = new HashMap<>();
		final Set<String> _running = new HashSet<>();

		Evaluation(int limit) {
			_limit = limit;
		}

		/** Cut sets of e, or of not e when neg (negated basic events taken as true). */
		List<BitSet> eval(Expr e, boolean neg) {
			if (e instanceof Const)
				return (((Const) e)._value != neg) ? trueFamily() : new ArrayList<>();
			if (e instanceof Not)
				return eval(((Not) e)._arg, !neg);
			if (e instanceof Ref) {
				String n = ((Ref) e)._name;
				Expr def = _equations.get(n);
				if (def == null)
					return neg ? trueFamily() : single(leaf(n));
				String key = (neg ? "-" : "+") + n;
				List<BitSet> known = _memo.get(key);
				if (known != null)
					return known;
				if (!_running.add(key))
					throw new IllegalArgumentException("loop in the definition of " + n);
				List<BitSet> r = eval(def, neg);
				_running.remove(key);
				_memo.put(key, r);
				return r;
			}
			if (e instanceof Gate) {
				Gate g = (Gate) e;
				List<List<BitSet>> args = new ArrayList<>();
				for (Expr a : g._args)
					args.add(eval(a, neg));
				int n = args.size();
				// not (at least k of n) = at least n-k+1 of the negations
				int k = neg ? n - g._atLeast + 1 : g._atLeast;
				return atLeast(args, k);
			}
			throw new IllegalStateException();
		}

		private List<BitSet> single(int idx) {
			List<BitSet> l = new ArrayList<>();
			BitSet b = new BitSet();
			b.set(idx);
			if (_limit >= 1)
				l.add(b);
			return l;
		}

		/** At least k of the families: AND is k = n, OR is k = 1. */
		private List<BitSet> atLeast(List<List<BitSet>> args, int k) {
			int n = args.size();
			if (k <= 0)
				return trueFamily();
			if (k > n)
				return new ArrayList<>();
			if (k == n) {
				List<BitSet> r = trueFamily();
				for (List<BitSet> a : args)
					r = and(r, a);
				return r;
			}
			if (k == 1) {
				List<BitSet> r = new ArrayList<>();
				for (List<BitSet> a : args)
					r.addAll(a);
				return minimise(r);
			}
			// next[m] = at least m of the families j..n-1, built from the last one back
			List<List<BitSet>> next = new ArrayList<>();
			for (int m = 0; m <= k; m++)
				next.add(m == 0 ? trueFamily() : new ArrayList<>());
			for (int j = n - 1; j >= 0; j--) {
				List<List<BitSet>> cur = new ArrayList<>();
				cur.add(trueFamily());
				for (int m = 1; m <= k; m++) {
					List<BitSet> r = and(args.get(j), next.get(m - 1));
					r.addAll(next.get(m));
					cur.add(minimise(r));
				}
				next = cur;
			}
			return next.get(k);
		}

		private List<BitSet> and(List<BitSet> a, List<BitSet> b) {
			List<BitSet> r = new ArrayList<>();
			for (BitSet x : a)
				for (BitSet y : b) {
					BitSet c = (BitSet) x.clone();
					c.or(y);
					if (c.cardinality() <= _limit)
						r.add(c);
				}
			return minimise(r);
		}

		/** Keeps the cuts that hold no other cut. */
		private List<BitSet> minimise(List<BitSet> cuts) {
			List<BitSet> sorted = new ArrayList<>(cuts);
			sorted.sort((x, y) -> x.cardinality() - y.cardinality());
			List<BitSet> kept = new ArrayList<>();
			Set<BitSet> seen = new HashSet<>();
			for (BitSet c : sorted) {
				if (!seen.add(c))
					continue;
				boolean minimal = true;
				for (BitSet k : kept) {
					BitSet inter = (BitSet) k.clone();
					inter.andNot(c);
					if (inter.isEmpty()) {
						minimal = false;
						break;
					}
				}
				if (minimal)
					kept.add(c);
			}
			return kept;
		}
	}

	// ------------------------------------------------------------------ expressions

	private abstract static class Expr {
	}

	private static class Const extends Expr {
		final boolean _value;

		Const(boolean value) {
			_value = value;
		}
	}

	private static class Ref extends Expr {
		final String _name;

		Ref(String name) {
			_name = name;
		}
	}

	private static class Not extends Expr {
		final Expr _arg;

		Not(Expr arg) {
			_arg = arg;
		}
	}

	/** At least _atLeast of the arguments: AND, OR and k-out-of-n gates. */
	private static class Gate extends Expr {
		final int _atLeast;
		final List<Expr> _args;

		Gate(int atLeast, List<Expr> args) {
			_atLeast = atLeast;
			_args = args;
		}

		static Gate and(Expr... args) {
			return new Gate(args.length, List.of(args));
		}

		static Gate or(Expr... args) {
			return new Gate(1, List.of(args));
		}
	}

	/**
	 * Expressions of the tree file: "( a & b )", "( a | b )", "-a", "-( a | b )", "( a # b )"
	 * (xor), "( a = b )" (equivalence), "( c ? a : b )", "@(k, [a, b, c] )", 0, 1, names plain or
	 * quoted. "&amp;" binds tighter than "|", "#" and "=".
	 */
	private static class Parser {
		final List<String> _toks;
		int _pos;

		Parser(List<String> toks, int pos) {
			_toks = toks;
			_pos = pos;
		}

		String peek() {
			return _pos < _toks.size() ? _toks.get(_pos) : "";
		}

		void expect(String tok) {
			if (!peek().equals(tok))
				throw new IllegalArgumentException("'" + tok + "' expected before '" + peek() + "' in "
						+ String.join(" ", _toks));
			_pos++;
		}

		void expectEnd() {
			if (_pos != _toks.size())
				throw new IllegalArgumentException("unexpected '" + peek() + "' in " + String.join(" ", _toks));
		}

		Expr parseIte() {
			Expr c = parseOr();
			if (peek().equals("?")) {
				_pos++;
				Expr t = parseIte();
				expect(":");
				Expr f = parseIte();
				return Gate.or(Gate.and(c, t), Gate.and(new Not(c), f));
			}
			return c;
		}

		Expr parseOr() {
			Expr left = parseAnd();
			while (true) {
				String op = peek();
				if (op.equals("|")) {
					_pos++;
					List<Expr> args = new ArrayList<>();
					args.add(left);
					args.add(parseAnd());
					while (peek().equals("|")) {
						_pos++;
						args.add(parseAnd());
					}
					left = new Gate(1, args);
				} else if (op.equals("#")) {
					_pos++;
					Expr right = parseAnd();
					left = Gate.or(Gate.and(left, new Not(right)), Gate.and(new Not(left), right));
				} else if (op.equals("=")) {
					_pos++;
					Expr right = parseAnd();
					left = Gate.or(Gate.and(left, right), Gate.and(new Not(left), new Not(right)));
				} else
					return left;
			}
		}

		Expr parseAnd() {
			Expr first = parseUnary();
			if (!peek().equals("&"))
				return first;
			List<Expr> args = new ArrayList<>();
			args.add(first);
			while (peek().equals("&")) {
				_pos++;
				args.add(parseUnary());
			}
			return new Gate(args.size(), args);
		}

		Expr parseUnary() {
			String tok = peek();
			_pos++;
			switch (tok) {
			case "-":
				return new Not(parseUnary());
			case "(": {
				Expr e = parseIte();
				expect(")");
				return e;
			}
			case "@": {
				expect("(");
				int k = Integer.parseInt(peek());
				_pos++;
				expect(",");
				expect("[");
				List<Expr> args = new ArrayList<>();
				args.add(parseIte());
				while (peek().equals(",")) {
					_pos++;
					args.add(parseIte());
				}
				expect("]");
				expect(")");
				return new Gate(k, args);
			}
			case "0":
				return new Const(false);
			case "1":
				return new Const(true);
			default:
				if (tok.isEmpty() || "&|#=?:,[]);".contains(tok))
					throw new IllegalArgumentException("operand expected before '" + tok + "' in "
							+ String.join(" ", _toks));
				return new Ref(name(tok));
			}
		}
	}

	// ------------------------------------------------------------------ tokens

	/**
	 * Splits the text into names and numbers (letters, digits, '_', '.', '^' and inner '-'),
	 * quoted names ('a b' or `a b'), quoted file names ("f"), ":=", "&gt;&gt;", "&lt;=", "&gt;=" and one-character
	 * symbols; comments (/* ... *&#47; and // to the end of the line) are skipped.
	 */
	static List<String> tokenize(String text) {
		List<String> toks = new ArrayList<>();
		int i = 0;
		int len = text.length();
		while (i < len) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i + 2);
				i = (end < 0) ? len : end + 2;
			} else if (text.startsWith("//", i)) {
				int end = text.indexOf('\n', i);
				i = (end < 0) ? len : end + 1;
			} else if (c == '\'' || c == '`') {
				int end = text.indexOf('\'', i + 1);
				if (end < 0)
					throw new IllegalArgumentException("unclosed quote");
				toks.add(text.substring(i, end + 1));
				i = end + 1;
			} else if (c == '"') {
				int end = text.indexOf('"', i + 1);
				if (end < 0)
					throw new IllegalArgumentException("unclosed string");
				toks.add(text.substring(i, end + 1));
				i = end + 1;
			} else if (text.startsWith(":=", i) || text.startsWith(">>", i) || text.startsWith("<=", i)
					|| text.startsWith(">=", i)) {
				toks.add(text.substring(i, i + 2));
				i += 2;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '^') {
				int begin = i;
				while (i < len) {
					char d = text.charAt(i);
					if (Character.isLetterOrDigit(d) || d == '_' || d == '.' || d == '^' || d == '-'
							|| (d == '+' && (text.charAt(i - 1) == 'e' || text.charAt(i - 1) == 'E')))
						i++;
					else
						break;
				}
				toks.add(text.substring(begin, i));
			} else {
				toks.add(String.valueOf(c));
				i++;
			}
		}
		return toks;
	}
}
