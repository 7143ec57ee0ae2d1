/*
 * Position of a component's name, written to and read from XML as the lower-case constant name.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

/**
 * Position du nom d'un composant.
 * 
 */
public enum NamePosition {
	TOP,
	BOTTOM,
	LEFT,
	RIGHT,
	CENTER;
	
	/**
	 * For example, CENTER is written as "center".
	 */
	String _xml = toString().toLowerCase();
	
	public String toXML() { 
		return _xml; 
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Top", an empty string or null all return null.
	 */
	public static NamePosition fromXML(String code) {
		for (NamePosition value : values()) {
			if (value._xml.equals(code)) {
				return value;
			}
		}
		
		return null;
	}
}
