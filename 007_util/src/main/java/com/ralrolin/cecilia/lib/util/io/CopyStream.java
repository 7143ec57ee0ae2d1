package com.ralrolin.cecilia.lib.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * Feature to copy a stream to another one.<br>
 * Inherits from Thread to be runnable: when run, copies
 * all lines from the input to the output.
 */
public class CopyStream extends Thread {
	
	/** Input stream as a BufferReader */
	BufferedReader _inTxt;

	/** Output stream as a PrintWriter */
	PrintWriter _outTxt;

	/**
	 * Create an thread object
	 */
	public CopyStream() {
	}

	/**
	 * Create an thread object with the name "name"
	 * 
	 * @param name Name of the thread
	 */
	public CopyStream(String name) {
		super(name);
	}

	/**
	 * Set the input stream
	 * 
	 * @param in inputStream
	 */
	public CopyStream setIn(InputStream in) {
		_inTxt = new BufferedReader(new InputStreamReader(in));
		return this;
	}

    /**
     * Set the input stream reader
	 * 
	 * @param in inputStreamReader
	 */
    public CopyStream setIn(Reader in) {
        _inTxt = new BufferedReader(in);
        return this;
    }
    
	/**
	 * Set out stream
	 * 
	 * @param out outputStream
	 */
	public CopyStream setOut(OutputStream out) {
        // Autoflush is enabled, so each println is flushed as it is copied.
        _outTxt = new PrintWriter(new OutputStreamWriter(out),true);
        return this;
	}
	
    /**
     * setOut PrintWriter
     * 
     * @param out PrintWriter to set
     */
    public CopyStream setOut(PrintWriter out) {
		_outTxt = out;
        return this;
    }

    /**
     * Implement Thread run()
     */
	@Override
	public void run() {
		try {
			String line;
			// Line terminators are normalised to the platform line separator by println.
			while ((line = _inTxt.readLine()) != null) {
                this.println(line);
			}
			// Only the input is closed. The output stays open for its owner.
			_inTxt.close();
			return;
		} catch (IOException e) {
			// Exceptions without a message are silently ignored, and the input is then not closed.
			if (e.getMessage() != null) {
				System.err.println("IOException in CopyStream:Run:" + this.getName());
			}
		}
	}
	
	/**
	 * Write line.
	 * Can be overridden to handle the lines differently.
	 * 
	 * @param line
	 */
	protected void println(String line) {
		_outTxt.println(line);
	}
}
