package com.ralrolin.cecilia.lib.ban;

/**
 * Thrown out of a running process when a stop was requested.
 */
public class BanStoppedException extends BanProcessException
{
	private static final long serialVersionUID = 1L;

	/**
	 * As a BanProcessException, it passes unwrapped through enclosing units, which add their
	 * place.
	 */
	public BanStoppedException(String msg)
	{
		super(msg);
	}
}
