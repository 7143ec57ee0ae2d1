package com.ralrolin.cecilia.lib.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an outside program: its standard output and error are copied to the given streams, and the
 * given input (if any) is sent to its standard input. {@link #exec(String[], String[], File)} waits
 * for the end of the program, or for the time-out, and gives its exit value. {@link #destroy()}
 * (from another thread) stops the program.
 */
public class ProcessLauncher {

    private static final Logger _LOG = Logger.getLogger(ProcessLauncher.class.getName());

    private final OutputStream _out;
    private final OutputStream _err;
    private final InputStream _in;
    /** time-out in milliseconds, 0 or less for none */
    private final long _timeout;

    /**
     * Guarded by this; set only while exec waits, so destroy reaches only a running program.
     */
    private Process _process;
    /**
     * Never reset: once destroy is called, every later exec stops its program at once.
     */
    private boolean _destroyed = false;

    /**
     * @param out receives the standard output of the program, null to drop it
     * @param err receives the error output of the program, null to drop it
     */
    public ProcessLauncher(OutputStream out, OutputStream err) {
        this(out, err, null, 0);
    }

    /**
     * @param out     receives the standard output of the program, null to drop it
     * @param err     receives the error output of the program, null to drop it
     * @param timeout time-out in milliseconds after which the program is stopped, 0 or less for none
     */
    public ProcessLauncher(OutputStream out, OutputStream err, long timeout) {
        this(out, err, null, timeout);
    }

    /**
     * @param out     receives the standard output of the program, null to drop it
     * @param err     receives the error output of the program, null to drop it
     * @param in      sent to the standard input of the program, null for none
     * @param timeout time-out in milliseconds after which the program is stopped, 0 or less for none
     */
    public ProcessLauncher(OutputStream out, OutputStream err, InputStream in, long timeout) {
        _out = out;
        _err = err;
        _in = in;
        _timeout = timeout;
    }

    /**
     * Run the program in the current directory, with the current environment.
     *
     * @param cmd the program and its arguments
     * @return the exit value of the program
     * @throws IOException if the program cannot be started or the wait is interrupted
     */
    public int exec(String[] cmd) throws IOException {
        return exec(cmd, null, null);
    }

    /**
     * Run the program and wait for its end.
     *
     * @param cmd the program and its arguments
     * @param env the environment as "name=value", null for the current one
     * @param dir the working directory, null for the current one
     * @return the exit value of the program
     * @throws IOException if the program cannot be started or the wait is interrupted
     */
    public int exec(String[] cmd, String[] env, File dir) throws IOException {
        Process process = Runtime.getRuntime().exec(cmd, env, dir);
        // Setting _process and reading _destroyed under the same lock as destroy ensures that a
        // destroy called before or during the start is not lost.
        synchronized (this) {
            _process = process;
            if (_destroyed) {
                process.destroy();
            }
        }

        // Output and error are read in their own threads. A program blocks when a pipe buffer
        // fills, so reading one stream at a time could hang.
        Thread outPump = startPump(process.getInputStream(), _out, "ProcessLauncher-out", true);
        Thread errPump = startPump(process.getErrorStream(), _err, "ProcessLauncher-err", true);
        if (_in != null) {
            // the input may block (a console): this pump is not waited for
            startPump(_in, process.getOutputStream(), "ProcessLauncher-in", false);
        } else {
            // Closing the standard input lets a program that reads it see the end instead of
            // waiting.
            process.getOutputStream().close();
        }

        try {
            if (_timeout > 0) {
                // waitFor returns false when the time-out passes before the end.
                if (!process.waitFor(_timeout, TimeUnit.MILLISECONDS)) {
                    _LOG.info("Time-out of " + _timeout + " ms reached: stop " + cmd[0]);
                    process.destroy();
                    // Waiting after destroy lets exitValue below read a value instead of throwing
                    // IllegalThreadStateException.
                    process.waitFor();
                }
            } else {
                process.waitFor();
            }
            // The pumps are joined after the end of the program, so all its output has been copied
            // before exec returns.
            outPump.join();
            errPump.join();
        } catch (InterruptedException e) {
            process.destroy();
            // The interrupt flag is set again so callers up the stack still see the interruption.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for " + cmd[0]);
        } finally {
            synchronized (this) {
                // Cleared so that a later destroy does not touch a finished program.
                _process = null;
            }
        }
        return process.exitValue();
    }

    /**
     * Stop the running program; a program started later by this launcher is stopped at once.
     */
    public synchronized void destroy() {
        _destroyed = true;
        if (_process != null) {
            _process.destroy();
        }
    }

    /**
     * Copy a stream to another in a thread. The program side is closed at its end.
     *
     * @param fromProcess true when the input comes from the program (output or error)
     */
    private Thread startPump(final InputStream input, final OutputStream output, String name,
            final boolean fromProcess) {
        Thread pump = new Thread(name) {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        // With no output stream the data is still read, so the program is not
                        // blocked by a full pipe.
                        if (output != null) {
                            output.write(buffer, 0, len);
                            // Flushed at each chunk so the output appears while the program runs.
                            output.flush();
                        }
                    }
                } catch (IOException e) {
                    _LOG.log(Level.FINE, "Copy of the stream stopped: " + getName(), e);
                } finally {
                    try {
                        // Only the program side is closed. Closing its standard input signals the
                        // end of input; the caller's streams stay open.
                        if (fromProcess) {
                            input.close();
                        } else {
                            output.close();
                        }
                    } catch (IOException e) {
                        _LOG.log(Level.FINE, "Close of the stream: " + getName(), e);
                    }
                }
            }
        };
        // Daemon threads, so a pump blocked on a read does not keep the virtual machine running.
        pump.setDaemon(true);
        pump.start();
        return pump;
    }
}
