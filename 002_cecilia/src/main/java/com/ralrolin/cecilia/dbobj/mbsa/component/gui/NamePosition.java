/*
 * Name positions, each written to XML as its lowercase constant name; fromXML maps a code back,
 * returning null for unknown codes.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

/**
 * Mode de Layout
 * 
 */

public enum NamePosition {
	TOP, BOTTOM, LEFT, RIGHT, CENTER, NONE;
	
	String _xml = this.toString().toLowerCase();
	
	public String toXML() {
		return _xml;
	}
	
	public static NamePosition fromXML(String code){
		NamePosition values[] = NamePosition.values();
		for(NamePosition value : values) if(value._xml.equals(code)){
			return value;
		}
		return null;
	}
}
