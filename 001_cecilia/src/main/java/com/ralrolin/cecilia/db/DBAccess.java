package com.ralrolin.cecilia.db;

/**
 * Gestion des droits et groupes.
 * 
 */
public class DBAccess {
	
	public enum Right {
		
		NONE,
		INTEGRATE,
		READ,
		WRITE;

		String _toXml;
		
		private Right() {
			// The XML form is the lowercase constant name, so renaming a constant changes the
			// stored XML key.
			_toXml = toString().toLowerCase();
		}
		
		public char getChar() { 
			// The first letters are n, i, r and w, which are distinct, so one character is enough
			// to identify a right.
			return _toXml.charAt(0);
		}
		
		/** 
		 * Return the string representation in the XML file.
		 * @return
		 */
		public String toXML() {
			return _toXml;
		}

		/** 
		 * Returns the Right matching the given XML representation.
		 * @param key the string representation in the XML file.
		 * @return the matching Right, or null if none.
		 */
		public static Right fromXML(String key) { 
			for (Right right : values()) {
				// Matching is exact and case-sensitive, so "Read" or a null key finds nothing and
				// yields null.
				if (right._toXml.equals(key)) return right;
			}
			return null;
		}
	}
	
	IGroup _group;
	Right _right;
	
	public DBAccess() {
		super();
	}
	
	public DBAccess(DBAccess src) {
		this();
		_group = src._group;
		_right = src._right;
	}
	
	public IGroup getGroup() {
		return _group;
	}

	public DBAccess setGroup(IGroup group) {
		_group = group;
		return this;
	}

	public Right getRight() {
		return _right;
	}

	public DBAccess setRight(Right right) {
		_right = right;
		return this;
	}

	/** Conversion du code numérique en enum Right. */
	public static Right parseRight(int dbNum) {
		// The database codes are not in declaration order (READ is 1, INTEGRATE is 3), so
		// ordinal() cannot replace this table.
		switch (dbNum) {
		case 0: return Right.NONE;
		case 1: return Right.READ;
		case 2: return Right.WRITE;
		case 3: return Right.INTEGRATE;
		// Unknown codes fall back to NONE, so a corrupt value grants no right.
		default: return Right.NONE;
		}
	}
	
	/** Conversion des droits pour la bases de données. */
	public static int formatRight(Right right) {
		switch (right) {
		case NONE: return 0;
		case READ: return 1;
		case WRITE: return 2;
		case INTEGRATE: return 3;
		default: return 0;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(64);
		// A null right throws NullPointerException here, as does a null group below.
		switch(_right) {
		case NONE: buffer.append("_("); break;
		case WRITE: buffer.append("w("); break;
		case READ: buffer.append("r("); break;
		case INTEGRATE: buffer.append("i("); break;
		}
		buffer.append(_group.getID()).append(")").append(_group.getName());
		return buffer.toString();
	}
	

}
