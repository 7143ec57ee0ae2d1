/*
 * Keeps groups in an in-memory list seeded with the master group. Create appends groups with IDs
 * from a counter, while find, delete and update match by ID with a backward scan.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.dao.DAOGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DAOImportXmlGroup extends DAOGroup
{
	DBGroup _dbGroupMaster;
	
	public DAOImportXmlGroup(DBGroup dbGroupMaster)
	{
		_dbGroupMaster = dbGroupMaster;
		_groups = new ArrayList<DBGroup>(5);
		_groups.add(dbGroupMaster);
	}
	
	List<DBGroup> _groups;
	
	@Override
	public DBGroup find(long id)
	{
		for (int i= _groups.size()-1; i>= 0; --i)
			if (_groups.get(i).getID() == id)
				return _groups.get(i);
		return null;
	}

	
	@Override
	public Collection<DBGroup> findAll()
	{
		return _groups;
	}

		
	/**
	 * Starts at 2, the next value after the master group, which the factory gives ID 1.
	 */
	long _seqID = 2;
	
	@Override
	public DBGroup create(DBGroup obj)
	{
		// A name already present makes create return null without using an ID.
		for (int i = _groups.size()-1; i>=0; --i)
			if (_groups.get(i).getName().equals(obj.getName()))
				return null;
		obj.setID(_seqID++);
		_groups.add(obj);
		return obj;
	}

	
	@Override
	public boolean delete(DBGroup obj)
	{
		for (int i= _groups.size()-1; i>= 0; --i)
		{
			if (_groups.get(i).getID() == obj.getID())
			{
				_groups.remove(i);
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public boolean update(DBGroup obj)
	{
		for (int i= _groups.size()-1; i>= 0; --i)
		{
			DBGroup dbGroup = _groups.get(i);
			if (dbGroup.getID() == obj.getID())
			{
				// Changes the stored instance in place, so anything holding that object sees the
				// new values.
				dbGroup.copyFrom(obj);
				dbGroup.setName(obj.getName());
				dbGroup.setDescription(obj.getDescription());
				return true;
			}
		}
		return false;
	}	
}
