package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.plugin.PlugTask;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Glass pane of the main window shown while a task of high priority runs: it shows the progress
 * and, as mouse listener of itself while it runs, takes the clicks away from the window under it.
 */
public abstract class ProgressPanel extends JPanel implements MouseListener
{
	private static final long serialVersionUID = 1L;

	protected ProgressPanel()
	{
		// Not opaque, so the window stays visible under the progress.
		setOpaque(false);
	}

	/**
	 * Show the progress of a task.
	 * @param task the task running
	 */
	public abstract void start(PlugTask task);

	/**
	 * Hide the progress.
	 */
	public abstract void stop();

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// A glass pane with a mouse listener takes the mouse events of the window, so the
		// components under it get no clicks while it is shown.
		e.consume();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		e.consume();
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}
}
