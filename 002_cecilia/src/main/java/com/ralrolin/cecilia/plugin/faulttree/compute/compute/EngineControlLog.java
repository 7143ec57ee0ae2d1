package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Engine control that writes the engine's standard and error output lines to the log.
 * Cancel and user messages are left to the subclass.
 */
public abstract class EngineControlLog implements EngineControl {

	private static Logger _LOG = Logger.getLogger(EngineControlLog.class.getPackage().getName());

	@Override
	public void appendOut(String str)
	{
		// Output lines are only built into a message when FINE is logged; error lines always go to
		// INFO.
		if (_LOG.isLoggable(Level.FINE))
			_LOG.fine("Engine out: " + stripEol(str));
	}

	@Override
	public void appendErr(String str)
	{
		_LOG.info("Engine err: " + stripEol(str));
	}

	/** Lines come with their trailing end of line; the log adds its own. */
	private static String stripEol(String str)
	{
		// Strips every trailing '\r' and '\n', so "done\r\n" logs "done". str must not be null.
		int end = str.length();
		while (end > 0 && (str.charAt(end - 1) == '\n' || str.charAt(end - 1) == '\r'))
			end--;
		return str.substring(0, end);
	}
}
