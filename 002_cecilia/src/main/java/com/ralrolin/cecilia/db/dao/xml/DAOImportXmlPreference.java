/*
 * Keeps user preferences in a hash map keyed by the owning user and the preference name, so each
 * user has at most one preference per name. IDs are handed out from a counter that starts at 1. A
 * lookup by ID scans all stored values, while a lookup by user and name is a direct map get.
 * Delete and update first find the stored object by its ID and then work through that object's own
 * key.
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
    /**
     * Key hashes on the name and the user's ID but compares users with equals; for the name "a"
     * and a user with ID 1 the hash is 97*7+1 = 680.
     */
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
            return _name.hashCode()*7 + Long.valueOf(_user.getID()).hashCode();
        }
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (obj == this)
            {
                return true;
            }
            if (obj instanceof Key)
            {
                Key key = (Key)obj;
                if (!_user.equals(key._user))
                {
                    return false;
                }
                if (!_name.equals(key._name))
                {
                    return false;
                }
                return true; 
            }
            
            return false;
        }
        
    }
    private long                _seqID              =   1;
    Map<Key,DBPreference>       _preferencies       =   new HashMap<Key,DBPreference>();        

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
        if (_preferencies.containsKey(key))
        {
            return null; // Deja existante
        }
        _preferencies.put(key, obj);
        // The ID is set only after the insert succeeds, so a rejected duplicate uses up no number.
        obj.setID(_seqID++);
        return obj;
    }

    @Override
    public boolean delete(DBPreference obj)
    {
        DBPreference dbPref = find(obj.getID());
        if (dbPref != null)
        {
            // The key is rebuilt from the stored object rather than from obj, so the entry is
            // found even if obj carries a different user or name.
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
            // The old key is removed before copyFrom because copying may change the user or name,
            // which would leave the entry under a stale key.
            _preferencies.remove(new Key(dbPref.getUser(), dbPref.getName()));
            dbPref.copyFrom(obj);
            _preferencies.put(new Key(dbPref.getUser(), dbPref.getName()),dbPref);
            return true; 
        }
        return false;
    }

    @Override
    public DBPreference find(long id)
    {
        for (DBPreference dbPref:_preferencies.values())
        {
            if (dbPref.getID() == id)
            {
                return dbPref;
            }
        }
        return null;
    }

}
