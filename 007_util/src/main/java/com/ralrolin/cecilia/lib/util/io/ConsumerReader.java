/*
 * Wraps a Reader and copies each character actually read from it into a Writer, so the text a
 * caller consumes is also recorded elsewhere. Every read variant forwards to the delegate and then
 * writes only the characters it returned, while mark, reset, skip and ready pass straight through:
 * skipped characters are not recorded, and characters read again after a reset are recorded again.
 */
package com.ralrolin.cecilia.lib.util.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.CharBuffer;

public class ConsumerReader extends Reader {
	Writer _writer;
	Reader _delegate;
	
	public ConsumerReader(Reader reader, Writer writer) {
		super();
		_delegate = reader;
		_writer = writer;
	}

	/**
	 * Closes only the source; the writer is flushed but stays open for whoever owns it.
	 */
	public void close() throws IOException {
		_delegate.close();
		_writer.flush();
	}

	public void mark(int readAheadLimit) throws IOException {
		_delegate.mark(readAheadLimit);
	}

	public boolean markSupported() {
		return _delegate.markSupported();
	}

	public int read() throws IOException {
		int result = _delegate.read();
		if (result != -1) {
			_writer.write(result);
		}
		return result;
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		int result = _delegate.read(cbuf, off, len);
		if (result > 0) {
			_writer.write(cbuf, off, result);
		}
		return result;
	}

	public int read(char[] cbuf) throws IOException {
		int result = _delegate.read(cbuf);
		if (result > 0) {
			_writer.write(cbuf, 0, result);
		}
		return result;
	}

	public int read(CharBuffer target) throws IOException {
		int len = target.remaining();
		char[] cbuf = new char[len];
		// read(char[], int, int) already copies the characters to the writer
		int result = this.read(cbuf, 0, len);
		if (result > 0) {
			target.put(cbuf, 0, result);
		}
		return result;
	}

	public boolean ready() throws IOException {
		return _delegate.ready();
	}

	public void reset() throws IOException {
		_delegate.reset();
	}

	public long skip(long n) throws IOException {
		return _delegate.skip(n);
	}

	public String toString() {
		return _delegate.toString();
	}
}
