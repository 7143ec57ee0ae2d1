/*
 * Holds users in memory for an XML import: a list seeded with the admin user given to the
 * constructor, searched from the newest entry back. create gives each new user the next ID from a
 * counter and refuses a login already present. delete and update find their target by ID. The
 * admin user is also the master user, and refresh succeeds only for it.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IGroup;
import com.ralrolin.cecilia.db.dao.DAOUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DAOImportXmlUser extends DAOUser {
	DBUser _dbUserAdmin;
	List<DBUser> _users;
	/**
	 * New IDs start at 2, and the admin keeps whatever ID it already carries.
	 */
	long _seqID = 2;

	public DAOImportXmlUser(DBUser dbUser) {
		this._dbUserAdmin = dbUser;
		_users = new ArrayList<DBUser>(5);
		_users.add(_dbUserAdmin);
	}

	@Override
	public DBUser find(long id) {
		for (int i = _users.size() - 1; i >= 0; i--) {
			if (_users.get(i).getID() == id) return _users.get(i);
		}
		return null;
	}

	@Override
	public DBUser findByLogin(String login) {
		for (int i = _users.size() - 1; i >= 0; i--) {
			if (_users.get(i).getLogin().equals(login)) return _users.get(i);
		}
		return null;
	}

	@Override
	public Collection<DBUser> findAll() {
		// Returns the internal list itself, so a caller that changes it changes the store.
		return _users;
	}

	@Override
	public boolean refresh(DBUser obj) {
		// Reloads nothing; only reports whether the object has the admin's ID.
		if (obj.getID() == _dbUserAdmin.getID()) return true;
		return false;
	}

	@Override
	public DBUser create(DBUser obj) {
		for (int i = _users.size() - 1; i >= 0; i--) {
			// A duplicate login returns null before the counter moves, so no ID is used up.
			if (_users.get(i).getLogin().equals(obj.getLogin())) return null;
		}
		obj.setID(_seqID++);
		_users.add(obj);
		return obj;
	}

	@Override
	public boolean delete(DBUser obj) {
		for (int i = _users.size() - 1; i >= 0; i--) {
			if (_users.get(i).getID() == obj.getID()) {
				_users.remove(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean update(DBUser obj) {
		for (int i = _users.size() - 1; i >= 0; i--) {
			DBUser dbUser = _users.get(i);
			if (dbUser.getID() == obj.getID()) {
				dbUser.copyFrom(obj);
				dbUser.setLogin(obj.getLogin());
				dbUser.setPassword(obj.getPassword());
				dbUser.setName(obj.getName());
				dbUser.setDescription(obj.getDescription());
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean update(DBUser dbUser, Set<? extends IGroup> oldGroups) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DBUser getMasterUser() {
		return _dbUserAdmin;
	}

}
