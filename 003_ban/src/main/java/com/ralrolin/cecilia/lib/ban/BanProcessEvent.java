package com.ralrolin.cecilia.lib.ban;

import java.util.EventObject;

/**
 * Event of a BAN process: the unit concerned (null for process events), the logged message and
 * its priority, the exception that ended the process or unit (null on success).
 */
public class BanProcessEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * The unit is not serialized with the event, so a deserialized event has a null unit.
	 */
	private final transient Unit _unit;
	private final String _message;
	private final int _priority;
	private final Throwable _exception;

	public BanProcessEvent(BanProcess process, Unit unit, String message, int priority, Throwable exception)
	{
		super(process);
		_unit = unit;
		_message = message;
		_priority = priority;
		_exception = exception;
	}

	public BanProcess getProcess()
	{
		// The source is always the process given to the constructor.
		return (BanProcess) getSource();
	}

	public Unit getUnit()
	{
		return _unit;
	}

	public String getMessage()
	{
		return _message;
	}

	public int getPriority()
	{
		return _priority;
	}

	public Throwable getException()
	{
		return _exception;
	}
}
