/*
 * Holds a user group: its name, description and member users, plus the id and flags it inherits,
 * where bit 0x800000 of the flags marks an administrator group. Members are kept in insertion
 * order, and two groups are equal when their ids are equal.
 */
package com.ralrolin.cecilia.db;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Table GROUP.
 * 
 */
public class DBGroup extends DBFlagItem implements IGroup {

	String _name = null;
	String _description = null;
	Set<IUser> _users = new LinkedHashSet<IUser>();
	
	public DBGroup() {
		super();
	}

	public DBGroup(long id, String name) {
		super(id);
		_name = name;
	}

	@Override
	public boolean isReal() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is the inherited id comparison, limited to objects that are also IGroup;
		// hashCode stays the id-based one.
		if (! super.equals(obj)) return false;
		return (obj instanceof IGroup);
	}
	
	@Override
	public String toString() {
		final StringBuilder debug = new StringBuilder();
		debug.append("Group:").append(_id).append(",").append(_name).append(",");
		String sep = "[";
		for (IUser dbUser : _users) {
			debug.append(sep); sep = ",";
			debug.append("{").append(dbUser.getID()).append(",").append(dbUser.getLogin()).append("}");
		}
		debug.append("]");
		return debug.toString();
	}

	@Override
	public String getName() {
		return _name;
	}
	
	public DBGroup setName(String name) {
		_name = name;
		return this;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public DBGroup setDescription(String description) {
		_description = description;
		return this;
	}
	
	public Set<IUser> getUsers() {
		return _users;
	}
	
	/**
	 * Keeps the given set itself, so later addUser and delUser calls change the caller's set.
	 */
	public DBGroup setUsers(Set<IUser> users) {
		_users = users;
		return this;
	}
	
	public boolean addUser(IUser user) {
		// Returns false and leaves the set unchanged when the user is already a member.
		if (!_users.contains(user)) {
			_users.add(user);
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean delUser(IUser user) {
		return _users.remove(user);
	}
	
    /** Affichage du nom d'utilisateurs rattachés à un groupe. */
	public String getUserInformations() {
		final StringBuilder sb = new StringBuilder();
		for (IUser user : _users) {
			sb.append(user.getLogin()).append(", ");
		}
		// Drops the trailing separator: logins a and b build "a, b, " of length 6, which is cut to
		// "a, b"; a group with no members gives an empty string.
		final int len = sb.length();
		if (len > 2) sb.delete(len-2, len);
		return sb.toString();
	}

	
	//=========================================================================
	// FLAGS
	//=========================================================================
	
	@Override
	public boolean isAdmin() {
		// Drapeau administrateur du groupe.
		return (_flags & 0x800000) != 0;
	}

	
	//=========================================================================
	// COMPARATEUR
	//=========================================================================

	public static Comparator<? super IGroup> getComparatorName() {
		return new Comparator<IGroup>() {
			@Override
			public int compare(IGroup g1, IGroup g2) {
				// Orders groups by name with String.compareTo, so every group compared must have a
				// non-null name.
				return g1.getName().compareTo(g2.getName());
			}
		};
	}

}
