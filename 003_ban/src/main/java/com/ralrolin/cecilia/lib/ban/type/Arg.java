package com.ralrolin.cecilia.lib.ban.type;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Argument of a command: value (one argument), line (split on blanks) or file (absolute path of
 * a file resolved against the base directory). Expanded when added to the command.
 */
public class Arg extends DataType
{
	private String _value;
	private String _line;
	private String _file;

	public void setValue(String value)
	{
		_value = value;
	}

	public void setLine(String value)
	{
		_line = value;
	}

	public void setFile(String value)
	{
		_file = value;
	}

	/** Adds the expanded argument(s) to cmds. */
	public void addToList(List<String> cmds)
	{
		// Each attribute that is set adds its own arguments, in the order value, line, file.
		if(_value != null)
		{
			cmds.add(expanse(_value));
		}
		if(_line != null)
		{
			// Expanded first, then split on blanks, e.g. "-a  -b" gives "-a" and "-b"; quotes do
			// not group words.
			StringTokenizer st = new StringTokenizer(expanse(_line));
			while(st.hasMoreTokens())
			{
				cmds.add(st.nextToken());
			}
		}
		if(_file != null)
		{
			cmds.add(resolveFile(_file).getAbsolutePath());
		}
	}
}
