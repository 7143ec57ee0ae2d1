package com.ralrolin.cecilia.lib.util.diff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Compares two files line by line after normalising each line. The comparison stops at the first
 * reported difference.
 */
public class DiffFileLine extends DiffFile {


    public DiffFileLine(File input, File output) {
        super(input, output);
    }

    /**
     * Constructor with param "ignoreAfterChar" to ignore all characters after all
     * specified char in "ignoreAfterChar"<br>
     * Set internally Parameter "ignoreBlankChar" to true<br>
     *
     * @param input, output, ignoreAfterChar
     */
    public DiffFileLine(File input, File output, String ignoreAfterChar) {
        super(input, output);
        _ignoreAfterChar = ignoreAfterChar;
        // Blank collapsing is also switched on here. With '#' as the cut char, "a   b # c"
        // compares as "a b".
        _ignoreBlankChar = true;
    }

    /**
     * Default configuration parameters
     */
    boolean _compareNoCase = false;
    /*
     * ----------------------------------------
     * PARAMETER "COMPARE_NO_CASE"
     * ----------------------------------------
     */

    /**
     * Get Parameter {@value #_compareNoCase}<br>
     * if compare between lines is case insensitive<br>
     *
     * @return true if compare is case insensitive
     */
    public boolean isCompareNoCase() {
        return _compareNoCase;
    }

    /**
     * Set Parameter {@value #_compareNoCase}
     *
     * @param compareNoCase
     */
    public void setCompareNoCase(boolean compareNoCase) {
        _compareNoCase = compareNoCase;
    }

    /*
     * ----------------------------------------
     * PARAMETER "IGNORE_BLANK_CHAR"
     * ----------------------------------------
     */
    boolean _ignoreBlankChar = false;

    /**
     * Get Parameter {@value #_ignoreBlankChar}<br>
     * if need to handle blank character specifically<br>
     *
     * @return true if need to handle blank character specifically
     */
    public boolean isIgnoreBlankChar() {
        return _ignoreBlankChar;
    }

    /**
     * Set Parameter {@value #_ignoreBlankChar}
     *
     * @param ignoreBlankChar
     */
    public void setIgnoreBlankChar(boolean ignoreBlankChar) {
        _ignoreBlankChar = ignoreBlankChar;
    }

    /*
     * ----------------------------------------
     * PARAMETER "IGNORE_BLANK_LINE"
     * ----------------------------------------
     */
    boolean _ignoreBlankLine = false;

    /**
     * Get Parameter {@value #_ignoreBlankLine}<br>
     * if need to handle blank line specifically<br>
     *
     * @return true if need to handle blank line specifically
     */
    public boolean isIgnoreBlankLine() {
        return _ignoreBlankLine;
    }

    /**
     * Set Parameter {@value #_ignoreBlankLine}
     *
     * @param ignoreBlankLine
     */
    public void setIgnoreBlankLine(boolean ignoreBlankLine) {
        _ignoreBlankLine = ignoreBlankLine;
    }

    /*
     * ----------------------------------------
     * PARAMETER "IGNORE_AFTER_CHAR"
     * ----------------------------------------
     */
    String _ignoreAfterChar = "";

    /**
     * Get Parameter {@value #_ignoreAfterChar}<br>
     * if we need to ignore all characters after all specified char<br>
     *
     * @return true if need to ignore character
     */
    public boolean isIgnoreAfterChar() {
        // Must not be null, otherwise the length call throws. An empty string turns the cut off.
        return _ignoreAfterChar.length() > 0;
    }

    /**
     * Set Parameter {@value #_ignoreAfterChar}
     *
     * @param str
     */
    public void setIgnoreAfterChar(String str) {
        _ignoreAfterChar = str;
    }

    /*
     * ----------------------------------------
     * PARAMETER "IGNORE_HEADER_line"
     * ----------------------------------------
     */
    int _ignoreHeaderLine = 0;

    /**
     * Set Parameter {@value #_ignoreHeaderLine}
     *
     * @param nbrLine
     */
    public void setIgnoreHeaderLine(int nbrLine) {
        // Only the first file skips these lines. The second file is compared from its own first
        // line.
        _ignoreHeaderLine = nbrLine;
    }

    /*
     * ----------------------------------------
     * Internal method
     * ----------------------------------------
     */
    private String convert(String line) {
        // Security
        if (line == null) {
            // Null is passed through so the read loops in compare can detect end of file.
            return line;
        }

        // Cut the line at the first of the specified characters
        if (isIgnoreAfterChar()) {
            // Keeps the earliest position of any listed char. With "#;" and "a;b#c", the cut is at
            // 1 and the result is "a".
            int end = -1;
            for (int i = 0; i < _ignoreAfterChar.length(); i++) {
                char cur = _ignoreAfterChar.charAt(i);
                int pos = line.indexOf(cur);
                if (pos >= 0) {
                    if (end == -1) {
                        end = pos;
                    } else if (pos < end) {
                        end = pos;
                    }
                }
            }
            if (end != -1) {
                line = line.substring(0, end);
            }
        }

        // Remove multiple blank (not \n)
        if (_ignoreBlankChar) {
            // Drops CR, leading and trailing spaces and tabs, and turns each inner run into one
            // space. For example, "\t a  b \r" becomes "a b".
            StringBuffer sb = new StringBuffer(line.length());
            // N means no non-blank seen yet, F means the last char kept was non-blank, T means
            // blanks follow a word. The space is written only when the next word starts, so
            // trailing blanks never reach the output.
            char cur, flag = 'N'; //N : None , F : First , T : Trailing
            // Scan all char
            for (int i = 0; i < line.length(); i++) {
                cur = line.charAt(i);

                // Remove CR
                if (cur == '\r') continue;

                // If new char = blank
                if (cur == ' ' || cur == '\t') {
                    if (flag == 'F') {
                        flag = 'T'; // Indicate article is trialing for next loop
                    }
                    // else, ignore leading blank
                } else {
                    if (flag == 'T') {
                        sb.append(' '); // If article is trailing, add 1 blank
                    }
                    flag = 'F'; // Indicate article is fill
                    sb.append(cur);
                }
            }
            line = sb.toString();
        }
        return line;
    }

    /*
     * ----------------------------------------
     * Implementaion of "compare"
     * ----------------------------------------
     */
    @Override
    public boolean compare() throws IOException {

        // Open input and output file
        LineNumberReader in = null;
        BufferedReader out = null;

        // If Exception
        IOException exc = null;
        try {
            // Create buffered Reader
            in = new LineNumberReader(new FileReader(_input1));
            out = new BufferedReader(new FileReader(_input2));

            // For each header line
            for (int i = 0; i < _ignoreHeaderLine; i++) {

                String lineIn = in.readLine();
                if (lineIn == null) {
                    // In file finish before header file -> Add Diff Record
                    addRecord(new DiffRecord(i, "Empty header line"));
                    break;
                }
            }

            String lineIn, lineOut;
            // Any record makes withDiff true, so at most one difference is reported. If the header
            // record was added, no line is compared at all.
            while (!withDiff()) {

                // Read Input
                while ((lineIn = convert(in.readLine())) != null) {
                    // If need to ignore blank line, and empty line -> loop
                    if (!_ignoreBlankLine || lineIn.length() != 0) break;
                }

                // Read Output
                while ((lineOut = convert(out.readLine())) != null) {
                    // If need to ignore blank line, and empty line -> loop
                    if (!_ignoreBlankLine || lineOut.length() != 0) break;
                }

                // If End of both file -> Finish
                if (lineIn == null && lineOut == null) {
                    break;
                }

                // If EOF on Input
                if (lineIn == null) {
                    // Every record carries the first file's line number, even when the second file
                    // is the one that ended.
                    addRecord(new DiffRecord(in.getLineNumber()).setMsg1("EOF " + _input1.getCanonicalPath()));
                    // Continue re-tests withDiff, which is now true, so the loop ends.
                    continue;
                }

                // If EOF on Output
                if (lineOut == null) {
                    addRecord(new DiffRecord(in.getLineNumber()).setMsg2("EOF " + _input2.getCanonicalPath()));
                    continue;
                }

                // If Compare in Case Insensitive
                if (_compareNoCase) {
                    if (lineIn.equalsIgnoreCase(lineOut)) {
                        continue;
                    }
                } else {
                    // Compare line
                    if (lineIn.equals(lineOut)) {
                        continue;
                    }
                }

                // Add diff record
                addRecord(new DiffRecord(in.getLineNumber(), "Line Diff : ").setMsg1(lineIn).setMsg2(lineOut));
            }
            // True only when no record was added, including the header record.
            return (!withDiff());
        } catch (IOException exception) {
            // The exception is kept and rethrown by finally after closing. The rethrow replaces
            // this return, so an I/O failure never returns false.
            if (exc == null) exc = exception;
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                    // Only the first exception is kept. A close failure surfaces only when nothing
                    // failed earlier.
                    if (exc == null) exc = ignore;
                }
            }
            if (out != null) {

                try {
                    out.close();
                } catch (IOException ignore) {
                    if (exc == null) exc = ignore;
                }
            }

            // Destinations are closed whether the compare succeeded or failed.
            close();

            // If some exception trown, re-throw
            if (exc != null) {
                throw exc;
            }
        }
    }
}
