/*
 * Expands the message on each execution, makes it the process's current progress, then also logs
 * it at level 2.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;

/**
 * {@code <progress message='...'/>}: the message the process gives as its progress
 * ("process.msg").
 */
public class Progress extends Unit
{
	private String _message;

	public void setMessage(String value)
	{
		_message = value;
	}

	@Override
	public void startValid()
	{
		// Checked at the start of the element, so a missing message fails with the element's
		// place.
		if(_message == null)
		{
			throw new BanProcessException("No attribute 'message' define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		String msg = expanse(_message);
		getProcess().setProgress(msg);
		log(msg, 2);
	}
}
