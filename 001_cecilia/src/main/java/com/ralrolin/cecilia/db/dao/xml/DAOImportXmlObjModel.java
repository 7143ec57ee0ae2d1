/*
 * Gives read-only access to models. Every write throws UnsupportedOperationException, and find by
 * ID only logs a severe message and returns null. Content is served only from models that carry
 * their bytes in memory.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.dao.DAOObjModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DAOImportXmlObjModel extends DAOObjModel
{
	protected DAOImportXmlFactory _factory = null;
	
	
	public DAOImportXmlObjModel(DAOImportXmlFactory factory)
	{
		_factory = factory;
	}

	
	
	@Override
	public DBObjModel create(DBObjModel obj)
	{
		throw new UnsupportedOperationException();
	}

		
	@Override
	public boolean delete(DBObjModel obj)
	{
		throw new UnsupportedOperationException();
	}

	
	@Override
	public boolean update(DBObjModel obj)
	{
		throw new UnsupportedOperationException();
	}
	

	@Override
	public DBObjModel find(long id)
	{
		DAOImportXmlFactory._LOG.severe("DefaultObjModel::find(" + id + "): appele incongrue a cette methode");
		return null;
	}
	
	
	@Override
	public InputStream getBinaryStream(DBObjModel model)
	{
		// Any other model type yields null rather than a stream, so callers must check for it.
		if (model instanceof DBObjModelBytes)
			return new ByteArrayInputStream( ((DBObjModelBytes)model).getBytes() );
		return null;
	}
}
