/*
 * Shows a white overlay at a fixed alpha of 150 with a waiting animation image and a message label
 * beneath it, and keeps the label in step with the task's "process.msg" info. start resets the
 * label, shows the panel and launches an Animator thread that polls the task once a second. stop
 * sets a flag that the thread checks after each sleep, so hiding can lag by up to a second. The
 * thread tears the panel down only if it is still the panel's current animator.
 */
package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.plugin.PlugTask;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * <p>Title: Affichage de travail en cours.</p>
 * <p>Description: Affichage d'un texte de description.</p>
 */
public class ModalProgressPanel extends ProgressPanel
{
	protected boolean			_started		= false;						// indic de lancement reel
	protected Animator			_animation		= null;							// controle du moteur d'animation
	protected PlugTask			_task			= null;							// tache en cours
	protected int				_alphaLevel;									// transparence

	protected JLabel			_ctrlIcone;										// icone d'attente
	protected JLabel			_ctrlMsg;										// marqueur de texte

	/**
	 * Construction simple.
	 */
	public ModalProgressPanel()
	{
		setLayout(new GridBagLayout());
		// The image is looked up relative to this class's package.
		this._ctrlIcone = new JLabel(new ImageIcon(getClass().getResource("wait_anim.gif")));
		this._ctrlMsg = new JLabel("Messag", JLabel.CENTER);
		add(this._ctrlIcone, new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(this._ctrlMsg, new GridBagConstraints(0, 1, 1, 1, 100.0, 100.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Construction de l'image.
	 */
	public void start(PlugTask task)
	{
		// Clears the placeholder text until the first poll, one second later.
		this._ctrlMsg.setText("   ");
		doLayout();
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
		removeMouseListener(this);
		this._animation.requestStop();
	}

	/**
	 * Impression du composant
	 * @param g my gizmo
	 */
	public void paintComponent(Graphics g)
	{
		// Nothing is drawn until the thread has started.
		if (this._started)
		{
			Graphics2D	g2;

			g2 = (Graphics2D) g;
			g2.setColor(new Color(255, 255, 255, this._alphaLevel));
			g2.fillRect(0, 0, getWidth(), getHeight());
			super.paintComponent(g);
		}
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
			ModalProgressPanel.this._started = true;
			ModalProgressPanel.this.repaint();
			while (!interrupted() && !this._reqStop)
			{
				try
				{
					sleep(1000);
					if (ModalProgressPanel.this._task != null)
					{
						String msg = ModalProgressPanel.this._task.getInfo("process.msg");
						// A null message blanks the label rather than keeping the previous text.
						if (msg == null)
							msg = "";
						ModalProgressPanel.this._ctrlMsg.setText(msg);
					}
				}
				catch (InterruptedException localInterruptedException)
				{
					break;
				}
			}
			// A later start replaces _animation, so an old thread that ends afterwards leaves the
			// new one's state alone.
			if (ModalProgressPanel.this._animation == this)
			{
				ModalProgressPanel.this._started = false;
				ModalProgressPanel.this._animation = null;
				ModalProgressPanel.this._alphaLevel = 0;
				ModalProgressPanel.this.repaint();
				ModalProgressPanel.this.setVisible(false);
			}
		}
	}
}
