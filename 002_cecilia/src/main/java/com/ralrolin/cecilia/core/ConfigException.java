package com.ralrolin.cecilia.core;

/**
 * Error in the configuration of the application (configuration files, licence, protection key).
 */
public class ConfigException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Message only; use the two-argument form when there is an underlying cause.
	 */
	public ConfigException(String message)
	{
		super(message);
	}

	public ConfigException(Throwable cause)
	{
		super(cause);
	}

	public ConfigException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
