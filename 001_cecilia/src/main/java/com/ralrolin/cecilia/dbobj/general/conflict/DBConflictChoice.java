/*
 * Pairs an item with the DBConflict chosen for it, which stays null until setConflict is called.
 */
package com.ralrolin.cecilia.dbobj.general.conflict;

public class DBConflictChoice<T> {
	private T _item;
	private DBConflict _confict;

	public DBConflictChoice(T item) {
		_item = item;
		_confict = null;
	}

	public DBConflict getConfict() {
		return _confict;
	}
	public T getItem() {
		return _item;
	}

	public void setConflict(DBConflict confict) {
		_confict = confict;
	}

}
