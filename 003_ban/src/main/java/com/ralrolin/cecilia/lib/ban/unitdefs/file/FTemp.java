package com.ralrolin.cecilia.lib.ban.unitdefs.file;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitValued;

import java.io.File;
import java.io.IOException;

/**
 * {@code <ftemp id='file id' prefix='...' suffix='...' dir='...'/>}: creates a temporary file
 * (deleted at exit); its path is the value, and the file is registered under id when given.
 */
public class FTemp extends Unit implements UnitValued
{
	private String _fileId;
	private String _prefix;
	private String _suffix;
	private String _dir;
	private String _result;

	/** The id names the file, not the unit. */
	@Override
	public void setId(String value)
	{
		_fileId = value;
	}

	public void setPrefix(String value)
	{
		_prefix = value;
	}

	public void setSuffix(String value)
	{
		_suffix = value;
	}

	public void setDir(String value)
	{
		_dir = value;
	}

	@Override
	public void execute()
	{
		String prefix = (_prefix == null) ? "ban" : expanse(_prefix);
		// File.createTempFile rejects a prefix shorter than 3 characters, so it is padded with
		// '_': "a" becomes "a__".
		while(prefix.length() < 3)
		{
			prefix = prefix + "_";
		}
		// With a null suffix, createTempFile uses ".tmp"; with a null dir, it uses the system
		// temporary directory.
		String suffix = (_suffix == null) ? null : expanse(_suffix);
		File dir = (_dir == null) ? null : resolveFile(_dir);
		File file;
		try
		{
			file = File.createTempFile(prefix, suffix, dir);
		}
		catch(IOException e)
		{
			throw new BanProcessException(getName() + " : " + e.getMessage(), e, getLocator());
		}
		file.deleteOnExit();
		_result = file.getAbsolutePath();
		// The id is checked after the file is created, so a bad id fails with the file already
		// made, which is still deleted at exit.
		if(_fileId != null)
		{
			String id = expanse(_fileId);
			if(!isSimpleID(id))
			{
				throw errorComplexId("id", id, _fileId);
			}
			getProcess().setIdObject(id, file);
		}
	}

	@Override
	public Object getResult()
	{
		return _result;
	}

	@Override
	public void freeResult()
	{
		_result = null;
	}
}
