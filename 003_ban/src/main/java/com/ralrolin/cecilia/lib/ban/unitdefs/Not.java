package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.UnitValued;

/**
 * {@code <not> valued unit </not>}: the boolean negation of the value of its child.
 */
public class Not extends ValuedUnit implements UnitValued
{
	private Boolean _result;

	@Override
	public void endValid()
	{
		// Checked in endValid, once every child has been added.
		if(_child == null)
		{
			throw new BanProcessException("No valued unit in '" + getName() + "'", getLocator());
		}
	}

	@Override
	public void execute()
	{
		// A value toBoolean cannot read throws rather than giving false.
		_result = Boolean.valueOf(!toBoolean(performChild()));
	}

	@Override
	public Object getResult()
	{
		return _result;
	}

	@Override
	public void freeResult()
	{
		_result = null;
	}
}
