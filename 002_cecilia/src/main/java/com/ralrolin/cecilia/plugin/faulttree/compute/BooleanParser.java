package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanExpression.TypeLaw;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanExpression.TypeParameterLaw;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parser of the probability laws and parameter expressions written in the compute tree file
 * (the text form of LawFormat: a law name followed by its parameters separated by spaces, a
 * modifier "factor f" or "bound-time t0 d" before the law it changes, parameters being numbers,
 * quoted parameter names such as 'folder/param' or parameter laws "uniform a b").
 * <p>
 * The start token chooses what is read: {@link #START_LAW} a law, {@link #START_EXPRESSION} a
 * value (a parameter or a law). One parser is shared by a store and restarted for each text.
 */
public class BooleanParser
{
	private static Logger _LOG = Logger.getLogger(BooleanParser.class.getPackage().getName());

	/** Start token: the text is a law (event "law" field). */
	public static final int START_LAW = 277;
	/** Start token: the text is a value (parameters, "inspected" and "inflight" fields). */
	public static final int START_EXPRESSION = 278;

	/** Token kinds. */
	private static final int T_EOF = 0;
	private static final int T_NUMBER = 1;
	private static final int T_NAME = 2;
	private static final int T_WORD = 3;
	private static final int T_OPEN = 4;
	private static final int T_CLOSE = 5;

	private String _text = "";
	private int _pos;
	private int _start = START_EXPRESSION;

	private int _tokType;
	private String _tokText;
	private double _tokValue;

	private boolean _error;
	private String _errorMsg;
	private BooleanExpression _result;

	public BooleanParser()
	{
	}

	/**
	 * Prepares the parser for a new text.
	 * @param in the text to read (read fully here)
	 * @param startToken {@link #START_LAW} or {@link #START_EXPRESSION}
	 */
	public void restart(Reader in, int startToken)
	{
		// The whole text is read first. On a read error the text read so far is kept and run()
		// then does nothing.
		StringBuilder sb = new StringBuilder();
		_error = false;
		_errorMsg = null;
		_result = null;
		_start = startToken;
		try {
			char[] buf = new char[256];
			int n;
			while ((n = in.read(buf)) != -1)
				sb.append(buf, 0, n);
		} catch (IOException e) {
			setError("read error: " + e.getMessage());
		}
		_text = sb.toString();
		_pos = 0;
	}

	/** Parses the text given to {@link #restart(Reader, int)}. */
	public void run()
	{
		// An error left by restart() stays the result.
		if (_error)
			return;
		try {
			next();
			// Any start token other than START_LAW reads a value.
			BooleanExpression expr = (_start == START_LAW) ? parseLaw() : parseExpression();
			// The whole text must be used: "constant 0.5 )" fails on the ')'.
			if (_tokType != T_EOF)
				throw new IllegalArgumentException("unexpected '" + _tokText + "'");
			_result = expr;
		} catch (IllegalArgumentException e) {
			setError(e.getMessage());
		}
	}

	/** @return true when the last run found an error */
	public boolean withError()
	{
		return _error;
	}

	/** @return the error of the last run, or null */
	public String getErrorMsg()
	{
		return _errorMsg;
	}

	/** @return the expression read by the last run (null on error) */
	public BooleanExpression getBooleanExpression()
	{
		return _result;
	}

	private void setError(String msg)
	{
		_error = true;
		_errorMsg = msg + " in \"" + _text + "\"";
		_result = null;
		if (_LOG.isLoggable(Level.FINE))
			_LOG.fine("BooleanParser: " + _errorMsg);
	}

	// ------------------------------------------------------------------ grammar

	/** value := law | parameter */
	private BooleanExpression parseExpression()
	{
		// A word naming a law or a modifier starts a law; any other word is a parameter.
		if (_tokType == T_WORD && (lawType(_tokText) != null || isModifier(_tokText)))
			return parseLaw();
		return parseParameter();
	}

	/** law := "factor" param law | "bound-time" param param law | name param* */
	private BooleanExpression parseLaw()
	{
		if (_tokType != T_WORD)
			throw new IllegalArgumentException("law name expected");
		String word = _tokText;
		// Modifiers come before the law and nest: "factor 2 bound-time 0 100 exponential 1e-4"
		// puts the exponential law in the bound, then the bound in the factor.
		if (word.equals("factor"))
		{
			next();
			BooleanExpression f = parseParameter();
			return BooleanExpression.createLawFactor(parseLaw(), f);
		}
		if (word.equals("bound-time"))
		{
			next();
			BooleanExpression t0 = parseParameter();
			BooleanExpression d = parseParameter();
			return BooleanExpression.createLawBound(parseLaw(), t0, d);
		}
		TypeLaw type = lawType(word);
		if (type == null)
			throw new IllegalArgumentException("unknown law '" + word + "'");
		next();
		List<BooleanExpression> params = new ArrayList<BooleanExpression>();
		// Parameters are read until a token that cannot start one: a law name, a modifier, ')' or
		// the end.
		while (startsParameter())
			params.add(parseParameter());
		// Counts other than 4 or 10 keep PT3.
		if (type == TypeLaw.PT3)
		{
			// The periodic test laws share one name; their number of parameters tells them apart.
			if (params.size() == 4)
				type = TypeLaw.PT4;
			else if (params.size() == 10)
				type = TypeLaw.PT10;
		}
		return BooleanExpression.createLaw(type, params.toArray());
	}

	/** param := number | 'name' | name | uniform|normal|lognormal param param | ( value ) */
	private BooleanExpression parseParameter()
	{
		switch (_tokType)
		{
		case T_NUMBER:
		{
			double v = _tokValue;
			next();
			return BooleanExpression.createParameterFloat(v);
		}
		case T_NAME:
		{
			String name = _tokText;
			next();
			return BooleanExpression.createParameterNamed(name);
		}
		// Parentheses hold a full value, so a law can stand as a parameter, as in "(exponential
		// 1e-5)".
		case T_OPEN:
		{
			next();
			BooleanExpression e = parseExpression();
			if (_tokType != T_CLOSE)
				throw new IllegalArgumentException("')' expected");
			next();
			return e;
		}
		case T_WORD:
		{
			// uniform, normal and lognormal take exactly two parameters, and each may itself be a
			// parameter law.
			TypeParameterLaw type = parameterLawType(_tokText);
			if (type != null)
			{
				next();
				BooleanExpression p1 = parseParameter();
				BooleanExpression p2 = parseParameter();
				return BooleanExpression.createParameterLaw(type, p1, p2);
			}
			if (lawType(_tokText) == null && !isModifier(_tokText))
			{
				// A bare name refers to a parameter like a quoted one.
				String name = _tokText;
				next();
				return BooleanExpression.createParameterNamed(name);
			}
			// A law name or modifier cannot be a parameter unless it is inside parentheses.
			throw new IllegalArgumentException("parameter expected before '" + _tokText + "'");
		}
		default:
			throw new IllegalArgumentException("parameter expected");
		}
	}

	private boolean startsParameter()
	{
		switch (_tokType)
		{
		case T_NUMBER:
		case T_NAME:
		case T_OPEN:
			return true;
		case T_WORD:
			// This must accept the same words as parseParameter. Otherwise a law's parameter list
			// would stop early or swallow a law name.
			return lawType(_tokText) == null && !isModifier(_tokText);
		default:
			return false;
		}
	}

	private static boolean isModifier(String word)
	{
		return word.equals("factor") || word.equals("bound-time");
	}

	private static TypeLaw lawType(String word)
	{
		if (word.equals("constant"))		return TypeLaw.CST;
		if (word.equals("exponential"))		return TypeLaw.EXP;
		if (word.equals("GLM"))				return TypeLaw.GLM;
		if (word.equals("GLM-asymptotic") || word.equals("GLMa")) return TypeLaw.GLMa;
		if (word.equals("Weibull"))			return TypeLaw.WEB;
		// Both spellings give PT3; parseLaw then picks PT4 or PT10 from the parameter count.
		if (word.equals("periodic-test") || word.equals("periodic_test")) return TypeLaw.PT3;
		if (word.equals("CMT"))				return TypeLaw.CMT;
		if (word.equals("dormant"))			return TypeLaw.DRM;
		if (word.equals("NRD"))				return TypeLaw.NRD;
		return null;
	}

	private static TypeParameterLaw parameterLawType(String word)
	{
		if (word.equals("uniform"))		return TypeParameterLaw.UNIF;
		if (word.equals("normal"))		return TypeParameterLaw.NORM;
		if (word.equals("lognormal") || word.equals("nlog")) return TypeParameterLaw.NLOG;
		return null;
	}

	// ------------------------------------------------------------------ tokens

	private void next()
	{
		skipBlanks();
		// At the end the token text is "<end>", which is what an error message shows.
		if (_pos >= _text.length())
		{
			_tokType = T_EOF;
			_tokText = "<end>";
			return;
		}
		char c = _text.charAt(_pos);
		if (c == '(' || c == ')')
		{
			_pos++;
			_tokType = (c == '(') ? T_OPEN : T_CLOSE;
			_tokText = String.valueOf(c);
			return;
		}
		// Only a straight quote ends the name, whichever quote opened it. An unclosed quote fails
		// the whole parse.
		if (c == '\'' || c == '`')
		{
			// A quoted name keeps its quotes: it is the key of the parameter in the store.
			int end = _text.indexOf('\'', _pos + 1);
			if (end == -1)
				throw new IllegalArgumentException("unclosed quote");
			_tokType = T_NAME;
			_tokText = _text.substring(_pos, end + 1);
			_pos = end + 1;
			return;
		}
		int begin = _pos;
		while (_pos < _text.length() && !isSeparator(_text.charAt(_pos)))
			_pos++;
		_tokText = _text.substring(begin, _pos);
		// The token cannot be empty: every separator that could stop the loop at once was already
		// consumed by skipBlanks or by the parenthesis and quote cases.
		char first = _tokText.charAt(0);
		// A word starting with a digit, '.', '-' or '+' must be a whole number. "1e-5" reads, but
		// "2x" or "-x" fails rather than becoming a name. A '-' inside a word does not split it,
		// so "bound-time" stays one word.
		if (Character.isDigit(first) || first == '.' || first == '-' || first == '+')
		{
			try {
				_tokValue = Double.parseDouble(_tokText);
				_tokType = T_NUMBER;
				return;
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad number '" + _tokText + "'");
			}
		}
		_tokType = T_WORD;
	}

	private static boolean isSeparator(char c)
	{
		// These characters end a word without a blank, so "a,b" and "x)" split.
		return Character.isWhitespace(c) || c == '(' || c == ')' || c == '\'' || c == '`' || c == ',' || c == ';';
	}

	/** Skips blanks, commas, semicolons and comments such as the FMEA flag. */
	private void skipBlanks()
	{
		while (_pos < _text.length())
		{
			char c = _text.charAt(_pos);
			// ',' and ';' count as blanks, so "1, 2" and "1 2" read the same.
			if (Character.isWhitespace(c) || c == ',' || c == ';')
				_pos++;
			else if (c == '/' && _text.startsWith("/*", _pos))
			{
				// An unclosed comment runs to the end of the text.
				int end = _text.indexOf("*/", _pos + 2);
				_pos = (end == -1) ? _text.length() : end + 2;
			}
			else
				break;
		}
	}
}
