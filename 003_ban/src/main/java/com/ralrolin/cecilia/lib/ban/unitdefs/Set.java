package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;

/**
 * {@code <set name='variable' global='true|false'> valued unit </set>}: performs its valued
 * child and gives its value to the variable. Global (the default): a variable of the process;
 * global='false': the variable of the innermost local scope declaring it, else a new variable of
 * the current scope (a function call).
 */
public class Set extends ValuedUnit
{
	private String _name;
	private String _global;

	public void setName(String value)
	{
		_name = value;
	}

	public void setGlobal(String value)
	{
		_global = value;
	}

	@Override
	public void startValid()
	{
		if(_name == null)
		{
			throw new BanProcessException("No attribute 'name' define", getLocator());
		}
	}

	@Override
	public void endValid()
	{
		if(_child == null)
		{
			throw new BanProcessException("No valued unit in '" + getName() + "'", getLocator());
		}
	}

	@Override
	public void execute()
	{
		String name = expanse(_name);
		if(!isSimpleID(name))
		{
			throw errorComplexId("name", name, _name);
		}
		// Without the attribute, the variable is global.
		boolean global = (_global == null) || castBool(expanse(_global), "global");
		// The child is performed only after the name has been checked, so a bad name fails before
		// the child runs.
		Object value = performChild();
		if(global)
		{
			getProcess().setVariable(name, value, true);
		}
		else
		{
			getProcess().setLocalVariable(name, value);
		}
	}
}
