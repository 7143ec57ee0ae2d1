package com.ralrolin.cecilia.lib.ban.util;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.type.DataType;

import java.io.File;

/**
 * A source file given either as a path (file attribute) or as the id of an object holding a
 * File or a path (ref attribute); exactly one of both.
 */
public class UtilFileSrc extends DataType
{
	/**
	 * The attribute names are kept only to name them in error messages.
	 */
	private String _fileAttr;
	private String _file;
	private String _refAttr;
	private String _ref;

	public UtilFileSrc()
	{
	}

	/** The path of the file, given by attribute attrName. */
	public void setFile(String attrName, String value)
	{
		_fileAttr = attrName;
		_file = value;
	}

	/** The id of the object holding the file, given by attribute attrName. */
	public void setRef(String attrName, String value)
	{
		_refAttr = attrName;
		_ref = value;
	}

	/**
	 * Exactly one of file and ref must be set.
	 */
	public void endValid()
	{
		if(_file == null && _ref == null)
		{
			throw new BanProcessException("No source file defined (attribute 'srcfile' or 'srcref')");
		}
		if(_file != null && _ref != null)
		{
			throw new BanProcessException("Attributes '" + _fileAttr + "' and '" + _refAttr + "' both defined");
		}
	}

	/** The source file, resolved against the base directory. */
	public File getSrcFile()
	{
		if(_file != null)
		{
			return resolveFile(_file);
		}
		// Checked again because getSrcFile may be called without endValid.
		if(_ref == null)
		{
			throw new BanProcessException("No source file defined (attribute 'srcfile' or 'srcref')");
		}
		String id = expanse(_ref);
		Object obj = getProcess().getIdObject(id);
		if(obj == null)
		{
			throw new BanProcessException("Object '" + id + "' unknow for '" + _refAttr + "'");
		}
		// A File object is returned as it is, not resolved; any other object is taken as a path
		// through toString and resolved.
		if(obj instanceof File)
		{
			return (File) obj;
		}
		return resolveFile(obj.toString());
	}

	/** The source file (same as {@link #getSrcFile()}). */
	public File getFile()
	{
		return getSrcFile();
	}
}
