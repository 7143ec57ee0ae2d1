package com.ralrolin.cecilia.lib.distrib.log;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * supprime tous les messages de log emanant du package distrib
 */
public class ExcludeDistribFilter implements Filter {

	private final String distribPckg = JXTAProperties.class.getPackage().getName();

	/**
	 * Permet d'exclure les traces provenant du package distrib
	 * @see java.util.logging.Filter#isLoggable(java.util.logging.LogRecord)
	 */
	public boolean isLoggable(LogRecord record) {
		// Unnamed records pass. Any logger under the JXTAProperties package is dropped, including
		// the file transfer package beneath it.
		if (record.getLoggerName() == null)
			return true;
		else
			return !(record.getLoggerName().startsWith(distribPckg));
	}
}
