package com.ralrolin.cecilia.lib.distrib.log;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * ne conserve que les messages de log emanant de JXTA
 */
public class JxtaFilter implements Filter {
	public JxtaFilter() {
		super();
	}

	/**
	 * Ne conserve que les traces provenant du package net.jxta
	 * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
	 */
	public boolean isLoggable(LogRecord record) {
		// Unnamed records pass; otherwise only loggers whose name starts with "net.jxta" are kept.
		if (record.getLoggerName() == null)
			return true;
		else
			return record.getLoggerName().startsWith("net.jxta");
	}
}
