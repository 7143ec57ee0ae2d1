/*
 * Passes characters to a delegate Writer until a fixed count has been written, then cuts off the
 * rest. Each write is trimmed to the room left, limit minus size, and _size counts what the
 * delegate received. With throwException set, a trimmed or refused write raises IOException after
 * the part that fits has been written; otherwise the excess is dropped silently.
 */
package com.ralrolin.cecilia.lib.util.io;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer wrapper that stops writing once an upper bound limit is reached. 
 */
public class LimitedWriter extends Writer {
    Writer _delegate;
    /**
     * Number of characters passed to the delegate so far.
     */
    int _size;
    int _limit;
    boolean _throwException;

    public LimitedWriter(Writer delegate, int limit) {
        this(delegate, limit, false);
    }
    
    public LimitedWriter(Writer delegate, int limit, boolean throwException) {
        _delegate = delegate;
        _size = 0;
        _limit = limit;
        _throwException = throwException;
    }
    
    /**
     * True once _size has reached _limit; from then on writes pass zero characters to the
     * delegate.
     */
    public boolean isFull() {
        return _size >= _limit;
    }
    
    public void write(char[] cbuf, int off, int len) throws IOException {
        if (_size > _limit) {
            if (_throwException) {
                throw new IOException("Limit size exceed");
            } 
            return;
        }
        // Example: limit 10, size 8, len 5 gives nlen 2; two characters reach the delegate, size
        // becomes 10 and, if throwing is enabled, the call then fails.
        int nlen = Math.min(len, _limit - _size);
        _delegate.write(cbuf, off, nlen);
        _size += nlen;
        if (nlen != len && _throwException) {
            throw new IOException("Limit size exceed");
        }
    }

    public void write(String text, int off, int len) throws IOException {
        if (_size > _limit) {
            if (_throwException) {
                throw new IOException("Limit size exceed");
            } 
            return;
        }
        int nlen = Math.min(len, _limit - _size);
        _delegate.write(text, off, nlen);
        _size += nlen;
        if (nlen != len && _throwException) {
            throw new IOException("Limit size exceed");
        }
    }

    public void write(String text) throws IOException {
        int len = text.length();
        // Trims before delegating so the three-argument write sees a length that already fits; the
        // exception for the cut-off part is raised here.
        int nlen = Math.min(len, _limit - _size);
        this.write(text, 0, nlen);
        if (nlen != len && _throwException) {
            throw new IOException("Limit size exceed");
        }
    }
    
    public void write(char[] cbuf) throws IOException {
        int len = cbuf.length;
        int nlen = Math.min(len, _limit - _size);
        this.write(cbuf, 0, nlen);
        if (nlen != len && _throwException) {
            throw new IOException("Limit size exceed");
        }        
    }

    public void write(int c) throws IOException {
        if (_size > _limit) {
            if (_throwException) {
                throw new IOException("Limit size exceed");
            } 
            return;
        }
        // Goes through write(char[], int, int), which counts the character and applies the limit
        super.write(c);
    }

    public void flush() throws IOException {        
        _delegate.flush();
    }

    public void close() throws IOException {
        _delegate.close();        
    }
}
