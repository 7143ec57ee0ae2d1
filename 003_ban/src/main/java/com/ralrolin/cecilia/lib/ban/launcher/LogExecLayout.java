/*
 * Holds five display switches, all true by default, that tell subclasses which execution records
 * to write; configure fills them from layout parameters after the base layout has read its own.
 */
package com.ralrolin.cecilia.lib.ban.launcher;

import com.ralrolin.cecilia.lib.util.destination.Layout;

import java.util.Map;

/**
 * Layout of execution records; parameters "info", "output", "error", "exception" and "blank"
 * (booleans, all true by default) tell which records are written.
 */
public abstract class LogExecLayout extends Layout
{
	protected boolean _displayInfo = true;
	protected boolean _displayOutput = true;
	protected boolean _displayError = true;
	protected boolean _displayException = true;
	protected boolean _displayBlankMsg = true;

	@Override
	public void configure(Map<String, String> params)
	{
		super.configure(params);
		if(params == null)
		{
			// Null parameters leave every switch as it was.
			return;
		}
		_displayInfo = read(params, "info", _displayInfo);
		_displayOutput = read(params, "output", _displayOutput);
		_displayError = read(params, "error", _displayError);
		_displayException = read(params, "exception", _displayException);
		_displayBlankMsg = read(params, "blank", _displayBlankMsg);
	}

	private static boolean read(Map<String, String> params, String key, boolean def)
	{
		String value = params.get(key);
		if(value == null)
		{
			// A missing key keeps the field's current value, so a later configure call changes
			// only the switches it names.
			return def;
		}
		// Only "true" in any case gives true, so "yes" or "1" turns the switch off.
		return Boolean.parseBoolean(value.trim());
	}
}
