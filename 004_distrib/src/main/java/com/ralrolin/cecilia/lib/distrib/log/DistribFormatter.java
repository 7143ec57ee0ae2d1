package com.ralrolin.cecilia.lib.distrib.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record for the distribution log files: date, level, logger and message, followed
 * by the stack trace of an attached exception.
 */
public class DistribFormatter extends Formatter {

	/**
	 * One shared SimpleDateFormat, which is not thread-safe; format is synchronized for that
	 * reason.
	 */
	private final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	@Override
	public synchronized String format(LogRecord record) {
		StringBuffer sb = new StringBuffer(128);
		sb.append(_dateFormat.format(new Date(record.getMillis())));
		sb.append(' ');
		sb.append(record.getLevel().getName());
		sb.append(' ');
		// A record without a logger name prints "null" here.
		sb.append(record.getLoggerName());
		sb.append(" : ");
		sb.append(formatMessage(record));
		sb.append(System.lineSeparator());
		// The trace follows the line, so one record can span several lines.
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			record.getThrown().printStackTrace(pw);
			pw.close();
			sb.append(sw.toString());
		}
		return sb.toString();
	}
}
