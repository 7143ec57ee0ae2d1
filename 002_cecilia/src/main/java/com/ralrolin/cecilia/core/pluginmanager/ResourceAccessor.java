package com.ralrolin.cecilia.core.pluginmanager;

import java.net.URL;

/**
 * Access to the pictures of the plugin manager (images/&lt;name&gt;.gif beside this class).
 */
public class ResourceAccessor
{
	private static final ResourceAccessor _instance = new ResourceAccessor();

	private ResourceAccessor()
	{
	}

	/**
	 * @return the only instance
	 */
	public static ResourceAccessor getInstance()
	{
		return _instance;
	}

	/**
	 * @param name name of the picture, without extension
	 * @return URL of the picture, or null when there is none of that name
	 */
	public URL getResource(String name)
	{
		// Null or empty names return null without a classpath lookup.
		if (name == null || name.isEmpty())
			return null;
		// The path is relative to this class's package, and only .gif files are looked up.
		return ResourceAccessor.class.getResource("images/" + name + ".gif");
	}
}
