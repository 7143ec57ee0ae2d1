package com.ralrolin.cecilia.core.cecilia.action;

import com.ralrolin.cecilia.core.cecilia.CAppl;

import java.awt.Component;

/**
 * Abstract class for main commands of the application.
 * The command is realised only if prepareDo() succeeds.
 */
public abstract class CCmd extends CThread
{
	CAppl _application;
	protected CCmd(CAppl appl,Component c)
	{
		super(c);
		_application=appl;
	}
	protected CAppl getAppl() { return _application; }
	
	/**
	 * Returning false cancels the command before any wait cursor is shown or firstDo runs.
	 */
	abstract protected boolean prepareDo();

	@Override // CThread
	public boolean realiseDo()
	{
		_LOG.finer("Thread-Prepare["+getIDCode()+"]");
		if (!prepareDo())
			return false;
		return super.realiseDo();
	}
}
