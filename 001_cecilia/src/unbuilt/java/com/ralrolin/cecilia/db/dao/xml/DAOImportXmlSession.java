/*
 * Stores at most one session in memory. create accepts a session only while none is held and
 * numbers it from a counter; later calls return null until delete clears it. Lookups match that
 * single session by ID or by user. update only reports whether the object equals the held session,
 * and freeze does nothing.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.DAOSession;

import java.util.Collection;
import java.util.Collections;

public class DAOImportXmlSession extends DAOSession {
	DAOImportXmlFactory _factory;
	/**
	 * The counter never resets, so a session created after a delete gets ID 2, then 3, and so on.
	 */
	private long _seqID = 1;
	DBSession _uniqueSession = null;

	public DAOImportXmlSession(DAOImportXmlFactory factory) {
		super();
		this._factory = factory;	
	}

	@Override
	public Collection<DBSession> findAll() {
		// No session gives an empty list here.
		if (_uniqueSession == null) return Collections.emptyList();
		return Collections.singleton(_uniqueSession);
	}

	@Override
	public Collection<DBSession> findAll(IUser user) {
		// findAll(user) returns null, not an empty list, when nothing is held or the user differs.
		if (_uniqueSession == null) return null;
		if (_uniqueSession.getUser().equals(user)) return Collections.singleton(_uniqueSession);
		return null;
	}

	@Override
	public DBSession create(DBSession obj) {
		if (_uniqueSession == null) {
			_uniqueSession = obj;
			_uniqueSession.setID(_seqID++);
			return _uniqueSession;
		} else {
			return null;
		}
	}

	@Override
	public boolean delete(DBSession obj) {
		if (_uniqueSession != null && _uniqueSession.equals(obj)) {
			_uniqueSession = null;
			return true;
		}
		return false;
	}

	@Override
	public boolean update(DBSession obj) {
		if (_uniqueSession != null && _uniqueSession.equals(obj)) {
			return true;
		}
		return false;
	}

	@Override
	public DBSession find(long id) {
		if (_uniqueSession != null && _uniqueSession.getID() == id) return _uniqueSession;
		return null;
	}

	@Override
	public void freeze(boolean bFreeze) {
	}

}
