package com.ralrolin.cecilia.core.pluginmanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Tools of the plugin manager: message formatting, reading of the plugins file, file copy.
 */
public class Util
{
	private static final Logger _LOG = Logger.getLogger(Util.class.getPackage().getName());

	private Util()
	{
	}

	/**
	 * Replace in a message each {0}, {1}... by the parameter of the same rank.
	 * @param msg message with the place holders
	 * @param params values of the place holders
	 * @return the message with the values
	 */
	public static String FormatString(String msg, Object... params)
	{
		// A null message gives null back and the params are not read.
		if (msg == null)
			return null;
		String result = msg;
		// Placeholders are replaced in rank order, so a value that itself holds "{1}" is replaced
		// again by the next pass. Example: ("{0} of {1}", "a", 3) gives "a of 3"; a null param
		// gives "null".
		for (int i = 0; i < params.length; i++)
			result = result.replace("{" + i + "}", String.valueOf(params[i]));
		return result;
	}

	/**
	 * Parse an XML source.
	 * @param source XML source
	 * @return the document, or null when the source is not well formed XML
	 */
	public static Document checkXml(InputSource source)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(source);
		}
		catch (Exception e)
		{
			// Any parse or parser configuration failure is logged and turned into null, so callers
			// test for null rather than catch.
			_LOG.log(Level.WARNING, "Bad XML plugin source", e);
			return null;
		}
	}

	/**
	 * Copy a file, replacing the target.
	 * @param src path of the file to copy
	 * @param dest path of the copy
	 * @return true when the copy succeeded
	 */
	public static boolean copyFile(String src, String dest)
	{
		try
		{
			// Without REPLACE_EXISTING the copy throws when dest already exists.
			Files.copy(new File(src).toPath(), new File(dest).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			_LOG.log(Level.WARNING, "Copy of " + src + " to " + dest + " failed", e);
			return false;
		}
	}
}
