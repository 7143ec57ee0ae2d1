package com.ralrolin.cecilia.lib.util.destination;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the records to a file, in UTF-8. The file is opened at the first record (or at close),
 * so that building the destination never fails; an open failure is reported as
 * {@link Failure#OPEN}.
 */
public class DestinationFile extends DestinationWriter {

    /** parameter: the file (File or path) */
    public static final String PARAM_FILE = "File";
    /** parameter: "true" to append to the file */
    public static final String PARAM_APPEND = "Append";

    private File _file;
    private boolean _append;

    /**
     * Constructor for a destination built by class name: the file comes from
     * {@link #configure(Map, Layout)}.
     */
    public DestinationFile() {
        this(null, false);
    }

    /**
     * @param file   the file to write
     * @param append true to add to the end of the file, false to replace it
     */
    public DestinationFile(File file, boolean append) {
        _file = file;
        _append = append;
    }

    @Override
    public void configure(Map<String, Object> params, Layout layout) {
        if (params != null) {
            Object file = params.get(PARAM_FILE);
            if (file instanceof File) {
                _file = (File) file;
            } else if (file != null) {
                // Any other object is taken by its text as a path.
                _file = new File(file.toString());
            }
            Object append = params.get(PARAM_APPEND);
            if (append != null) {
                // Any text other than "true" (case ignored) gives false.
                _append = Boolean.parseBoolean(append.toString());
            }
        }
        super.configure(params, layout);
    }

    public File getFile() {
        return _file;
    }

    @Override
    protected Writer openWriter() throws IOException {
        if (_file == null) {
            // getWriter reports this as an open failure, and records published without a file are
            // dropped.
            throw new IOException("No file for the destination");
        }
        // With append false, an existing file is truncated at the first open.
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(_file, _append), StandardCharsets.UTF_8));
    }
}
