package com.ralrolin.cecilia.lib.ban;

import com.ralrolin.cecilia.lib.ban.parser.XmlLocator;

/**
 * Error of a BAN process (parse or execution). Unchecked; carries, when known, the place in the
 * script ({@link XmlLocator}) where it occurred.
 */
public class BanProcessException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private XmlLocator _locator;

	public BanProcessException(String msg)
	{
		super(msg);
	}

	public BanProcessException(Throwable exc)
	{
		// A null cause gives a null message rather than a NullPointerException.
		super(exc == null ? null : exc.getMessage(), exc);
	}

	public BanProcessException(String msg, Throwable exc)
	{
		super(msg, exc);
	}

	public BanProcessException(String msg, XmlLocator locator)
	{
		super(msg);
		_locator = locator;
	}

	public BanProcessException(String msg, Throwable exc, XmlLocator locator)
	{
		super(msg, exc);
		_locator = locator;
	}

	/** Place in the script, or null when unknown. */
	public XmlLocator getLocator()
	{
		return _locator;
	}

	public void setLocator(XmlLocator locator)
	{
		// Unit.perform calls this only for an exception without a place, so the innermost unit's
		// place is kept.
		_locator = locator;
	}

	/** The wrapped exception, or null. */
	public Throwable getException()
	{
		return getCause();
	}

	/** The message followed by the place in the script when known. */
	@Override
	public String getMessage()
	{
		String msg = super.getMessage();
		if(_locator == null)
		{
			return msg;
		}
		// For example, a message "bad value" becomes "bad value [" + locator text + "]".
		return msg + " [" + _locator + "]";
	}
}
