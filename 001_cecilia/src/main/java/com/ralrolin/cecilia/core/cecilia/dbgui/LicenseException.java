package com.ralrolin.cecilia.core.cecilia.dbgui;

/**
 * Exception thrown when reading invalid keys.
 */
public class LicenseException extends Exception
{
	
	public LicenseException(String msg)
	{
		super(msg);
	}

	/**
	 * The cause message is appended to msg, so cause must not be null.
	 */
	public LicenseException(String msg, Throwable cause)
	{
		super(msg+"\nCause : "+cause.getMessage(), cause);
	}
}
