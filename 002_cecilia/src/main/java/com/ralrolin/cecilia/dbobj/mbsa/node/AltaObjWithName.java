package com.ralrolin.cecilia.dbobj.mbsa.node;

import com.ralrolin.cecilia.dbobj.general.ObjectWithName;

import java.util.Comparator;

/**
 * Base of the ALTARICA objects known by a name inside their parent (flows, states, variables,
 * sub-components). Two such objects are equal as named objects when their names are equal, and
 * they are ordered by name, with the same (case-sensitive) order as ObjectWithName.__COMPARE_NAME.
 */
public abstract class AltaObjWithName implements ObjectWithName, Comparable<AltaObjWithName> {

	/**
	 * Name of the object in its parent context
	 */
	protected String _name;

	/**
	 * The name may be null: two objects with a null name are equal, and their hash is 0.
	 */
	public AltaObjWithName(String name) {
		_name = name;
	}

	/**
	 * @return the comparator that orders named objects by their name
	 */
	public static Comparator<ObjectWithName> getNameComparator() {
		return ObjectWithName.__COMPARE_NAME;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public AltaObjWithName setName(String name) {
		// Renaming changes equals and hashCode, so an object held in a hash set or used as a map
		// key must be removed before the rename and added again after it.
		_name = name;
		return this;
	}

	@Override
	public int compareTo(AltaObjWithName other) {
		return getNameComparator().compare(this, other);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof AltaObjWithName)) {
			return false;
		}
		AltaObjWithName other = (AltaObjWithName)obj;
		// Only the name is compared, not the subclass: a flow and a state with the same name are
		// equal.
		return _name == null ? other._name == null : _name.equals(other._name);
	}

	@Override
	public int hashCode() {
		return _name == null ? 0 : _name.hashCode();
	}
}
