/*
 * Base for graphs defined by an ordered list of points, joined by straight segments and closed
 * when isClosePath says so. computeControlPoints derives the bounding rectangle and a copy grown
 * by 4 pixels on each side. contains uses the grown box as a quick filter, then checks each
 * segment with pointIsInside. In edit views, a selected, unlocked shape hands the mouse to a
 * point-moving delegate when getHitPoint finds a vertex or segment middle. getSelectShape,
 * contains and getHitPoint read the first point without checking, so the list must hold at least
 * one point.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse.DelegateMousePathMovePoint;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class AlgaPoints extends AlgaGraph
	{
	ArrayList<Pt>		_points;
	protected Rectangle	_bound;

	/**
	 * Bounds grown by 4 on every side; set only by computeControlPoints, so contains and copy need
	 * that to have run first on the shape they read.
	 */
	private transient Rectangle	_boundWithMarge;																									// Marge pour selection souris

	@Override
	public int getX ()
		{
		return (_bound.x);
		}

	@Override
	public int getY ()
		{
		return (_bound.y);
		}

	@Override
	public int getW ()
		{
		return (_bound.width);
		}

	@Override
	public int getH ()
		{
		return (_bound.height);
		}

	@Override
	public Rectangle getSelectBounds ()
		{
		// Ca ne depasse jamais ->getBounds
		return (_bound);
		}

	public AlgaPoints ()
		{
		_points = new ArrayList<Pt>();

		_bound = new Rectangle();
		}

	@Override
	protected void copy (AlgaGraph grfsrc, boolean withDepth, CopyUtility util)
		{
		super.copy(grfsrc, withDepth, util);

		if (grfsrc instanceof AlgaPoints)
			{
			AlgaPoints src = (AlgaPoints) grfsrc;

			// A deep copy clones each point; otherwise the new list holds the same Pt objects as
			// the source.
			if (withDepth)
				{
				_points = new ArrayList<Pt>(src._points.size());
				for (Pt srcPt : src._points)
					_points.add(srcPt.getCopy());
				}
			else
				_points = new ArrayList<Pt>(src._points);
			_bound = new Rectangle(src.getSelectBounds());
			_boundWithMarge = new Rectangle(src._boundWithMarge);
			}
		}

	// ---------------------------

	public ArrayList<Pt> getPoints ()
		{
		return (_points);
		}

	public AlgaPoints setPoints (ArrayList<Pt> points)
		{
		_points = points;
		return (this);
		}

	public int getNbrPoints ()
		{
		return (_points.size());
		}

	public Iterator<Pt> iteratePoint ()
		{
		return (_points.iterator());
		}

	public void addPoint (Pt point)
		{
		_points.add(point);
		}

	public void insertPoint (Pt point, int index)
		{
		_points.add(index, point);
		}

	public Pt removePoint (int index)
		{
		return (_points.remove(index));
		}

	public boolean isClosePath ()
		{
		return (false);
		}

	// ===== I/O ====================================================================================================

	@Override
	public String toString ()
		{
		StringBuilder sb = new StringBuilder();

		sb.append("[");
		for (int i = 0; i < _points.size(); i++)
			{
			if (i > 0)
				sb.append(",");
			sb.append(_points.get(i).toString());
			}
		sb.append("]");

		return (sb.toString());
		}

	// ===== METHODE ================================================================================================

	static protected GeneralPath	MIDDLE_HIT_SHAPE;

	/**
	 * Diamond of half-width 3 centered on the origin, translated to each segment midpoint when
	 * selection handles are painted.
	 */
	static
		{
		MIDDLE_HIT_SHAPE = new GeneralPath();
		MIDDLE_HIT_SHAPE.moveTo(0, -3);
		MIDDLE_HIT_SHAPE.lineTo(3, 0);
		MIDDLE_HIT_SHAPE.lineTo(0, 3);
		MIDDLE_HIT_SHAPE.lineTo(-3, 0);
		MIDDLE_HIT_SHAPE.closePath();
		}

	@Override
	public void computeControlPoints ()
		{
		int ymin = Integer.MAX_VALUE;
		int xmin = Integer.MAX_VALUE;
		int ymax = 0;
		int xmax = 0;

		Iterator<Pt> iterPt = iteratePoint();
		while (iterPt.hasNext())
			{
			Pt graph = iterPt.next();
			int x = graph.getX();
			int y = graph.getY();
			if (x < xmin)
				xmin = x;
			if (y < ymin)
				ymin = y;
			if (x > xmax)
				xmax = x;
			if (y > ymax)
				ymax = y;
			}

		_bound.x = xmin;
		_bound.y = ymin;
		// Width and height are at least 1: points (2,5) and (10,5) give a bound of (2,5,8,1) and a
		// grown bound of (-2,1,16,9).
		_bound.width = xmax - xmin;
		if (_bound.width == 0)
			_bound.width = 1;
		_bound.height = ymax - ymin;
		if (_bound.height == 0)
			_bound.height = 1;

		// Ajout marge pour conversion soris
		_boundWithMarge = new Rectangle(_bound);
		_boundWithMarge.grow(4, 4);
		}

	// ---------------------------------------------

	@Override
	public void translate (int deltaX, int deltaY)
		{
		for (int i = _points.size() - 1; i >= 0; i--)
			_points.get(i).translate(deltaX, deltaY);
		}

	@Override
	public boolean contains (int x, int y)
		{
		if (_boundWithMarge.contains(x, y))
			{
			Iterator<Pt> iterPt = iteratePoint();

			Pt first = iterPt.next();

			Pt prev = first;
			while (iterPt.hasNext())
				{
				Pt next = iterPt.next();

				// A segment counts when the point is within 4 pixels of it; the closing segment
				// counts only for closed paths.
				if (pointIsInside(x, y, prev._x, prev._y, next._x, next._y, 4))
					return (true);

				prev = next;
				}

			if (isClosePath() && pointIsInside(x, y, prev._x, prev._y, first._x, first._y, 4))
				return (true);
			}
		return (false);
		}

	@Override
	public Shape getSelectShape ()
		{
		GeneralPath path = new GeneralPath();

		Pt pt;
		Iterator<Pt> iterPt = iteratePoint();
		pt = iterPt.next();
		path.moveTo(pt.getX(), pt.getY());
		while (iterPt.hasNext())
			{
			pt = iterPt.next();
			path.lineTo(pt.getX(), pt.getY());
			}

		if (isClosePath())
			path.closePath();

		return (path);
		}

	// =========== EDITION =====================

	/**
	 * @return (idx point * 2) on a point / (odd index) on a segment middle / (-10 if nothing hit)
	 */
	protected int getHitPoint (int x, int y, boolean close)
		{
		// Encoding for three points: vertices give 0, 2 and 4, the middles of segments 0-1 and 1-2
		// give 1 and 3, and the closing middle gives 5. Each vertex is tested before the middle of
		// the segment that ends at it.
		int idx = 0;
		Iterator<Pt> iterPt = iteratePoint();

		Pt first = iterPt.next();
		if (isAround(first._x, first._y, x, y))
			return (idx * 2);

		Pt prev = first;
		while (iterPt.hasNext())
			{
			Pt next = iterPt.next();

			idx++;

			if (isAround(next._x, next._y, x, y))
				return (idx * 2);

			if (isAround((prev._x + next._x) / 2, (prev._y + next._y) / 2, x, y))
				return (idx * 2 - 1);

			prev = next;
			}

		if (close)
			{
			if (isAround((prev._x + first._x) / 2, (prev._y + first._y) / 2, x, y))
				return (idx * 2 + 1);
			}

		return (-10);
		}

	// ==========================================

	@Override
	public AltaContentView.DelegateMouse getCtrlMouse (int x, int y, AltaContentView view)
		{
		if (!isLocked() && isSelected() && view instanceof AltaContentEditView)
			{
			// Test sur représentant, comment faire pour voir sur component
			int result = getHitPoint(x, y, isClosePath());
			// -10 is the getHitPoint miss value; any other result goes to the delegate as the
			// vertex or middle code.
			if (result != -10)
				return (new DelegateMousePathMovePoint(this, result));
			}

		return (super.getCtrlMouse(x, y, view));
		}

	/**
	 * Tests whether point C lies within marge of the segment AB.
	 */
	static public boolean pointIsInside (int Cx, int Cy, double Ax, double Ay, int Bx, int By, int marge)
		{
		// L2 is the squared length of AB, r the position of C's projection along AB (0 at A, 1 at
		// B), and |s| times the length is the perpendicular distance. For A=(0,0), B=(10,0),
		// C=(5,3): r=0.5, s=-0.3, distance 3, inside a marge of 4.
		double L2 = (Bx - Ax) * (Bx - Ax) + (By - Ay) * (By - Ay);

		double r = ((Cx - Ax) * (Bx - Ax) + (Cy - Ay) * (By - Ay)) / L2;
		if ((r < 0) || (r > 1))
			return (false);

		double s = ((Ay - Cy) * (Bx - Ax) - (Ax - Cx) * (By - Ay)) / L2;

		double d = Math.abs(s) * Math.sqrt(L2);
		return (d <= marge);
		}

	}
