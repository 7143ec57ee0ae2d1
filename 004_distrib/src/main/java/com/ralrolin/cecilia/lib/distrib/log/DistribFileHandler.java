/*
 * File log handler configured from LogManager properties named after this class, read through
 * HandlerUtility; it then installs any configured formatter and filter, falling back to
 * DistribFormatter and DistribFileFilter.
 */
package com.ralrolin.cecilia.lib.distrib.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;

public class DistribFileHandler extends FileHandler {

	public DistribFileHandler() throws IOException, SecurityException {
		// The settings come from static helpers because the superclass constructor must run before
		// any instance state exists.
		super(getPattern(), getLimit(), getCount(), getAppend());
		init();
	}

	protected void init() {
		Formatter formatter = HandlerUtility.getFormatter(DistribFileHandler.class.getName());
		if (formatter == null)
			formatter = new DistribFormatter();
		setFormatter(formatter);

		Filter filter = HandlerUtility.getFilter(DistribFileHandler.class.getName());
		// Without a configured filter, only records from the file-transfer package or with no
		// logger name pass.
		if (filter == null)
			filter = new DistribFileFilter();
		setFilter(filter);
	}

	private static String getPattern() {
		return HandlerUtility.getPattern(DistribFileHandler.class.getName());
	}

	private static int getLimit() {
		return HandlerUtility.getLimit(DistribFileHandler.class.getName());
	}

	private static int getCount() {
		return HandlerUtility.getCount(DistribFileHandler.class.getName());
	}

	private static boolean getAppend() {
		return HandlerUtility.getAppend(DistribFileHandler.class.getName());
	}
}
