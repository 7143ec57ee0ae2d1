package com.ralrolin.cecilia.lib.distrib.jxtautility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * <p>
 * This class is used in order to get a string containing a stack trace.
 * </p>
 */
public class StackTracePrinter {

	/**
	 * Return a string containing a stack trace.
	 * 
	 * @param e
	 *            the Throwable from witch stack is printed
	 * @return string containing a stack trace.
	 */
	public static String getStackTrace(Throwable e) {
		// Writing the trace into a StringWriter lets it be returned as text for logging rather
		// than printed to a stream.
		StringWriter sb = new StringWriter();
		PrintWriter pw = new PrintWriter(sb);
		e.printStackTrace(pw);
		// Closing the PrintWriter flushes it so the whole trace is in the buffer before toString.
		pw.close();
		return sb.toString();
	}

	/**
	 * test of the clas.
	 * 
	 * @param args
	 *            not used.
	 */
	public static void main(String[] args) {
		try {
			ArrayList list = new ArrayList();
			// Indexing into an empty list throws IndexOutOfBoundsException, giving a real stack
			// trace to print.
			list.get(100);
		} catch (Exception e) {
			System.out.println(StackTracePrinter.getStackTrace(e));
		}

	}
}
