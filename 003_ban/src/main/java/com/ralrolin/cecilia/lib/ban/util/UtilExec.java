package com.ralrolin.cecilia.lib.ban.util;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.type.Handle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream attributes of a unit that runs a program, on top of the launch attributes:
 * <ul>
 * <li>standard output to a file (outfile, outappend), a handle (outref) or a variable
 * (outvar);</li>
 * <li>error output likewise (errfile, errappend, errref, errvar);</li>
 * <li>standard input from a file (infile), an id object (inref: File, InputStream or text) or a
 * text (instring).</li>
 * </ul>
 * The streams are opened by the getters before the run; {@link #assignStream()} after the run
 * closes them and hands the captured texts to their handle or variable.
 */
public class UtilExec extends UtilLaunch
{
	private String _outfile;
	private String _outappend;
	private String _outref;
	private String _outvar;
	private String _errfile;
	private String _errappend;
	private String _errref;
	private String _errvar;
	private String _infile;
	private String _inref;
	private String _instring;

	private OutputStream _outStream;
	private OutputStream _errStream;
	private InputStream _inStream;
	/**
	 * True when the input is an InputStream held by an id object; assignStream then leaves it open
	 * for its owner.
	 */
	private boolean _inShared;

	public void setOutfile(String value)
	{
		_outfile = value;
	}

	public void setOutappend(String value)
	{
		_outappend = value;
	}

	public void setOutref(String value)
	{
		_outref = value;
	}

	public void setOutvar(String value)
	{
		_outvar = value;
	}

	public void setErrfile(String value)
	{
		_errfile = value;
	}

	public void setErrappend(String value)
	{
		_errappend = value;
	}

	public void setErrref(String value)
	{
		_errref = value;
	}

	public void setErrvar(String value)
	{
		_errvar = value;
	}

	public void setInfile(String value)
	{
		_infile = value;
	}

	public void setInref(String value)
	{
		_inref = value;
	}

	public void setInstring(String value)
	{
		_instring = value;
	}

	/**
	 * Number of non-null values, used to allow at most one target per stream.
	 */
	private static int count(String... values)
	{
		int n = 0;
		for(String v : values)
		{
			if(v != null)
			{
				n++;
			}
		}
		return n;
	}

	@Override
	public void endValid()
	{
		super.endValid();
		// The append attributes are not counted: they only qualify outfile, and openOut ignores
		// them without it.
		if(count(_outfile, _outref, _outvar) > 1)
		{
			throw new BanProcessException("Only one of 'outfile', 'outref', 'outvar' may be defined");
		}
		if(count(_errfile, _errref, _errvar) > 1)
		{
			throw new BanProcessException("Only one of 'errfile', 'errref', 'errvar' may be defined");
		}
		if(count(_infile, _inref, _instring) > 1)
		{
			throw new BanProcessException("Only one of 'infile', 'inref', 'instring' may be defined");
		}
	}

	/**
	 * A file wins and is appended to only when the expanded append value is true. A ref or var
	 * captures into memory, starting at 1024 bytes and growing. Without any, null leaves the
	 * stream unredirected. The argument what names the attribute in cast errors, e.g. "outappend".
	 */
	private OutputStream openOut(String file, String append, String ref, String var, String what) throws IOException
	{
		if(file != null)
		{
			boolean app = (append != null) && castBool(expanse(append), what + "append");
			File f = resolveFile(file);
			return new FileOutputStream(f, app);
		}
		if(ref != null || var != null)
		{
			return new ByteArrayOutputStream(1024);
		}
		return null;
	}

	/** The stream for the standard output, or null when not redirected. */
	public OutputStream getOutStream() throws IOException
	{
		// Call once per run, before assignStream; a further call opens a new stream and replaces
		// the stored one.
		_outStream = openOut(_outfile, _outappend, _outref, _outvar, "out");
		return _outStream;
	}

	/** The stream for the error output, or null when not redirected. */
	public OutputStream getErrStream() throws IOException
	{
		_errStream = openOut(_errfile, _errappend, _errref, _errvar, "err");
		return _errStream;
	}

	/** The stream for the standard input, or null for none. */
	public InputStream getInStream() throws IOException
	{
		// Reset first so that the shared flag of an earlier run does not carry over.
		_inStream = null;
		_inShared = false;
		if(_infile != null)
		{
			_inStream = new FileInputStream(resolveFile(_infile));
		}
		else if(_instring != null)
		{
			// The text is encoded with the platform default charset.
			_inStream = new ByteArrayInputStream(expanse(_instring).getBytes());
		}
		else if(_inref != null)
		{
			String id = expanse(_inref);
			// The object is looked up at each call, so it takes its run-time value.
			Object obj = getProcess().getIdObject(id);
			if(obj == null)
			{
				throw new BanProcessException("Object '" + id + "' unknow for 'inref'");
			}
			// A File is opened anew and closed after the run. An InputStream is used as is and
			// left open. Any other object is read as its toString text.
			if(obj instanceof File)
			{
				_inStream = new FileInputStream((File) obj);
			}
			else if(obj instanceof InputStream)
			{
				_inStream = (InputStream) obj;
				_inShared = true;
			}
			else
			{
				_inStream = new ByteArrayInputStream(obj.toString().getBytes());
			}
		}
		return _inStream;
	}

	/**
	 * Closes every stream, file streams included; only in-memory captures go on. A variable wins
	 * over a ref, which endValid keeps from both being set. The text is decoded with the platform
	 * default charset.
	 */
	private void assign(OutputStream stream, String ref, String var) throws IOException
	{
		if(stream == null)
		{
			return;
		}
		stream.close();
		if(!(stream instanceof ByteArrayOutputStream))
		{
			return;
		}
		String text = stream.toString();
		if(var != null)
		{
			getProcess().setVariable(expanse(var), text);
		}
		else if(ref != null)
		{
			String id = expanse(ref);
			Object obj = getProcess().getIdObject(id);
			// A missing object fails this test too, so an unknown id also gives this error.
			if(!(obj instanceof Handle))
			{
				throw new BanProcessException("Object with id '" + id + "' is not handle");
			}
			((Handle) obj).write(text);
		}
	}

	/** Closes the streams of the last run and gives the captured texts to handle or variable. */
	public void assignStream()
	{
		// Output is assigned before error output; the finally block clears the fields even on
		// failure, so the next run starts empty.
		try
		{
			assign(_outStream, _outref, _outvar);
			assign(_errStream, _errref, _errvar);
			if(_inStream != null && !_inShared)
			{
				_inStream.close();
			}
		}
		catch(IOException e)
		{
			throw new BanProcessException("Stream assignment : " + e.getMessage(), e);
		}
		finally
		{
			_outStream = null;
			_errStream = null;
			_inStream = null;
		}
	}
}
