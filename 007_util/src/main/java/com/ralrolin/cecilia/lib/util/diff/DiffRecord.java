package com.ralrolin.cecilia.lib.util.diff;

import com.ralrolin.cecilia.lib.util.destination.Record;

/**
 * Base record for Diff
 * <p>
 * <b>DiffRec</b> is the root Record for the format method of DiffLayoutXXX
 * </p>
 *
 * @see DiffLayoutSimple
 * @see DiffLayoutXML
 */
public class DiffRecord implements Record {

    /**
     * Diff fields
     */
    private int _line;
    private String _header;
    private String _msg1, _msg2;

    // If null, message, if <0 message 1, if >0 message 2
    private Integer _compare;

    /**
     * Constructor
     */
    public DiffRecord() {
        // -1 marks a record without a line, and both layouts then leave the line out.
        this(-1, "");
    }

    /**
     * Constructor
     *
     * @param line The line of record
     */
    public DiffRecord(int line) {
        this(line, "");
    }

    /**
     * Constructor
     *
     * @param header The Record header
     */
    public DiffRecord(String header) {
        this(-1, header);
    }

    /**
     * Constructor
     *
     * @param line   The line of record
     * @param header The Record header
     */
    public DiffRecord(int line, String header) {
        _line = line;
        _header = header;
        _compare = null;
    }

    /**
     * Constructor
     *
     * @param src Source of Copy
     */
    public DiffRecord(DiffRecord src) {
        _line = src._line;
        _header = src._header;
        _msg1 = src._msg1;
        _msg2 = src._msg2;
        _compare = src._compare;
    }

    /**
     * Set Message 1, and set compare level to -1 if not yet set
     *
     * @param msg Message of input stream
     */
    public DiffRecord setMsg1(String msg) {
        _msg1 = msg;
        // The first of setMsg1 or setMsg2 fixes the sign, and later calls keep it. For example,
        // setMsg1 then setMsg2 gives -1. setCompare always overrides.
        if (_compare == null) _compare = -1;
        return this;
    }

    /**
     * Set Message 2, and set compare level to 1 if not yet set
     *
     * @param msg Message of output stream
     */
    public DiffRecord setMsg2(String msg) {
        _msg2 = msg;
        if (_compare == null) _compare = 1;
        return this;
    }

    /**
     * Set Line
     *
     * @param line Line number
     * @return A DiffRecord pointer ("this" for chaine)
     */
    public DiffRecord setLine(int line) {
        _line = line;
        return this;
    }

    /**
     * Set Header
     *
     * @param msg Message of Header
     */
    public DiffRecord setHeader(String msg) {
        _header = msg;
        return this;
    }

    /**
     * Set Compare Level
     *
     * @param level value >0 if different in output stream, <0 if different in input stream, 0 if same
     * @return this
     */
    public DiffRecord setCompare(int level) {
        _compare = level;
        return this;
    }

    // Diff Getter
    public int getLine() {
        return _line;
    }

    public int getCompare() {
        // Normalised to -1, 0 or 1. For example, setCompare(5) reads as 1, and an unset level
        // reads as 0.
        if (_compare == null) {
            return 0;
        }
        if (_compare < 0) {
            return -1;
        }
        if (_compare > 0) {
            return 1;
        }
        return 0;
    }

    public String getHeader() {
        return _header;
    }

    public String getMsg1() {
        return _msg1;
    }

    public String getMsg2() {
        return _msg2;
    }
}
