/*
 * Integer interval type [min,max] whose definition string and default (min) are derived by init.
 * Values are indexed from min, and equals, hashCode and equivalents all depend only on the two
 * bounds.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.db.DBFactory;

import java.util.StringTokenizer;

public class AltaTypeBound extends AltaTypeAbstract {

	int _min;
	int _max;
	String _define;
	String _default;

	public AltaTypeBound(int min, int max) {
		_min = min;
		_max = max;
		init();
	}

	public int getMin() {
		return _min;
	}

	public int getMax() {
		return _max;
	}
	
	/**
	 * Expects "[a,b]": the first and last characters are dropped and the rest is split at the
	 * comma, so "[2,5]" gives min 2 and max 5. A space before a number makes parseInt throw
	 * NumberFormatException.
	 */
	public AltaTypeBound(String value) {

		// Enlever les crochets
		value = value.substring(1, value.length() - 1);
		StringTokenizer token = new StringTokenizer(value, ",");

		this._min = Integer.parseInt(token.nextToken());
		this._max = Integer.parseInt(token.nextToken());

		init();
	}

	/**
	 * Must run after both bounds are set, because _define and _default are computed from them.
	 */
	private void init() {
		StringBuilder sb = new StringBuilder(16);
		sb.append("[").append(_min).append(",").append(_max).append("]");
		_define = sb.toString();
		_default = Integer.toString(_min);
	}

	public String toString() {
		return _define;
	}
	
	@Override
	public AltaType getCopy() {
		return new AltaTypeBound(_min, _max);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (obj == this)
			return true;
		else if (!(obj instanceof  AltaTypeBound)) {
			return false;
		}
		return equivalents((AltaTypeBound) obj);
	}

	@Override
	public int hashCode() {
		return _define.hashCode();
	}

	public String getValue() {
		return _define;
	}

	public String getDefaultValue() {
		return _default;
	}

	public int getValueCount() {
		// For [2,5] the count is 4, getValueAt(1) returns "3" and getValueIndex("4") returns 2.
		return _max - _min + 1;
	}

	public String getValueAt(int index) {
		return Integer.toString(_min + index);
	}

	public boolean valueExist(String value) {
		if (DBFactory.verifyInteger(value)) {
			int val = Integer.parseInt(value);
			if (val >= _min && val <= _max) { return true; }
		}
		return false;
	}

	public int getValueIndex(Object value) {
		// The argument is cast to String, so a non-String value throws ClassCastException.
		if (DBFactory.verifyInteger((String)value)) {
			int val = Integer.parseInt((String)value);
			if (val >= _min && val <= _max) 
				return val - _min;
		}
		return -1;
	}

	public boolean equivalents(AltaType other) {
		if (other == null)
			return false;
		else if (other == this)
			return true;
		else if (!(other instanceof AltaTypeBound)) {
			return false;
		}
		// Only the bounds are compared; _define and _default follow from them.
		if (this._min != ((AltaTypeBound)other)._min) return false;
		if (this._max != ((AltaTypeBound)other)._max) return false;
		return true;
	}
}
