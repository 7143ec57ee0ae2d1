package com.ralrolin.cecilia.core.cecilia.action;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Abstract class for a CAppl Thread.
 * Realise the work in a new thread, then call invokeLater() in the Swing thread
 */
public abstract class CModelessThread extends CThread
{
	public CModelessThread(Component c)
	{
		// stopWindow is true, so the wait cursor covers only the enclosing Window, not any outer
		// owner hierarchy.
		super(c,true);
	}

	/** Run in the swing thread */
	protected abstract void invokeLater();

	public Thread createThread(final String name)
	{
		return new Thread(name)
		{
			@Override
			public void run()
			{
				_LOG.finest(name+" - Begin");
				// invokeLater runs on the Swing thread only when realiseDo succeeds; a failed or
				// refused command posts nothing.
				if (realiseDo())
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run() { invokeLater();}
					});
				_LOG.finest(name+" - End");
			}
		};
	}

	public void createAndStartThread(String name)
	{
		Thread th=createThread(name);
		th.start();
	}
}
