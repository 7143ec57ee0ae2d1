/*
 * Holds an orientation as three flags: a horizontal mirror, a vertical mirror and a quarter turn.
 * add composes one more mirror or rotation into the flags. prepareGraphics applies the flags to a
 * Graphics2D about a given centre. convertPoint and convertPointInverse map integer points inside
 * a w by h box forward and back. Setting both mirrors equals a half turn, and add and
 * prepareGraphics both rely on that.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class AlgaTransform 
{
	public enum Type {MIRRORH,MIRRORV,ROTATE,ROTATE_INV};
	boolean _bMirrorH, _bMirrorV;
	boolean _bRotate = false;
	
	/***************************************/
	public AlgaTransform(){
		_bMirrorV = _bMirrorH = false;
	}
	public boolean withTransform(){
		if( _bMirrorH) return true;
		if( _bMirrorV) return true;
		if( _bRotate ) return true;
		
		return false;
	}
	
	/***************************************/
	public boolean isRotate(){ return _bRotate; }
	public boolean isMirrorH(){ return _bMirrorH;}
	public boolean isMirrorV(){ return _bMirrorV; }
	
	/***************************************/
	public void add( Type typeTransform )
	{
		switch( typeTransform )
		{
		case MIRRORH:
			_bMirrorH = !_bMirrorH;
			break;
		case MIRRORV:
			_bMirrorV = !_bMirrorV;
			break;
		case ROTATE:
			// Starting from no flags, ROTATE sets only rotate. A second ROTATE finds rotate set
			// and no single mirror, so it flips both mirrors and clears rotate, which gives the
			// half turn (true,true,false).
			if( _bMirrorH ^ _bMirrorV )
			{ 
				if( !_bRotate ){
					_bMirrorH = !_bMirrorH;
					_bMirrorV = !_bMirrorV;
				}
			}
			else{
				if( _bRotate ){
					_bMirrorH = !_bMirrorH;
					_bMirrorV = !_bMirrorV;
				}
			}
			
			_bRotate = !_bRotate;
			break;
		case ROTATE_INV:
			// The tests are the opposite of ROTATE's: starting from no flags, ROTATE_INV gives
			// (true,true,true), a half turn plus a quarter turn.
			if( _bMirrorH ^ _bMirrorV )
			{ 
				if( _bRotate ){
					_bMirrorH = !_bMirrorH;
					_bMirrorV = !_bMirrorV;
				}
			}
			else{
				if( !_bRotate ){
					_bMirrorH = !_bMirrorH;
					_bMirrorV = !_bMirrorV;
				}
			}
			
			_bRotate = !_bRotate;
			break;
		}
	}
	
	/***************************************/
	public void prepareGraphics(Graphics2D g, double cx, double cy)
	{
		if( _bMirrorH ^ _bMirrorV )
		{
			// Flips y about cy; quadrantRotate then adds nbrR quarter turns about (cx,cy), which
			// act on points before the flip. With only the vertical mirror, a half turn followed
			// by the flip leaves just x mirrored about cx, matching convertPoint's x = w - x.
			AffineTransform tx = new AffineTransform(1, 0, 0, -1, 0.0,2*cy);
			int nbrR = 0;
			if( _bMirrorH ){
				nbrR = _bRotate ? 3 : 0;
			}
			else{
				nbrR = _bRotate ? 1 : 2;
			}
			if( nbrR != 0)
				tx.quadrantRotate(nbrR, cx, cy);
			
			g.transform(tx);
		}
		else
		{
			int nbrR = 0;
			if( _bMirrorH ){
				nbrR = _bRotate ? 1 : 2;
			}
			else{
				nbrR = _bRotate ? 3 : 0;
			}
			if( nbrR != 0){
				// When both mirrors are set they act as a half turn, so the result is a pure
				// rotation; when nbrR is 0, g is left untouched.
				AffineTransform tx = AffineTransform.getQuadrantRotateInstance(nbrR, cx,cy);
				g.transform(tx);
			}
		}
	}

	/***************************************/
	public Pt convertPoint( int x, int y, int w, int h)
	{
		 // With w=100, h=40 and only rotation, (10,5) becomes (5,90); the mirrors then apply with
		 // the box's sides swapped.
		 if( _bRotate)
		 {
			 int t = y;
			 y = w - x;
			 x = t;
			 
			 if( _bMirrorV ){
				 x = h - x;
			 }
			 if( _bMirrorH){
				y = w - y;
			 }
		 }
		 else
		 {
			 if( _bMirrorV ){
				 x = w - x;
			 }
			 if( _bMirrorH){
				y = h - y;
			 }
		 }
		 return new Pt(x,y);
	}
	/***************************************/
	public Pt convertPointInverse( int x, int y, int w, int h)
	{
		 // Undoes convertPoint by reversing its steps, so with the same flags (5,90) gives back
		 // (10,5).
		 if( _bRotate)
		 {
			 if( _bMirrorH){
				y = w - y;
			 }
			 if( _bMirrorV ){
				 x = h - x;
			 }
			 int t = x;
			 x = w - y;
			 y = t;
		 }
		 else
		 {
			 if( _bMirrorV ){
				 x = w - x;
			 }
			 if( _bMirrorH){
				y = h - y;
			 }
		 }
		 return new Pt(x,y);
	}
	
	/***************************************/
	public AlgaTransform getCopy(){
		AlgaTransform cpy = new AlgaTransform();
		cpy._bMirrorH = this._bMirrorH;
		cpy._bMirrorV = this._bMirrorV;
		cpy._bRotate  = this._bRotate;
		return cpy;
	}
	
}
