package com.ralrolin.cecilia.lib.distrib.log;

import com.ralrolin.cecilia.lib.distrib.filetransfert.FileCopy;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class DistribFileFilter implements Filter {

	private final String distribFilePckg = FileCopy.class.getPackage().getName();

	/**
	 * Ne conserve que les traces provenant du package
	 * de transfert de fichiers
	 * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
	 */
	public boolean isLoggable(LogRecord record) {
		// Records with no logger name are always kept. Otherwise only loggers whose name starts
		// with the FileCopy package pass, as a plain string prefix.
		if (record.getLoggerName() == null)
			return true;
		else
			return record.getLoggerName().startsWith(distribFilePckg);
	}
}
