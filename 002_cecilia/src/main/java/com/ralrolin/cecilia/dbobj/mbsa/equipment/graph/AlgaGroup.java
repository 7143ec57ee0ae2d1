/*
 * Groups child graphics and takes its position and size from _bound, the union of the children's
 * select bounds. computeControlPoints first refreshes each child's bounds and then recomputes that
 * union, so the group's getters are stale until it runs. paint draws the children through the
 * parent class and then adds selection corners around the union.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class AlgaGroup extends AlgaContainer {

	@Override
	public int getX() {
		return _bound.x;
	}

	@Override
	public int getY() {
		return _bound.y;
	}

	@Override
	public int getW() {
		return _bound.width;
	}

	@Override
	public int getH() {
		return _bound.height;
	}

	@Override
	public Rectangle getSelectBounds() {
		// Returns the live rectangle, so a caller that changes it changes the group's bounds.
		return _bound;
	}

	Rectangle _bound = new Rectangle();

	@Override
	public AlgaGroup getCopy(boolean withDepth, CopyUtility util) {
		AlgaGroup result = new AlgaGroup();
		result.copy(this, withDepth, util);
		return result;
	}

	@Override
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc, withDepth, util);
		if (grfsrc instanceof AlgaGroup) {
			AlgaGroup src = (AlgaGroup) grfsrc;
			_bound = new Rectangle(src.getSelectBounds());

		}
	}

	@Override
	public boolean isVisio() {
		return true;
	}

	@Override
	public void computeControlPoints() {
		int ymin = Integer.MAX_VALUE;
		int xmin = Integer.MAX_VALUE;
		int ymax = 0;
		int xmax = 0;
		// Each child's control points are computed before its bounds are read. Example: children
		// at 10,20,30,40 and 50,5,10,10 give xmin 10, ymin 5, xmax 60, ymax 60, so the bound is
		// 10,5,50,55.
		for (int i = _graphs.size() - 1; i >= 0; i--) {
			AlgaGraph graph = _graphs.get(i);
			graph.computeControlPoints();
			Rectangle rect = graph.getSelectBounds();
			int x = rect.x;
			// A negative left or top edge is printed and left out of the minimum, but its right
			// and bottom edges still count toward the maxima.
			if (x < 0) {
				System.out.println("X<0: " + graph.toString());
			} else if (x < xmin) {
				xmin = x;
			}
			int y = rect.y;
			if (y < 0) {
				System.out.println("Y<0: " + graph.toString());
			} else if (y < ymin) {
				ymin = y;
			}
			x += rect.width;
			if (x > xmax) {
				xmax = x;
			}
			y += rect.height;
			if (y > ymax) {
				ymax = y;
			}
		}
		_bound.x = xmin;
		_bound.y = ymin;
		_bound.width = xmax - xmin;
		_bound.height = ymax - ymin;
	}

	@Override
	public String getTooltip(AltaEquipment owner, int x, int y) {
		return "[Group]";
	}

	@Override
	public void paint(Graphics2D g, AlgaContext context) {
		super.paint(g, context);
		if (isSelected() && context.isDisplay()) {
			paintSelectionCorner(g, context, _bound);
		}
	}

}
