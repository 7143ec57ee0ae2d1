/*
 * Serialises create, delete and update of object models, and deleteAll for one DBObject, on the
 * monitor shared by all DAOs of the owning SyncFactory. Each method delegates to SeqObjModel and
 * passes its result back as is.
 */
package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqObjModel;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBObjModel. <br>
 * Synchronise les data
 * 
 */
public class SyncObjModel extends SeqObjModel
{

	public SyncObjModel(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}
	
	@Override
	public DBObjModel create(DBObjModel obj)
	{
		DBObjModel result;

		// The cast assumes _factory is the SyncFactory given to the constructor; any other factory
		// type would raise ClassCastException here.
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.create(obj);
		}

		return(result);
	}

	
	@Override
	public boolean delete(DBObjModel obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}

		return(result);
	}

	
	@Override
	public boolean update(DBObjModel obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.update(obj);
		}

		return(result);
	}
	
	
	@Override
	public boolean deleteAll(DBObject obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.deleteAll(obj);
		}

		return(result);
	}
}
