/*
 * Wraps an integer index whose text form is just that number.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

class Row {
	int _index;
	Row(int idx) {
		_index = idx;
	}
    @Override
	public String toString() { return Integer.toString(_index); }
}
