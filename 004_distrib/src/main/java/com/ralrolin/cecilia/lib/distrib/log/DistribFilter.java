package com.ralrolin.cecilia.lib.distrib.log;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.filetransfert.FileCopy;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class DistribFilter implements Filter {

	private final String distribPckg = JXTAProperties.class.getPackage().getName();

	private final String distribFilePckg = FileCopy.class.getPackage().getName();

	/**
	 * Ne conserve que les traces provenant du package distrib,
	 * hors package de transfert de fichiers
	 * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
	 */
	public boolean isLoggable(LogRecord record) {
		// Unnamed records pass. Named ones pass only if they are inside the JXTAProperties package
		// and outside the FileCopy package.
		if (record.getLoggerName() == null)
			return true;
		else if (
			record.getLoggerName().startsWith(distribPckg) &&
			!record.getLoggerName().startsWith(distribFilePckg))
			return true;
		else
			return false;
	}
}
