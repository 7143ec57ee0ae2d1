package com.ralrolin.cecilia.core.cecilia.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

/**
 * Abstract class for the Threads of CAppl.<br>
 * Shows a wait cursor while the work is realised.
 */
public abstract class CThread
{
	static Logger _LOG=Logger.getLogger(CThread.class.getPackage().getName());

	public static final String PROP_WAIT_THREAD_DEFAULT="-1";
	public static final String PROP_WAIT_THREAD="cecilia.core.WaitThread";
	/** Change by Property {@value #PROP_WAIT_THREAD} */
	protected static long WAIT_THREAD=Long.getLong(PROP_WAIT_THREAD,Long.parseLong(PROP_WAIT_THREAD_DEFAULT));

	private Component _source;
	private boolean _stopWindow=false;

	public CThread(Component c)
	{
		_source=c;
	}
	public CThread(Component c,boolean stopWindow)
	{
		_source=c;
		_stopWindow=stopWindow;
	}
	protected void setSource(Component c)
	{
		_source=c;
	}
	protected Component getSource() { return _source; }

	/**
	 * Returns an identification String of the thread, used in the logs
	 */
	protected String getIDCode()
	{
		return getClass().getName();
	}

	/**
	 * Wait in realizeDo a {@link #WAIT_THREAD} Ms
	 * Realize the cmd :
	 * First set WaitingCursor
	 * Launch firstDo()
	 * finish with setDefaultCursor()
	 * @return true if successful, else false
	 */
	public boolean realiseDo()
	{
		_LOG.finer("Thread-Start["+getIDCode()+"]");
		setWaitCursor(_source);
		try
		{
			if (WAIT_THREAD>0)
				try { Thread.sleep(WAIT_THREAD); } catch(InterruptedException ex) { /* interrupted */ }
			firstDo();
			return true;
		}
		catch(Throwable th)
		{
			_LOG.log(Level.SEVERE,"Unexpected error during Thread execute ["+getIDCode()+"]",th);
			return false;
		}
		finally
		{
			setDefaultCursor(_source);
			_LOG.finer("Thread-End  ["+getIDCode()+"]");
		}
	}
	abstract protected void firstDo();

//--------------------------------------- show a Wait cursor for the whole Frame or Dialog
	IdentityHashMap<Component,Cursor> _mapCursors=new IdentityHashMap<Component,Cursor>();

	/**
	 * The saved map is emptied each time, so overlapping runs on the same CThread lose the first
	 * run's saved cursors.
	 */
	synchronized void setWaitCursor(Component c)
	{
		_mapCursors.clear();
		Cursor waitCursor=Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		changeCursor(getTopParent(c),waitCursor);
	}

	synchronized void setDefaultCursor(Component c)
	{
		Cursor defaultCursor=Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		Cursor waitCursor=Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		restoreCursor(getTopParent(c),defaultCursor,waitCursor);
		// Restore the remaining saved cursors
		for (Map.Entry<Component,Cursor> entry : _mapCursors.entrySet())
		{
			entry.getKey().setCursor(entry.getValue());
		}
	}

	/** Return the topmost parent, or the first Window parent if _stopWindow */
	Component getTopParent(Component c)
	{
		// c must not be null. With _stopWindow the climb stops at the first Window parent;
		// otherwise it returns the root with no parent.
		Component parent=c.getParent();
		if (_stopWindow)
		{
			if (parent instanceof Window)
				return parent;

		}
		if (parent==null)
			return c;

		return getTopParent(parent);
	}

	void changeCursor(Component c,Cursor curs)
	{
 		// Internal frame title panes keep their own cursor and are neither saved nor changed.
 		if (c instanceof BasicInternalFrameTitlePane)
 			return;
		Cursor currentCursor=c.getCursor();
		if (currentCursor!=null)
			_mapCursors.put(c,currentCursor);
		if (c instanceof Container)
		{
			Component[] comps=((Container)c).getComponents();
			for (int i=0;i<comps.length;i++)
				changeCursor(comps[i],curs);
		}
		// Set after the children so the saved map holds each component's cursor from before the
		// change.
		c.setCursor(curs);
	}

	void restoreCursor(Component c,Cursor defaultCursor,Cursor waitCursor)
	{
		// Once a component's cursor is no longer the wait cursor, it and its subtree are left as
		// they are.
		if (!c.getCursor().equals(waitCursor))
			return;
		if (c instanceof Container)
		{
			Component[] comps=((Container)c).getComponents();
			for (int i=0;i<comps.length;i++)
				restoreCursor(comps[i],defaultCursor,waitCursor);
		}
		Cursor currentCursor=_mapCursors.remove(c);
		if (currentCursor!=null)
			c.setCursor(currentCursor);
	}
}
