package com.ralrolin.cecilia.lib.util.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Character lexer over a sliding buffer of BUFFER_SIZE chars. When the read position reaches the
 * end, the second half is moved to the front and refilled, so up to BUFFER_SIZE/2 chars before the
 * current position can be put back with ungetChar.
 */
public class BasicLexer {
	
	/** Default white car. */
	private static final String CHAR_WHITECAR	= "\r\n\t ";
	
	/** Valid char for identify starting a word with a letter. */
	private static final String CHAR_IDWORD		= "-_";
	
	/** Other caracter allowed in an identify (non alta rica rules). */
	private static final String CHAR_IDCAR		= "-_.^";
	
	/** Other caracter in alta rica for single identify */
	private static final String CHAR_IDALTACAR	= "-_";

	/** Size of internal buffer text. */
	final static int BUFFER_SIZE = 1024;
	
	/** Object containing BUFFER_SIZE/2 empty characters for easy "arraycopy" handling of buffer. */
	static char[] BUFFER_EMPTY = new char[BUFFER_SIZE/2];	

	/** Delegate reader to read the text. */
	Reader _reader;
	
	/** Tag for the End Of File on the reader. */
	boolean _isReaderEOF	= false;

	/**
	 * Extra buffer +1 for avoid useless ArrayIndexOutBound, _buffer[_curpos]
	 * without testing before (++_curpos >= _buffer.length)
	 */
	char[] _buffer = new char[BUFFER_SIZE + 1];

	/** Current position in buffer (for next char use). */
	int _curpos;
	
	/** Number of line count (incremented with '\n'). */
	int _cptLine			= 0;
	
	/**
	 * Constructor on a String.
	 * 
	 * @param source
	 */
	public BasicLexer(String source) {
		_reader = new StringReader(source);
		_curpos = 0;
		this.initBuffer();
	}
	
	/**
	 * Constructor on a Reader.
	 * 
	 * @param source
	 */
	public BasicLexer(Reader source) {
		_reader = source;
		_curpos = 0;
		this.initBuffer();
	}
	
	/**
	 * Load the buffer for the first time.
	 */
	private void initBuffer() {
		try {
			// Only BUFFER_SIZE chars are read, which leaves the extra slot free for the '\0'
			// terminator written just below.
			int nbrRead = this.readFully(0, BUFFER_SIZE);
			if (nbrRead == -1) {
				_isReaderEOF = true;
			} else {
				// Force end to avoid test curpos within length
				_buffer[nbrRead] = '\0'; 
			}
		} catch (IOException exc) {
			_isReaderEOF = true;
			// On a read failure the position is pushed to the end, so readChar returns '\0' at
			// once.
			_curpos = BUFFER_SIZE;
		}
	}
	
	/**
	 * Read into the buffer until len chars are read or the end of the reader is reached.
	 * 
	 * @return Number of chars read, -1 if none before end of stream
	 */
	private int readFully(int off, int len) throws IOException {
		int total = 0;
		while (total < len) {
			int n = _reader.read(_buffer, off + total, len - total);
			if (n == -1) {
				break;
			}
			total += n;
		}
		return (total == 0 && len > 0) ? -1 : total;
	}
	
	/**
	 * Transform the current reading buffer to a String.<br>
	 * For debug purpose only.
	 * 
	 * @return The buffer, stop at '\0'.<br>
	 *         Include text before current position.
	 */
	public String getBuffer() {
		int curpos = 0;
		// The scan starts at the current position but the returned string starts at 0, so already
		// consumed text is included.
		for (curpos = _curpos; curpos < BUFFER_SIZE; curpos++) {
			if (_buffer[curpos] == '\0') {
				break;
			}
		}
		return new String(_buffer, 0, curpos);
	}
	
	/**
	 * Return the next character.
	 * 
	 * @return Current char, '\0' if End Of File.
	 */
	public char readChar() {
		// The buffer is only shifted once it is fully consumed. For example, with BUFFER_SIZE
		// 1024, chars 512..1023 move to 0..511 and the refill goes into 512..1023.
		if (_curpos >= BUFFER_SIZE  && _isReaderEOF == false) {
			// Move the second half of the buffer in the first
			try {
				System.arraycopy(_buffer, BUFFER_SIZE/2, _buffer, 0, BUFFER_SIZE/2);
				// The second half is cleared so that a short read leaves '\0' after the last char
				// read, which marks the end of data.
				System.arraycopy(BUFFER_EMPTY, 0, _buffer, BUFFER_SIZE/2, BUFFER_SIZE/2);
				
				// Read inside the second half
				int nbrRead = this.readFully(BUFFER_SIZE/2, BUFFER_SIZE/2);
				if (nbrRead == -1) {
					_isReaderEOF = true;
				} else {
					// The position only moves back after a successful read. At EOF it stays at
					// BUFFER_SIZE, so the next test returns '\0'.
					_curpos = BUFFER_SIZE/2;
				}
			} catch (IOException exc) {
				_isReaderEOF = true;
			}
		}
		// This is reached when the stream is exhausted, or when the shift failed and the position
		// was left at the end.
		if (_curpos >= BUFFER_SIZE) {  // Also test end of buffer
			return '\0';
		}
		char result = _buffer[_curpos++];
		if (result == '\n') {
			_cptLine++;
		}
		return result;
	}
	
	/**
	 * Put back last character read in the steam
	 * 
	 * @return true if success, false if you go at the very beginning of the stream
	 * 
	 * @see readChar
	 */
	public boolean ungetChar() {
		if (_curpos == 0) return false;
		// The line counter is decremented when a '\n' is put back, so getLine stays consistent
		// with readChar.
		char result = _buffer[--_curpos];
		if (result == '\n') {
			_cptLine--;
		}
		return true;
	}
	
	/**
	 * Read next char ignore to '\r', '\n', '\t', ' ' (see {@value #CHAR_WHITECAR}
	 * 
	 * @return Next char or '\0' if end of stream
	 */
	public char readNextChar() {
		char car = this.readChar();
		// '\0' is not in CHAR_WHITECAR, so this loop stops at the end of the stream.
		while (CHAR_WHITECAR.indexOf(car) != -1) {
			car = this.readChar();
		}
		return car;
	}
	
	/**
	 * Return the current line.<br>
	 * The stream should be read before (to pass the first line)
	 * 
	 * @return Line count
	 */
	public int getLine() {
		return _cptLine;
	}
	
	/**
	 * Read entire line, ignore empty line. Number of lines can be read with method @see {@link getLine}
	 * @return the line read, never null, "empty string" at the end of stream.
	 */
	public String readLine() {
		StringBuilder result = new StringBuilder(64);
		
		char car = this.readChar();
		while (car != '\0') {
			if (car == '\r' || car == '\n') {
				break;
			}
			result.append(car);
			car = this.readChar();
		}
		// All consecutive '\r' and '\n' are skipped, so empty lines are never returned as separate
		// lines.
		while (car != '\0') {
			if (car != '\r' && car != '\n') {
				break;
			}
			car = this.readChar();
		}
		// The first char of the next line is put back. At the end of the stream this puts back the
		// '\0', so the next read sees the end again.
		this.ungetChar();	// Unget to avoid counting a new line
		return result.toString();
	}
	
	/**
	 * Read next integer.
	 * 
	 * @return Next integer, Long.MIN_VALUE if an error occurs
	 */
	public long readNextInteger() {
		char car = this.readNextChar();
		StringBuilder result = new StringBuilder(64);
		// There is no sign handling, so "-5" yields Long.MIN_VALUE. Values that overflow a long
		// also give Long.MIN_VALUE.
		while (car >= '0' && car <= '9') {
			result.append(car);
			car = this.readChar();
		}
		this.ungetChar();
		if (result.length() == 0) {
			return Long.MIN_VALUE;
		}
		try {
			return Long.parseLong(result.toString());
		} catch (NumberFormatException e) {
			return Long.MIN_VALUE;
		}		
	}
	
	/**
	 * Return true if car is coherent with export of a real from a C or Java program.<br>
	 * A coherent char is:
	 * <ul>
	 * <li>a digit</li>
	 * <li>one of '.+-eE'
	 * </ul>
	 * 
	 * @param car to test
	 * @return '\0' if invalid char else car is returned.
	 */
	protected char readCharNumber(char car) {
		if (car >= '0' && car <= '9') {
			return car;

		} else if (car != '.' && car != '+' && car != '-' && car != 'e' && car != 'E') {
			return '\0';
		} else {
			return car;
		}
	}
	
	/**
	 * Internal parse of next number.<br>
	 * TODO add parsing of NaN and +-Infinity as in Java Parser (ParselNaN/ParseInfinity etc).
	 * 
	 * @param car First car of number
	 * @return Next double found, NaN if no number found at present position.
	 */
	private double readNextNumber(char car) {
		StringBuilder result = new StringBuilder(64);
		
		// Any run of digits and ".+-eE" is collected. A malformed run such as "1-2" makes
		// parseDouble fail, which gives NaN.
		while ((car = this.readCharNumber(car)) != '\0') {
			result.append(car);
			car = this.readChar();
		} 
		this.ungetChar();
		if (result.length() == 0) {
			return Double.NaN;
		}
		try {
			return Double.parseDouble(result.toString());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}		
	}
	
	/**
	 * Read next real value at current position.
	 * Accept format as from Java or C number doubleValue()
	 * TODO add parsing of NaN and +-Infinity as in Java Parser (ParselNaN/ParseInfinity etc).
	 * 
	 * @return Next real value or NaN if pb
	 */
	public double readNextNumber() {
		char car = this.readNextChar();
		return this.readNextNumber(car);
	}
	
	/**
	 * Read next number or value {NaN, +Infinity, -Infinity} in Java format as generated by Double.toString().
	 * 
	 * @return The next number read, null if no format or Format detected
	 */
	public Double readNextJavaNumber() {
		boolean neg = false;
		char car = this.readNextChar();

		if (car == '-') {
			neg = true;
			car = this.readChar();
		}
		// A leading '-' is already consumed here, so the sign is reapplied after parsing. A second
		// '-' would still be accepted by readCharNumber.
		if (car != 'N' && car != 'I') {
			double result = this.readNextNumber(car);
			if (Double.isNaN(result)) {
				return null;
			}
			if (neg) {
				return -result;
			}
			return result;
		} 
		
		// The 'N' or 'I' is put back so that readNextWord can read the whole word.
		this.ungetChar();	// Unconsume car
		String word = this.readNextWord(false);
		if (word.isEmpty()) {
			return null;
		}
		switch (car) {
			case 'I':
				if (!"Infinity".equals(word)) {
					return null;
				}
				if (neg) {
					return Double.NEGATIVE_INFINITY;
				}
				return Double.POSITIVE_INFINITY;
			case 'N':
				if (!"NaN".equals(word)) {
					return null;
				}
				// A negative NaN is rejected.
				if (neg) return null;
				return Double.NaN;
		}
		return null;
	}
	
	/**
	 * Read next word a{@value #CHAR_IDWORD}.
	 * If a char cannot participate to a word, put it back to the stream.
	 * 
	 * @param withDigit Accept digit in the word (but not at the first position)
	 * @return The string found, can be empty, can return upCase string
	 */
	public String readNextWord(boolean withDigit) {
		char car = this.readNextChar();
		
		StringBuilder result = new StringBuilder(64);
		boolean first = true;
		while (true) {
			// Only ASCII letters may start a word. Digits and CHAR_IDWORD chars are accepted only
			// after the first char.
			if (car >= 'a' && car <= 'z') {
				result.append(car);
			} else if (car >= 'A' && car <= 'Z') {
				result.append(car);
			} else {
				// Check the beginning
				if (first == false) {
					// Test if digit are allowed
					if (withDigit && car >= '0' && car <= '9') {
						result.append(car);
					} else if (CHAR_IDWORD.indexOf(car) != -1) {
						result.append(car);
					} else {
						// The car is a separator, put in back to stream
						this.ungetChar();
						if (result.length() == 0) {
							return "";
						}
						return result.toString();
					}
				} else {
					// the car is not a word separator, put it back to stream.
					this.ungetChar();
					if (result.length() == 0) {
						return "";
					}
					return result.toString();
				}
			}

			// Next iterator
			car = this.readChar();
			first = false;
		}
	}
	
	/**
	 * Read an identify valid as: {@value #CHAR_IDCAR}.<br>
	 * Note 2 case: <ul>
	 * <li>should begin with a letter
	 * <li>expression surround by \` and '
	 * </ul>
	 * @param altarica False use Vanilla rule (Rich Exp), true use Altarica rules(easily change in code to limit this)
	 * 
	 * @return The identify or empty string (if no valid identify), never null.
	 */
	public String readNextIdentify(boolean altarica) {
		char car = this.readNextChar();
		
		StringBuilder result = new StringBuilder(64);
		boolean first = true;
		// A quoted identifier keeps both delimiters. The closing one is always a single quote,
		// even when the opening one is a backquote. If the stream ends first, the trailing '\0' is
		// appended.
		if (car == '`' || car == '\'') {
			result.append(car);
			do {
				car = this.readChar();
				result.append(car);
			} while (car != '\'' && car != '\0');
			// Delimiters alone, such as "''", count as no identifier.
			if (result.length() <= 2) {
				return "";
			}
			return result.toString();
		}
		while (true) {
			if (car >= 'a' && car <= 'z') {
				result.append(car);
			} else if (car >= 'A' && car <= 'Z') {
				result.append(car);
			} else {
				// Check the beginning
				if (first == false) {
					if (car >= '0' && car <= '9') {
						result.append(car);
					} else if (altarica == false && CHAR_IDCAR.indexOf(car) != -1) {
						result.append(car);
					} else if (altarica == true && CHAR_IDALTACAR.indexOf(car) != -1) {
							result.append(car);
					} else {
						// The car is a separator, put in back to stream
						this.ungetChar();
						if (result.length() == 0) {
							return "";
						}
						return result.toString();
					}
				} else {
					// the car is not a word separator, put it back to stream.
					this.ungetChar();
					if (result.length() == 0) {
						return "";
					}
					return result.toString();
				}
			}

			// Next iterator
			car = this.readChar();
			first = false;
		}
	}

	/**
	 * Read until the separator @see{separator} or if end of file is encounter.
	 * 
	 * @param separator
	 * @return 
	 */
	private String readUntil_impl(char separator) {
		StringBuilder result = new StringBuilder(64);
		
		char car = this.readChar();
		// The separator is consumed and dropped. At the end of the stream, the text read so far is
		// returned without error.
		while (car != separator && car != '\0') {
			result.append(car);
			car = this.readChar();
		}
		return result.toString();
	}
	
	/**
	 * Read next string surround by '"'
	 * 
	 * @return the extracted string without extra character (typically without '"')
	 */
	public String readNextString() {
		final char NUM_DELI = '"';
		char car = this.readNextChar();
		// When the first non-blank char is not '"', it is already consumed and not put back.
		if (car != NUM_DELI) {
			return "";
		}
		return this.readUntil_impl(NUM_DELI);
	}

	
	/**
	 * Read next string separate by 'sep' character, separator is discarded. 
	 * 
	 * @return "" if no next string or next string
	 */
	public String readUntil(char sep) {
		return this.readUntil_impl(sep);
	}
}
