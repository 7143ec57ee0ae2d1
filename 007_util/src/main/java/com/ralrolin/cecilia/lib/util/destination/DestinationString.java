package com.ralrolin.cecilia.lib.util.destination;

import java.io.StringWriter;
import java.io.Writer;

/**
 * Keeps the written records in memory; {@link #getString()} gives the text.
 */
public class DestinationString extends DestinationWriter {

    private final StringWriter _writer;

    public DestinationString() {
        this(256);
    }

    /**
     * @param capacity the initial capacity of the text buffer
     */
    public DestinationString(int capacity) {
        _writer = new StringWriter(capacity);
    }

    @Override
    protected Writer openWriter() {
        // The same StringWriter every time. Closing a StringWriter has no effect, so getString
        // still works after close.
        return _writer;
    }

    /**
     * @return the text written so far
     */
    public synchronized String getString() {
        return _writer.toString();
    }
}
