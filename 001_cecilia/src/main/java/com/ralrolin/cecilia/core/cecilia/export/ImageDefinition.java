/*
 * Describes an image by file name, format, optional role and extra attributes. toString renders it
 * as a Docbook imagedata element, and the setters return this so calls can be chained.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import java.util.HashMap;
import java.util.Map;

public class ImageDefinition
{
	String _fileName;
	String _format;

	String _role;
	/**
	 * HashMap keeps one value per key, so adding a key again replaces its value. Attributes are
	 * written in the map's iteration order, which is not fixed.
	 */
	Map<String, String> _attributs = new HashMap<String, String>();

	public ImageDefinition(String fileName, String format)
	{
		_fileName = fileName;
		_format = format;
	}

	public ImageDefinition addAttribute(String key, String value)
	{
		_attributs.put(key, value);
		return this;
	}

	public ImageDefinition setRole(String value)
	{
		_role = value;
		return this;
	}

	public String getFileName()
	{
		return _fileName;
	}

	public String	getFormat()
	{
		return _format;
	}

	public String getRole()
	{
		return _role;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(1024);
		sb.append("<imagedata ");
		// The file name gets a "./" prefix, making the reference relative. Attribute values are
		// written exactly as given.
		sb.append("fileref=\"").append("./").append(_fileName).append("\" ");
		sb.append(" format=\"").append(_format).append("\"");
		for(Map.Entry<String, String> entry : _attributs.entrySet())
		{
			sb.append(" ");
			sb.append(entry.getKey());
			sb.append("=\"").append(entry.getValue()).append("\"");
		}
		sb.append("/>\n");
		return sb.toString();
	}
}
