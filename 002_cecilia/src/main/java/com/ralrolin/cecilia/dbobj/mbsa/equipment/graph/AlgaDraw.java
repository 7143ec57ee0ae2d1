/*
 * Keeps a drawable element by its centre point, its unrotated width and height, and a transform,
 * and derives the top-left corner and the on-screen width and height from them, swapping width and
 * height whenever the transform reports a rotation. computeControlPoints copies that same geometry
 * into the select-bounds rectangle, so hit tests only see a move or resize after it runs. Copying
 * takes the geometry values and a separate copy of the transform.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Rectangle;

public abstract class AlgaDraw extends AlgaGraph {
	public AlgaDraw() {
		// Created here so every isRotate check in the getters and setters has a transform to ask.
		_transform = new AlgaTransform();
	}

	// Position centre w,h
	//	p
	//	+------+
	//	|   c  |
	//	|   +  |
	//	|      |
	//	+------+
	int _cx;// Coordonnees X Centre AlgaDraw
	int _cy;// Coordonnees Y Centre AlgaDraw
	int _w;// Largeur (rotation 0) du AlgaDraw
	int _h;// Hauteur du AlgaDraw
	AlgaTransform _transform;

	public int getCX() {
		return _cx;
	}

	@Override
	public int getX() {
		if (_transform.isRotate()) {
			// Example: with _cx 50, w 40 and h 20, this gives 40 when rotated and 30 otherwise.
			// setX inverts it, so setX(30) unrotated stores 50.
			return _cx - getH() / 2;
		} else {
			return _cx - getW() / 2;
		}
	}

	@Override
	public void setX(int x) {
		if (_transform.isRotate()) {
			_cx = x + getH() / 2;
		} else {
			_cx = x + getW() / 2;
		}
	}

	public AlgaDraw setCX(int cx) {
		_cx = cx;
		return this;
	}

	public int getCY() {
		return _cy;
	}

	@Override
	public int getY() {
		if (_transform.isRotate()) {
			return _cy - getW() / 2;
		} else {
			return _cy - getH() / 2;
		}
	}

	@Override
	public void setY(int y) {
		if (_transform.isRotate()) {
			_cy = y + getW() / 2;
		} else {
			_cy = y + getH() / 2;
		}
	}

	public AlgaDraw setCY(int cy) {
		_cy = cy;
		return this;
	}

	@Override
	public int getW() {
		return _w;
	}

	public AlgaDraw setW(int w) {
		_w = w;
		return this;
	}

	@Override
	public int getWUser() {
		if (_transform.isRotate()) {
			return getH();
		} else {
			return getW();
		}
	}

	/**
	 * Writes to whichever stored dimension shows as width on screen: when rotated, the user width
	 * lands in _h.
	 */
	public AlgaDraw setWUser(int w) {
		if (_transform.isRotate()) {
			return setH(w);
		} else {
			return setW(w);
		}
	}

	@Override
	public int getH() {
		return _h;
	}

	public AlgaDraw setH(int h) {
		_h = h;
		return this;
	}

	@Override
	public int getHUser() {
		if (_transform.isRotate()) {
			return getW();
		} else {
			return getH();
		}
	}

	public AlgaDraw setHUser(int h) {
		if (_transform.isRotate()) {
			return setW(h);
		} else {
			return setH(h);
		}
	}

	public void addTransform(AlgaTransform.Type typeTransform) {
		_transform.add(typeTransform);
	}

	public AlgaTransform getTransform() {
		return _transform;
	}

	public AlgaDraw setTransform(AlgaTransform trsf) {
		// Stores the given object itself, so later changes made through the caller's reference
		// affect this element.
		_transform = trsf;
		return this;
	}

	// Bound non tourne, uniquement pour le controle de la localisation du curseur de souris
	transient Rectangle _selectBounds = new Rectangle();

	@Override
	public Rectangle getSelectBounds() {
		return _selectBounds;
	}

	@Override
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc, withDepth, util);
		if (grfsrc instanceof AlgaDraw) {
			AlgaDraw src = (AlgaDraw) grfsrc;
			_cx = src._cx;
			_cy = src._cy;
			_w = src._w;
			_h = src._h;
			// Copied so that rotating the copy does not rotate the source.
			_transform = src._transform.getCopy();
			_selectBounds = new Rectangle(src.getSelectBounds());

		}
	}

	@Override
	public void computeControlPoints() {
		// Same formulas as getX, getY, getWUser and getHUser, so the bounds match what the getters
		// report.
		if (_transform.isRotate()) {
			_selectBounds.x = _cx - getH() / 2;
			_selectBounds.y = _cy - getW() / 2;
			_selectBounds.width = getH();
			_selectBounds.height = getW();
		} else {
			_selectBounds.x = _cx - getW() / 2;
			_selectBounds.y = _cy - getH() / 2;
			_selectBounds.width = getW();
			_selectBounds.height = getH();
		}
	}

	@Override
	public void translate(int deltaX, int deltaY) {
		// Only the centre moves; the select bounds stay at the old place until
		// computeControlPoints runs again.
		_cx += deltaX;
		_cy += deltaY;
	}
}
