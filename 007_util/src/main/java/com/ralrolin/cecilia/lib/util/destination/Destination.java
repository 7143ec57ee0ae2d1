package com.ralrolin.cecilia.lib.util.destination;

import java.util.Map;

/**
 * Where log and result records are written. Each record is formatted by the {@link Layout} of the
 * destination. A destination built from its class name (no-arg constructor) is set up through
 * {@link #configure(Map, Layout)}.
 */
public abstract class Destination {

    /**
     * Layout used while none is set: the record's own text, one per line.
     */
    private static final Layout _DEFAULT_LAYOUT = new Layout() {
        @Override
        public String format(Record rec) {
            return String.valueOf(rec) + "\n";
        }
    };

    private Layout _layout;

    /**
     * Configure the destination. The default keeps the given layout when it is not null.
     *
     * @param params the parameters by name
     * @param layout the layout to use, or null to keep the current one
     */
    public void configure(Map<String, Object> params, Layout layout) {
        // A null layout keeps the current one, so configure can change the parameters alone.
        if (layout != null) {
            setLayout(layout);
        }
    }

    public void setLayout(Layout layout) {
        _layout = layout;
    }

    /**
     * @return the layout, never null
     */
    public Layout getLayout() {
        // The default layout stands in while none is set, so formatRecord never meets a null
        // layout.
        return (_layout == null) ? _DEFAULT_LAYOUT : _layout;
    }

    /**
     * @return the character encoding of the written text
     */
    public String getEncoding() {
        return "UTF-8";
    }

    /**
     * @param record the record to publish
     * @return true when the record is to be written
     */
    protected boolean isAcceptable(Record record) {
        return record != null;
    }

    /**
     * Format the record with the layout; a layout failure is reported and gives null.
     */
    protected String formatRecord(Record record) {
        try {
            return getLayout().format(record);
        } catch (Exception ex) {
            Failure.FORMAT.report(ex);
            return null;
        }
    }

    /**
     * Write one record.
     */
    public abstract void publish(Record record);

    /**
     * Write what is buffered.
     */
    public void flush() {
        // nothing by default
    }

    /**
     * End the destination; the tail of the layout is written.
     */
    public abstract void close();
}
