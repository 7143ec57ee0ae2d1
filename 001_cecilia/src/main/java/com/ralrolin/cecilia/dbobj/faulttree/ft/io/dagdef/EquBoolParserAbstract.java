package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reader of the textual boolean equation format (DAG / Aralia form) that the fault tree export
 * writes and that {@link EquBoolStdNode#printNode(Appendable)} prints:
 * <pre>
 *   parameter set name value;
 *   TOP := ( G1 | -( A &amp; B ) );
 *   G1 := @(2, [A, B, C] );
 *   G2 := #(1, 2, [A, B] );
 *   G3 := ( C ? A : B );
 *   H := 1;
 *   law A exponential 1.0e-4;
 *   attribute set color A "red" ;
 *   /* comment *&#47;  // comment
 * </pre>
 * Operators from the loosest to the tightest: <code>? :</code>, <code>= =&gt; &lt;=</code>,
 * <code>|</code>, <code>#</code>, <code>&amp;</code>, prefix <code>-</code>. A chain of the same
 * operator gives one n-ary node. Names are <code>[A-Za-z_][A-Za-z0-9_-^.]*</code> or quoted
 * <code>'any text'</code>. A statement with a syntax error is reported with its line and skipped
 * up to the next <code>;</code>.
 * <p>
 * The subclasses build the nodes of their store through the abstract hooks.
 *
 * @param <N> the value built for a formula
 */
abstract class EquBoolParserAbstract<N> {

	private static Logger _LOG = Logger.getLogger(EquBoolParserAbstract.class.getPackage().getName());

	// Token kinds
	static final int T_EOF = 0;
	static final int T_NAME = 1;
	static final int T_NUMBER = 2;
	static final int T_STRING = 3;
	static final int T_DEFINE = 4;	// :=
	static final int T_IMPLY = 5;	// =>
	static final int T_IMPLIED = 6;	// <=
	static final int T_CHAR = 7;	// one char operator in _tokText

	private final Reader _in;
	/**
	 * -2 means no character is held back. -1 cannot serve, since Reader.read returns it at the end
	 * of input.
	 */
	private int _peekChar = -2;
	/**
	 * Counted in read only, so a newline held by peek counts once, when it is read.
	 */
	private int _line = 1;

	private int _tok;
	private String _tokText;	// the value (unquoted name, string content, number)
	private String _tokRaw;		// the text as written
	/**
	 * Line of the token's first character, after blanks and comments are skipped.
	 */
	private int _tokLine;

	private int _nbrErrors = 0;

	EquBoolParserAbstract(Reader in) {
		_in = in;
	}

	/** Line of the token being read */
	public int getCurrentLine() {
		return _tokLine;
	}

	/** Number of syntax errors found by the last parse */
	public int getErrorsNumber() {
		return _nbrErrors;
	}

	// --- Hooks --------------------------------------------------------------------

	abstract N createVariable(String name);
	abstract N createConstant(boolean value);
	/** AND, OR, XOR, IFF, IMPLY, IMPLIED, ITE, NOT, EXISTS, FORALL, COF with their operands */
	abstract N createOperator(EquBoolNode.Type type, List<N> children);
	abstract N createAtLeast(List<N> children, int k);
	abstract N createCardinality(List<N> children, int k, int j);
	/** Called on the ':=' of a definition, before its formula is read */
	abstract void declare(String name);
	abstract void define(String name, N definition);
	abstract void law(List<String> variables, String law);
	abstract void attribute(List<String> variables, String name, String value);
	abstract void parameter(String name, String value);
	abstract void syntaxError(String message);

	// --- Parsing ------------------------------------------------------------------

	/**
	 * Reads the whole input. Returns 0 when no syntax error was found, 1 otherwise. Reading
	 * problems are thrown.
	 */
	public int yyparse() throws IOException {
		_nbrErrors = 0;
		try {
			// The first token may already be unreadable; recovery then skips to the next ';'.
			advance();
		} catch (SyntaxException se) {
			report(se);
			recover();
		}
		while (_tok != T_EOF) {
			try {
				statement();
			} catch (SyntaxException se) {
				report(se);
				recover();
			}
		}
		// yacc-like result: 0 means no error. The details went through syntaxError.
		return (_nbrErrors == 0) ? 0 : 1;
	}

	private void report(SyntaxException se) {
		// Each error counts once and reaches the subclass as "Line n : message".
		_nbrErrors++;
		String msg = "Line " + se._line + " : " + se.getMessage();
		_LOG.fine(msg);
		syntaxError(msg);
	}

	/** Skips to the token after the next ';' */
	private void recover() throws IOException {
		boolean skipped = false;
		// Stops once the ';' itself is consumed, so the next statement starts on a fresh token.
		// advance sets a token before it throws, so each turn moves forward.
		while (_tok != T_EOF && !skipped) {
			skipped = isChar(';');
			try {
				advance();
			} catch (SyntaxException se) {
				// An unreadable token is skipped as well
			}
		}
	}

	private void statement() throws IOException {
		// An empty statement ';' is allowed.
		if (isChar(';')) {
			advance();
			return;
		}
		if (_tok != T_NAME) {
			throw error("name expected instead of '" + _tokRaw + "'");
		}
		String name = _tokText;
		// law, attribute and parameter are keywords only when unquoted, so 'law' is an ordinary
		// variable name.
		boolean quoted = _tokRaw.startsWith("'");
		advance();
		if (_tok == T_DEFINE) {
			// declare runs before the formula and define only after the closing ';'. A definition
			// with a syntax error therefore leaves its name declared but undefined.
			declare(name);
			advance();
			N def = expression();
			expectChar(';');
			define(name, def);
			return;
		}
		if (!quoted && name.equals("law")) {
			List<String> vars = nameList();
			// The law is free text up to ';', e.g. "exponential 1.0e-4", passed on unparsed.
			String text = rawToSemicolon();
			if (text.isEmpty()) {
				throw error("law expected");
			}
			law(vars, text);
			return;
		}
		if (!quoted && name.equals("attribute")) {
			expectKeyword("set");
			String attr = expectName();
			List<String> vars = nameList();
			if (_tok != T_STRING) {
				throw error("attribute value expected instead of '" + _tokRaw + "'");
			}
			String value = _tokText;
			advance();
			expectChar(';');
			attribute(vars, attr, value);
			return;
		}
		if (!quoted && name.equals("parameter")) {
			expectKeyword("set");
			String param = expectName();
			String value = rawToSemicolon();
			if (value.isEmpty()) {
				throw error("parameter value expected");
			}
			parameter(param, value);
			return;
		}
		throw error("':=' expected after '" + name + "'");
	}

	/** One or more names separated by ',' */
	private List<String> nameList() throws IOException {
		List<String> names = new ArrayList<String>();
		names.add(expectName());
		while (isChar(',')) {
			advance();
			names.add(expectName());
		}
		return names;
	}

	N expression() throws IOException {
		N cond = equivalence();
		// Both branches are full expressions, so the operator groups to the right: A ? B : C ? D :
		// E is A ? B : (C ? D : E).
		if (isChar('?')) {
			advance();
			N thenPart = expression();
			expectChar(':');
			N elsePart = expression();
			List<N> children = new ArrayList<N>(3);
			children.add(cond);
			children.add(thenPart);
			children.add(elsePart);
			return createOperator(EquBoolNode.Type.ITE, children);
		}
		return cond;
	}

	private N equivalence() throws IOException {
		N left = disjunction();
		while (true) {
			EquBoolNode.Type type;
			if (isChar('=')) {
				type = EquBoolNode.Type.IFF;
			} else if (_tok == T_IMPLY) {
				type = EquBoolNode.Type.IMPLY;
			} else if (_tok == T_IMPLIED) {
				type = EquBoolNode.Type.IMPLIED;
			} else {
				return left;
			}
			// The text is compared too because '=' comes as a T_CHAR token like other operators. A
			// chain of one operator makes one node, so A => B => C is IMPLY(A, B, C). A change of
			// operator wraps the left part, so A = B => C is IMPLY(IFF(A, B), C).
			int tok = _tok;
			String text = _tokText;
			List<N> children = new ArrayList<N>();
			children.add(left);
			while (_tok == tok && text.equals(_tokText)) {
				advance();
				children.add(disjunction());
			}
			left = createOperator(type, children);
		}
	}

	private N disjunction() throws IOException {
		N first = exclusive();
		// A single operand is returned as it is, so no one-child node is built. The same holds for
		// '#' and '&'.
		if (!isChar('|')) {
			return first;
		}
		List<N> children = new ArrayList<N>();
		children.add(first);
		while (isChar('|')) {
			advance();
			children.add(exclusive());
		}
		return createOperator(EquBoolNode.Type.OR, children);
	}

	private N exclusive() throws IOException {
		N first = conjunction();
		// A '#' between two operands is XOR. At the start of an operand, primary reads it as a
		// cardinality #(k, j, [...]).
		if (!isChar('#')) {
			return first;
		}
		List<N> children = new ArrayList<N>();
		children.add(first);
		while (isChar('#')) {
			advance();
			children.add(conjunction());
		}
		return createOperator(EquBoolNode.Type.XOR, children);
	}

	private N conjunction() throws IOException {
		N first = unary();
		if (!isChar('&')) {
			return first;
		}
		List<N> children = new ArrayList<N>();
		children.add(first);
		while (isChar('&')) {
			advance();
			children.add(unary());
		}
		return createOperator(EquBoolNode.Type.AND, children);
	}

	private N unary() throws IOException {
		if (isChar('-')) {
			advance();
			List<N> children = new ArrayList<N>(1);
			// Recursive, so --A gives NOT(NOT(A)).
			children.add(unary());
			return createOperator(EquBoolNode.Type.NOT, children);
		}
		return primary();
	}

	private N primary() throws IOException {
		if (isChar('(')) {
			advance();
			N inner = expression();
			expectChar(')');
			return inner;
		}
		if (_tok == T_NUMBER) {
			String num = _tokText;
			// Only 0 and 1 are formulas. Other numbers appear only as bounds of @ and #.
			if (num.equals("1") || num.equals("0")) {
				advance();
				return createConstant(num.equals("1"));
			}
			throw error("constant 0 or 1 expected instead of '" + num + "'");
		}
		if (isChar('@')) {
			advance();
			expectChar('(');
			int k = expectNumber();
			expectChar(',');
			List<N> children = formulaList();
			expectChar(')');
			return createAtLeast(children, k);
		}
		if (isChar('#')) {
			advance();
			expectChar('(');
			int k = expectNumber();
			expectChar(',');
			int j = expectNumber();
			expectChar(',');
			List<N> children = formulaList();
			expectChar(')');
			return createCardinality(children, k, j);
		}
		if (_tok == T_NAME) {
			String name = _tokText;
			// true, false and the quantifiers are keywords only when unquoted; 'true' is a
			// variable.
			boolean keyword = !_tokRaw.startsWith("'");
			advance();
			if (keyword) {
				if (name.equals("true")) {
					return createConstant(true);
				} else if (name.equals("false")) {
					return createConstant(false);
				} else if (name.equals("exists")) {
					return quantifier(EquBoolNode.Type.EXISTS);
				} else if (name.equals("forall")) {
					return quantifier(EquBoolNode.Type.FORALL);
				} else if (name.equals("cofactor")) {
					return quantifier(EquBoolNode.Type.COF);
				}
			}
			return createVariable(name);
		}
		throw error("formula expected instead of '" + (_tok == T_EOF ? "end of file" : _tokRaw) + "'");
	}

	/** exists x, y f : the variables then the formula, all as children */
	private N quantifier(EquBoolNode.Type type) throws IOException {
		List<N> children = new ArrayList<N>();
		// exists x, y f gives the children [x, y, f]. Each variable is read as a unary formula,
		// and the last unary is the body.
		children.add(unary());
		while (isChar(',')) {
			advance();
			children.add(unary());
		}
		children.add(unary());
		return createOperator(type, children);
	}

	/** [ f1, f2, ... ] */
	private List<N> formulaList() throws IOException {
		expectChar('[');
		List<N> children = new ArrayList<N>();
		// An empty list [] is accepted.
		if (!isChar(']')) {
			children.add(expression());
			while (isChar(',')) {
				advance();
				children.add(expression());
			}
		}
		expectChar(']');
		return children;
	}

	// --- Token helpers -------------------------------------------------------------

	private boolean isChar(char c) {
		// T_CHAR tokens always hold exactly one character.
		return _tok == T_CHAR && _tokText.charAt(0) == c;
	}

	private void expectChar(char c) throws IOException {
		if (!isChar(c)) {
			throw error("'" + c + "' expected instead of '" + (_tok == T_EOF ? "end of file" : _tokRaw) + "'");
		}
		advance();
	}

	private void expectKeyword(String keyword) throws IOException {
		if (_tok != T_NAME || !keyword.equals(_tokText)) {
			throw error("'" + keyword + "' expected instead of '" + _tokRaw + "'");
		}
		advance();
	}

	private String expectName() throws IOException {
		if (_tok != T_NAME) {
			throw error("name expected instead of '" + (_tok == T_EOF ? "end of file" : _tokRaw) + "'");
		}
		String name = _tokText;
		advance();
		return name;
	}

	private int expectNumber() throws IOException {
		if (_tok != T_NUMBER) {
			throw error("number expected instead of '" + _tokRaw + "'");
		}
		int value;
		try {
			// A number above Integer.MAX_VALUE is reported as a syntax error.
			value = Integer.parseInt(_tokText);
		} catch (NumberFormatException nfe) {
			throw error("number too big '" + _tokText + "'");
		}
		advance();
		return value;
	}

	/**
	 * The text from the current token up to the next ';' (consumed), trimmed: the free form of a
	 * law or of a parameter value.
	 */
	private String rawToSemicolon() throws IOException {
		// Returns empty text at once for ';'; the callers report it.
		if (isChar(';')) {
			advance();
			return "";
		}
		if (_tok == T_EOF) {
			throw error("';' expected instead of 'end of file'");
		}
		// The current token is already lexed, so its raw text, quotes included, starts the result.
		// The rest is read character by character, which first takes back a character held by
		// peek. Comments and quotes are not interpreted here.
		StringBuilder sb = new StringBuilder(_tokRaw);
		int c;
		while ((c = read()) != -1 && c != ';') {
			sb.append((char) c);
		}
		if (c == -1) {
			throw error("';' expected instead of 'end of file'");
		}
		// Reads the token after the ';'.
		advance();
		return sb.toString().trim();
	}

	private SyntaxException error(String message) {
		return new SyntaxException(message, _tokLine);
	}

	// --- Lexer ---------------------------------------------------------------------

	private int read() throws IOException {
		int c;
		if (_peekChar != -2) {
			c = _peekChar;
			_peekChar = -2;
		} else {
			c = _in.read();
		}
		if (c == '\n') {
			_line++;
		}
		return c;
	}

	private int peek() throws IOException {
		if (_peekChar == -2) {
			_peekChar = _in.read();
		}
		return _peekChar;
	}

	private static boolean isNameStart(int c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_';
	}

	private static boolean isNamePart(int c) {
		return isNameStart(c) || (c >= '0' && c <= '9') || c == '-' || c == '^' || c == '.';
	}

	void advance() throws IOException {
		int c;
		// Blanks and comments
		while (true) {
			c = read();
			if (c == -1) {
				break;
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			// An unterminated block comment ends the input without an error.
			if (c == '/' && peek() == '*') {
				read();
				int prev = 0;
				while ((c = read()) != -1 && !(prev == '*' && c == '/')) {
					prev = c;
				}
				if (c == -1) {
					break;
				}
				continue;
			}
			if (c == '/' && peek() == '/') {
				while ((c = read()) != -1 && c != '\n') {
					// skip
				}
				if (c == -1) {
					break;
				}
				continue;
			}
			break;
		}
		_tokLine = _line;
		if (c == -1) {
			_tok = T_EOF;
			_tokText = "";
			_tokRaw = "";
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (isNameStart(c)) {
			sb.append((char) c);
			// Name characters include '-', '^' and '.', so A-B is one name. A negation needs a
			// non-name character before its '-'.
			while (isNamePart(peek())) {
				sb.append((char) read());
			}
			_tok = T_NAME;
			_tokText = _tokRaw = sb.toString();
			return;
		}
		if (c >= '0' && c <= '9') {
			sb.append((char) c);
			// Digits only: no sign, decimal point or exponent.
			while (peek() >= '0' && peek() <= '9') {
				sb.append((char) read());
			}
			_tok = T_NUMBER;
			_tokText = _tokRaw = sb.toString();
			return;
		}
		if (c == '\'' || c == '"') {
			int quote = c;
			// A quoted name or string cannot span lines.
			while ((c = read()) != -1 && c != quote && c != '\n') {
				sb.append((char) c);
			}
			if (c != quote) {
				// The quote becomes the current token before the throw, so recover has a token to
				// step past.
				_tok = T_CHAR;
				_tokText = _tokRaw = String.valueOf((char) quote);
				throw error("unterminated " + (quote == '"' ? "string" : "name"));
			}
			// Single quotes make a name and double quotes a string. _tokRaw keeps the quotes so
			// callers can tell a quoted name.
			_tok = (quote == '"') ? T_STRING : T_NAME;
			_tokText = sb.toString();
			_tokRaw = (char) quote + _tokText + (char) quote;
			return;
		}
		// Two-character operators are checked before the one-character fallback. A lone ':' or '='
		// stays a T_CHAR for ?: and IFF; a lone '<' is rejected.
		if (c == ':' && peek() == '=') {
			read();
			_tok = T_DEFINE;
			_tokText = _tokRaw = ":=";
			return;
		}
		if (c == '=' && peek() == '>') {
			read();
			_tok = T_IMPLY;
			_tokText = _tokRaw = "=>";
			return;
		}
		if (c == '<' && peek() == '=') {
			read();
			_tok = T_IMPLIED;
			_tokText = _tokRaw = "<=";
			return;
		}
		_tok = T_CHAR;
		_tokText = _tokRaw = String.valueOf((char) c);
		// The token is set before the check, so recovery can step past a bad character, '/'
		// included.
		if ("();,:?=|&#-@[]".indexOf(c) < 0) {
			throw error("unexpected character '" + (char) c + "'");
		}
	}

	/** A syntax error, with the line where it was found */
	static class SyntaxException extends IOException {
		/**
		 * An IOException, so it passes through the throws clauses of the parsing methods. yyparse
		 * catches it, while other reading errors reach the caller.
		 */
		private static final long serialVersionUID = 1L;
		final int _line;

		SyntaxException(String message, int line) {
			super(message);
			_line = line;
		}
	}

	/** Logs a reading problem that stops the parse */
	void logFailure(Exception e) {
		_LOG.log(Level.WARNING, "Line " + getCurrentLine() + " : Internal lexer error [" + e.getMessage() + "]", e);
	}
}
