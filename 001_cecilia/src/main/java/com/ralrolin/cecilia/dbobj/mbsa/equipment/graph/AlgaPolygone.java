/*
 * Draws a closed polygon through an ordered list of points, filled with the background colour when
 * opaque and outlined with the foreground colour. computeControlPoints rebuilds the cached
 * GeneralPath from the points and then lets the parent recompute the bounds, so it must run after
 * any point change and before paint or contains. Hit testing accepts the interior of the path as
 * well as a margin around its edges. Selection handles mark each vertex and, when unlocked, each
 * edge midpoint, including the closing edge.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Iterator;

public class AlgaPolygone extends AlgaPoints
	{
	
	/**
	 * Cached outline rebuilt only by computeControlPoints; paint and contains read it as is, so it
	 * goes stale if points change without a recompute.
	 */
	GeneralPath	_path;

	public AlgaPolygone ()
		{
		super();

		_path = new GeneralPath();

		_opaque = true;
		_background = Color.white;
		_foreground = Color.black;
		}

	@Override
	public AlgaPolygone getCopy (boolean withDepth, CopyUtility util)
		{
		AlgaPolygone result;

		result = new AlgaPolygone();
		result.copy(this, withDepth, util);

		// The copy carries points and bounds but not the path, so the path is rebuilt here from
		// the copied points.
		result.computeControlPoints();

		return (result);
		}

	@Override
	public boolean isVisio ()
		{
		return (true);
		}

	@Override
	public String getTooltip (AltaEquipment owner, int x, int y)
		{
		return ("[Polygone]");
		}

	@Override
	public boolean isClosePath ()
		{
		return (true);
		}

	// =======================================================================================

	@Override
	public void paint (Graphics2D g, AlgaContext context)
		{
		Color oldColor = g.getColor();

		if (isOpaque())
			{
			g.setColor(getBackground());
			g.fill(_path);
			}

		g.setColor(getForeground());
		g.draw(_path);

		g.setColor(oldColor);

		if (isSelected() && context.isDisplay())
			paintSelection(g, context);
		}

	@Override
	public void computeControlPoints ()
		{
		// A fresh path is built on each call; iteratePoint().next() needs at least one point or
		// throws NoSuchElementException.
		_path = new GeneralPath();

		Pt pt;
		Iterator<Pt> iterPt = iteratePoint();
		pt = iterPt.next();
		_path.moveTo(pt.getX(), pt.getY());
		while (iterPt.hasNext())
			{
			pt = iterPt.next();
			_path.lineTo(pt.getX(), pt.getY());
			}

		_path.closePath();

		super.computeControlPoints();
		}

	public void paintSelection (Graphics2D g, AlgaContext context)
		{
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();

		g.setStroke(context.getStroke(1, -1, -1, false));
		g.setColor(context.getColorSelect(isLocked()));

		// Locked shapes show only outlined 6x6 squares centered on each vertex; unlocked ones show
		// filled squares plus a diamond at every edge midpoint, the same spots getHitPoint reacts
		// to.
		if (isLocked())
			{
			Iterator<Pt> iterPt = iteratePoint();

			while (iterPt.hasNext())
				{
				Pt next = iterPt.next();
				g.drawRect(next._x - 3, next._y - 3, 6, 6);
				}
			}
		else
			{
			Iterator<Pt> iterPt = iteratePoint();

			Pt first = iterPt.next();
			g.fillRect(first._x - 3, first._y - 3, 6, 6);

			Pt prev = first;
			while (iterPt.hasNext())
				{
				Pt next = iterPt.next();
				g.fillRect(next._x - 3, next._y - 3, 6, 6);

				AffineTransform oldTransf = g.getTransform();
				try
					{
					g.translate((prev._x + next._x) / 2, (prev._y + next._y) / 2);
					g.fill(MIDDLE_HIT_SHAPE);
					}
				finally
					{
					g.setTransform(oldTransf);
					}

				prev = next;
				}

			// Diamond on the closing edge from the last point back to the first, e.g. (0,0) and
			// (10,4) give a midpoint of (5,2).
			AffineTransform oldTransf = g.getTransform();
			try
				{
				g.translate((prev._x + first._x) / 2, (prev._y + first._y) / 2);
				g.fill(MIDDLE_HIT_SHAPE);
				}
			finally
				{
				g.setTransform(oldTransf);
				}
			}

		g.setColor(oldColor);
		g.setStroke(oldStroke);
		}

	// -------------------------------------------------------------------------------

	@Override
	public boolean contains (int x, int y)
		{
		// Interior hits come from the path; points outside it still hit within 4 pixels of an edge
		// through the parent test.
		if (_path.contains(x, y))
			return (true);

		return (super.contains(x, y));
		}
	}
