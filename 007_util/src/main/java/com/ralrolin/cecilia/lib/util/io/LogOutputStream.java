/*
 * Collects written bytes in memory and, on each flush, sends the whole collected text to a Logger
 * at a fixed level, prefixed by a header and framed by star lines. Flush does not clear the
 * buffer, so each flush logs everything written since creation.
 */
package com.ralrolin.cecilia.lib.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Output stream that collects bytes and logs its whole content on flush.
 */
public class LogOutputStream extends ByteArrayOutputStream {
    
    Logger _log;
    Level _level;
    String _header;

    public LogOutputStream(Logger log, Level level, String header) {
        _log = log;
        _level = level;
        _header = header;
    }

    public synchronized void write(int b) {
        super.write(b);
    }

    public void write(byte[] b) throws IOException {
        super.write(b);
    }

    public synchronized void write(byte[] b, int off, int len) {
        super.write(b, off, len);
    }
    
    
    public void flush() throws IOException {
        super.flush();
        String msg = super.toString();
        // Blank or whitespace-only content logs only a short note after the header instead of a
        // framed empty block.
        if (msg.trim().isEmpty()) {
            _log.log(_level, _header + ": empty stream (no msg)");
        } else {
            StringBuilder buffer = new StringBuilder(msg.length() + 100);
            buffer.append(_header).append("\n**************************************************\n");
            buffer.append(msg).append("\n**************************************************");
            _log.log(_level, buffer.toString());
        }
    }

    public void close() throws IOException {
        super.close();
    }
}
