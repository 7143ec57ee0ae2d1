/*
 * Deletes one file when the unit runs. A missing file or a failed delete becomes an error, unless
 * the delete can be put off until exit. That error then either stops the run or is only logged, as
 * the attributes decide.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs.file;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;

import java.io.File;

/**
 * {@code <delete file='path' deleteonexit='true|false' failonerror='true|false'/>}: deletes a
 * file. When it cannot be deleted now, deleteonexit deletes it at exit; failonerror='false'
 * only logs a missing or undeletable file.
 */
public class Delete extends Unit
{
	private String _file;
	private String _deleteonexit;
	private String _failonerror;

	public void setFile(String value)
	{
		_file = value;
	}

	public void setDeleteonexit(String value)
	{
		_deleteonexit = value;
	}

	public void setFailonerror(String value)
	{
		_failonerror = value;
	}

	@Override
	public void startValid()
	{
		if(_file == null)
		{
			throw new BanProcessException("No attribute 'file' define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		File file = resolveFile(_file);
		// Both attributes are expanded at each run: deleteonexit is false unless given, and
		// failonerror is true unless given.
		boolean onExit = (_deleteonexit != null) && castBool(expanse(_deleteonexit), "deleteonexit");
		boolean failOnError = (_failonerror == null) || castBool(expanse(_failonerror), "failonerror");
		String error = null;
		if(!file.exists())
		{
			error = "File not found : " + file;
		}
		else if(!file.delete())
		{
			// Once the delete is scheduled for exit, the unit ends without error; a missing file
			// never reaches this branch.
			if(onExit)
			{
				file.deleteOnExit();
				log("File deleted at exit : " + file, 2);
				return;
			}
			error = "File not deleted : " + file;
		}
		if(error != null)
		{
			if(failOnError)
			{
				throw new BanProcessException(error, getLocator());
			}
			log(error, 1);
		}
	}
}
