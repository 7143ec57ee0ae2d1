package com.ralrolin.cecilia.lib.ban;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A script to run, read from a stream, with the name that locates it in error messages.
 */
public class BanInputStream extends FilterInputStream
{
	private final String _name;

	/** The script of a file; its name is the file URI. */
	public BanInputStream(File file) throws IOException
	{
		super(new FileInputStream(file));
		// The path is made absolute first, so the name does not depend on the working directory.
		_name = file.getAbsoluteFile().toURI().toString();
	}

	/** The script of a stream (e.g. a class resource), known by name. */
	public BanInputStream(InputStream stream, String name)
	{
		super(stream);
		_name = name;
	}

	/** The name of the script. */
	public String getName()
	{
		return _name;
	}
}
