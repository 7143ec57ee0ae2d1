/*
 * XML layout for LogExecRecord: each record becomes a record element whose type attribute is info,
 * warning, error or exception for INFO, OUT, ERR and EXC, with the escaped message in a msg child.
 * A record hidden by the inherited display flags, or blank while blank messages are hidden,
 * formats to an empty string. getHead writes the inherited XML preamble and opens the document
 * element and getTail closes it, so head, records and tail must be written in that order for
 * well-formed output.
 */
package com.ralrolin.cecilia.lib.ban.launcher;

import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.Record;

public class LogExecLayoutXML extends LogExecLayout
{
	/**
	 * On false the buffer may already hold a partial opening tag, which is why format then
	 * discards it and returns an empty string.
	 */
	private boolean formatRecord(StringBuffer sb, LogExecRecord rec)
	{
		String msg = rec.getMessage();
		if((msg.trim().length() == 0) && !_displayBlankMsg)
		{
			return false;
		}
		sb.append("<record type=\"");
		LogExecRecord.LogType type = rec.getType();
		switch(type)
		{
		case INFO:
			if(!_displayInfo)
			{
				return false;
			}
			sb.append("info");
			break;
		case OUT:
			if(!_displayOutput)
			{
				return false;
			}
			sb.append("warning");
			break;
		case ERR:
			if(!_displayError)
			{
				return false;
			}
			sb.append("error");
			break;
		case EXC:
			if(!_displayException)
			{
				return false;
			}
			sb.append("exception");
			break;
		}
		sb.append("\">\n");
		sb.append("  <msg>");
		escapeXML(sb, msg);
		sb.append("</msg>\n");
		sb.append("</record>\n");
		return true;
	}

	@Override
	public String format(Record rec)
	{
		if(rec instanceof LogExecRecord)
		{
			LogExecRecord record = (LogExecRecord) rec;
			StringBuffer sb = new StringBuffer(128);
			if(formatRecord(sb, record))
			{
				return sb.toString();
			}
			return "";
		}else
		{
			throw new RuntimeException("Record unknow");
		}
	}

	// Header
	public String getHead(Destination destination)
	{
		StringBuffer sb = new StringBuffer(128);
		super.prepareHeadXML(sb, destination);
		sb.append("<" + getDocElement() + ">\n");
		return sb.toString();
	}

	// Tail
	public String getTail(Destination destination)
	{
		return "</" + getDocElement() + ">\n";
	}

	/**
	 * Head and tail share this name, so overriding it keeps them matched.
	 */
	protected String getDocElement()
	{
		return "logexec";
	}
}
