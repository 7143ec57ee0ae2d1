package com.ralrolin.cecilia.lib.ban.type;

import com.ralrolin.cecilia.lib.ban.BanProcessException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named parameter: attributes name and value, expanded when read.
 */
public class Param extends DataType
{
	private String _name;
	private String _value;

	public void setName(String value)
	{
		_name = value;
	}

	public void setValue(String value)
	{
		_value = value;
	}

	public String getName()
	{
		// Expanded at each read, so the result follows the process at the time of the call.
		return expanse(_name);
	}

	public String getValue()
	{
		return expanse(_value);
	}

	/** The expanded parameters by name (a later one overrides an earlier one). */
	public static Map<String, String> mapParams(List<Param> params)
	{
		Map<String, String> result = new LinkedHashMap<String, String>();
		for(Param param : params)
		{
			String name = param.getName();
			if(name == null)
			{
				throw new BanProcessException("No attribute 'name' for 'param'");
			}
			String value = param.getValue();
			// A missing value becomes an empty string. A repeated name keeps its first position
			// but takes the last value.
			result.put(name, (value == null) ? "" : value);
		}
		return result;
	}
}
