package com.ralrolin.cecilia.dbobj.mbsa.system.io.config;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reader of a configuration of a system in text form, the AltaRica init block that
 * {@code AltaConfig.getCode()} writes:
 * <pre>
 *  init
 *   sub.state := value;
 *   other := 3, last := true;
 * </pre>
 * The "init" keyword is optional; the assignments are separated by ';' or ','; comments are
 * <code>/* ... *&#47;</code> or <code>// ...</code>. After {@link #run()}, {@link #getConfig()} gives
 * the values by state name, or null when the text could not be read, with the reason in
 * {@link #getError()}.
 */
public class ConfigParser {

	private static Logger _LOG = Logger.getLogger(ConfigParser.class.getPackage().getName());

	private final Reader _in;
	/**
	 * -2 means that no character is held back: -1 is taken by the end of the stream, so it cannot
	 * be the empty marker.
	 */
	private int _peek = -2;
	private int _line = 1;
	private Map<String, String> _config = null;
	private final StringBuilder _error = new StringBuilder();

	public ConfigParser(Reader in) {
		_in = in;
	}

	/** The states and their initial values; null when the last run failed */
	public Map<String, String> getConfig() {
		return _config;
	}

	/** The reason of the failure, empty when none */
	public String getError() {
		return _error.toString();
	}

	/** Reads the whole text; never throws */
	public void run() {
		// Both results are reset so that a second run never keeps the map or the error of the one
		// before.
		_config = null;
		_error.setLength(0);
		Map<String, String> config = new TreeMap<String, String>();
		try {
			boolean first = true;
			while (true) {
				skipBlanks();
				if (peek() == -1) {
					break;
				}
				int line = _line;
				String name = readName();
				if (name.isEmpty()) {
					// peek() is not -1 here, so the cast shows a real character.
					error(line, "state name expected instead of '" + (char) read() + "'");
					return;
				}
				skipBlanks();
				// "init" is skipped only as the very first word and only when no ':' follows, so
				// "init := 1" still assigns a state called init.
				if (first && name.equals("init") && peek() != ':') {
					first = false;
					continue;
				}
				first = false;
				// ':' and '=' must follow each other directly: "a : = 1" is refused.
				if (read() != ':' || read() != '=') {
					error(_line, "':=' expected after '" + name + "'");
					return;
				}
				String value = readValue();
				// An empty value, as in "a := ;", fails the whole run.
				if (value.isEmpty()) {
					error(_line, "value expected for '" + name + "'");
					return;
				}
				config.put(name, value);
			}
			// The map is published only when the text is read to its end; any failure leaves
			// getConfig() null.
			_config = config;
		} catch (IOException ioe) {
			_LOG.log(Level.FINE, "Reading of configuration", ioe);
			// The IOException thrown for a lone '/' also ends up here, with the current line.
			error(_line, ioe.getMessage());
		}
	}

	private void error(int line, String msg) {
		_error.append("Line ").append(line).append(" : ").append(msg);
	}

	/**
	 * Lines are counted when a character is consumed, whether it comes from the buffer or from the
	 * stream.
	 */
	private int read() throws IOException {
		int c;
		if (_peek != -2) {
			c = _peek;
			_peek = -2;
		} else {
			c = _in.read();
		}
		if (c == '\n') {
			_line++;
		}
		return c;
	}

	private int peek() throws IOException {
		if (_peek == -2) {
			_peek = _in.read();
		}
		return _peek;
	}

	/** Skips blanks, separators and comments */
	private void skipBlanks() throws IOException {
		while (true) {
			int c = peek();
			if (c == -1) {
				return;
			}
			if (Character.isWhitespace(c) || c == ';' || c == ',') {
				read();
			} else if (c == '/') {
				read();
				int next = peek();
				if (next == '*') {
					read();
					int prev = 0;
					while ((c = read()) != -1 && !(prev == '*' && c == '/')) {
						prev = c;
					}
				} else if (next == '/') {
					while ((c = read()) != -1 && c != '\n') {
						// skip
					}
				} else {
					throw new IOException("unexpected character '/'");
				}
			} else {
				return;
			}
		}
	}

	/** A dotted AltaRica path, empty when the next character cannot start one */
	private String readName() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c = peek();
		// A name must start with a letter or '_'; after that, digits, '.', '\'' and '^' are
		// allowed too.
		if (!(Character.isLetter(c) || c == '_')) {
			return "";
		}
		while (Character.isLetterOrDigit(c = peek()) || c == '_' || c == '.' || c == '\'' || c == '^') {
			sb.append((char) read());
		}
		return sb.toString();
	}

	/** The text up to the next ';' or ',' (or end), trimmed */
	private String readValue() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		// Comments and line breaks are not stripped here: everything up to the next ';' or ',' is
		// the value.
		while ((c = peek()) != -1 && c != ';' && c != ',') {
			sb.append((char) read());
		}
		return sb.toString().trim();
	}
}
