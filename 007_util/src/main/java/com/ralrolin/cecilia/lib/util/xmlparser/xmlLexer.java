package com.ralrolin.cecilia.lib.util.xmlparser;

import java.io.IOException;
import java.io.Reader;

/**
 * Lexer of the simple XML reader {@link xmlParser}. Each {@link #yylex()} call returns the code of
 * the next token, and {@link #yytext()} its text:
 * <ul>
 * <li>{@link #ELEMENT_START} "&lt;name", {@link #ELEMENT_STOP} "&lt;/name";</li>
 * <li>in a start tag: {@link #ATTRIB_NAME}, {@link #ASSIGN} "=", {@link #ATTRIB_VALUE} (with its
 * quotes), {@link #BLANK}, then {@link #END_EMPTY} "/&gt;" or {@link #END_TAG} "&gt;"; an end tag
 * ends with {@link #END_TAG};</li>
 * <li>{@link #OTHER_START} "&lt;!name" .. {@link #OTHER_END} "&gt;", {@link #PROCESS_START}
 * "&lt;?name" .. {@link #PROCESS_END} "?&gt;", {@link #COMMENT_START} "&lt;!--" ..
 * {@link #COMMENT_END} "--&gt;", with {@link #TEXT} tokens between;</li>
 * <li>{@link #TEXT} for the text between nodes, {@link #ERROR} for a character that has no place
 * in a tag, {@link #EOF} at the end.</li>
 * </ul>
 * The position (line and column from 0, character from 0) is the one of the start of the last
 * token.
 */
public class xmlLexer {

    public static final int ELEMENT_START = 1000;
    public static final int ELEMENT_STOP = 1001;
    public static final int END_EMPTY = 1002;
    public static final int END_TAG = 1003;
    public static final int ASSIGN = 1004;
    public static final int ATTRIB_NAME = 1100;
    public static final int ATTRIB_VALUE = 1101;
    public static final int BLANK = 1102;
    public static final int OTHER_START = 1200;
    public static final int OTHER_END = 1201;
    public static final int PROCESS_START = 1300;
    public static final int PROCESS_END = 1301;
    public static final int COMMENT_START = 1400;
    public static final int COMMENT_END = 1401;
    public static final int TEXT = 1500;
    public static final int ERROR = 1900;
    public static final int EOF = 2000;

    /** lexer states */
    private enum State {
        /**
         * CONTENT is between nodes. The others are inside a start tag, an end tag, a comment, a
         * processing instruction or a declaration.
         */
        CONTENT, TAG, END_TAG, COMMENT, PROCESS, OTHER
    }

    private final Reader _in;
    private State _state = State.CONTENT;
    /** characters read ahead, not yet taken */
    private final StringBuilder _ahead = new StringBuilder(8);
    private boolean _eofReached = false;

    private final StringBuilder _text = new StringBuilder(256);

    /** position of the next character */
    private int _line = 0;
    private int _column = 0;
    private int _char = 0;
    /** position of the start of the last token */
    private int _tokLine = 0;
    private int _tokColumn = 0;
    private int _tokChar = 0;

    /**
     * @param in the XML text
     */
    public xmlLexer(Reader in) {
        _in = in;
    }

    /** @return the line of the last token, from 0 */
    public int nbline() {
        return _tokLine;
    }

    /** @return the column of the last token, from 0 */
    public int nbcolumn() {
        return _tokColumn;
    }

    /** @return the character offset of the last token, from 0 */
    public int nbchar() {
        return _tokChar;
    }

    /** @return the text of the last token */
    public String yytext() {
        return _text.toString();
    }

    /**
     * Close the reader.
     */
    public void yyclose() throws IOException {
        _in.close();
    }

    /* ------------------------------------------------------------------ */
    // reading

    /** @return the character at k ahead, -1 at the end */
    private int peek(int k) throws IOException {
        // Reads until k+1 characters are held or the end is met; after the end, no further read is
        // made.
        while (_ahead.length() <= k && !_eofReached) {
            int c = _in.read();
            if (c < 0) {
                _eofReached = true;
            } else {
                _ahead.append((char) c);
            }
        }
        // -1 lies outside the char range, so the end never equals a character.
        return (_ahead.length() > k) ? _ahead.charAt(k) : -1;
    }

    private boolean lookingAt(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            if (peek(i) != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** take the next character into the token text */
    private void take() throws IOException {
        int c = peek(0);
        if (c < 0) {
            return;
        }
        // The position moves only on characters taken, so peeking does not change it.
        _ahead.deleteCharAt(0);
        _text.append((char) c);
        _char++;
        // '\r' counts as a column, so "\r\n" ends one line, not two.
        if (c == '\n') {
            _line++;
            _column = 0;
        } else {
            _column++;
        }
    }

    private void take(int n) throws IOException {
        for (int i = 0; i < n; i++) {
            take();
        }
    }

    private static boolean isNameStart(int c) {
        // The c >= 0 test keeps the end marker -1 out of names.
        return c >= 0 && (Character.isLetter(c) || c == '_' || c == ':');
    }

    private static boolean isNameChar(int c) {
        return isNameStart(c) || (c >= 0 && (Character.isDigit(c) || c == '-' || c == '.'));
    }

    private static boolean isBlank(int c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    private void takeName() throws IOException {
        while (isNameChar(peek(0))) {
            take();
        }
    }

    private void startToken() {
        _text.setLength(0);
        _tokLine = _line;
        _tokColumn = _column;
        _tokChar = _char;
    }

    /* ------------------------------------------------------------------ */

    /**
     * @return the code of the next token
     * @throws IOException if reading fails, or the text ends inside a comment, a processing
     *                     instruction or a declaration
     */
    public int yylex() throws IOException {
        startToken();
        switch (_state) {
        case TAG:
            return lexTag();
        case END_TAG:
            return lexEndTag();
        case COMMENT:
            return lexUntil("-->", COMMENT_END, "comment");
        case PROCESS:
            return lexUntil("?>", PROCESS_END, "processing instruction");
        case OTHER:
            return lexUntil(">", OTHER_END, "declaration");
        default:
            return lexContent();
        }
    }

    private int lexContent() throws IOException {
        int c = peek(0);
        if (c < 0) {
            return EOF;
        }
        if (c == '<') {
            // The order matters: "<!--" must be tested before "<!", or a comment would be read as
            // a declaration.
            if (lookingAt("<!--")) {
                take(4);
                _state = State.COMMENT;
                return COMMENT_START;
            }
            if (lookingAt("<?")) {
                take(2);
                takeName();
                _state = State.PROCESS;
                return PROCESS_START;
            }
            if (lookingAt("<!")) {
                take(2);
                takeName();
                _state = State.OTHER;
                return OTHER_START;
            }
            // "</" without a name start, such as "</ a", falls through to the lone-'<' case.
            if (lookingAt("</") && isNameStart(peek(2))) {
                take(2);
                takeName();
                _state = State.END_TAG;
                return ELEMENT_STOP;
            }
            // '<' followed by a name start opens an element; "a < b" is left as text.
            if (isNameStart(peek(1))) {
                take();
                takeName();
                _state = State.TAG;
                return ELEMENT_START;
            }
            // a lone '<' is text
            take();
        }
        // Text runs to the next '<' or the end. After a lone '<' the loop goes on, so the '<'
        // joins the text.
        while (peek(0) >= 0 && peek(0) != '<') {
            take();
        }
        return TEXT;
    }

    private int lexTag() throws IOException {
        int c = peek(0);
        // The end inside a tag gives EOF without an error, and the state stays TAG.
        if (c < 0) {
            return EOF;
        }
        if (isBlank(c)) {
            while (isBlank(peek(0))) {
                take();
            }
            return BLANK;
        }
        if (isNameStart(c)) {
            takeName();
            return ATTRIB_NAME;
        }
        if (c == '=') {
            take();
            return ASSIGN;
        }
        // The value ends only at the same kind of quote, so 'a"b' is one value.
        if (c == '"' || c == '\'') {
            take();
            while (peek(0) >= 0 && peek(0) != c) {
                take();
            }
            if (peek(0) < 0) {
                // The line is shown from 1, while the positions count from 0.
                throw new IOException("End of stream in an attribute value (line " + (_tokLine + 1) + ")");
            }
            take();
            return ATTRIB_VALUE;
        }
        // "/>" is tested before '>', since its first character is not '>'. A '/' alone gives
        // ERROR.
        if (lookingAt("/>")) {
            take(2);
            _state = State.CONTENT;
            return END_EMPTY;
        }
        if (c == '>') {
            take();
            _state = State.CONTENT;
            return END_TAG;
        }
        // Taking the character ensures the next call moves on past it.
        take();
        return ERROR;
    }

    private int lexEndTag() throws IOException {
        // The blanks are skipped, then the token starts again, so the text and position are those
        // of the character after them.
        while (isBlank(peek(0))) {
            take();
        }
        startToken();
        int c = peek(0);
        if (c < 0) {
            return EOF;
        }
        take();
        _state = State.CONTENT;
        return (c == '>') ? END_TAG : ERROR;
    }

    /**
     * Inside a comment, processing instruction or declaration: the closing token, or the text up
     * to it.
     */
    private int lexUntil(String end, int endToken, String what) throws IOException {
        // The end is tested first, so that TEXT always stops just before it and the next call
        // returns the end token. For example, "<!-- x -->" gives "<!--", then " x ", then "-->".
        if (lookingAt(end)) {
            take(end.length());
            _state = State.CONTENT;
            return endToken;
        }
        // A comment, instruction or declaration left open at the end of the text is an error, not
        // EOF.
        if (peek(0) < 0) {
            throw new IOException("End of stream in a " + what + " (line " + (_tokLine + 1) + ")");
        }
        while (peek(0) >= 0 && !lookingAt(end)) {
            take();
        }
        return TEXT;
    }
}
