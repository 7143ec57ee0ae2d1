/*
 * Holds a named property with a value and a description, whose identity is its name alone. Two
 * properties with the same name but different values are equal and hash alike, so a hash set keeps
 * only one of them.
 */
package com.ralrolin.cecilia.db;

import java.util.Objects;

/** Container encapsulating a object property value.
 * 
 * 
 */
public class DBProperty
{
	public static final String KEY_VERSION  = "version";
	public static final String KEY_EGL_DATE = "egl.date";
	
	String  _name =null;
	String  _value = "";
	String _description = "";
	
	
	public DBProperty()
	{
	}

	public DBProperty( String name )
	{
		this._name = name;
	}
    
	@Override
	public boolean equals( Object obj )
	{
		if ( obj==null ) return false;
		if ( obj==this ) return true;
		if ( !(obj instanceof DBProperty) ) return false;
		
		// Objects.equals lets two unnamed properties compare equal; value and description never
		// take part.
		return Objects.equals(_name, ((DBProperty)obj).getName());
	}
	
	@Override
	public int hashCode()
	{
		// Uses only the name, matching equals.
		return _name.hashCode();
	}

	@Override
	public String toString()
	{
		StringBuilder db = new StringBuilder();
		db.append("Property:").append(_name);
		db.append(",").append(_value);
		return db.toString();
	}
	
	public String getName()
	{
		return _name;
	}
	
	public DBProperty setName( String name )
	{
		this._name = name;
		return this;
	}
	
	public String getValue()
	{
		return _value;
	}
	
	public DBProperty setValue( String value )
	{
		this._value = value;
		return this;
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	public DBProperty setDescription( String description )
	{
		this._description = description;
		return this;
	}
	
}
