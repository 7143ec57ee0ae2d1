package com.ralrolin.cecilia.lib.mbsa.stepuser.error;

import com.ralrolin.cecilia.lib.mbsa.stepuser.MsgStepUser;
import com.ralrolin.cecilia.lib.util.destination.Record;

/**
 * Record of a generation log (sequence or FMEA generation): a message key of
 * {@link MsgStepUser} with its arguments, or an already formatted text (records read back from a
 * log file).
 */
public class LogGenRecord implements Record {

	/** Kind of record */
	public enum LogType {
		/** information (titles, counters) */
		INFO,
		/** result found (a sequence, a line of FMEA) */
		RESULT,
		/** warning */
		WARN,
		/** error found by the generation */
		ERR,
		/** exception during the generation */
		EXC
	}

	private final LogType _type;
	private final String _key;
	private final Object[] _args;
	/**
	 * Not final: set by createText, or by getMessage on its first call.
	 */
	private String _text;

	/**
	 * Information record.
	 * @param key key of the message in {@link MsgStepUser}
	 * @param args arguments of the message
	 */
	public LogGenRecord(String key, Object... args) {
		this(LogType.INFO, key, args);
	}

	/**
	 * @param type kind of record
	 * @param key key of the message in {@link MsgStepUser}
	 * @param args arguments of the message
	 */
	public LogGenRecord(LogType type, String key, Object... args) {
		_type = type;
		_key = key;
		// Null args become an empty array, so getArgs never returns null.
		_args = (args == null) ? new Object[0] : args;
	}

	/**
	 * Record of a text already formatted.
	 * @param type kind of record
	 * @param key key of the message (may be null)
	 * @param text text of the record
	 * @return the record
	 */
	public static LogGenRecord createText(LogType type, String key, String text) {
		// No args. The text set below is what getMessage returns, in place of the formatted key.
		LogGenRecord rec = new LogGenRecord(type, key);
		rec._text = text;
		return rec;
	}

	/** Record of an exception. */
	public static LogGenRecord createException(Throwable exc) {
		String msg = exc.getMessage();
		// An exception without message is shown by its class name, so its record never has an
		// empty text.
		if (msg == null || msg.length() == 0) msg = exc.getClass().getName();
		return createText(LogType.EXC, null, msg);
	}

	public LogType getType() {
		return _type;
	}

	public String getKey() {
		return _key;
	}

	public Object[] getArgs() {
		return _args;
	}

	/** Text of the record. */
	public String getMessage() {
		// Formatted once, then cached. Changes made later to the args array are not seen. Without
		// key or text the message is "".
		if (_text == null) {
			_text = (_key == null) ? "" : MsgStepUser.msgFormat(_key, _args);
		}
		return _text;
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
