package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitValued;

/**
 * {@code <get property='name' defvalue='...'/>} or {@code <get name='variable' defvalue='...'/>}:
 * the value of a user property (or system property) or of a variable; defvalue (expanded) when
 * it is not defined, else null.
 */
public class Get extends Unit implements UnitValued
{
	private String _property;
	private String _name;
	private String _defvalue;
	private Object _result;

	public void setProperty(String value)
	{
		_property = value;
	}

	public void setName(String value)
	{
		_name = value;
	}

	public void setDefvalue(String value)
	{
		_defvalue = value;
	}

	@Override
	public void startValid()
	{
		// Exactly one of property or name must be given; both or neither is rejected.
		if((_property == null) == (_name == null))
		{
			throw new BanProcessException("One attribute 'property' or 'name' must be define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		Object value;
		if(_property != null)
		{
			value = getProcess().getUserProperty(expanse(_property));
		}
		else
		{
			value = getProcess().getValueOfVariable(expanse(_name));
		}
		// Only a null value takes the default; without defvalue the result stays null.
		if(value == null && _defvalue != null)
		{
			value = expanse(_defvalue);
		}
		_result = value;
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
