/*
 * Holds one named preference string tied to a user, on top of the DBFlagItem state. Setters return
 * this so calls chain, and the copy constructor goes through copyFrom.
 */
package com.ralrolin.cecilia.db;

public class DBPreference extends DBFlagItem
{
	public static final String DEFAULT = "Default";
	
	
	DBUser _user=null;
	String  _name =null;
	String  _value="";
	
	
	public DBPreference()
	{
	}
	
	public DBPreference( long id )
	{
		super(id);
	}
	
	public DBPreference(DBPreference src)
	{
		this();
		copyFrom(src);
	}

	/**
	 * Copies the inherited state first, then the user reference and both strings, so the copy and
	 * the source point at the same DBUser object.
	 */
	public void copyFrom( DBPreference src)
	{
		super.copyFrom(src);
		_user  = src._user;
		_name  = src._name;
		_value = src._value;
	}
    
	@Override
	public String toString()
	{
		StringBuilder db = new StringBuilder();
		db.append("Pref:").append(_name);
		db.append(" => ");
		// A value of 80 characters prints its first 50 followed by "...". _value must not be null
		// here, which the "" default ensures unless setValue was given null.
		if ( _value.length()>50 ) 
			db.append(_value.substring(0,50)).append("...");
		else
			db.append(_value);
		return db.toString();
	}

	
	public DBUser getUser()
	{
		return _user;
	}
	
	public DBPreference setUser(final DBUser user)
	{
		_user = user;
		return this;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public DBPreference setName(String name)
	{
		_name = name;
		return this;
	}
	
	public String getValue()
	{
		return _value;
	}
	
	public DBPreference setValue(String value)
	{
		_value = value;
		return this;
	}
	
}
