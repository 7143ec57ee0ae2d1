/*
 * Draws a ring of capsule-shaped bars around the panel's centre over a translucent white veil, and
 * spins it while a task runs, with the task's message shown under the ring. start builds the bars
 * from the current size and launches an Animator thread that moves through states: 0 fades in, 1
 * spins, 2 fades out, 3 ends the loop. The thread and paintComponent share _alphaLevel, _ticker,
 * _started and the cached repaint rectangles, and paintComponent draws nothing until the thread
 * has set _started. stop asks for the fade-out, while interrupt ends the thread at once and hides
 * the panel.
 */
package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.plugin.PlugTask;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * <p>Title: Affichage de travail en cours.</p>
 * <p>Description: Barre de progression infinie.</p>
 */
public class InfiniteProgressPanel extends ProgressPanel
{
	/**
	 * One Area per bar, already placed around the centre; the animation thread rotates these
	 * shapes in place each frame, so their geometry is the current wheel position.
	 */
	protected Area[]				_ticker		= null;				// barres
	protected Animator				_animation	= null;				// controle du moteur d'animation
	/**
	 * Set true by the animation thread when it begins and false when it ends.
	 */
	protected boolean				_started	= false;			// indic de lancement reel
	/**
	 * Bar opacity from 0 to 255, written by the animation thread during fades; the veil uses it
	 * scaled by _shield.
	 */
	protected int					_alphaLevel	= 0;				// niveau de transparence
	/**
	 * Length in ms of the fade-in and of the fade-out; 0 makes both jump at once.
	 */
	protected int					_rampDelay	= 300;				// intervalle de transparenc
	/**
	 * With 0.7 and full opacity the veil alpha is (int)(255*0.7) = 178.
	 */
	protected float					_shield		= 0.7f;				// facteur de transparence

	protected String				_text		= "";				// texte de description
	protected int					_barsCount	= 14;				// nb de barres afichees
	protected float					_fps		= 15.0f;			// rapidité de l'anim
	protected PlugTask				_task		= null;				// tache en cours

	/**
	 * A 200x200 square centred on the panel, large enough for bars reaching 87 px from the centre;
	 * spin frames repaint only this square.
	 */
	protected Rectangle				_refreshTimeArea = null;
	/**
	 * Where the message was last shown, so a change can repaint the old and new areas together;
	 * null when no message is shown.
	 */
	protected Rectangle				_refreshMsgArea = null;
	/**
	 * Last message seen by the animation thread, used to detect a change.
	 */
	protected String				_refreshMsgTxt = null;
	protected RenderingHints		hints	= null;

	/**
	 * Construction simple.
	 */
	public InfiniteProgressPanel()
	{
		this("");
	}

	/**
	 * Construction avec le texte.
	 * @param text texte de description
	 */
	public InfiniteProgressPanel(String text)
	{
		this(text, 14);
	}

	/**
	 * Surcharge avec le nb de barres.
	 * @param nb nombre de barres
	 */
	public InfiniteProgressPanel(String text, int nb)
	{
		this(text, nb, 0.7f);
	}

	/**
	 * Surcharge avec le facteur de transparence.
	 * @param t facteur de transparence
	 */
	public InfiniteProgressPanel(String text, int nb, float t)
	{
		this(text, nb, t, 15.0f);
	}

	/**
	 * Surcharge avec la rapidité de l'animation.
	 * @param fps rapidité de l'anim (en images par sec)
	 */
	public InfiniteProgressPanel(String text, int nb, float t, float fps)
	{
		this(text, nb, t, fps, 300);
	}

	/**
	 * Surcharge avec l'intervalle de fading.
	 * @param del intervalle de tps (en ms)
	 */
	public InfiniteProgressPanel(String text, int nb, float t, float fps, int del)
	{
		this._text      = text;
		// Negative delay and transparency are clamped to 0, while a non-positive fps or bar count
		// falls back to 15 or 14.
		this._rampDelay	= (del >= 0 ? del : 0);
		this._shield    = (t >= 0.0F ? t : 0.0F);						// transparence
		this._fps       = (fps > 0.0F ? fps : 15.0F);					// fps 
		this._barsCount = (nb > 0 ? nb : 14);							// nb de barres
		this.hints		= new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		this.hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		this.hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	/**
	 * Affect du texte.
	 * @param text texte de description
	 */
	public void setText(String text)
	{
		repaint();
		this._text = text;
	}

	/**
	 * Recup du texte.
	 * @return texte de description
	 */
	public String getText()
	{
		return this._text;
	}

	/**
	 * Construction de l'image.
	 */
	public void start(PlugTask task)
	{
		// Bar positions depend on the size at this moment, so call this once the panel has its
		// final bounds; a later resize leaves the wheel where it was built.
		addMouseListener(this);
		setVisible(true);
		this._task = task;
		this._ticker = buildTicker();
		// Requests state 0, the fade-in; the thread's own state starts at -1, so its first loop
		// takes this request.
		this._animation = new Animator(0);												// lancement de l'anim
		this._animation.start();
	}

	/**
	 * Arret de l'affichage.
	 */
	public void stop()
	{
		if (this._animation != null)
		{
			// The thread then reaches state 3 by itself, leaves its loop and hides the panel.
			this._animation.requestState(2);
			removeMouseListener(this);
		}
	}

	public void interrupt()
	{
		if (this._animation != null)
		{
			// Wakes the thread from sleep; it leaves its loop and runs its cleanup, which also
			// clears _started.
			this._animation.interrupt();
			this._animation = null;
			removeMouseListener(this);
			setVisible(false);
		}
	}

	/**
	 * Impression du composant
	 * @param g my gizmo
	 */
	public void paintComponent(Graphics g)
	{
		if (this._started)
		{
			int         i, try_i, chan;
			int         wi = getWidth();
			Graphics2D  g2;
			double      maxY = 0.0D;
	
			g2 = (Graphics2D) g;
			g2.setRenderingHints(hints);
			// The veil follows the bars' opacity: 127 halfway through a fade times 0.7 gives 88.
			g2.setColor(new Color(255, 255, 255, (int) (this._alphaLevel * this._shield)));
			g2.fillRect(0, 0, getWidth(), getHeight());
			for (i = 0; i < this._ticker.length; i++)
			{
				// Shade lightens with the index: bar 0 gets 96, bar 1 gets 160, bar 13 gets 224-9
				// = 215, so the darkest bar leads as the wheel turns.
				chan = (224 - 128 / (i + 1));
				g2.setColor(new Color(chan, chan, chan, this._alphaLevel));
				g2.fill(this._ticker[i]);
				try_i = (i + 0);
				Rectangle2D bounding = this._ticker[try_i].getBounds2D();
				// maxY ends as the lowest bar edge, so the main message sits just under the wheel.
				if (bounding.getMaxY() > maxY)
					maxY = bounding.getMaxY();
			}
			
			String				msg;
			String				pp = null;

			msg = this._text;
			// With a task, its "process.msg" info replaces _text even when it is null, and
			// "process.msg.high" supplies a second line.
			if (this._task != null)
			{
				msg = this._task.getInfo("process.msg");
				pp = this._task.getInfo("process.msg.high");
			}
			if (msg != null && msg.length() > 0)
			{
				FontRenderContext	context = g2.getFontRenderContext();
				TextLayout			layout = new TextLayout(msg, getFont(), context);
				Rectangle2D			bounds = layout.getBounds();
	
				g2.setColor(getForeground());
				// Centred horizontally; the baseline lies one leading plus two ascents below the
				// wheel.
				layout.draw(g2, (float) (wi - bounds.getWidth()) / 2, (float) (maxY + layout.getLeading() + 2 * layout.getAscent()));
			}
			if (pp != null && pp.length() > 0)
			{
				FontRenderContext	context = g2.getFontRenderContext();
				TextLayout			layout = new TextLayout(pp, getFont(), context);
				Rectangle2D			bounds = layout.getBounds();
	
				g2.setColor(getForeground());
				// The second line is centred on the panel itself, over the wheel.
				layout.draw(g2, (float) (wi - bounds.getWidth()) / 2, (float) (getHeight() + bounds.getHeight()) / 2);

			}
		}
	}

	/**
	 * Constriction du graphisme de la barre.
	 * @return les barres
	 */
	private Area[] buildTicker()
	{
		Area[]					ticker = new Area[this._barsCount];
		Point2D.Double			center = new Point2D.Double((double) getWidth() / 2, (double) getHeight() / 2);
		AffineTransform			toCenter, toBorder, toCircle, toWheel;
		// Angle between bars: for 14 bars, 2π/14, about 25.7 degrees.
		double					fixedAngle = 2.0 * Math.PI / this._barsCount;
		Area					primitive;

		this._refreshTimeArea = new Rectangle(getWidth() / 2 - 100, getHeight() / 2 - 100, 200, 200);

		for (double i = 0.0; i < this._barsCount; i++)
		{
			primitive = buildPrimitive();
			// Each bar is moved to the centre, then 45 px right and 6 px up so the 12 px-high
			// capsule lies on the horizontal axis from 45 to 87 px out, then turned by i steps
			// about the centre.
			toCenter = AffineTransform.getTranslateInstance(center.getX(), center.getY());
			toBorder = AffineTransform.getTranslateInstance(45.0, -6.0);
			toCircle = AffineTransform.getRotateInstance(-i * fixedAngle, center.getX(), center.getY());
			toWheel = new AffineTransform();
			toWheel.concatenate(toCenter);
			toWheel.concatenate(toBorder);
			// The rotation pivots on the centre, so it must come after the bar has been moved
			// there.
			primitive.transform(toWheel);
			primitive.transform(toCircle);
			ticker[(int) i] = primitive;
		}
		return ticker;
	}

	/**
	 * Constriction du graphisme complexe de barre.
	 * @return les barres
	 */
	private Area buildPrimitive()
	{
		// Capsule 42x12: a body from x 6 to 36 capped by two 12 px circles centred at 6 and 36.
		Rectangle2D.Double		body = new Rectangle2D.Double(6, 0, 30, 12);
		Ellipse2D.Double		head = new Ellipse2D.Double(0, 0, 12, 12);
		Ellipse2D.Double		tail = new Ellipse2D.Double(30, 0, 12, 12);
		Area					tick = new Area(body);

		tick.add(new Area(head));
		tick.add(new Area(tail));
		return tick;
	}

	/**
	 * Animation du progress.
	 */
	protected class Animator extends Thread
	{
		/**
		 * -1 before the first loop, 0 fade-in, 1 spinning, 2 fade-out, 3 finished.
		 */
		protected int	_state		= -1;	// etat courant
		/**
		 * Written by other threads through requestState and by the loop itself when a fade
		 * completes.
		 */
		protected int	_reqState	= 0;		// etat requis

		protected Animator(int r)
		{
			super("Cecilia-StartWait");
			this._reqState = r;
		}

		protected void requestState(int r)
		{
			this._reqState = r;
		}

		public void run()
		{
			long				start;
			Point2D.Double		center = new Point2D.Double((double) getWidth() / 2, (double) getHeight() / 2);
			double				fixedIncrement = 2.0 * Math.PI / InfiniteProgressPanel.this._barsCount;
			// Each spin frame turns every bar by one bar step about the centre captured when the
			// thread starts.
			AffineTransform		toCircle = AffineTransform.getRotateInstance(fixedIncrement, center.getX(), center.getY());

			start = System.currentTimeMillis();
			InfiniteProgressPanel.this._started = true;
			while (!interrupted() && this._state < 3)
			{
				// Only a higher request is taken, so states never go back; entering one resets the
				// fade clock and sets opacity to 255 below state 2 and to 0 from state 2 on.
				if (this._reqState > this._state)
				{
					this._state = this._reqState;
					InfiniteProgressPanel.this._alphaLevel = (this._state < 2) ? 255 : 0;
					// remise a 0 de la valeur
					start = System.currentTimeMillis();
				}
				try
				{
					switch (this._state)
					{
					case 0:																// montee en puissance
						if (_rampDelay == 0)
						{
							InfiniteProgressPanel.this._alphaLevel = 255;
							this._reqState = 1;
						}
						else
						{
							// Linear ramp: with 300 ms, after 150 ms the alpha is 255*150/300 =
							// 127; reaching 255 requests state 1. Frames are 100 ms apart, so
							// about three steps.
							InfiniteProgressPanel.this._alphaLevel = (int) ((255 * (System.currentTimeMillis() - start)) / _rampDelay);
							if (InfiniteProgressPanel.this._alphaLevel >= 255)
							{
								InfiniteProgressPanel.this._alphaLevel = 255;
								this._reqState = 1;
							}
							sleep(100);
						}
						break;
					case 2:																// descente en puissance
						if (_rampDelay == 0)
						{
							InfiniteProgressPanel.this._alphaLevel = 0;
							this._reqState = 3;
						}
						else
						{
							// Mirror of the fade-in; reaching 0 requests state 3, which ends the
							// loop.
							InfiniteProgressPanel.this._alphaLevel = (int) (255 - ((255 * (System.currentTimeMillis() - start)) / _rampDelay));
							if (InfiniteProgressPanel.this._alphaLevel <= 0)
							{
								InfiniteProgressPanel.this._alphaLevel = 0;
								this._reqState = 3;
							}
							sleep(100);
						}
						break;
					default:
						// Spin frame delay: 15 fps gives (int)(1000/15) = 66 ms.
						sleep((int) (1000.0F / InfiniteProgressPanel.this._fps));
						break;
					}
					// Outside the spinning state the whole panel is repainted, since the veil's
					// alpha changes everywhere.
					if (this._state != 1)
					{
						InfiniteProgressPanel.this.repaint();
						continue;
					}

					for (int i = 0; i < InfiniteProgressPanel.this._ticker.length; i++)	// rotation du marker
						InfiniteProgressPanel.this._ticker[i].transform(toCircle);
					InfiniteProgressPanel.this.repaint(InfiniteProgressPanel.this._refreshTimeArea);

					// affichage du texte
					boolean				updateTxt = false;
					if (InfiniteProgressPanel.this._task != null)
					{
						// A null task message falls back to _text, as the message to compare and
						// measure.
						String msg = InfiniteProgressPanel.this._task.getInfo("process.msg");
						if (msg == null)
							msg = InfiniteProgressPanel.this._text;
						if (InfiniteProgressPanel.this._refreshMsgTxt == null)
							updateTxt = true;
						else if (!InfiniteProgressPanel.this._refreshMsgTxt.equals(msg))
							updateTxt = true;
						if (updateTxt)
							InfiniteProgressPanel.this._refreshMsgTxt = msg;
						// With no message, the old text area is erased once and then forgotten.
						if (msg == null || msg.length() == 0)
						{
							if (updateTxt && InfiniteProgressPanel.this._refreshMsgArea != null)
								InfiniteProgressPanel.this.repaint(InfiniteProgressPanel.this._refreshMsgArea);
							InfiniteProgressPanel.this._refreshMsgArea = null;
							continue;
						}

						// Measures with the component's own font so the box matches what
						// paintComponent draws.
						Graphics2D g2 = (Graphics2D) InfiniteProgressPanel.this.getGraphics();
						FontRenderContext	context = g2.getFontRenderContext();
						TextLayout			layout = new TextLayout(msg, InfiniteProgressPanel.this.getFont(), context);
						Rectangle2D			bounds = layout.getBounds();

						// The box starts at the bottom of the wheel square, is centred on its
						// width, and is tall enough for text drawn below the wheel.
						Rectangle refreshNew = new Rectangle((int) (InfiniteProgressPanel.this._refreshTimeArea.x +
								InfiniteProgressPanel.this._refreshTimeArea.width / 2 - bounds.getWidth() / 2.0),
								InfiniteProgressPanel.this._refreshTimeArea.y + InfiniteProgressPanel.this._refreshTimeArea.height,
								(int) bounds.getWidth(),
								(int) (bounds.getHeight() + layout.getLeading() + 2 * layout.getAscent()));

						if (InfiniteProgressPanel.this._refreshMsgArea == null ||
								!refreshNew.equals(InfiniteProgressPanel.this._refreshMsgArea) || updateTxt)
						{
							if (InfiniteProgressPanel.this._refreshMsgArea != null)
								InfiniteProgressPanel.this.repaint(refreshNew.union(InfiniteProgressPanel.this._refreshMsgArea));
							else
								InfiniteProgressPanel.this.repaint(refreshNew);
							InfiniteProgressPanel.this._refreshMsgArea = refreshNew;
						}
					}
				}
				catch (InterruptedException localInterruptedException)
				{
					// An interrupt during sleep ends the loop just like state 3.
					break;
				}			}
			// Clearing _animation makes later stop and interrupt calls do nothing.
			InfiniteProgressPanel.this._started = false;
			InfiniteProgressPanel.this._animation = null;
			InfiniteProgressPanel.this.repaint();
			InfiniteProgressPanel.this.setVisible(false);
		}
	}
}
