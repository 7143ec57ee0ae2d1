/*
 * Sends every byte written to each of up to two underlying streams, in the order they were given;
 * null arguments are left out, so with both null, writes go nowhere. Flush and close reach each
 * stream in turn, and an IOException from one stops the loop before the later streams.
 */
package com.ralrolin.cecilia.lib.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An OutputStream that multiplexes outputs on several other OutputStream.
 */
public class MultiplexOutputStream extends OutputStream {
    List<OutputStream> _outputs = new ArrayList<OutputStream>();
    
    public MultiplexOutputStream(OutputStream out1, OutputStream out2) {
        if (out1 != null) {
            _outputs.add(out1);
        }
        if (out2 != null) {
            _outputs.add(out2);
        }
    }

    public void write(int b) throws IOException {
        for (OutputStream out : _outputs) {
            out.write(b);
        }
    }
    
    public void write(byte[] b) throws IOException {
        for (OutputStream out : _outputs) {
            out.write(b);
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        for (OutputStream out : _outputs) {
            out.write(b, off, len);
        }
    }

    public void flush() throws IOException {
        for (OutputStream out : _outputs) {
            out.flush();
        }
    }

    /**
     * Closing this stream closes the underlying streams too.
     */
    public void close() throws IOException {
        for (OutputStream out : _outputs) {
            out.close();
        }
    }

}
