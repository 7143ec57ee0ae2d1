package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;

/**
 * {@code <local name='variable'/>}: declares a variable of the current local scope (a function
 * call). Directly in a function, the locals are its parameters, in order.
 */
public class Local extends Unit
{
	private String _name;

	public void setName(String value)
	{
		_name = value;
	}

	@Override
	public void startValid()
	{
		if(_name == null)
		{
			throw new BanProcessException("No attribute 'name' define", getLocator());
		}
	}

	/** The name of the variable, expanded. */
	public String getVariableName()
	{
		String name = expanse(_name);
		// The expanded name must be a simple id.
		if(!isSimpleID(name))
		{
			throw errorComplexId("name", name, _name);
		}
		return name;
	}

	@Override
	public void execute()
	{
		// Declares in the current local scope; Function.call declares its parameters itself.
		getProcess().declareLocal(getVariableName());
	}
}
