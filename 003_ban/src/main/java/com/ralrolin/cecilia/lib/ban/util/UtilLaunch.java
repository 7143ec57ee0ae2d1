package com.ralrolin.cecilia.lib.ban.util;

import com.ralrolin.cecilia.lib.ban.type.DataType;

import java.io.File;

/**
 * Launch attributes shared by the units that run a program: executable, dir (working
 * directory), priority, timeout (seconds, 0 for none) and memoryout (memory limit, in MB).
 */
public class UtilLaunch extends DataType
{
	private String _dir;
	private String _executable;
	private String _memoryout;
	private String _priority;
	private String _timeout;

	public void setDir(String value)
	{
		_dir = value;
	}

	public void setExecutable(String value)
	{
		_executable = value;
	}

	public void setMemoryout(String value)
	{
		_memoryout = value;
	}

	public void setPriority(String value)
	{
		_priority = value;
	}

	public void setTimeout(String value)
	{
		_timeout = value;
	}

	/** The executable as written (not expanded), or null. */
	public String getExecutable()
	{
		return _executable;
	}

	/** The working directory, or null for the current one. */
	public File getDir()
	{
		if(_dir == null)
		{
			return null;
		}
		return resolveFile(_dir);
	}

	/** The priority (nice), 0 when not given. */
	public long getPriority()
	{
		// Attributes are expanded at each call, so variables give their run-time values; castLong
		// reports a bad number under the attribute name.
		return (_priority == null) ? 0 : castLong(expanse(_priority), "priority");
	}

	/** The time limit in milliseconds, 0 for none. */
	public long getTimeout()
	{
		// Seconds to milliseconds, e.g. "30" gives 30000; 0 means no limit.
		return (_timeout == null) ? 0 : castLong(expanse(_timeout), "timeout") * 1000L;
	}

	/** The memory limit, 0 when not given. */
	public long getMemoryout()
	{
		return (_memoryout == null) ? 0 : castLong(expanse(_memoryout), "memoryout");
	}

	/** Checks the attributes that need no run-time value. */
	public void endValid()
	{
		// Only a literal empty value is refused here; a value that expands to empty passes. A null
		// dir means the current directory.
		if(_dir != null && _dir.length() == 0)
		{
			throw new com.ralrolin.cecilia.lib.ban.BanProcessException("Attribute 'dir' is empty");
		}
	}
}
