/*
 * Mutable integer point with a marker style and a selection flag. Setters return the point for
 * chaining, and each style maps to its lower-case name.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

public class Pt
{
    public enum Style{
        NONE,CIRCLE,RECT;
        String _xml = toString().toLowerCase();
        public String toXML(){return _xml;}
        /**
         * Returns null for an unknown code.
         */
        public static Style fromXML(String code) {
            for (Style value : values()) {
                if (value._xml.equals(code)) {
                    return value;
                }
            }
            return null;
        }
    }
    
    int _x, _y;
    Style _style;
    /**
     * Marked transient, so Java serialization skips the selection flag.
     */
    transient boolean _select;
    
    public Pt(){
        _y = _x = 0;
        _style = Style.NONE;
        _select = false;
    }
    
    public Pt(int x, int y){
        _x = x;
        _y = y;
        _style = Style.NONE;
        _select = false;
    }

    public int getX() {
        return _x;
    }

    public Pt setX(int x) {
        this._x = x;
        return this;
    }

    public int getY() {
        return _y;
    }

    public Pt setY(int y) {
        this._y = y;
        return this;
    }
    
    public Style getStyle(){ return _style;}
    public Pt setStyle(Style style){ 
    	_style = style; 
        return this;
    }
    public boolean isSelected() {
        return _select;
    }

    public Pt setSelected(boolean select) {
        this._select = select;
        return this;
    }
    
    public String toString(){
        StringBuilder sb = new StringBuilder();
        return sb.append("{").append(_x).append(",").append(_y).append("}").toString();
    }
    
    /**
     * Equality compares coordinates and style but ignores selection.
     */
    public boolean equals(Object obj){
        if( obj == null ) return false;
        if( obj == this ) return true;
        if( !(obj instanceof Pt) ) return false;
        Pt pt = (Pt)obj;
        if( pt._x != _x ) return false;
        if( pt._y != _y ) return false;
        if( pt._style != _style ) return false;
        
        return true;
    }

    public int hashCode(){
        // Uses only the coordinates, so equal points always hash alike; different points can
        // collide, for example (2,3) and (1,10) both give 17.
        return _x * 7 + _y;
    }

	/**
	 * Also copies the selection flag, which equals ignores.
	 */
	public Pt getCopy() {
		return new Pt(_x,_y)
		  .setStyle(_style)
		  .setSelected(_select);
	}

	/**
	 * translate the point
	 * @param deltaX
	 * @param deltaY
	 */
	public void translate(int deltaX, int deltaY) {
		// Moves this point in place rather than returning a new one.
		_x+=deltaX;
		_y+=deltaY;
	}
}
