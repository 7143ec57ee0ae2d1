package com.ralrolin.cecilia.db;

/**
 * Classe de base pour un objet avec un champ pour les drapeaux.
 * 
 */
public class DBFlagItem extends DBItem {

	//-------------------------------------------------------------------------
	// INSTANCE FIELDS
	
	int _flags = 0;

	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	
	public DBFlagItem() {
		super();
	}

	public DBFlagItem(long id) {
		super(id);
	}

	public DBFlagItem(long id, int flags) {
		super(id);
		_flags = flags;
	}

	public DBFlagItem(DBFlagItem src) {
		this();
		copyFrom(src);
	}

	//-------------------------------------------------------------------------
	// COPY METHODS
	
	public void copyFrom(DBFlagItem src) {
		super.copyFrom(src);
		// The superclass copies the identifier; only the flags are added here.
		_flags = src._flags;
	}
	
	//-------------------------------------------------------------------------
	// GETTERS AND SETTERS

	public int getFlags() {
		return _flags;
	}

	public DBFlagItem setFlags(int flags) {
		_flags = flags;
		return this;
	}
	
}
