/*
 * Opens a file for writing when the unit runs and registers the writer on the process under an id,
 * so later units can find it by that id. The file and the id are both checked as present before
 * the run.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs.file;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.type.Handle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * {@code <fopen file='path' id='handle id' append='true|false' encoding='...'/>}: opens a text
 * file for writing as handle of id (for fprint, closed by fclose).
 */
public class FOpen extends Unit
{
	private String _file;
	private String _handleId;
	private String _append;
	private String _encoding;

	public void setFile(String value)
	{
		_file = value;
	}

	/** The id names the handle, not the unit. */
	@Override
	public void setId(String value)
	{
		_handleId = value;
	}

	public void setAppend(String value)
	{
		_append = value;
	}

	public void setEncoding(String value)
	{
		_encoding = value;
	}

	@Override
	public void startValid()
	{
		if(_file == null)
		{
			throw new BanProcessException("No attribute 'file' define", getLocator());
		}
		if(_handleId == null)
		{
			throw new BanProcessException("No attribute 'id' define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		String id = expanse(_handleId);
		if(!isSimpleID(id))
		{
			throw errorComplexId("id", id, _handleId);
		}
		File file = resolveFile(_file);
		// Without append the file is truncated, and without encoding UTF-8 is used. An unknown
		// encoding or a file that cannot be opened arrives in the catch below as an IOException.
		boolean append = (_append != null) && castBool(expanse(_append), "append");
		String encoding = (_encoding == null) ? "UTF-8" : expanse(_encoding);
		try
		{
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, append), encoding);
			getProcess().setIdObject(id, new Handle(id, writer, true));
		}
		catch(IOException e)
		{
			throw new BanProcessException(getName() + " [" + file + "] : " + e.getMessage(), e, getLocator());
		}
	}
}
