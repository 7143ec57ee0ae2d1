/*
 * Log file handler built like DistribFileHandler but from properties named after this class,
 * defaulting to DistribFormatter and DistribFilter.
 */
package com.ralrolin.cecilia.lib.distrib.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;

public class DistribHandler extends FileHandler {

	public DistribHandler() throws IOException, SecurityException {
		// Static getters are needed since the instance cannot be used before the superclass
		// constructor returns.
		super(getPattern(), getLimit(), getCount(), getAppend());
		init();
	}

	protected void init() {
		Formatter formatter = HandlerUtility.getFormatter(DistribHandler.class.getName());
		if (formatter == null)
			formatter = new DistribFormatter();
		setFormatter(formatter);

		Filter filter = HandlerUtility.getFilter(DistribHandler.class.getName());
		// The default filter keeps distrib package records except file-transfer ones, plus records
		// with no logger name.
		if (filter == null)
			filter = new DistribFilter();
		setFilter(filter);
	}

	private static String getPattern() {
		return HandlerUtility.getPattern(DistribHandler.class.getName());
	}

	private static int getLimit() {
		return HandlerUtility.getLimit(DistribHandler.class.getName());
	}

	private static int getCount() {
		return HandlerUtility.getCount(DistribHandler.class.getName());
	}

	private static boolean getAppend() {
		return HandlerUtility.getAppend(DistribHandler.class.getName());
	}
}
