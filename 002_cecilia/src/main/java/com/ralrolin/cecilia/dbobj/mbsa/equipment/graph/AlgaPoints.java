/*
 * Base for graphics shaped as a polyline of points. It keeps the point list, a bounding rectangle,
 * and a copy of that rectangle grown by a margin for quick hit rejection. computeControlPoints
 * rebuilds both rectangles and must run after points change and before contains; translate moves
 * the points without touching the bounds. Hit testing checks the grown rectangle first, then the
 * distance to each segment through pointIsInside. getHitPoint gives vertices even indices and
 * segment midpoints odd ones, and getCtrlMouse passes that index to a point-dragging delegate.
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

public abstract class AlgaPoints extends AlgaGraph {

	public AlgaPoints() {
		// Only _bound is created here. _boundWithMarge is set by computeControlPoints or copy, and
		// contains needs one of those to have run first.
		this._bound = new Rectangle();
	}
	
	@Override
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) 
	{
		super.copy(grfsrc, withDepth, util);
		if( grfsrc instanceof AlgaPoints ) {
			final AlgaPoints src = (AlgaPoints)grfsrc;
			if( withDepth ) {
				// A deep copy clones each point. Otherwise the new list holds the same Pt objects,
				// so moving a point in one graphic moves it in the other.
				this._points = new ArrayList<Pt>(src._points.size());
				for( Pt p : src._points )
					this._points.add(p.getCopy());
			} else
				this._points = new ArrayList<Pt>(src._points);
			// Both rectangles are copied, so the two graphics never share bounds.
			this._bound = new Rectangle(src.getSelectBounds());
			this._boundWithMarge = new Rectangle(src._boundWithMarge);
		}
	}	

	ArrayList<Pt> _points = new ArrayList<Pt>();

	/**
	 * Returns the live list; after editing it, call computeControlPoints.
	 */
	public ArrayList<Pt> getPoints() {
		return _points;
	}

	/**
	 * Stores the given list itself, without copying it.
	 */
	public AlgaPoints setPoints(ArrayList<Pt> points) {
		_points = points;
		return this;
	}
	
	public int getNbrPoints() {
		return _points.size();
	}

	public Iterator<Pt> iteratePoint() {
		return _points.iterator();
	}

	public void addPoint( Pt point ) {
		_points.add(point);
	}

	public void insertPoint( Pt point, int index ) {
		_points.add(index,point);
	}

	public Pt removePoint( int index) {
		return _points.remove(index);
	}

	/**
	 * Returns false here; a subclass that returns true adds a segment from the last point back to
	 * the first.
	 */
	public boolean isClosePath() {
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		for( int i=0 ; i<_points.size() ; i++ ) {
			if( i>0 ) sb.append(",");
			sb.append(_points.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * A diamond with half-diagonals of 3, centred on the origin.
	 */
	static protected GeneralPath MIDDLE_HIT_SHAPE = new GeneralPath();
	static 
	{
		MIDDLE_HIT_SHAPE.moveTo(0, -3);
		MIDDLE_HIT_SHAPE.lineTo(3, 0);
		MIDDLE_HIT_SHAPE.lineTo(0, 3);
		MIDDLE_HIT_SHAPE.lineTo(-3, 0);
		MIDDLE_HIT_SHAPE.closePath();
	}

	/////////////////////////////////////////////
	//					PATH BOUND
	/////////////////////////////////////////////

	protected Rectangle _bound;
	private transient Rectangle _boundWithMarge;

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
		return _bound;
	}

	@Override
	public void computeControlPoints() {
		// Zero width or height is forced to 1. Example: points (10,20) and (50,20) give a bound of
		// (10,20,40,1), and the grown bound is (6,16,48,9).
		int ymin = Integer.MAX_VALUE;
		int xmin = Integer.MAX_VALUE;
		int ymax = 0;
		int xmax = 0;
		Iterator<Pt> iterPt = iteratePoint();
		while( iterPt.hasNext() ) {
			Pt point = iterPt.next();
			int x = point.getX();
			int y = point.getY();
			if( x < xmin )
				xmin = x;
			if( y < ymin )
				ymin = y;
			if( x > xmax )
				xmax = x;
			if( y > ymax )
				ymax = y;
		}
		_bound.x = xmin;
		_bound.y = ymin;
		_bound.width = (xmax-xmin);
		if( _bound.width==0 )
			_bound.width = 1;
		_bound.height = (ymax-ymin);
		if( _bound.height==0 )
			_bound.height = 1;
		_boundWithMarge = new Rectangle(_bound);
		_boundWithMarge.grow(4, 4);
	}
	
	@Override
	public void translate(int deltaX, int deltaY) {
		// The points move but the bounds do not; recompute them afterwards.
		for( int i=_points.size()-1 ; i>=0 ; i-- ) {
			Pt point = _points.get(i);
			point.translate(deltaX,deltaY);
		}
	}

	/**
	 * Needs at least one point, because next() is called without a check. Each segment is tested
	 * with a 4-pixel margin.
	 */
	protected boolean pointContains( int x, int y ) {
		Iterator<Pt> iterPt = iteratePoint();
		Pt first = iterPt.next();
		Pt prev = first;
		while( iterPt.hasNext() ) {
			Pt next = iterPt.next();
			if( pointIsInside(x, y, prev._x, prev._y, next._x, next._y, 4) )
				return true;
			prev = next;
		}
		if( isClosePath() ) { // Close with first point.
			if( pointIsInside(x, y, prev._x, prev._y, first._x, first._y, 4) )
				return true;
		}
		return false;
	}

	/////////////////////////////////////////////
	//					IHITTESTABLE 
	/////////////////////////////////////////////

	@Override
	public boolean contains( int x, int y ) {
		// The cheap rectangle test filters out most points before the per-segment distance checks.
		if( _boundWithMarge.contains(x, y) ) {
			return pointContains(x,y);
		} else {
			return false;
		}
	}

	@Override
	public Shape getSelectShape() {
		GeneralPath path = new GeneralPath();
		Iterator<Pt> iterPt = iteratePoint();
		// Needs at least one point, like pointContains.
		Pt pt = iterPt.next();
		path.moveTo( pt.getX(), pt.getY() );
		while( iterPt.hasNext() ) {
			pt = iterPt.next();
			path.lineTo(pt.getX(), pt.getY() );
		}
		if( isClosePath() )
			path.closePath();
		return path;
	}
	
	protected int getHitPoint(int x, int y, boolean close) {
		// Example with three points P0, P1, P2: P0 is 0, the P0-P1 midpoint is 1, P1 is 2, the
		// P1-P2 midpoint is 3, P2 is 4, and the closing P2-P0 midpoint is 5. Each vertex is tested
		// before the midpoint that precedes it. Midpoints use integer division, and -10 means
		// nothing was hit.
		int idx = 0;
		Iterator<Pt> iterPt = iteratePoint();
		Pt first = iterPt.next();
		if( isAround(first._x,first._y,x,y) ) {
			return idx*2;
		}
		Pt prev = first;
		while( iterPt.hasNext() ) {
			Pt next = iterPt.next();
			idx++;
			if( isAround(next._x,next._y,x,y) ) {
				return idx*2;
			}
			if( isAround((prev._x+next._x)/2,(prev._y+next._y)/2,x,y) ) {
				return idx*2-1;
			}
			prev = next;
		}
		if( close ) {
			if( isAround((prev._x+first._x)/2,(prev._y+first._y)/2,x,y) ) {
				return idx*2+1;
			}
		}
		return -10;
	}

	
	/////////////////////////////////////////////
	//					IMOVEABLE 
	/////////////////////////////////////////////

	@Override
	public AltaContentView.DelegateMouse getCtrlMouse(int x, int y, AltaContentView view)
	{
		// Point dragging is offered only on a selected, unlocked graphic in an edit view. Any
		// other case, or a miss, falls back to the inherited behaviour.
		if( !isLocked() && isSelected() && view instanceof AltaContentEditView ) {
			int result = getHitPoint(x,y,isClosePath());
			if( result != -10 ) {
				return new DelegateMousePathMovePoint(this, result);
			}
		}			
		return super.getCtrlMouse(x, y, view);
	}

	/////////////////////////////////////////////
	//					STATICS FUNCTIONS
	/////////////////////////////////////////////

	
	public static boolean pointIsInside( int Cx, int Cy, double Ax, double Ay, int Bx, int By, int marge ) {
		// r is the position of C projected onto AB, as a fraction of AB, so values outside 0 to 1
		// lie beyond an endpoint. s times the length of AB is the perpendicular distance. Example:
		// A(0,0), B(10,0), C(5,3) gives L2=100, r=0.5, s=-0.3 and d=3, which is inside a margin of
		// 4.
		double L2 = (Bx - Ax)*(Bx - Ax) + (By -Ay)*(By -Ay);
		double r = ((Cx - Ax) * (Bx - Ax) + (Cy - Ay) * (By - Ay)) / L2;
		if( r < 0.0 || r > 1.0 )
			return false;
		double s = ((Ay - Cy) * (Bx - Ax) - (Ax - Cx) * (By - Ay)) / L2;
		double d = Math.abs(s) * Math.sqrt(L2);
		return d <= marge;
	}

}
