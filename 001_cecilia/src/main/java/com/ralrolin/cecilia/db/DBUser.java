/*
 * Holds a user account: login, password, display name, description, a default group, an ordered
 * set of groups and a map of string preferences. isAdmin is true when the master flag is set;
 * otherwise it is derived from the groups and cached in _bIsAdmin. setGroups, a successful
 * addGroup, delGroup and clearGroups reset that cache so the next call recomputes it.
 */
package com.ralrolin.cecilia.db;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Container encapsulating data bases information of a user.<br />
 * A collection of groups is associated with this a default group is
 * designed.<br />
 * 
 * 
 */

public class DBUser extends DBFlagItem implements IUser
{
	private static final String DEFAULT_PASSWD = "0A09081901";
	

    
	String _login  = null;
	String _passwd = DEFAULT_PASSWD;
	String _name   = "";
	String _description = "";
	IGroup _defaultGroup = null;
	/**
	 * Insertion order is kept, and toString and getGroupInformations list groups in that order.
	 */
	Set<IGroup>  _groups = new LinkedHashSet<IGroup>();
	Map<String,String> _preferencies = new HashMap<String,String>();


	public DBUser()
	{
	}

	public DBUser( final long id, final String login )
	{
		super(id);
		_login = login;
	}
	
	/**
	 * Returns true, where IUser.MinimalUser returns false.
	 */
	@Override public boolean isReal()
	{
		return true;
	}
	
	@Override
	public DBUser setFlags( final int flags )
	{
		return (DBUser)super.setFlags(flags);
	}
	
	@Override
	public boolean equals( Object obj )
	{
		// The inherited check decides, then the object must be some IUser; no field of this class
		// is compared.
		if ( !super.equals(obj) )      return false;
		if ( !(obj instanceof IUser)) return false;
		
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder db = new StringBuilder();
		db.append("User:").append(_id).append(",").append(_login);
		if ( _name!=null && _name.length()>0 )
			db.append("(=").append(_name).append(")");
		
		String sep = ",[";
		for ( IGroup dbGroup : _groups )
		{
			db.append(sep); sep=",";
			db.append("{").append(dbGroup.getID()).append(",").append(dbGroup.getName());
			if ( dbGroup==_defaultGroup) 
				db.append(",default");
			db.append("}");
		}
		db.append("]");
		return db.toString();
	}


	public String getName()
	{
		return _name;
	}
	
	public DBUser setName(String name)
	{
		_name = name;
		return this;
	}
	
	public String getPassword()
	{
		return _passwd;
	}
	
	public DBUser setPassword( String passwd)
	{
		_passwd = passwd;
		return this;
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	public DBUser setDescription(String description)
	{
		_description = description;
		return this;
	}
	
	@Override
	public String getLogin()
	{
		return _login;
	}
	
	public DBUser setLogin(String login)
	{
		_login = login;
		return this;
	}
	
	public IGroup getDefaultGroup()
	{
		return _defaultGroup;
	}
	
	public DBUser setDefaultGroup(IGroup defaultGroup)
	{
		_defaultGroup = defaultGroup;
		return this;
	}
	
	
	public String getGroupInformations()
	{
		StringBuilder sb = new StringBuilder();
		// The default group comes first with a star, then every other group in set order, so
		// default admins plus users gives "admins*, users". _defaultGroup must not be null.
		sb.append( _defaultGroup.getName()).append("*");
		for ( IGroup group : _groups )
		{
			if ( group.equals(_defaultGroup) ) continue;
			
			sb.append(", ").append(group.getName());
		}
		return sb.toString();
	}
	
	/**
	 * Returns the live set, and changes made on it directly do not reset the isAdmin cache.
	 */
	public Set<IGroup> getGroups()
	{
		return _groups;
	}

	public DBUser setGroups( final Set<IGroup> groups )
	{
		_bIsAdmin = null;
		this._groups = groups;
		return this;
	}
	
	public boolean addGroup( final IGroup group )
	{
		// Resets the cache only when the group is really added; a duplicate returns false.
		if ( !_groups.contains(group))
		{
			_bIsAdmin = null;
			_groups.add(group);
			return true;
		}
		return false;
	}

	public boolean delGroup( final IGroup group )
	{
		_bIsAdmin = null;
		return _groups.remove(group);
	}
	
	public void clearGroups()
	{
		_bIsAdmin = null;
		_groups.clear();
	}

	@Override
	public boolean isMasterAdmin()
	{
		return (_flags & FLAG_MASTER)!=0;
	}

	/** Cached result of isAdmin(), reset when groups change */
	private Boolean _bIsAdmin= null;
			private Object _lockerIsAdmin =new Object();
			
	public boolean isAdmin()
	{
		if ( isMasterAdmin() ) return true;
		
		// With groups users and admins, where admins reports isAdmin, the loop caches true; with
		// no admin group it caches false.
		if ( _bIsAdmin==null )
		{
			synchronized(_lockerIsAdmin)
			{
				for (IGroup iGroup : _groups)
				{
					if ( iGroup.isAdmin()) _bIsAdmin = true;
				}
				if ( _bIsAdmin==null )	_bIsAdmin = false; 
			}
		}
		return _bIsAdmin;
	}
	
	/**
	 * Returns the live map, so changes made by callers show on this user; setPreferencies adds or
	 * replaces one key.
	 */
	public Map<String,String>  getPreferencies()
	{
		return _preferencies;
	}
	
	public DBUser  setPreferencies( final String key, final String value)
	{
		_preferencies.put(key,value);
		return this;
	}

	/**
	 * Sorts by display name with case-sensitive String.compareTo.
	 */
	public static Comparator<? super DBUser> getComparatorName()
	{
		return new Comparator<DBUser>()
		{
			@Override
			public int compare(DBUser u1, DBUser u2)
			{
				return u1.getName().compareTo(u2.getName());
			}
		};
	}
	
	public static Comparator<?super IUser> getComparatorLogin()
	{
		return new Comparator<IUser>()
		{
			@Override
			public int compare(IUser u1, IUser u2)
			{
				return u1.getLogin().compareTo(u2.getLogin());
			}
		};
	}
}
