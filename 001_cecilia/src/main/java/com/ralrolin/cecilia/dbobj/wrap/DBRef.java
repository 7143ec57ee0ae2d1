/*
 * Holds a DBWrap together with its folder's update time, taken when the reference is built.
 */
package com.ralrolin.cecilia.dbobj.wrap;

import com.ralrolin.cecilia.db.DBFolder;

public class DBRef<T extends DBWrap> {
	T _t;

	long _timeUpdate;

	public DBRef(T t) {
		_t = t;
		_timeUpdate = _t.getDBFolder().getTimeUpdate();
	}

	public DBFolder getDBFolder() {
		return _t.getDBFolder();
	}

	public T getSrc() {
		return _t;
	}
}
