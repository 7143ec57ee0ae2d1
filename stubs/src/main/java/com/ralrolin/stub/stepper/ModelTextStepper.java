/*
 * STAND-IN for the maker's simulation engine (the outside software that translates a model and
 * steps through it), which is not rebuilt. This plain Stepper reads a small flat model text (the
 * language that OcasLexer tokenizes): top-level "domain D = {a, b};", one node ("node N ... edon",
 * the one named by the parameter "main", else the last one) with its "flow" and "state"
 * declarations (bool, integer, float, [a,b], {a, b} or a domain name), "event", "init"
 * (s := v), "trans" (guard |- event -> s := expr, ...;) and "assert" (flow = expr;). Sub nodes,
 * constants, "extern" clauses, priorities and laws are not simulated (skipped).
 * It keeps the current values, fires a transition (assignments computed on the state before the
 * firing, then the flows computed again from the assertions up to a fix point) and goes back
 * through a history stack. Every fireable transition has the delay 0.
 * With the parameters "altax.enable" (true) and "altax.output" (a file), it writes the domains and
 * the node it read there, one declaration a line (the flat model that the fault-tree tools read).
 * With "editor.lines" (true), the line of an error in the node is counted in the code of the
 * model editor: from the last line " assert" before it, the line that the program writes before
 * that code.
 * BanStepper (<stepper> unit) builds it by name when the script gives the model text.
 */
package com.ralrolin.stub.stepper;

import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.translator.parser.OcasLexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class ModelTextStepper implements Stepper {

	private static final Logger _LOG = Logger.getLogger(ModelTextStepper.class.getPackage().getName());

	/** built-in domains */
	private static final int DOM_BOOL = 0;
	private static final int DOM_INT = 1;
	private static final int DOM_FLOAT = 2;

	/** a state or a flow */
	private static final class Var {
		final String _name;
		final int _domain;
		final boolean _state;
		final int _idx;

		Var(String name, int domain, boolean state, int idx) {
			_name = name;
			_domain = domain;
			_state = state;
			_idx = idx;
		}
	}

	private static final class Assign {
		final Var _var;
		final Expr _expr;

		Assign(Var var, Expr expr) {
			_var = var;
			_expr = expr;
		}
	}

	private static final class Trans {
		final String _event;
		final Expr _guard;
		final List<Assign> _assigns = new ArrayList<Assign>();
		final String _text;

		Trans(String event, Expr guard, String text) {
			_event = event;
			_guard = guard;
			_text = text;
		}
	}

	/* model */
	private final List<List<String>> _domains = new ArrayList<List<String>>();
	private final Map<String, Integer> _domainByName = new HashMap<String, Integer>();
	private final Map<String, String> _symbols = new HashMap<String, String>();
	private final Map<String, Var> _vars = new LinkedHashMap<String, Var>();
	private final List<Var> _states = new ArrayList<Var>();
	private final List<Var> _flows = new ArrayList<Var>();
	private final List<Trans> _transs = new ArrayList<Trans>();
	private final List<Assign> _inits = new ArrayList<Assign>();
	private final List<Assign> _asserts = new ArrayList<Assign>();
	private final Map<String, String> _params;
	/** lines " assert" of the text (with "editor.lines"), line of the node read */
	private final List<Integer> _codeLines = new ArrayList<Integer>();
	private int _nodeLine = Integer.MAX_VALUE;

	/* simulation */
	private Object[] _stateValues = new Object[0];
	private Object[] _flowValues = new Object[0];
	private final Deque<Object[]> _history = new ArrayDeque<Object[]>();

	/**
	 * Reads the model text: the file of the parameter "model" when it is given, else the file.
	 * @param file model text (or compiled model when "model" is given)
	 * @param params parameters of the stepper ("model", "main", "uid")
	 */
	public ModelTextStepper(File file, Map<String, String> params) throws IOException, StepperException {
		_params = (params == null) ? Collections.<String, String>emptyMap() : params;
		String model = _params.get("model");
		File src = (model != null && model.length() > 0) ? new File(model) : file;
		if (src == null) throw new StepperException("No model text");
		if ("true".equals(_params.get("editor.lines"))) {
			List<String> lines = Files.readAllLines(src.toPath(), StandardCharsets.ISO_8859_1);
			for (int i = 0; i < lines.size(); i++) if (lines.get(i).equals(" assert")) _codeLines.add(i + 1);
		}
		Reader reader = new InputStreamReader(new FileInputStream(src), "ISO-8859-1");
		try {
			read(reader, _params.get("main"));
		} finally {
			reader.close();
		}
		_LOG.fine("Model " + src + " : " + _states.size() + " state(s), " + _flows.size() + " flow(s), "
				+ _transs.size() + " transition(s)");
	}

	/**
	 * Reads the model text.
	 * @param text model text
	 * @param main name of the node to simulate, or null for the last node
	 */
	public ModelTextStepper(String text, String main) throws StepperException {
		_params = Collections.emptyMap();
		try {
			read(new StringReader(text), main);
		} catch (IOException e) {
			throw new StepperException(e);
		}
	}

	/* ==================================================================
	 * Reading
	 */

	private int[] _toks;
	private String[] _texts;
	private int[] _lines;
	private int _pos;

	private void read(Reader reader, String main) throws IOException, StepperException {
		_domains.add(Arrays.asList("false", "true"));
		_domains.add(Collections.<String>emptyList());
		_domains.add(Collections.<String>emptyList());
		OcasLexer lex = new OcasLexer(reader);
		List<Integer> toks = new ArrayList<Integer>();
		List<String> texts = new ArrayList<String>();
		List<Integer> lines = new ArrayList<Integer>();
		int tok;
		while ((tok = lex.yylex()) > 0) {
			toks.add(tok);
			texts.add(lex.yytext());
			lines.add(lex.nbline());
		}
		if (tok < 0) throw new StepperException("Comment not closed");
		_toks = new int[toks.size() + 1];
		_texts = new String[toks.size() + 1];
		_lines = new int[toks.size() + 1];
		for (int i = 0; i < toks.size(); i++) {
			_toks[i] = toks.get(i);
			_texts[i] = texts.get(i);
			_lines[i] = lines.get(i);
		}
		_texts[toks.size()] = "";
		_lines[toks.size()] = lines.isEmpty() ? 1 : lines.get(lines.size() - 1);
		// domains and the node to simulate
		int nodeStart = -1;
		List<int[]> flat = new ArrayList<int[]>();
		int[] node = null;
		_pos = 0;
		while (tok() != 0) {
			int start = _pos;
			if (tok() == OcasLexer.TOK_DOMAIN) {
				next();
				String name = expect(OcasLexer.TOK_IDENT, "domain name");
				expect('=', "'='");
				_domainByName.put(name, Integer.valueOf(readType()));
				expect(';', "';'");
				flat.add(new int[] {start, _pos});
			} else if (tok() == OcasLexer.TOK_NODE) {
				next();
				String name = expect(OcasLexer.TOK_IDENT, "node name");
				boolean chosen = main == null || main.length() == 0 || main.equals(name) || nodeStart < 0;
				if (chosen) nodeStart = _pos;
				while (tok() != 0 && tok() != OcasLexer.TOK_EDON) next();
				next();
				if (chosen) node = new int[] {start, _pos};
			} else {
				next();
			}
		}
		if (nodeStart < 0) throw new StepperException("No node in the model");
		flat.add(node);
		_pos = nodeStart;
		_nodeLine = _lines[node[0]];
		List<int[]> transParts = new ArrayList<int[]>();
		List<int[]> assertParts = new ArrayList<int[]>();
		List<int[]> initParts = new ArrayList<int[]>();
		// declarations first, the expressions once every name is known
		int section = 0;
		while (tok() != 0 && tok() != OcasLexer.TOK_EDON) {
			int t = tok();
			if (isSection(t)) {
				section = t;
				next();
				continue;
			}
			int start = _pos;
			if (section == OcasLexer.TOK_FLOW || section == OcasLexer.TOK_STATE) {
				readDeclaration(section == OcasLexer.TOK_STATE);
				continue;
			}
			skipTo(';');
			int[] part = {start, _pos};
			if (section == OcasLexer.TOK_TRANS) transParts.add(part);
			else if (section == OcasLexer.TOK_ASSERT) assertParts.add(part);
			else if (section == OcasLexer.TOK_INIT) initParts.add(part);
			else if (section == OcasLexer.TOK_SUB) _LOG.warning("Sub nodes are not simulated (line " + line(start) + ")");
			if (tok() == ';') next();
		}
		for (int[] part : initParts) {
			_pos = part[0];
			readAssigns(_inits, part[1]);
		}
		for (int[] part : transParts) {
			_pos = part[0];
			Expr guard = readExpr();
			expect(OcasLexer.TOK_GUARD, "'|-'");
			String event = expect(OcasLexer.TOK_IDENT, "event name");
			expect(OcasLexer.TOK_ARROW, "'->'");
			Trans tr = new Trans(event, guard, text(part[0], part[1]));
			readAssigns(tr._assigns, part[1]);
			_transs.add(tr);
		}
		for (int[] part : assertParts) {
			_pos = part[0];
			Expr expr = readExpr();
			if (_pos != part[1]) throw error("';'");
			if (expr instanceof Binary && ((Binary) expr)._op == '=' && ((Binary) expr)._left instanceof Ref) {
				Var var = _vars.get(((Ref) ((Binary) expr)._left)._name);
				if (var != null && !var._state) {
					_asserts.add(new Assign(var, ((Binary) expr)._right));
					continue;
				}
			}
			_LOG.warning("Assertion not simulated : " + text(part[0], part[1]));
		}
		String output = _params.get("altax.output");
		if ("true".equals(_params.get("altax.enable")) && output != null) writeFlat(new File(output), flat);
		_toks = null;
		_texts = null;
		_lines = null;
		goInitialState();
	}

	private static boolean isSection(int t) {
		return t == OcasLexer.TOK_FLOW || t == OcasLexer.TOK_STATE || t == OcasLexer.TOK_EVENT
				|| t == OcasLexer.TOK_SUB || t == OcasLexer.TOK_TRANS || t == OcasLexer.TOK_ASSERT
				|| t == OcasLexer.TOK_INIT || t == OcasLexer.TOK_EXTERN;
	}

	private int tok() {
		return _toks[_pos];
	}

	private void next() {
		if (_pos < _toks.length - 1) _pos++;
	}

	private void skipTo(int t) {
		while (tok() != 0 && tok() != t && tok() != OcasLexer.TOK_EDON && !isSection(tok())) next();
	}

	private String expect(int t, String what) throws StepperException {
		if (tok() != t) throw error(what);
		String text = _texts[_pos];
		next();
		return text;
	}

	private StepperException error(String what) {
		return new StepperException("Line " + line(_pos) + " : " + what + " expected instead of '" + _texts[_pos] + "'");
	}

	/** Line of a token, in the editor's code when asked (see the top) */
	private int line(int pos) {
		int base = 0;
		for (int codeLine : _codeLines) if (codeLine > _nodeLine && codeLine < _lines[pos]) base = codeLine;
		return _lines[pos] - base;
	}

	/** Writes the domains and the node read, one declaration a line. */
	private void writeFlat(File file, List<int[]> parts) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
		try {
			for (int[] part : parts) {
				for (int i = part[0]; i < part[1]; i++) {
					out.write(_texts[i]);
					boolean end = _toks[i] == ';' || i + 1 == part[1] || isSection(_toks[i + 1]) || _toks[i + 1] == OcasLexer.TOK_EDON;
					out.write(end ? "\n" : " ");
				}
			}
		} finally {
			out.close();
		}
	}

	private String text(int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(_texts[i]);
		}
		return sb.toString();
	}

	/** Type: bool, integer, float, [a, b], {a, b} or a domain name; gives the domain id. */
	private int readType() throws StepperException {
		int t = tok();
		if (t == OcasLexer.TOK_BOOL) {
			next();
			return DOM_BOOL;
		}
		if (t == OcasLexer.TOK_INTEGER) {
			next();
			return DOM_INT;
		}
		if (t == OcasLexer.TOK_FLOAT) {
			next();
			return DOM_FLOAT;
		}
		if (t == '[') {
			while (tok() != 0 && tok() != ']') next();
			expect(']', "']'");
			return DOM_INT;
		}
		if (t == OcasLexer.TOK_LBRACE) {
			next();
			List<String> values = new ArrayList<String>();
			while (true) {
				String value = expect(OcasLexer.TOK_IDENT, "value");
				values.add(value);
				_symbols.put(value, value);
				if (tok() != ',') break;
				next();
			}
			expect(OcasLexer.TOK_RBRACE, "'}'");
			_domains.add(values);
			return _domains.size() - 1;
		}
		if (t == OcasLexer.TOK_IDENT) {
			Integer dom = _domainByName.get(_texts[_pos]);
			if (dom == null) throw new StepperException("Line " + line(_pos) + " : unknown domain " + _texts[_pos]);
			next();
			return dom.intValue();
		}
		throw error("type");
	}

	/** names : type [: attributes] ; */
	private void readDeclaration(boolean state) throws StepperException {
		List<String> names = new ArrayList<String>();
		while (true) {
			names.add(expect(OcasLexer.TOK_IDENT, state ? "state name" : "flow name"));
			if (tok() != ',') break;
			next();
		}
		expect(':', "':'");
		int domain = readType();
		skipTo(';');
		expect(';', "';'");
		for (String name : names) {
			List<Var> list = state ? _states : _flows;
			Var var = new Var(name, domain, state, list.size());
			list.add(var);
			_vars.put(name, var);
		}
	}

	/** name := expr, ... up to end (the ';') */
	private void readAssigns(List<Assign> assigns, int end) throws StepperException {
		while (_pos < end) {
			String name = expect(OcasLexer.TOK_IDENT, "name");
			Var var = _vars.get(name);
			if (var == null || !var._state) throw new StepperException("Line " + line(_pos) + " : unknown state " + name);
			expect(OcasLexer.TOK_ASSIGN, "':='");
			assigns.add(new Assign(var, readExpr()));
			if (_pos < end) expect(',', "','");
		}
		if (_pos != end) throw error("';'");
	}

	/* ------------------------------------------------------------------
	 * Expressions
	 */

	private abstract static class Expr {
		abstract Object eval(ModelTextStepper m) throws StepperException;
	}

	private static final class Const extends Expr {
		final Object _value;

		Const(Object value) {
			_value = value;
		}

		@Override
		Object eval(ModelTextStepper m) {
			return _value;
		}
	}

	private static final class Ref extends Expr {
		final String _name;

		Ref(String name) {
			_name = name;
		}

		@Override
		Object eval(ModelTextStepper m) throws StepperException {
			Var var = m._vars.get(_name);
			if (var != null) return var._state ? m._stateValues[var._idx] : m._flowValues[var._idx];
			String symbol = m._symbols.get(_name);
			if (symbol != null) return symbol;
			throw new StepperException("Unknown name " + _name);
		}
	}

	private static final class Unary extends Expr {
		final int _op;
		final Expr _expr;

		Unary(int op, Expr expr) {
			_op = op;
			_expr = expr;
		}

		@Override
		Object eval(ModelTextStepper m) throws StepperException {
			Object v = _expr.eval(m);
			if (_op == '-') return Double.valueOf(-num(v));
			return Boolean.valueOf(!bool(v));
		}
	}

	private static final class Binary extends Expr {
		final int _op;
		final Expr _left;
		final Expr _right;

		Binary(int op, Expr left, Expr right) {
			_op = op;
			_left = left;
			_right = right;
		}

		@Override
		Object eval(ModelTextStepper m) throws StepperException {
			Object l = _left.eval(m);
			switch (_op) {
			case OcasLexer.TOK_AND:
				return Boolean.valueOf(bool(l) && bool(_right.eval(m)));
			case OcasLexer.TOK_OR:
				return Boolean.valueOf(bool(l) || bool(_right.eval(m)));
			default:
				break;
			}
			Object r = _right.eval(m);
			switch (_op) {
			case '=':
				return Boolean.valueOf(same(l, r));
			case OcasLexer.TOK_NE:
				return Boolean.valueOf(!same(l, r));
			case '<':
				return Boolean.valueOf(num(l) < num(r));
			case '>':
				return Boolean.valueOf(num(l) > num(r));
			case OcasLexer.TOK_LE:
				return Boolean.valueOf(num(l) <= num(r));
			case OcasLexer.TOK_GE:
				return Boolean.valueOf(num(l) >= num(r));
			case '+':
				return Double.valueOf(num(l) + num(r));
			case '-':
				return Double.valueOf(num(l) - num(r));
			case '*':
				return Double.valueOf(num(l) * num(r));
			case '/':
				return Double.valueOf(num(l) / num(r));
			case OcasLexer.TOK_MOD:
				return Double.valueOf(num(l) % num(r));
			case OcasLexer.TOK_MIN:
				return Double.valueOf(Math.min(num(l), num(r)));
			case OcasLexer.TOK_MAX:
				return Double.valueOf(Math.max(num(l), num(r)));
			default:
				throw new StepperException("Unknown operator " + _op);
			}
		}
	}

	/** if c then a else b, case { c : a, ... else b } */
	private static final class Cond extends Expr {
		final List<Expr> _conds = new ArrayList<Expr>();
		final List<Expr> _values = new ArrayList<Expr>();
		Expr _else;

		@Override
		Object eval(ModelTextStepper m) throws StepperException {
			for (int i = 0; i < _conds.size(); i++) {
				if (bool(_conds.get(i).eval(m))) return _values.get(i).eval(m);
			}
			return _else.eval(m);
		}
	}

	static boolean bool(Object v) throws StepperException {
		if (v instanceof Boolean) return ((Boolean) v).booleanValue();
		throw new StepperException("Boolean expected : " + v);
	}

	static double num(Object v) throws StepperException {
		if (v instanceof Double) return ((Double) v).doubleValue();
		throw new StepperException("Number expected : " + v);
	}

	static boolean same(Object l, Object r) {
		if (l instanceof Double && r instanceof Double) return ((Double) l).doubleValue() == ((Double) r).doubleValue();
		return l.equals(r);
	}

	private Expr readExpr() throws StepperException {
		Expr e = readAnd();
		while (tok() == OcasLexer.TOK_OR) {
			next();
			e = new Binary(OcasLexer.TOK_OR, e, readAnd());
		}
		return e;
	}

	private Expr readAnd() throws StepperException {
		Expr e = readNot();
		while (tok() == OcasLexer.TOK_AND) {
			next();
			e = new Binary(OcasLexer.TOK_AND, e, readNot());
		}
		return e;
	}

	private Expr readNot() throws StepperException {
		if (tok() == OcasLexer.TOK_NOT) {
			next();
			return new Unary(OcasLexer.TOK_NOT, readNot());
		}
		return readCompare();
	}

	private Expr readCompare() throws StepperException {
		Expr e = readAdd();
		int t = tok();
		if (t == '=' || t == OcasLexer.TOK_NE || t == '<' || t == '>' || t == OcasLexer.TOK_LE || t == OcasLexer.TOK_GE) {
			next();
			e = new Binary(t, e, readAdd());
		}
		return e;
	}

	private Expr readAdd() throws StepperException {
		Expr e = readMul();
		while (tok() == '+' || tok() == '-') {
			int t = tok();
			next();
			e = new Binary(t, e, readMul());
		}
		return e;
	}

	private Expr readMul() throws StepperException {
		Expr e = readUnary();
		while (tok() == '*' || tok() == '/' || tok() == OcasLexer.TOK_MOD) {
			int t = tok();
			next();
			e = new Binary(t, e, readUnary());
		}
		return e;
	}

	private Expr readUnary() throws StepperException {
		if (tok() == '-') {
			next();
			return new Unary('-', readUnary());
		}
		return readPrimary();
	}

	private Expr readPrimary() throws StepperException {
		int t = tok();
		String text = _texts[_pos];
		switch (t) {
		case OcasLexer.TOK_NUM_INT:
		case OcasLexer.TOK_NUM_FLOAT:
		case OcasLexer.TOK_NUM_EXP:
			next();
			return new Const(Double.valueOf(text));
		case OcasLexer.TOK_TRUE:
			next();
			return new Const(Boolean.TRUE);
		case OcasLexer.TOK_FALSE:
			next();
			return new Const(Boolean.FALSE);
		case OcasLexer.TOK_IDENT:
			next();
			return new Ref(text);
		case '(': {
			next();
			Expr e = readExpr();
			expect(')', "')'");
			return e;
		}
		case OcasLexer.TOK_MIN:
		case OcasLexer.TOK_MAX: {
			next();
			expect('(', "'('");
			Expr e = readExpr();
			while (tok() == ',') {
				next();
				e = new Binary(t, e, readExpr());
			}
			expect(')', "')'");
			return e;
		}
		case OcasLexer.TOK_IF: {
			next();
			Cond c = new Cond();
			c._conds.add(readExpr());
			expect(OcasLexer.TOK_THEN, "'then'");
			c._values.add(readExpr());
			expect(OcasLexer.TOK_ELSE, "'else'");
			c._else = readExpr();
			return c;
		}
		case OcasLexer.TOK_CASE: {
			next();
			expect(OcasLexer.TOK_LBRACE, "'{'");
			Cond c = new Cond();
			while (tok() != OcasLexer.TOK_ELSE) {
				c._conds.add(readExpr());
				expect(':', "':'");
				c._values.add(readExpr());
				expect(',', "','");
			}
			next();
			c._else = readExpr();
			expect(OcasLexer.TOK_RBRACE, "'}'");
			return c;
		}
		default:
			throw error("expression");
		}
	}

	/* ==================================================================
	 * Values
	 */

	private Object defaultValue(int domain) {
		if (domain == DOM_BOOL) return Boolean.FALSE;
		if (domain == DOM_INT || domain == DOM_FLOAT) return Double.valueOf(0d);
		return _domains.get(domain).get(0);
	}

	/** Checks that a value belongs to a domain. */
	private Object check(Var var, Object value) throws StepperException {
		int domain = var._domain;
		boolean ok;
		if (domain == DOM_BOOL) ok = value instanceof Boolean;
		else if (domain == DOM_INT || domain == DOM_FLOAT) ok = value instanceof Double;
		else ok = _domains.get(domain).contains(value);
		if (!ok) throw new StepperException("Value " + value + " out of the domain of " + var._name);
		return value;
	}

	private static String text(Var var, Object value) {
		if (var._domain == DOM_INT) return Long.toString(Math.round(((Double) value).doubleValue()));
		return value.toString();
	}

	private double number(Var var, Object value) {
		if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? 1d : 0d;
		if (value instanceof Double) return ((Double) value).doubleValue();
		return _domains.get(var._domain).indexOf(value);
	}

	/** Flows from the assertions, up to a fix point. */
	private void computeFlows() throws StepperException {
		for (Var var : _flows) {
			_flowValues[var._idx] = defaultValue(var._domain);
		}
		for (int loop = 0; loop <= _flows.size(); loop++) {
			boolean changed = false;
			for (Assign a : _asserts) {
				Object value = check(a._var, a._expr.eval(this));
				if (!value.equals(_flowValues[a._var._idx])) {
					_flowValues[a._var._idx] = value;
					changed = true;
				}
			}
			if (!changed) return;
		}
		throw new StepperException("The assertions reach no fix point");
	}

	private Trans trans(int id) throws StepperException {
		if (id < 1 || id > _transs.size()) throw new StepperException("No transition " + id);
		return _transs.get(id - 1);
	}

	private Var state(int id) {
		return _states.get(id - 1);
	}

	private Var flow(int id) {
		return _flows.get(id - 1);
	}

	/* ==================================================================
	 * Stepper
	 */

	@Override
	public long getUID() {
		String uid = _params.get("uid");
		try {
			return (uid == null) ? -1L : Long.parseLong(uid.trim());
		} catch (NumberFormatException e) {
			return -1L;
		}
	}

	@Override
	public int getNbrTransition() {
		return _transs.size();
	}

	@Override
	public String getNameOfTransition(int id) {
		return (id < 1 || id > _transs.size()) ? null : _transs.get(id - 1)._event;
	}

	@Override
	public String getDescOfTransition(int id) {
		return (id < 1 || id > _transs.size()) ? null : _transs.get(id - 1)._text;
	}

	@Override
	public int getNbrState() {
		return _states.size();
	}

	@Override
	public String getNameOfState(int id) {
		return (id < 1 || id > _states.size()) ? null : _states.get(id - 1)._name;
	}

	@Override
	public int getNbrFlow() {
		return _flows.size();
	}

	@Override
	public String getNameOfFlow(int id) {
		return (id < 1 || id > _flows.size()) ? null : _flows.get(id - 1)._name;
	}

	@Override
	public boolean withDomain() {
		return true;
	}

	@Override
	public int getDomainOfState(int id) {
		return (id < 1 || id > _states.size()) ? DOM_BOOL : _states.get(id - 1)._domain;
	}

	@Override
	public int getDomainOfFlow(int id) {
		return (id < 1 || id > _flows.size()) ? DOM_BOOL : _flows.get(id - 1)._domain;
	}

	@Override
	public List<String> getValuesOfDomain(int id) {
		if (id < 0 || id >= _domains.size()) return Collections.emptyList();
		return Collections.unmodifiableList(_domains.get(id));
	}

	@Override
	public List<Double> getDoubleValuesOfDomain(int id) {
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < getValuesOfDomain(id).size(); i++) values.add(Double.valueOf(i));
		return values;
	}

	@Override
	public boolean withSimul() {
		return true;
	}

	@Override
	public boolean setSimulOptions(List<String> options) {
		return true;
	}

	@Override
	public boolean goInitialState() throws StepperException {
		_history.clear();
		_stateValues = new Object[_states.size()];
		_flowValues = new Object[_flows.size()];
		for (Var var : _states) {
			_stateValues[var._idx] = defaultValue(var._domain);
		}
		for (Var var : _flows) {
			_flowValues[var._idx] = defaultValue(var._domain);
		}
		for (Assign a : _inits) {
			_stateValues[a._var._idx] = check(a._var, a._expr.eval(this));
		}
		computeFlows();
		return true;
	}

	@Override
	public double isValidTransition(int id) throws StepperException {
		return bool(trans(id)._guard.eval(this)) ? 0d : -1d;
	}

	@Override
	public boolean goForward(int id) throws StepperException {
		Trans tr = trans(id);
		if (!bool(tr._guard.eval(this))) return false;
		Object[] before = _stateValues.clone();
		Object[] values = _stateValues.clone();
		for (Assign a : tr._assigns) {
			values[a._var._idx] = check(a._var, a._expr.eval(this));
		}
		_history.push(before);
		_stateValues = values;
		try {
			computeFlows();
		} catch (StepperException e) {
			_stateValues = _history.pop();
			computeFlows();
			throw e;
		}
		return true;
	}

	@Override
	public boolean goBackward(int nbrTrans) throws StepperException {
		if (nbrTrans < 0 || nbrTrans > _history.size()) return false;
		if (nbrTrans == 0) return true;
		Object[] values = null;
		for (int i = 0; i < nbrTrans; i++) values = _history.pop();
		_stateValues = values;
		computeFlows();
		return true;
	}

	@Override
	public boolean setValueOfState(int id, String value) throws StepperException {
		Var var = state(id);
		Object v;
		if (var._domain == DOM_BOOL) {
			if (!"true".equals(value) && !"false".equals(value)) return false;
			v = Boolean.valueOf(value);
		} else if (var._domain == DOM_INT || var._domain == DOM_FLOAT) {
			try {
				v = Double.valueOf(value.trim());
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			if (!_domains.get(var._domain).contains(value)) return false;
			v = value;
		}
		_history.push(_stateValues.clone());
		_stateValues[var._idx] = v;
		computeFlows();
		return true;
	}

	@Override
	public double getValueOfState(int id) {
		Var var = state(id);
		return number(var, _stateValues[var._idx]);
	}

	@Override
	public String getValueStringOfState(int id) {
		Var var = state(id);
		return text(var, _stateValues[var._idx]);
	}

	@Override
	public double getValueOfFlow(int id) {
		Var var = flow(id);
		return number(var, _flowValues[var._idx]);
	}

	@Override
	public String getValueStringOfFlow(int id) {
		Var var = flow(id);
		return text(var, _flowValues[var._idx]);
	}

	/** The fireable transitions, in the order of their ids. */
	@Override
	public int[] getSheduler() {
		int[] ids = new int[_transs.size() + 1];
		for (int i = 1; i <= _transs.size(); i++) {
			try {
				if (isValidTransition(i) >= 0d) ids[++ids[0]] = i;
			} catch (StepperException e) {
				_LOG.fine("Transition " + i + " : " + e.getMessage());
			}
		}
		return Arrays.copyOf(ids, ids[0] + 1);
	}

	@Override
	public int getCurrentCycle() {
		return _history.size();
	}

	@Override
	public double getCurrentTime() {
		return 0d;
	}
}
