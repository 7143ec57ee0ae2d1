/*
 * Moves one or more points of an AlgaPoints path in one undoable step. Each add call records a
 * MovePt, which reads the point's current coordinates as its old position at that moment. The new
 * position is absolute, or for the delta variants an offset from the old one. Redo and undo write
 * the new or the old coordinates into every recorded point, then recompute control points and
 * refresh.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

import java.util.ArrayList;
import java.util.Iterator;

public class OCmdPathMovePoint extends OCCmd {

	class MovePt {

		Pt	_point;
		int	_oldX;
		int	_oldY;
		int	_newX;
		int	_newY;
		int	_index;

		/**
		 * Reaches the point by stepping the path's iterator index times, so an index past the end
		 * makes next() fail. The casts truncate toward zero, e.g. 12.9 becomes 12 and -2.5 becomes
		 * -2.
		 */
		MovePt(double x, double y, int index) {
			_newX = (int) x;
			_newY = (int) y;
			_index = index;

			Iterator<Pt> iterPt = _graphic.iteratePoint();
			while(0<index--)
				iterPt.next();
			_point = iterPt.next();

			_oldX = _point.getX();
			_oldY = _point.getY();
		}

		MovePt(double x, double y, Pt pt) {
			_newX = (int) x;
			_newY = (int) y;
			_index = -1;

			_point = pt;

			_oldX = _point.getX();
			_oldY = _point.getY();
		}

		public void redo() {
			_point.setX(_newX)
					.setY(_newY);
		}

		public void undo() {
			_point.setX(_oldX).setY(_oldY);
		}

		/**
		 * Turns the stored new coordinates into old plus delta. For example, old (10,20) with
		 * delta (3,-4) gives (13,16). It is called right after construction, while the old values
		 * are still the point's current position.
		 */
		public MovePt setDelta(boolean isDelta) {
			if(isDelta) {
				_newX += _oldX;
				_newY += _oldY;
			}
			return this;
		}
	}

	AlgaPoints		_graphic;
	ArrayList<MovePt>	_points;

	public OCmdPathMovePoint(AltaContentEditPanel c, AlgaPoints graphic) {
		super(c.getAppl(), c);
		_graphic = graphic;
		_points = new ArrayList<OCmdPathMovePoint.MovePt>();
	}

	public void addMovePoint(double x, double y, int index) {
		_points.add(new MovePt(x, y, index));
	}

	public void addMoveDeltaPoint(double dx, double dy, int index) {
		_points.add(new MovePt(dx, dy, index).setDelta(true));
	}

	public void addMovePoint(double x, double y, Pt pt) {
		_points.add(new MovePt(x, y, pt));
	}

	public void addMoveDeltaPoint(double dx, double dy, Pt pt) {
		_points.add(new MovePt(dx, dy, pt).setDelta(true));
	}

	@Override
	protected boolean prepareDo() {
		// A command with no recorded points reports false before the base class is asked.
		if(_points.isEmpty())
			return false;
		return super.prepareDo();
	}

	/**
	 * Unlike the other path commands, firstDo here does not call addHisto.
	 */
	@Override
	protected void firstDo() {
		redo();
	}

	@Override
	public void redo() {
		for(int i = _points.size() - 1; i >= 0; i--) {
			MovePt m = _points.get(i);
			m.redo();
		}

		_graphic.computeControlPoints();
		refreshAll();
	}

	@Override
	public void undo() {
		for(int i = _points.size() - 1; i >= 0; i--) {
			MovePt m = _points.get(i);
			m.undo();
		}

		_graphic.computeControlPoints();
		refreshAll();
	}

}
