/*
 * Writes text to either a Writer or a StringBuilder, indenting each new line by a repeated unit
 * string and optionally escaping XML special characters. Indentation is applied lazily. When a
 * chunk ends with a newline, the writer only records it, and the next line's indentation is
 * written at the level current when the next text arrives. This lets callers lower the level just
 * before writing a closing tag.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DBKWriter {

    private Writer _write;

    private StringBuilder _buffer;

    /**
     * Current indentation depth, counted in units of _indent.
     */
    private int _cpt;

    /**
     * True when output ended with a newline whose indentation has not been written yet.
     */
    private boolean _newLine;

    private boolean _exportString = false;

    /**
     * Starts at 1 and grows each time indentation is written, once per started line, so it acts as
     * a line counter.
     */
    private int _nbr;



    private String _indent;

    public DBKWriter(Writer write, String base) {
        this._write = write;
        this._buffer = null;
        this._cpt = 0;
        this._newLine = false;
        this._nbr = 1;
        this._indent = base;
    }

    public DBKWriter(StringBuilder sb, String base) {
        this._write = null;
        this._buffer = sb;
        this._cpt = 0;
        this._newLine = false;
        this._nbr = 1;
        this._indent = base;
    }

    private void print(String txt) throws IOException {
        if (_write != null)
            _write.write(txt);
        else
            _buffer.append(txt);
    }

    private void writeIndent() throws IOException {
        for (int i = 0; i < _cpt; i++)
            print(_indent);
        _nbr++;
    }

    /**
     * With depth 2 and unit "  ", write("a\nb") prints "a\n", four spaces, then "b". write("c\n")
     * prints "c\n" and defers the next indentation.
     */
    public void write(String add, boolean transform) throws IOException {

        if (transform) {
            add = toXML(add);
        }
        if (_exportString) {
            int pos = add.indexOf('\"');
            if (pos != -1) {
                StringBuilder sb = new StringBuilder(((add.length() + 10) * 125) / 100);
                while (pos != -1) {
                    sb.append(add.substring(0, pos));
                    sb.append("\\\"");
                    add = add.substring(pos + 1);
                    pos = add.indexOf((char)10);
                }
                add = sb.toString();
            }
        }
        if (_newLine)
            writeIndent();

        int pos = add.indexOf("\n");
        while (pos != -1) {
            print(add.substring(0, pos + 1));
            // A newline at the very end defers indentation instead of indenting an empty tail.
            if (pos == add.length() - 1) {
                _newLine = true;
                return;
            }
            writeIndent();
            add = add.substring(pos + 1);
            pos = add.indexOf("\n");
        }

        _newLine = false;
        print(add);
    }

    public void addIndent(int mod) {
        _cpt += mod;
        // Checked only when assertions are enabled; otherwise a negative depth simply writes no
        // indentation.
        assert (_cpt >= 0);
    }

    public int getIndent() {
        return _cpt;
    }

    /**
     * Writes any pending indentation first. For a StringBuilder target nothing is closed or
     * flushed.
     */
    public void close(boolean writer) throws IOException {
        if (_newLine)
            writeIndent();
        _newLine = false;
        if (_write != null) {
            if (writer)
                _write.close();
            else
                _write.flush();
        }
    }

    /**
     * Includes the pending line, so it gives the number of the line that the next text will start
     * on.
     */
    protected int getLine() {
        return _nbr + ((_newLine) ? 1 : 0);
    }

    /**
     * Replaces < > ' " & with their predefined entities; every other character passes through
     * unchanged.
     */
    public String toXML(String st) {
        StringBuilder xmlString = new StringBuilder("");
        char curCar = ' ';
        for (int i = 0; i < st.length(); i++) {
            curCar = st.charAt(i);
            switch (curCar) {
                case '<':
                    xmlString.append("&lt;");
                    break;
                case '>':
                    xmlString.append("&gt;");
                    break;
                case '\'':
                    xmlString.append("&apos;");
                    break;
                case '"':                    
                    xmlString.append("&quot;");
                    break;
                case '&':
                    xmlString.append("&amp;");
                    break;
                default:                
                    xmlString.append(curCar);
    
            }
           
        }
        return xmlString.toString();
    }
    /**
     * Each character of delim separates tokens, and empty tokens are dropped: split("a,,b", ",")
     * gives [a, b].
     */
    public static  List<String> split(String txt,String delim)
    {
        List<String> tokens = new ArrayList<String>();
        StringTokenizer token =  new StringTokenizer(txt,delim);
        while(token.hasMoreTokens())
        {
            tokens.add(token.nextToken());
        }
        return tokens;
    }
}
