package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.plugin.PlugTask;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * <p>Title: Affichage de travail en cours.</p>
 */
public class NullProgressPanel extends ProgressPanel
{
	protected boolean			_started	= false;			// indic de lancement reel
	protected Animator			_animation	= null;				// controle du moteur d'animation
	protected PlugTask			_task		= null;				// tache en cours
	protected int				_alphaLevel;					// transparence

	/**
	 * Construction simple.
	 */
	public NullProgressPanel()
	{
	}

	/**
	 * Construction de l'image.
	 */
	public void start(PlugTask task)
	{
		addMouseListener(this);
		setVisible(true);
		this._task = task;
		this._alphaLevel = 150;															// 0 = transparent; 255 = masqué
		this._animation = new Animator();												// lancement de l'anim
		this._animation.start();
	}

	/**
	 * Arret de l'affichage.
	 */
	public void stop()
	{
		// The veil is cleared right away, although the thread may need up to one second to end.
		this._alphaLevel = 0;
		removeMouseListener(this);
		// Must follow start(): _animation is null otherwise.
		this._animation.requestStop();
	}

	/**
	 * Impression du composant
	 * @param g my gizmo
	 */
	public void paintComponent(Graphics g)
	{
		if (this._started)
		{
			Graphics2D	g2;

			g2 = (Graphics2D) g;
			g2.setColor(new Color(255, 255, 255, this._alphaLevel));
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
		// Called whether or not the thread is running, unlike ModalProgressPanel.
		super.paintComponent(g);
	}

	/**
	 * Animation du progress.
	 */
	protected class Animator extends Thread
	{
		protected boolean	_reqStop = false;		// etat requis

		protected Animator()
		{
			super("Cecilia-StartWait");
		}

		protected void requestStop()
		{
			this._reqStop = true;
		}

		public void run()
		{
			NullProgressPanel.this._started = true;
			NullProgressPanel.this.repaint();
			while (!interrupted() && !this._reqStop)
			{
				try
				{
					// Only waits for the stop request, which is seen within one second.
					sleep(1000);
				}
				catch (InterruptedException localInterruptedException)
				{
					break;
				}
			}
			if (NullProgressPanel.this._animation == this)
			{
				NullProgressPanel.this._started = false;
				NullProgressPanel.this._animation = null;
				NullProgressPanel.this.repaint();
				NullProgressPanel.this.setVisible(false);
			}
		}
	}
}
