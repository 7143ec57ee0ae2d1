package com.ralrolin.cecilia.lib.util.destination;

import java.io.IOException;
import java.io.Writer;

/**
 * A destination writing text to a Writer: the layout head before the first record, each record,
 * then the layout tail on close.
 */
abstract class DestinationWriter extends Destination {

    private Writer _writer;
    private boolean _headDone = false;
    private boolean _closed = false;

    /**
     * @return the writer to write to, opened on first use; null if it cannot be opened
     */
    protected abstract Writer openWriter() throws IOException;

    /**
     * Close the writer at the end; the console keeps its stream open.
     */
    protected void closeWriter(Writer writer) throws IOException {
        writer.close();
    }

    private Writer getWriter() {
        if (_writer == null) {
            try {
                // An open failure leaves _writer null, so the open is tried again at the next
                // record.
                _writer = openWriter();
            } catch (IOException ex) {
                Failure.OPEN.report(ex);
            }
        }
        return _writer;
    }

    private void writeHead(Writer writer) throws IOException {
        if (!_headDone) {
            // The flag is set before writing, so a failing head write is not retried before each
            // record.
            _headDone = true;
            String head = getLayout().getHead(this);
            if (head != null) {
                writer.write(head);
            }
        }
    }

    @Override
    public synchronized void publish(Record record) {
        if (_closed || !isAcceptable(record)) {
            return;
        }
        // Formatting comes before opening the writer, so a record the layout rejects never opens
        // the file.
        String msg = formatRecord(record);
        if (msg == null) {
            return;
        }
        Writer writer = getWriter();
        if (writer == null) {
            return;
        }
        try {
            writeHead(writer);
            writer.write(msg);
        } catch (IOException ex) {
            Failure.WRITE.report(ex);
        }
    }

    @Override
    public synchronized void flush() {
        if (_writer != null && !_closed) {
            try {
                _writer.flush();
            } catch (IOException ex) {
                Failure.FLUSH.report(ex);
            }
        }
    }

    @Override
    public synchronized void close() {
        if (_closed) {
            return;
        }
        // Close opens the writer even when no record came, so the head and tail are still written.
        Writer writer = getWriter();
        // The destination is marked closed before any write, so a failure here is not retried by a
        // later close or publish.
        _closed = true;
        if (writer == null) {
            return;
        }
        try {
            writeHead(writer);
            String tail = getLayout().getTail(this);
            if (tail != null) {
                writer.write(tail);
            }
            writer.flush();
            closeWriter(writer);
        } catch (IOException ex) {
            Failure.CLOSE.report(ex);
        }
    }
}
