package com.ralrolin.cecilia.lib.mbsa.translator.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Lexer of the AltaRica (OCAS) model language, used by the code editor (colouring), the message
 * panels (fragments of a model file) and {@link OcasReader}.
 * <p>
 * {@link #yylex()} gives the code of the next token: <code>0</code> at the end of the text,
 * <code>-1</code> when the text ends inside a comment (the lexer then stays in state 1, see
 * {@link #yystate()}), the character itself for a one-character symbol (<code>'('</code>,
 * <code>';'</code>, <code>'='</code>...), otherwise one of the codes below.
 */
public class OcasLexer {

	/* reserved words */
	public static final int TOK_BOOL = 1000;
	public static final int TOK_DOMAIN = 1001;
	public static final int TOK_CONST = 1002;
	public static final int TOK_INTEGER = 1003;
	public static final int TOK_FLOAT = 1004;
	public static final int TOK_NODE = 1005;
	public static final int TOK_EDON = 1006;
	public static final int TOK_FLOW = 1007;
	public static final int TOK_STATE = 1008;
	public static final int TOK_EVENT = 1009;
	public static final int TOK_SUB = 1010;
	public static final int TOK_TRANS = 1011;
	public static final int TOK_ASSERT = 1012;
	public static final int TOK_INIT = 1013;
	public static final int TOK_EXTERN = 1014;
	public static final int TOK_CASE = 1015;
	/** <code>and</code> or <code>&amp;</code> */
	public static final int TOK_AND = 1016;
	/** <code>or</code> or <code>|</code> */
	public static final int TOK_OR = 1017;
	/** <code>not</code> or <code>~</code> */
	public static final int TOK_NOT = 1018;
	/** integer value */
	public static final int TOK_NUM_INT = 1019;
	/** decimal value */
	public static final int TOK_NUM_FLOAT = 1020;
	/** <code>mod</code> or <code>%</code> */
	public static final int TOK_MOD = 1021;
	public static final int TOK_IF = 1022;
	public static final int TOK_THEN = 1023;
	public static final int TOK_ELSE = 1024;
	public static final int TOK_IN = 1025;
	public static final int TOK_TRUE = 1026;
	public static final int TOK_FALSE = 1027;
	/** identifier */
	public static final int TOK_IDENT = 1028;
	/** text between double quotes */
	public static final int TOK_STRING = 1029;
	/** <code>:=</code> */
	public static final int TOK_ASSIGN = 1030;
	/** <code>|-</code> */
	public static final int TOK_GUARD = 1031;
	/** <code>-&gt;</code> */
	public static final int TOK_ARROW = 1032;
	/** <code>&lt;=</code> */
	public static final int TOK_LE = 1033;
	/** <code>&gt;=</code> */
	public static final int TOK_GE = 1034;
	public static final int TOK_OUT = 1035;
	public static final int TOK_LOCAL = 1036;
	public static final int TOK_PRIVATE = 1037;
	public static final int TOK_PUBLIC = 1038;
	public static final int TOK_PARENT = 1039;
	public static final int TOK_STRUCT = 1040;
	public static final int TOK_TCURTS = 1041;
	/** <code>{</code> */
	public static final int TOK_LBRACE = 1042;
	/** <code>}</code> */
	public static final int TOK_RBRACE = 1043;
	public static final int TOK_SYNC = 1044;
	/** decimal value with exponent */
	public static final int TOK_NUM_EXP = 1045;
	public static final int TOK_MIN = 1046;
	public static final int TOK_MAX = 1047;
	/** <code>!=</code> or <code>&lt;&gt;</code> */
	public static final int TOK_NE = 1048;
	/** <code>..</code> */
	public static final int TOK_RANGE = 1049;
	/** comment (given only when comments are asked for) */
	public static final int TOK_COMMENT = 2000;

	/** end of text */
	public static final int YYEOF = 0;
	/** end of text inside a comment */
	public static final int YYUNCLOSED = -1;

	/** state: out of comments */
	public static final int YYINITIAL = 0;
	/** state: inside a comment */
	public static final int COMMENT = 1;

	private static final Map<String, Integer> __words = new HashMap<String, Integer>();
	static {
		// The order must follow the codes TOK_BOOL to TOK_CASE: index i gets 1000 + i, so "node"
		// at index 5 gets 1005, TOK_NODE.
		String[] words = {"bool", "domain", "const", "integer", "float", "node", "edon", "flow", "state", "event",
				"sub", "trans", "assert", "init", "extern", "case"};
		for (int i = 0; i < words.length; i++) {
			__words.put(words[i], Integer.valueOf(1000 + i));
		}
		__words.put("and", TOK_AND);
		__words.put("or", TOK_OR);
		__words.put("not", TOK_NOT);
		__words.put("mod", TOK_MOD);
		__words.put("if", TOK_IF);
		__words.put("then", TOK_THEN);
		__words.put("else", TOK_ELSE);
		__words.put("in", TOK_IN);
		__words.put("true", TOK_TRUE);
		__words.put("false", TOK_FALSE);
		__words.put("out", TOK_OUT);
		__words.put("local", TOK_LOCAL);
		__words.put("private", TOK_PRIVATE);
		__words.put("public", TOK_PUBLIC);
		__words.put("parent", TOK_PARENT);
		__words.put("struct", TOK_STRUCT);
		__words.put("tcurts", TOK_TCURTS);
		__words.put("sync", TOK_SYNC);
		__words.put("min", TOK_MIN);
		__words.put("max", TOK_MAX);
	}

	/** Code of a reserved word, or -1. */
	public static int getWordToken(String word) {
		Integer tok = __words.get(word);
		return (tok == null) ? -1 : tok.intValue();
	}

	private Reader _reader;
	private String _text;
	private final boolean _withComment;
	private int _state;
	/** position of the next character to read */
	private int _pos;
	/** line (from 1) of the next character to read */
	private int _line = 1;
	/**
	 * Offset and line of the last token, read by nbchar() and nbline().
	 */
	private int _tokStart;
	private int _commentStart = -1;
	private int _commentLine = 1;
	private int _tokLine = 1;
	private String _tokText = "";

	/**
	 * Lexer that skips the comments.
	 * @param reader text to read
	 */
	public OcasLexer(Reader reader) {
		this(reader, false, false);
	}

	/**
	 * @param reader text to read
	 * @param withComment true to get comments as {@link #TOK_COMMENT} tokens
	 * @param inComment true when the text starts inside a comment
	 */
	public OcasLexer(Reader reader, boolean withComment, boolean inComment) {
		_reader = reader;
		_withComment = withComment;
		// Starting inside a comment lets a fragment continue a comment left open by the text
		// before it (see YYUNCLOSED).
		_state = inComment ? COMMENT : YYINITIAL;
	}

	/**
	 * The whole text is read on the first yylex() only; later calls reuse it.
	 */
	private void load() throws IOException {
		if (_text != null) return;
		StringBuilder sb = new StringBuilder(1024);
		char[] buf = new char[4096];
		int len;
		while ((len = _reader.read(buf)) > 0) {
			sb.append(buf, 0, len);
		}
		_text = sb.toString();
	}

	private int peek(int offset) {
		int idx = _pos + offset;
		// Gives -1 past the end, so comparisons with a character are false without bounds checks.
		return (idx < _text.length()) ? _text.charAt(idx) : -1;
	}

	private void advance() {
		// The line is counted when '\n' is consumed, so _line is always the line of the next
		// character.
		if (_text.charAt(_pos) == '\n') _line++;
		_pos++;
	}

	/**
	 * Reads the next token.
	 * @return code of the token (see the class comment)
	 * @throws IOException error of the reader
	 */
	public int yylex() throws IOException {
		load();
		while (true) {
			_tokStart = _pos;
			_tokLine = _line;
			if (_state == COMMENT) {
				if (_commentStart >= 0) {
					// the comment token starts at its "/*"
					_tokStart = _commentStart;
					_tokLine = _commentLine;
					_commentStart = -1;
				}
				// inside a block comment: up to "*/"
				while (_pos < _text.length()) {
					if (peek(0) == '*' && peek(1) == '/') {
						advance();
						advance();
						_state = YYINITIAL;
						break;
					}
					advance();
				}
				_tokText = _text.substring(_tokStart, _pos);
				// The text ended inside the comment: the state stays COMMENT, and any later call
				// returns -1 again with an empty text.
				if (_state == COMMENT) {
					return YYUNCLOSED;
				}
				if (_withComment) return TOK_COMMENT;
				continue;
			}
			// blanks
			while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
				advance();
			}
			_tokStart = _pos;
			_tokLine = _line;
			if (_pos >= _text.length()) {
				_tokText = "";
				return YYEOF;
			}
			char c = _text.charAt(_pos);
			// Only the state changes here; the loop then reads the body in the COMMENT branch,
			// with the token start kept in _commentStart.
			if (c == '/' && peek(1) == '*') {
				_commentStart = _tokStart;
				_commentLine = _tokLine;
				advance();
				advance();
				_state = COMMENT;
				continue;
			}
			// The '\n' is left out of the comment and skipped as a blank.
			if (c == '/' && peek(1) == '/') {
				while (_pos < _text.length() && _text.charAt(_pos) != '\n') {
					advance();
				}
				_tokText = _text.substring(_tokStart, _pos);
				if (_withComment) return TOK_COMMENT;
				continue;
			}
			return readToken(c);
		}
	}

	private int token(int code) {
		_tokText = _text.substring(_tokStart, _pos);
		return code;
	}

	private int readToken(char c) {
		if (Character.isLetter(c) || c == '_') {
			advance();
			while (_pos < _text.length()) {
				char n = _text.charAt(_pos);
				// '.' and '^' belong to identifiers, so "p1.failure" is one identifier; a '.'
				// followed by '.' stops it, so "a..b" gives a, TOK_RANGE, b.
				if (Character.isLetterOrDigit(n) || n == '_' || n == '^' || (n == '.' && peek(1) != '.')) {
					advance();
				} else {
					break;
				}
			}
			String word = _text.substring(_tokStart, _pos);
			// The lookup is on the whole word and case-sensitive: "state.x" and "Node" are
			// identifiers.
			int tok = getWordToken(word);
			return token((tok < 0) ? TOK_IDENT : tok);
		}
		if (Character.isDigit(c)) {
			int code = TOK_NUM_INT;
			while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos))) advance();
			// "1..5" stays the integer 1 before TOK_RANGE; "2." is a decimal value with no digit
			// after the point.
			if (peek(0) == '.' && peek(1) != '.') {
				code = TOK_NUM_FLOAT;
				advance();
				while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos))) advance();
			}
			// Only with a digit, or a sign and a digit, after the 'e': "1e-3" is one token, "1e"
			// is 1 followed by the identifier e.
			if ((peek(0) == 'e' || peek(0) == 'E')
					&& (isDigit(peek(1)) || ((peek(1) == '-' || peek(1) == '+') && isDigit(peek(2))))) {
				code = TOK_NUM_EXP;
				advance();
				// The two advances consume the 'e' and the sign or first digit.
				advance();
				while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos))) advance();
			}
			return token(code);
		}
		if (c == '"') {
			advance();
			while (_pos < _text.length() && _text.charAt(_pos) != '"' && _text.charAt(_pos) != '\n') advance();
			if (peek(0) == '"') advance();
			return token(TOK_STRING);
		}
		// Read before the advance, since peek is relative to _pos.
		int n = peek(1);
		advance();
		switch (c) {
		case ':':
			if (n == '=') { advance(); return token(TOK_ASSIGN); }
			break;
		case '|':
			if (n == '-') { advance(); return token(TOK_GUARD); }
			return token(TOK_OR);
		case '-':
			if (n == '>') { advance(); return token(TOK_ARROW); }
			break;
		case '<':
			if (n == '=') { advance(); return token(TOK_LE); }
			if (n == '>') { advance(); return token(TOK_NE); }
			break;
		case '>':
			if (n == '=') { advance(); return token(TOK_GE); }
			break;
		case '!':
			if (n == '=') { advance(); return token(TOK_NE); }
			return token(TOK_NOT);
		case '.':
			if (n == '.') { advance(); return token(TOK_RANGE); }
			break;
		case '&':
			return token(TOK_AND);
		case '~':
			return token(TOK_NOT);
		case '%':
			return token(TOK_MOD);
		case '{':
			return token(TOK_LBRACE);
		case '}':
			return token(TOK_RBRACE);
		default:
			break;
		}
		// Any other character, and ':', '-', '<', '>', '.' without their pair, is returned as its
		// own code.
		return token(c);
	}

	private static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	/** Text of the last token. */
	public String yytext() {
		return _tokText;
	}

	/** Length of the last token. */
	public int yylength() {
		return _tokText.length();
	}

	/** Current state: {@link #YYINITIAL} or {@link #COMMENT}. */
	public int yystate() {
		return _state;
	}

	/** Offset (from 0) of the last token in the text. */
	public int nbchar() {
		return _tokStart;
	}

	/**
	 * Line (from 1) of the last token; at the end of the text, the number of lines of the text.
	 */
	public int nbline() {
		if (_text != null && _tokStart >= _text.length() && _tokText.length() == 0) {
			// end of text: a final line break opens no new line
			if (_text.length() > 0 && _text.charAt(_text.length() - 1) == '\n') return _line - 1;
			return _line;
		}
		return _tokLine;
	}
}
