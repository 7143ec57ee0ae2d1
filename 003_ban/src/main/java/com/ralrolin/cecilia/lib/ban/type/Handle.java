package com.ralrolin.cecilia.lib.ban.type;

import com.ralrolin.cecilia.lib.ban.BanProcess;

import java.io.IOException;
import java.io.Writer;

/**
 * A text output registered as id object (e.g. "ban.OUTPUT", the standard output, or an opened
 * file).
 */
public class Handle
{
	private final String _id;
	private final Writer _writer;
	private final boolean _closeable;

	/**
	 * @param id the id of the handle in the process
	 * @param writer where the text goes
	 * @param closeable false when close only flushes (standard output)
	 */
	public Handle(String id, Writer writer, boolean closeable)
	{
		_id = id;
		_writer = writer;
		_closeable = closeable;
	}

	public String getId()
	{
		return _id;
	}

	public void write(String text) throws IOException
	{
		_writer.write(text);
	}

	public void flush() throws IOException
	{
		_writer.flush();
	}

	/**
	 * Closes the output (flushes only when not closeable) and removes its id from the process.
	 */
	public void close(BanProcess process)
	{
		try
		{
			if(_closeable)
			{
				_writer.close();
				// Removes the id only if it still maps to this handle, so a newer handle under the
				// same id stays.
				if(process != null && process.getIdObject(_id) == this)
				{
					process.removeIdObject(_id);
				}
			}
			else
			{
				// Standard output is flushed but left open, and it keeps its id.
				_writer.flush();
			}
		}
		catch(IOException e)
		{
			// Close errors are logged, not thrown.
			if(process != null)
			{
				process.log("Handle '" + _id + "' close : " + e.getMessage(), 1);
			}
		}
	}
}
