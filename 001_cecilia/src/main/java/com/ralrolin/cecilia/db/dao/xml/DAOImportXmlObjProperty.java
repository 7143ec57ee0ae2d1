/*
 * Placeholder for property access: create, delete and update throw UnsupportedOperationException,
 * and find logs a severe message and returns null, so no property is stored or read here.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.dao.DAO;

public class DAOImportXmlObjProperty extends DAO<DBObjProperty>
{
	protected DAOImportXmlFactory _factory = null;
	
	
	public DAOImportXmlObjProperty(DAOImportXmlFactory factory)
	{
		_factory = factory;
	}
	
		
	@Override
	public DBObjProperty create(DBObjProperty obj)
	{
		throw new UnsupportedOperationException();
	}

		
	@Override
	public boolean delete(DBObjProperty obj)
	{
		throw new UnsupportedOperationException();
	}

	
	@Override
	public boolean update(DBObjProperty obj)
	{
		throw new UnsupportedOperationException();
	}
	

	@Override
	public DBObjProperty find(long id)
	{
		// Logs at severe level for every ID, so each call shows up in the log.
		DAOImportXmlFactory._LOG.severe("DefaultObjProperty::find(" + id + "): appele incongrue a cette methode");
		return null;
	}
}
