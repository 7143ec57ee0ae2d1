/*
 * Keeps properties in a map keyed by name. Insert refuses a name already present, delete removes
 * by name, and findAll returns the map's live values view.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBProperty;
import com.ralrolin.cecilia.db.dao.DAOProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DAOImportXmlProperty extends DAOProperty
{
	Map<String, DBProperty> _properties = new HashMap<String, DBProperty>();
	
	
	@Override
	public DBProperty find(String name)
	{
		return _properties.get(name);
	}
	
	
	@Override
	public boolean insert(DBProperty obj)
	{
		// Returns false and keeps the stored property when the name is taken.
		if (_properties.get(obj.getName()) != null)
			return false;
		_properties.put(obj.getName(), obj);
		return true;
	}

	
	@Override
	public boolean delete(DBProperty obj)
	{
		if (_properties.get(obj.getName()) == null)
			return false;
		_properties.remove(obj.getName());
		return true;
	}
	
	
	@Override
	public Collection<DBProperty> findAll()
	{
		return _properties.values();
	}
}
