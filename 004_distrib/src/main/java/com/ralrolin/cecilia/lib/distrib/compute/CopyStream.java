/*
 * Daemon thread that reads text line by line from a stream or reader and passes each line to
 * println, which logs it at debug level unless a subclass overrides it. The input must be set with
 * setIn before start. close only sets a flag, so the loop ends after the next line arrives or at
 * end of input.
 */
package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;

/************************************************************************
 *
 *                      Loggeur de sortie d'ordre systeme
 *
 **********************************************************************/

public class CopyStream extends Thread {
  BufferedReader _inTxt;
  PrintWriter _outTxt;
  
  protected boolean _stop = false;
  public CopyStream() {
    super();
    // Daemon, so a copier blocked on a child process's output does not keep the JVM alive.
    setDaemon(true);
  }
  
  public CopyStream(String name) {
    super(name);
    setDaemon(true);
  }

  public CopyStream setIn(InputStream in) {
    _inTxt = new BufferedReader(new InputStreamReader(in));
    return this;
  }
  public CopyStream setIn(Reader in) {
    _inTxt = new BufferedReader(in);
    return this;
  }
  
  public CopyStream setOut(OutputStream out) {
    _outTxt = new PrintWriter(new OutputStreamWriter(out), true);
    return this;
  }
  public CopyStream setOut(PrintWriter out) {
    _outTxt = out;
    return this;
  }
  public void run() {
    try {
      String line;
      while ((line = _inTxt.readLine()) != null) {
        println(line);
        // The stop flag is checked only after a line has been handled, so close does not interrupt
        // a readLine that is blocked.
        if (_stop)
          break;
      }
      _inTxt.close();
    } catch (IOException e) {
      Loggeur.log(getClass(), Loggeur.ERROR, e.getMessage());
    }
  }
  
  protected void println(String line) {
    Loggeur.log(getClass(), Loggeur.DEBUG, line);
  }
  /**
   * Ask the thread to stop after the current line.
   */
  public void close() {
    _stop=true;
  }
  
}
