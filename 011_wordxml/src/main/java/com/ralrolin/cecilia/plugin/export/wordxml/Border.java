/*
 * Holds a line style for each of four edges, all "single" by default, plus an entry flag and an
 * extra-row count.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

public class Border {

	public String _top = "single";
	public String _bottom = "single";
	public String _left = "single";
	public String _right = "single";

	public boolean _newEntry = true;

	public int _moreRows = 0;

	public String toString() {
		return _top + " " + _bottom + " " + _left + " " + _right + " " + _moreRows;
	}
}
