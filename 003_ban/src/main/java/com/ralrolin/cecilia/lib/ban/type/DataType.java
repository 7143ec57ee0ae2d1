package com.ralrolin.cecilia.lib.ban.type;

import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessException;

import java.io.File;

/**
 * Base of the objects a unit creates for its child elements (createXxx) and of the helpers of
 * units: they get the process from the parser or from their unit, and expand their attributes
 * against it.
 */
public abstract class DataType
{
	private BanProcess _process;

	public void setProcess(BanProcess process)
	{
		_process = process;
	}

	public BanProcess getProcess()
	{
		return _process;
	}

	/** Replaces ${property} and %{variable} in value (null gives null). */
	public String expanse(String value)
	{
		// Without a process the value is returned unchanged.
		return (_process == null) ? value : _process.expanse(value);
	}

	/** A path, expanded, and resolved against the base directory of the process. */
	public File resolveFile(String path)
	{
		return (_process == null) ? new File(path) : _process.resolveFile(path);
	}

	/** "true"/"yes"/"on"/"1" and "false"/"no"/"off"/"0" (any case); anything else is an error. */
	public static boolean castBool(String value, String attribute)
	{
		if(value != null)
		{
			// Trimmed and lowercased, e.g. " Yes " gives true.
			String v = value.trim().toLowerCase();
			if(v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1"))
			{
				return true;
			}
			if(v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0"))
			{
				return false;
			}
		}
		// A null value also ends here.
		throw new BanProcessException("Attribute '" + attribute + "' is not a boolean : " + value);
	}

	/** Integer value of an attribute; anything else is an error. */
	public static long castLong(String value, String attribute)
	{
		try
		{
			// A null value and a non-number give the same error, since the NullPointerException is
			// caught too; "12 " gives 12.
			return Long.parseLong(value.trim());
		}
		catch(RuntimeException e)
		{
			throw new BanProcessException("Attribute '" + attribute + "' is not an integer : " + value);
		}
	}
}
