package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;

/**
 * {@code <fail message='...'> [valued unit] </fail>}: stops the process with the message, always
 * without child, else when the value of its child is true.
 */
public class Fail extends ValuedUnit
{
	private String _message;

	public void setMessage(String value)
	{
		_message = value;
	}

	@Override
	public void execute()
	{
		// With a child, the unit fails only when the child's value is true; a value toBoolean
		// cannot read throws from there instead.
		if(_child != null && !toBoolean(performChild()))
		{
			return;
		}
		String msg = (_message == null) ? "Fail" : expanse(_message);
		throw new BanProcessException(msg, getLocator());
	}
}
