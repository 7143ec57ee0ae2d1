/*
 * Turns an AltaRica text into a list of nodes for the ModelReader interface. run() feeds the
 * tokens of one OcasLexer to parse(), which follows the node...edon blocks and their bracket depth
 * and hands event and extern clauses to readEvents and readExterns. Both clause readers stop on
 * the next clause keyword or at the end of the text and return that token unread, so parse
 * examines it next. Errors are gathered as "Line N : message" strings and logged. getNodeCount and
 * getNode call run() first, and the _read flag makes the reading happen only once, since it drains
 * the Reader.
 */
package com.ralrolin.cecilia.lib.mbsa.translator.parser;

import com.ralrolin.cecilia.lib.mbsa.EventReader;
import com.ralrolin.cecilia.lib.mbsa.ModelReader;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;
import com.ralrolin.cecilia.lib.mbsa.translator.MsgTrans;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads an AltaRica (OCAS) text with {@link OcasLexer}: checks that its blocks are well closed and
 * collects its nodes with their events and the attributes given to the events in the
 * <code>extern</code> clauses, written <code>extern name(&lt;event evt&gt;) = value;</code> or
 * <code>extern name &lt;event evt&gt; = value;</code>.
 */
public class OcasReader implements ModelReader {

	private final Reader _reader;
	private final List<Node> _nodes = new ArrayList<Node>();
	private final List<String> _errors = new ArrayList<String>();
	/**
	 * Set by the first run(); later calls only report the saved outcome.
	 */
	private boolean _read = false;

	public OcasReader(Reader reader) {
		_reader = reader;
	}

	/**
	 * Reads the text (once).
	 * @return true when the text was read without error
	 */
	public boolean run() {
		if (_read) return _errors.isEmpty();
		_read = true;
		// The one-argument lexer drops comments, so no TOK_COMMENT token reaches parse.
		OcasLexer lex = new OcasLexer(_reader);
		try {
			parse(lex);
		} catch (IOException e) {
			error(lex, "I/O error : " + e.getMessage());
		}
		for (String err : _errors) {
			MsgTrans.LOG.warning(err);
		}
		if (_errors.isEmpty()) {
			MsgTrans.LOG.fine("Model read : " + _nodes.size() + " node(s)");
		}
		return _errors.isEmpty();
	}

	/** Errors found by {@link #run()}. */
	public List<String> getErrors() {
		return Collections.unmodifiableList(_errors);
	}

	private void error(OcasLexer lex, String msg) {
		// nbline() gives the line of the last token read, or the line count of the text once the
		// end is reached, so errors found at the end point at the last line.
		_errors.add("Line " + lex.nbline() + " : " + msg);
	}

	private void parse(OcasLexer lex) throws IOException {
		Node node = null;
		int depth = 0;
		int tok = lex.yylex();
		// The loop ends at the end of the text (0) or at an unclosed comment (-1). Outside a node
		// only 'node' and a stray 'edon' matter; every other token is skipped.
		while (tok > 0) {
			if (node == null) {
				if (tok == OcasLexer.TOK_NODE) {
					tok = lex.yylex();
					if (tok != OcasLexer.TOK_IDENT) {
						error(lex, "node name expected");
						// No token is read here: the token that was not a name, perhaps another
						// 'node', goes through the loop again.
						continue;
					}
					node = new Node(lex.yytext());
					depth = 0;
				} else if (tok == OcasLexer.TOK_EDON) {
					error(lex, "'edon' without 'node'");
				}
				tok = lex.yylex();
				continue;
			}
			switch (tok) {
			case OcasLexer.TOK_EDON:
				// The node is kept even when its brackets do not balance; only the error is
				// recorded.
				if (depth != 0) error(lex, "unbalanced braces or parentheses in node " + node._name);
				_nodes.add(node);
				node = null;
				break;
			case OcasLexer.TOK_NODE:
				// The inner 'node' is only reported: the current node stays open, and the name
				// after it is skipped as an ordinary token.
				error(lex, "'node' inside node " + node._name);
				break;
			case OcasLexer.TOK_EVENT:
				tok = readEvents(lex, node);
				// No new token is read, because the clause reader returned the token that ended
				// its clause, such as 'trans' or 'edon', and that token must still go through this
				// switch.
				continue;
			case OcasLexer.TOK_EXTERN:
				tok = readExterns(lex, node);
				continue;
			case '(':
			case OcasLexer.TOK_LBRACE:
			case '[':
				// The three kinds of bracket share one counter, so only the net count is checked
				// and '(' closed by ']' passes.
				depth++;
				break;
			case ')':
			case OcasLexer.TOK_RBRACE:
			case ']':
				depth--;
				if (depth < 0) {
					error(lex, "unexpected '" + lex.yytext() + "'");
					// After a surplus closing bracket the count restarts at 0, so the error is not
					// repeated for every later bracket.
					depth = 0;
				}
				break;
			default:
				break;
			}
			tok = lex.yylex();
		}
		if (tok < 0) error(lex, "unclosed comment");
		// A node still open at the end of the text is not added to the nodes.
		if (node != null) error(lex, "node " + node._name + " without 'edon'");
	}

	/**
	 * These are the keywords that open a clause or close a node, and any of them ends an event or
	 * extern clause.
	 */
	private static boolean isClause(int tok) {
		switch (tok) {
		case OcasLexer.TOK_FLOW:
		case OcasLexer.TOK_STATE:
		case OcasLexer.TOK_EVENT:
		case OcasLexer.TOK_SUB:
		case OcasLexer.TOK_TRANS:
		case OcasLexer.TOK_ASSERT:
		case OcasLexer.TOK_INIT:
		case OcasLexer.TOK_EXTERN:
		case OcasLexer.TOK_SYNC:
		case OcasLexer.TOK_EDON:
			return true;
		default:
			return false;
		}
	}

	/** Event clause: names separated by ',' and ';' (a ':' type or a '{...}' part is skipped). */
	private int readEvents(OcasLexer lex, Node node) throws IOException {
		int tok = lex.yylex();
		boolean skip = false;
		int depth = 0;
		while (tok > 0 && !isClause(tok)) {
			if (tok == OcasLexer.TOK_LBRACE || tok == '(') depth++;
			else if (tok == OcasLexer.TOK_RBRACE || tok == ')') depth--;
			else if (depth == 0) {
				// skip is set by ':' or '<' and cleared by ',' or ';', so in 'event a, b : T, c;'
				// a, b and c become events and the type name T does not. Nothing inside brackets
				// is taken.
				if (tok == ':' || tok == '<') skip = true;
				else if (tok == ';' || tok == ',') skip = false;
				else if (!skip && tok == OcasLexer.TOK_IDENT) node.addEvent(lex.yytext());
			}
			tok = lex.yylex();
		}
		return tok;
	}

	/** Extern clause: attributes of events. */
	private int readExterns(OcasLexer lex, Node node) throws IOException {
		int tok = lex.yylex();
		while (tok > 0 && !isClause(tok)) {
			// one declaration up to ';'
			String attr = null;
			String event = null;
			StringBuilder value = null;
			boolean inEvent = false;
			// 'event' is a clause keyword but is allowed between '<' and '>', so that '<event
			// evt>' does not end the clause. Any other clause keyword, a ';' or the end of the
			// text ends the declaration.
			while (tok > 0 && tok != ';' && ((inEvent && tok == OcasLexer.TOK_EVENT) || !isClause(tok))) {
				if (value != null) {
					// After '=', the text of every token of any kind is joined with single spaces.
					// 'exp 1e-4' stays as written, but 'f(x)' becomes 'f ( x )'.
					if (value.length() > 0) value.append(' ');
					value.append(lex.yytext());
				} else if (tok == '<') {
					inEvent = true;
				} else if (tok == '>') {
					inEvent = false;
				} else if (inEvent && tok == OcasLexer.TOK_IDENT) {
					event = lex.yytext();
				} else if (!inEvent && attr == null && tok == OcasLexer.TOK_IDENT) {
					// The first name outside '<...>' is the attribute. '(' and ')' are ignored, so
					// both written forms give the same result.
					attr = lex.yytext();
				} else if (tok == '=') {
					value = new StringBuilder();
				}
				tok = lex.yylex();
			}
			// A declaration lacking an attribute, an event or '=' is dropped without error. The
			// event is created here if the event clause did not declare it.
			if (attr != null && event != null && value != null) {
				Event evt = node.getOrAddEvent(event);
				String val = value.toString();
				// "fast" with its quotes gives fast. A lone '"' has length 1 and is kept.
				if (val.length() > 1 && val.startsWith("\"") && val.endsWith("\"")) {
					val = val.substring(1, val.length() - 1);
				}
				evt._attributes.put(attr, val);
			}
			// A ';' is consumed here. A clause keyword is left for the outer test, which returns
			// it to parse.
			if (tok == ';') tok = lex.yylex();
		}
		return tok;
	}

	/* ------------------------------------------------------------------------
	 * ModelReader
	 */

	@Override
	public int getNodeCount() {
		run();
		return _nodes.size();
	}

	@Override
	public NodeReader getNode(int idx) {
		run();
		return _nodes.get(idx);
	}

	/** A node of the model. */
	static class Node implements NodeReader {
		final String _name;
		final Map<String, Event> _events = new LinkedHashMap<String, Event>();
		/**
		 * Index view of _events, built by getEvent and dropped whenever a new event is added, so
		 * indexes follow declaration order.
		 */
		List<Event> _list;

		Node(String name) {
			_name = name;
		}

		void addEvent(String name) {
			getOrAddEvent(name);
		}

		Event getOrAddEvent(String name) {
			Event evt = _events.get(name);
			if (evt == null) {
				evt = new Event(name);
				_events.put(name, evt);
				_list = null;
			}
			return evt;
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public int getEventCount() {
			return _events.size();
		}

		@Override
		public EventReader getEvent(int idx) {
			if (_list == null) _list = new ArrayList<Event>(_events.values());
			return _list.get(idx);
		}
	}

	/** An event of a node. */
	static class Event implements EventReader {
		final String _name;
		final Map<String, Object> _attributes = new LinkedHashMap<String, Object>();

		Event(String name) {
			_name = name;
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public Set<String> getNamedAttributes() {
			// Returns null rather than an empty set when the event has no attribute. Otherwise it
			// returns a copy in extern-clause order.
			if (_attributes.isEmpty()) return null;
			return new LinkedHashSet<String>(_attributes.keySet());
		}

		@Override
		public Object getValueOfAttribute(String name) {
			return _attributes.get(name);
		}
	}
}
