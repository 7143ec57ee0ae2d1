package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

public class Pt {
	
	/**
	 * @enumeration Pt.Style
	 */
	public enum Style {
		NONE, CIRCLE, RECT;
		String _xml = toString().toLowerCase();
		public String toXML() {
			return _xml;
		}
		public static Style fromXML(String code) {
			for (Style value : Style.values()) {
				if (value._xml.equals(code)) {
					return value;
				}
			}
			// Returns null for an unknown or null code.
			return null;
		}
	}
	
	int _x;
	int _y;
	Style _style;
	/**
	 * Selection is transient display state and is not compared in equals.
	 */
	transient boolean _select;
	
	/**
	 * Constructs a new {@link  Pt}.
	 */
	public Pt() {
		_x = _y = 0;
		_style = Style.NONE;
		_select = false;
	}
	
	/**
	 * Constructs a new {@link  Pt}.
	 * @param x the X coordinate.
	 * @param y the Y coordinate.
	 */
	public Pt(int x, int y) {
		_x = x;
		_y = y;
		_style = Style.NONE;
		_select = false;
	}
	
	/**
	 * Gets the X.
	 * @return the X.
	 */
	public int getX() {
		return _x;
	}
	
	/**
	 * Sets the X.
	 * @return this point.
	 */
	public Pt setX(int x) {
		_x = x;
		return this;
	}
	
	/**
	 * Gets the Y.
	 * @return the Y.
	 */
	public int getY() {
		return _y;
	}
	
	/**
	 * Sets the Y.
	 * @return this point.
	 */
	public Pt setY(int y) {
		_y = y;
		return this;
	}
	
	/**
	 * Gets the Style.
	 * @return the Style.
	 */
	public Style getStyle() {
		return _style;
	}
	
	/**
	 * Sets the Style.
	 * @return this point.
	 */
	public Pt setStyle(Style style) {
		_style = style;
		return this;
	}
	
	/**
	 * Tells if it is selected.
	 * @return true if selected or false otherwise.
	 */
	public boolean isSelected() {
		return _select;
	}
	
	/**
	 * Sets the Select.
	 * @return this point.
	 */
	public Pt setSelected(boolean select) {
		_select = select;
		return this;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(_x);
		sb.append(",");
		sb.append(_y);
		sb.append("}");
		return sb.toString();
	}
	
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		if (! (obj instanceof Pt)) return false;
		Pt pt = (Pt) obj;
		if (pt._x != _x) return false;
		if (pt._y != _y) return false;
		// The style is part of equality, so two points at the same place with different styles are
		// not equal.
		if (pt._style != _style) return false;
		return true;
	}
	
	public int hashCode() {
		// Uses only x and y, which is consistent with equals since equal points share these, even
		// though equals also checks the style.
		return _x*7+_y;
	}
	
	public Pt getCopy() {
		// The copy keeps the selection flag as well as the position and style.
		return new Pt(_x,_y).setStyle(_style).setSelected(_select);
	}
	
	/**
	 * Delta translation
	 * @param deltaX
	 * @param deltaY
	 */
	public void translate(int deltaX, int deltaY){
		_x += deltaX;
		_y += deltaY;
	
	}
	
}
