package com.ralrolin.cecilia.lib.ban.util;

import java.io.File;

/**
 * File helpers of BAN.
 */
public class FileUtility
{
	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private FileUtility()
	{
	}

	/**
	 * The path relative to basePath when path lies under it (e.g. "/a/b" and "/a/b/lib/x.jar"
	 * give "lib/x.jar"), else path unchanged; a null basePath gives path.
	 */
	public static String getDiffPath(String basePath, String path)
	{
		if(basePath == null || path == null)
		{
			return path;
		}
		File file = new File(path);
		// A relative path is returned as given; only absolute paths are compared with the base.
		if(!file.isAbsolute())
		{
			return path;
		}
		String base = new File(basePath).getAbsolutePath();
		String full = file.getAbsolutePath();
		// The trailing separator keeps "/a/bc/x" from counting as lying under "/a/b".
		if(!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		// With a backslash separator the prefix test ignores case; elsewhere it is exact.
		boolean under = (File.separatorChar == '\\') ? full.toLowerCase().startsWith(base.toLowerCase()) : full.startsWith(base);
		if(under)
		{
			return full.substring(base.length());
		}
		return path;
	}
}
