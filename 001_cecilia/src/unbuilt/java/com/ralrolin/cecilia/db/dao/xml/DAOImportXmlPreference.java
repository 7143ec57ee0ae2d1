/*
 * Stores preferences in a map keyed by user and name. Create hands out IDs from a counter starting
 * at 1, while delete, update and find by ID locate the entry by scanning all values.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOPreference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DAOImportXmlPreference extends DAOPreference
{

	static class Key
	{
		DBUser _user;
		String _name;
		
		Key(DBUser dbUser, String name)
		{
			_user = dbUser;
			_name = name;
		}
		
		@Override
		public int hashCode()
		{
			// Mixes the name hash with the user ID hash, e.g. user ID 1 gives name.hashCode() * 7
			// + 1.
			return _name.hashCode() *7 + Long.valueOf(_user.getID()).hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
		{			
			if (obj == null) return false;
			if (obj == this) return true;
			if (obj instanceof Key)
			{
				Key key = (Key)obj;
				if (!_user.equals(key._user)) return false;
				if (!_name.equals(key._name)) return false;
				return true;
			}
			return false;
		}
	}
	
	private long _seqID = 1;
	Map<Key, DBPreference> _preferencies = new HashMap<Key, DBPreference>();
	

	@Override
	public DBPreference find(DBUser user, String key)
	{
		return _preferencies.get(new Key(user, key));
	}

	
	@Override
	public Collection<String> collect(DBUser user)
	{
		return null;
	}

	@Override
	public DBPreference create(DBPreference obj)
	{
		Key key = new Key(obj.getUser(), obj.getName());
		// When the user already has a preference with this name, create returns null and uses no
		// ID.
		if (_preferencies.containsKey(key) )
			return null;
		_preferencies.put(key, obj);
		obj.setID(_seqID++);
		return obj;
	}

	
	@Override
	public boolean delete(DBPreference obj)
	{
		DBPreference dbPref = find(obj.getID());
		if (dbPref != null)
		{
			// Removes the entry under the stored entry's key, so the argument only needs the right
			// ID.
			_preferencies.remove(new Key(dbPref.getUser(), dbPref.getName()));
			return true;
		}
		return false;
	}

	
	@Override
	public boolean update(DBPreference obj)
	{
		DBPreference dbPref = find(obj.getID());
		if (dbPref != null)
		{
			// Removed before copyFrom and put back after, so a changed user or name is filed under
			// its new key.
			_preferencies.remove(new Key(dbPref.getUser(), dbPref.getName()));
			dbPref.copyFrom(obj);
			_preferencies.put(new Key(dbPref.getUser(), dbPref.getName()), dbPref);
			return true;
		}
		return false;
	}

	
	@Override
	public DBPreference find(long id)
	{
		for (DBPreference dbPref : _preferencies.values())
			if (dbPref.getID() == id)
				return dbPref;
		return null;
	}
}
