/*
 * Holds one image's alignment, integer width and height, format ("jpg" by default), URL and
 * directory through plain setters and getters. Page format, orientation and the new-section flag
 * have no setters here and are read only by toString.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

public class DrawImgXml {

	String _pageFormat = "A4";
	String _pageOrientation = "P";
	boolean _newSection = false;

	String _alg = "";
	int _width = 0;
	int _height = 0;
	String _format = "jpg";
	String _url = "";
	String _dirFile = "";

	public void setFormat( String value ) {
		_format = value;
	}

	public void setWidth(int value) {
		_width = value;
	}

	public void setHeight(int value) {
		_height = value;
	}

	public void setAlg(String value) {
		_alg = value;
	}

	public void setUrl(String value) {
		_url = value;
	}

	public void setDirFile(String value) {
		_dirFile = value;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public String getAlg() {
		return _alg;
	}

	public String getUrl() {
		return _url;
	}

	public String getDirFile() {
		return _dirFile;
	}

	public String toString() {
		return "dir "+ _dirFile +" url "+ _url +" format "+ _pageFormat +" orientation "+ _pageOrientation +" newSection "+_newSection;
	}

}
