package com.ralrolin.cecilia.lib.util.diff;

import com.ralrolin.cecilia.lib.util.destination.Record;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Base record for Diff, including the definition of the compare
 * <p>
 * <b>Define Diff Record</b> is the root Record for the format method of DiffLayoutXXX
 * </p>
 *
 * @see DiffLayoutSimple
 * @see DiffLayoutXML
 */
public class DiffRecDefine implements Record {

    /**
     * Diff definition fields
     */
    private String _header;
    private String _descrStream1;
    private String _descrStream2;

    /**
     * Constructor
     */
    public DiffRecDefine() {
        // The header defaults to empty rather than null, so the simple layout still prints the
        // definition block, starting with " :".
        this("");
    }

    /**
     * Constructor
     *
     * @param header The Record header
     */
    public DiffRecDefine(String header) {
        _header = header;
    }

    /**
     * Constructor
     *
     * @param src Source of Copy
     */
    public DiffRecDefine(DiffRecDefine src) {
        _header = src._header;
        _descrStream1 = src._descrStream1;
        _descrStream2 = src._descrStream2;
    }

    /**
     * Set the First Stream Description
     *
     * @param desc Stream message
     */
    public DiffRecDefine setDesc1(String desc) {
        // Returns this so calls can be chained, as DiffFile does.
        _descrStream1 = desc;
        return this;
    }

    /**
     * Set the First Stream Description
     *
     * @param file
     */
    public DiffRecDefine setDesc1(File file) {
        // The file must not be null. toURI makes the path absolute, so "a.txt" becomes a "file:"
        // URL with the full path.
        try {
            _descrStream1 = file.toURI().toURL().toString();
        } catch (MalformedURLException e) {
            // The fallback keeps the raw path, which may be relative.
            _descrStream1 = "file://" + file.getPath();
        }
        return this;
    }

    /**
     * Set the Second Stream Description
     *
     * @param desc Stream message
     */
    public DiffRecDefine setDesc2(String desc) {
        _descrStream2 = desc;
        return this;
    }

    /**
     * Set the Second Stream Description
     *
     * @param file
     */
    public DiffRecDefine setDesc2(File file) {
        try {
            _descrStream2 = file.toURI().toURL().toString();
        } catch (MalformedURLException e) {
            _descrStream2 = "file://" + file.getPath();
        }
        return this;
    }

    // Diff Getter
    public String getHeader() {
        return _header;
    }

    public String getDesc1() {
        return _descrStream1;
    }

    public String getDesc2() {
        return _descrStream2;
    }
}
