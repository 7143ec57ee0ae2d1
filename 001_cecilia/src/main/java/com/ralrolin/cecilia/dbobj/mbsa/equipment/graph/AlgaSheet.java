/*
 * Holds a numbered, named, ordered sheet of graphs whose origin is fixed at (0,0) and whose width
 * and height come from computeSize. computeSize must be called with a Graphics before getW, getH
 * or getSelectBounds mean anything, since the bound starts as an empty rectangle. Painting and hit
 * testing are skipped while the sheet is hidden. getGraphAtPoint walks the graph list from its end
 * and, depending on the link display mode, looks at links before, after or mixed with the other
 * graphs.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class AlgaSheet extends AlgaContainer
	{
	
	public static final int	MAX_NBR_SHEET	= 30;

	/**
	 * Extra space in pixels added to both width and height beyond the furthest graph.
	 */
	private static final int	MARGE	= 50;


	int		_number;
	String	_name;
	int		_order;
	boolean	_visible;

	/**
	 * Only width and height are set; x and y stay 0, matching getX and getY.
	 */
	Rectangle	_bound;

	public AlgaSheet (int number, String name, int order, boolean selected, boolean visible)
		{
		super();
		_number = number;
		_name = name;
		_order = order;
		_selected = selected;
		_visible = visible;
	
		_bound = new Rectangle(0, 0, 0, 0);
		}

	@Override
	public AlgaSheet getCopy (boolean withDepth, CopyUtility util)
		{
		AlgaSheet result = new AlgaSheet(_number, _name, _order, _selected, _visible);
		result.copy(this, withDepth, util);
		return (result);
		}

	// ===== GET-SET ================================================================================================

	public int getOrder ()
		{
		return (_order);
		}

	public int getNumber ()
		{
		return (_number);
		}

	public String getName ()
		{
		return (_name);
		}

	public boolean isVisible ()
		{
		return (_visible);
		}

	public AlgaSheet setNumber (int number)
		{
		_number = number;
		return (this);
		}

	public AlgaSheet setName (String name)
		{
		_name = name;
		return (this);
		}

	public AlgaSheet setVisible (boolean visible)
		{
		_visible = visible;
		return (this);
		}

	// ===== METHODE ================================================================================================

	@Override
	public int getX ()
		{
		return (0);
		}

	@Override
	public int getY ()
		{
		return (0);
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
		return (_bound);
		}

	/**
	 * coord dans componnent, à translater pour la sheet
	 */
	@Override
	public void paint (Graphics2D g, AlgaContext context)
		{
		if (!_visible)
			return;

		super.paint(g, context);
		}

	@Override
	public void computeControlPoints ()
		{
		// RAS
		}

	public void computeSize (Graphics g)
		{
		// Size is the furthest right and bottom edge of any graph plus MARGE: a single graph with
		// bounds (10,20,30,40) gives 40 by 60, then 90 by 110. With no graphs the result is 50 by
		// 50.
		_bound.height = _bound.width = 0;
		for (int i = _graphs.size() - 1; i >= 0; i--)
			{
			AlgaGraph graph = _graphs.get(i);
			Rectangle bounds = graph.getBounds(g);
			_bound.width = Math.max(_bound.width, bounds.x + bounds.width);
			_bound.height = Math.max(_bound.height, bounds.y + bounds.height);
			}

		_bound.width += MARGE;
		_bound.height += MARGE;
		}

	/**
	 * @param x
	 *            y dans component
	 */
	public AlgaGraph getGraphAtPoint (int x, int y, AltaContentDisplayPreferencies.LinkDisplay linkDisplay)
		{
		// A hidden sheet never reports a hit, whatever the mode.
		if (!_visible)
			return (null);

		// BG tries non-link graphs before links, FG tries links first, RELATIVE keeps list order
		// alone; each pass scans from the last graph to the first and returns the first hit.
		switch (linkDisplay){
			case BG: {
				for (int i = _graphs.size() - 1; i >= 0; i--)
					{
					AlgaGraph graph = _graphs.get(i);
					if (!graph.isLink() && graph.contains(x, y))
						return (graph);
					}
				for (int i = _graphs.size() - 1; i >= 0; i--)
					{
					AlgaGraph graph = _graphs.get(i);
					if (graph.isLink() && graph.contains(x, y))
						return (graph);
					}
				}
				break;

			case FG: {
				for (int i = _graphs.size() - 1; i >= 0; i--)
					{
					AlgaGraph graph = _graphs.get(i);
					if (graph.isLink() && graph.contains(x, y))
						return (graph);
					}
				for (int i = _graphs.size() - 1; i >= 0; i--)
					{
					AlgaGraph graph = _graphs.get(i);
					if (!graph.isLink() && graph.contains(x, y))
						return (graph);
					}
				}
			break;
			
			case RELATIVE: {
				for (int i = _graphs.size() - 1; i >= 0; i--)
					{
					AlgaGraph graph = _graphs.get(i);
					if (graph.contains(x, y))
						return (graph);
					}
				}
			break;

			default:
			break;
		}

		return (null);
		}
	}
