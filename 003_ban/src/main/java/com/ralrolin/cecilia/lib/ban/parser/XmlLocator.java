package com.ralrolin.cecilia.lib.ban.parser;

import org.xml.sax.Locator;

/**
 * A fixed place in a script: system id, line and column.
 */
public class XmlLocator implements Locator
{
	private final String _systemId;
	private final int _line;
	private final int _column;

	public XmlLocator(String systemId, int line, int column)
	{
		_systemId = systemId;
		_line = line;
		_column = column;
	}

	/** Copy of the current position of a SAX locator (null gives null). */
	public static XmlLocator of(Locator locator)
	{
		if(locator == null)
		{
			return null;
		}
		return new XmlLocator(locator.getSystemId(), locator.getLineNumber(), locator.getColumnNumber());
	}

	@Override
	public String getPublicId()
	{
		return null;
	}

	@Override
	public String getSystemId()
	{
		return _systemId;
	}

	@Override
	public int getLineNumber()
	{
		return _line;
	}

	@Override
	public int getColumnNumber()
	{
		return _column;
	}

	@Override
	public String toString()
	{
		// Gives e.g. "script.xml:12:5"; a missing system id prints as "null".
		return String.valueOf(_systemId) + ":" + _line + ":" + _column;
	}
}
