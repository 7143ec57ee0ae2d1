package com.ralrolin.cecilia.dbobj.fmea.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * This class is a buffered writer class for writing fmea data.
 * It mainly overrides {@link java.io.BufferedWriter} class for supporting
 * writing tab and line break for data entry.
 */
public class FmeaBufferedWriter extends BufferedWriter {

    /**
     * Number of tab characters written at the start of each line. Zero means no indentation, and a
     * negative count also writes none.
     */
    private int tabCount = 0;
    /**
     * True once the current line's leading tabs are written, so later writes on the same line are
     * not indented again.
     */
    private boolean tabWritten = false;

    /**
     * The constructor
     *
     * @param out output stream
     */
    public FmeaBufferedWriter(Writer out) {
        super(out);
    }

    /**
     * The constructor
     *
     * @param out output stream
     * @param sz  buffer size
     */
    public FmeaBufferedWriter(Writer out, int sz) {
        super(out, sz);
    }

    /**
     * Write line break to current buffer
     *
     * @throws java.io.IOException Write error
     */
    public void writeln() throws IOException {
        newLine();
    }

    /**
     * Write string to current buffer, add line break after that
     *
     * @param str Write string
     * @throws java.io.IOException Write error
     */
    public void writeln(String str) throws IOException {
        write(str);
        newLine();
    }

    /**
     * Write line break, set tab writing flag to false
     *
     * @throws java.io.IOException Write error
     */
    @Override
    public void newLine() throws IOException {
        super.newLine();
        // Resetting the flag here makes the next write start a new line with fresh indentation.
        tabWritten = false;
    }

    /**
     * Write string to current buffer, if at the start of a line, add tabs
     * before writing that string, if input ends with a line break, set tab
     * writing flag to false (that means the next line will have tabs at
     * beginning)
     *
     * @param str Input string
     * @throws java.io.IOException Write error
     */
    @Override
    public void write(String str) throws IOException {
        // Indents only the first write on a line. Later strings on that line follow without tabs.
        if (!tabWritten) {
            writeStartTabs();
        }
        super.write(str);
        // A string ending in "\n" finishes the line itself, so the next write is indented. An
        // embedded "\n" elsewhere gets no tabs after it.
        if (str.endsWith("\n")) {
            tabWritten = false;
        }
    }

    /**
     * Depending on tab count, write tabs to current buffer
     *
     * @throws java.io.IOException Write error
     */
    private void writeStartTabs() throws IOException {
        for (int i = 0; i < tabCount; i++) {
            // Calls the superclass so the tabs go through the plain buffered write and do not
            // re-enter this class's indenting write.
            super.write("\t");
        }
        tabWritten = true;
    }

    /**
     * Set tab count
     *
     * @param count Tab count
     */
    public void setTabCount(int count) {
        // Takes effect at the next line start, since the current line's tabs are already written.
        // For example, setting 2 then writing "a\n" and "b" gives "a" at the current indent, then
        // "\t\tb".
        tabCount = count;
    }

    /**
     * Increase tab count
     */
    public void incTabCount() {
        tabCount++;
    }

    /**
     * Decrease tab count
     */
    public void decTabCount() {
        // No lower bound here. Below zero, lines simply get no tabs.
        tabCount--;
    }
}
