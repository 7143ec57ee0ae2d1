/*
 * Plain-text layout for LogExecRecord: returns the message as is, or an empty string when the
 * inherited display flags switch off that record type or when the message is blank and blank
 * messages are hidden.
 */
package com.ralrolin.cecilia.lib.ban.launcher;

import com.ralrolin.cecilia.lib.util.destination.Record;

public class LogExecLayoutSimple extends LogExecLayout
{

	private String formatRecord(boolean compute, LogExecRecord rec)
	{
		LogExecRecord.LogType type = rec.getType();
		switch(type)
		{
		case INFO:
			if(!_displayInfo)
			{
				return "";
			}
			break;
		case OUT:
			if(!_displayOutput)
			{
				return "";
			}
			break;
		case ERR:
			if(!_displayError)
			{
				return "";
			}
			break;
		case EXC:
			if(!_displayException)
			{
				return "";
			}
			break;
		}
		String msg = rec.getMessage();
		if((msg.trim().length() == 0) && !_displayBlankMsg)
		{
			return "";
		}
		return msg;
	}

	@Override
	public String format(Record rec)
	{
		if(rec instanceof LogExecRecord)
		{
			LogExecRecord record = (LogExecRecord) rec;
			return formatRecord(false, record);
		}else
		{
			// Any other record type throws an unchecked exception, which LogDestination catches as
			// a format failure.
			throw new RuntimeException("Record unknow");
		}
	}

}
