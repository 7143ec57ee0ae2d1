package com.ralrolin.cecilia.core.pluginmanager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the plugin manager, placed in the resource file {@value #RESOURCES}.
 */
public class Messages
{
	/**
	 * Base name of the resource file of the messages, searched in the classpath.
	 */
	public static final String RESOURCES = Messages.class.getPackage().getName() + ".messages";

	/**
	 * Loaded once when the class initialises; a missing bundle makes that initialisation fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCES);

	private Messages()
	{
	}

	/**
	 * @param key key of the message
	 * @return the message, or '!key!' when the key is unknown
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// An unknown key returns "!key!" instead of throwing, so missing texts show on screen.
			return '!' + key + '!';
		}
	}
}
