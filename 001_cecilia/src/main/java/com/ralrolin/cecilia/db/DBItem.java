package com.ralrolin.cecilia.db;

import java.util.logging.Logger;

/** 
 * A volatile instance of an item in the database.
 * An item has only an identifier.
 * 
 *
 */
public class DBItem {

	static Logger _LOG = Logger.getLogger(DBItem.class.getPackage().getName());
	
	//-------------------------------------------------------------------------
	// INSTANCE FIELDS

	/** ID of the item in the database (-1 if not set). */
	long _id = -1L;

	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	
	public DBItem() {
		super();
	}
	
	public DBItem(long id) {
		this();
		_id = id;
	}
	
	public DBItem(DBItem src) {
		this();
		copyFrom(src);
	}

	//-------------------------------------------------------------------------
	// COPY METHODS
	
	public void copyFrom(DBItem src) {
		// Only the identifier is copied; subclasses copy their own fields.
		_id = src.getID();
	}
	
	//-------------------------------------------------------------------------

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		if (! (obj instanceof DBItem) ) return false;
		// Two items with unset identifiers (-1) are equal, so unsaved items collide in sets.
		return _id == ((DBItem)obj).getID();
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits together, the same way as Long.hashCode.
		return (int)(_id ^ (_id >>> 32));
	}

	@Override
	public String toString() {
		final StringBuilder debug = new StringBuilder();
		debug.append("Item:").append(_id);
		return debug.toString();
	}

	//=========================================================================
	// GETTERS
	//=========================================================================

	public long getID() {
		return _id;
	}

	public DBItem setID(long id) {
		_id = id;
		return this;
	}

}
