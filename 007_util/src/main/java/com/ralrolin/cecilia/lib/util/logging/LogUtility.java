package com.ralrolin.cecilia.lib.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtility {

    /**
     * The logger is named after the package, so all classes of one package share it.
     */
    public static Logger getLog(Class<?> cl) {
          return Logger.getLogger (cl.getPackage().getName());
    }

    /**
     * Log the current Stack trace.
     * See {@link #logException(Logger, Level, Throwable, String, int, int)}
     * @param log
     * @param lvl
     * @param mess
     */
    public static void logStackTrace(Logger log, Level lvl, String mess) {
    	// Keeps rows 1 to 5, counted from the caller of the five-argument method.
    	logStackTrace(log, lvl, mess, 1, 5);
    }
    /**
     * Log {@link #max} part of the Stack trace.
     * See {@link #logException(Logger, Level, Throwable, String, int, int)}
     * @param log
     * @param lvl
     * @param mess
     * @param max
     */
    public static void logStackTrace(Logger log, Level lvl, String mess, int max) {
    	logStackTrace(log, lvl, mess, 1, max+1);
    }
    /**
     * Log the current Stack trace between {@link #min} and {@link #max}
     * See {@link #logException(Logger, Level, Throwable, String, int, int)}
     * @param log
     * @param lvl
     * @param mess
     * @param min part selected of stackTrace
     * @param max part selected of stackTrace
     */
    public static void logStackTrace(Logger log, Level lvl, String mess, int min, int max) {
		// avoid the call of below method
		if (! log.isLoggable(lvl)) return;
		// The capacity assumes about 80 chars per row; it is only a sizing hint.
		StringBuilder buf = new StringBuilder(mess.length()+(max-min+1)*80);
		buf.append(mess);
		// Row 0 of the printed trace is the header and row 1 is bufStackTrace. With the +2 shift,
		// min 0 is this method and min 1 is its caller.
		bufStackTrace(null, buf, min+2, max+2);
		log.log(lvl, buf.toString());
	}

    /**
     * Log {@link #throwable} part of the Stack trace.
     * The first row is {@link #mess}.
     * The part selected is between {@link #min} and {@link #max}.
     * The low row stackTrace is 1.
     * @param log
     * @param lvl
     * @param throwable
     * @param mess
     * @param min part selected of stackTrace
     * @param max part selected of stackTrace
     */
    public static void logException(Logger log, Level lvl, Throwable throwable, String mess, int min, int max) {
		// avoid the call of below method
		if (! log.isLoggable(lvl)) return;
		StringBuilder buf = new StringBuilder(mess.length()+(max-min+1)*80);
		buf.append(mess);
		// Row 0 is the throwable's own description line, so min 1 selects the first printed frame.
		// "Caused by" and "... n more" lines count as rows too.
		bufStackTrace(throwable, buf, min, max);
		log.log(lvl, buf.toString());
    }
        

	/**
	 * Load StackTrace in buffer.
	 * Only the lines between min and max are kept.
	 * @param buf
	 * @param min first line index kept
	 * @param max last line index kept
	 */
	static void bufStackTrace(Throwable throwable, StringBuilder buf, int min, int max) {
		StringWriter out = new StringWriter();
		// A fresh Throwable records the current thread's stack at this point.
		if (throwable == null) throwable = new Throwable();
		throwable.printStackTrace(new PrintWriter(out));
		StringTokenizer st = new StringTokenizer(out.toString(), "\n");
		// min and max are inclusive; when max is below min, nothing is appended.
		for (int i = 0; i <= max && st.hasMoreTokens(); i++) {
			String tok = st.nextToken();
			if ( i >= min) {
				if (i > max) break;
				buf.append(tok).append("\n");
			}
		}
	}

}
