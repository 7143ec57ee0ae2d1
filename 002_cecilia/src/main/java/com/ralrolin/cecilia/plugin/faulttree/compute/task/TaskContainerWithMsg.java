/*
 * Extends the task container so that errors and warnings reported during the run are collected and
 * shown to the user in a single dialog when the run ends. The constructor registers a finally
 * action that shows the buffered text, as an error dialog if any error was added and a warning
 * dialog otherwise, with the title appended as a last line.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import javax.swing.JOptionPane;

/**
 * Container with several ItemTask (with standard Msg)
 */
public class TaskContainerWithMsg extends TaskContainer
{
	public TaskContainerWithMsg(final Plugable launcher, String title)
	{
		_title = title;
		_launcher = launcher;
		addFinally(new Runnable()
		{
			@Override
			public void run()
			{
				// No dialog appears when nothing was reported; _title is read when the action
				// runs, so a later setTitle changes both the caption and the suffix.
				if (_bufferMsg.length() > 0)
				{
					_bufferMsg.append("\n").append("  (").append(_title).append(")");
					JOptionCecilia.showMessageDialog(_launcher.getWindow(), _bufferMsg.toString(), _title,
							_bWithError ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
				}
			}
		});
	}

	StringBuilder _bufferMsg = new StringBuilder();
	boolean _bWithError = false;
	String _title;
	Plugable _launcher;

	@Override
	public void addError(String msg)
	{
		// Null or empty messages are dropped; the rest are joined with newlines, and any error
		// switches the final dialog to the error type.
		if (msg==null || msg.length()==0)
			return;
		if (_bufferMsg.length() > 0)
			_bufferMsg.append("\n");
		_bufferMsg.append(msg);
		_bWithError = true;
	}

	@Override
	public void addWarning(String msg)
	{
		if (msg==null || msg.length()==0)
			return;
		if (_bufferMsg.length() > 0)
			_bufferMsg.append("\n");
		_bufferMsg.append(msg);
	}
	
	public void setTitle(String title)
	{
		_title = title;
	}

	public String getTitle()
	{
		return _title;
	}
}
