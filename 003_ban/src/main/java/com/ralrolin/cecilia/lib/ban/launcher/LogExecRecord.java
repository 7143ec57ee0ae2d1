/*
 * Log entry holding a type and either a text message or, for the EXC type, an exception.
 */
package com.ralrolin.cecilia.lib.ban.launcher;

import com.ralrolin.cecilia.lib.util.destination.Record;

public class LogExecRecord implements Record
{
	public enum LogType {INFO, OUT, ERR, EXC};

	LogType _type;
	String _msg;
	Exception _exc;

	public LogExecRecord(LogType type, String msg)
	{
		super();
		_type = type;
		_msg = msg;
	}

	public LogExecRecord(Exception exc)
	{
		super();
		_type = LogType.EXC;
		_exc = exc;
	}

	public LogType getType()
	{
		return _type;
	}

	/**
	 * The text wins; for an exception record this returns its message plus a newline, for example
	 * "boom\n"; null when neither is set.
	 */
	public String getMessage()
	{
		if(_msg != null)
		{
			return _msg;
		}
		if(_exc != null)
		{
			return _exc.getMessage() + "\n";
		}
		return null;
	}

	public Exception getException()
	{
		return _exc;
	}
}
