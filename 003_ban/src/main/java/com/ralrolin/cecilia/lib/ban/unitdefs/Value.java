package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitValued;

/**
 * {@code <value value='...' valuable='true|false'/>}: a text; its ${property} and %{variable}
 * are replaced unless valuable is false (the text is then taken as written).
 */
public class Value extends Unit implements UnitValued
{
	private String _value;
	private String _valuable;
	private Object _result;

	public void setValue(String value)
	{
		_value = value;
	}

	public void setValuable(String value)
	{
		_valuable = value;
	}

	@Override
	public void startValid()
	{
		if(_value == null)
		{
			throw new BanProcessException("No attribute 'value' define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		// Without the attribute, the value is expanded; the valuable attribute is expanded itself
		// before being read.
		boolean valuable = (_valuable == null) || castBool(expanse(_valuable), "valuable");
		_result = valuable ? expanse(_value) : _value;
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
