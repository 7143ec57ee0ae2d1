package com.ralrolin.cecilia.lib.ban;

/**
 * The BAN licence is missing or invalid. Checked, and not a BanProcessException.
 */
public class BanLicenseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BanLicenseException(String msg)
	{
		super(msg);
	}

	/**
	 * Keeps the underlying failure as cause.
	 */
	public BanLicenseException(String msg, Throwable exc)
	{
		super(msg, exc);
	}
}
