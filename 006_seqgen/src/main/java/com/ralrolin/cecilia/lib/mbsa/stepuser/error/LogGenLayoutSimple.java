/*
 * Formats each LogGenRecord as one line of text, putting "Warning : ", "Error : " or "Exception :
 * " before the message of those kinds. configure sets five display switches, one per record kind.
 * format consults them through isDisplayed, so a hidden kind gives an empty string.
 */
package com.ralrolin.cecilia.lib.mbsa.stepuser.error;

import com.ralrolin.cecilia.lib.util.destination.Layout;
import com.ralrolin.cecilia.lib.util.destination.Record;

import java.util.Map;

/**
 * Text layout of the {@link LogGenRecord}: the message, one line a record; errors and exceptions
 * are prefixed. Parameters "Info", "Result", "Warning", "Error", "Exception" (true/false) hide or
 * show a kind of record.
 */
public class LogGenLayoutSimple extends Layout {

	boolean _displayInfo = true;
	boolean _displayResult = true;
	boolean _displayWarning = true;
	boolean _displayError = true;
	boolean _displayException = true;

	@Override
	public void configure(Map<String, String> params) {
		_displayInfo = getBool(params, "Info", _displayInfo);
		_displayResult = getBool(params, "Result", _displayResult);
		_displayWarning = getBool(params, "Warning", _displayWarning);
		_displayError = getBool(params, "Error", _displayError);
		_displayException = getBool(params, "Exception", _displayException);
	}

	/**
	 * A null map or a missing key keeps the default. Any value other than "true" (case ignored)
	 * gives false, so "yes" turns a kind off.
	 */
	static boolean getBool(Map<String, String> params, String key, boolean def) {
		if (params == null) return def;
		String value = params.get(key);
		return (value == null) ? def : Boolean.parseBoolean(value);
	}

	boolean isDisplayed(LogGenRecord.LogType type) {
		switch (type) {
		case INFO: return _displayInfo;
		case RESULT: return _displayResult;
		case WARN: return _displayWarning;
		case ERR: return _displayError;
		case EXC: return _displayException;
		default: return true;
		}
	}

	@Override
	public String format(Record rec) {
		if (!(rec instanceof LogGenRecord)) {
			throw new RuntimeException("Record unknow");
		}
		LogGenRecord record = (LogGenRecord) rec;
		// A hidden kind yields "", not null, so the destination writes nothing for it.
		if (!isDisplayed(record.getType())) return "";
		StringBuilder sb = new StringBuilder(128);
		switch (record.getType()) {
		case WARN: sb.append("Warning : "); break;
		case ERR: sb.append("Error : "); break;
		case EXC: sb.append("Exception : "); break;
		default: break;
		}
		sb.append(record.getMessage());
		// Ends the text with exactly one newline: "done" becomes "done\n" and "done\n" stays as
		// is. A prefix-less empty message gives just "\n".
		if (sb.length() == 0 || sb.charAt(sb.length() - 1) != '\n') sb.append('\n');
		return sb.toString();
	}
}
