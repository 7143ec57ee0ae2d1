/*
 * Applies the same guarding to object properties: create, delete, update and the per-object
 * deleteAll run one at a time with every other locked call from the same SyncFactory.
 */
package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqObjProperty;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBObjProperty. <br>
 * Synchronise les data
 * 
 */
public class SyncObjProperty extends SeqObjProperty
{

	public SyncObjProperty(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}
	
		
	@Override
	public DBObjProperty create(DBObjProperty obj)
	{
		DBObjProperty result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.create(obj);
		}

		return(result);
	}

	@Override
	public boolean delete(DBObjProperty obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}

		return(result);
	}

	
	@Override
	public boolean update(DBObjProperty obj)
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

		// Java monitors are reentrant, so the thread does not block on itself if the parent
		// deleteAll calls another Sync DAO of this factory.
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.deleteAll(obj);
		}

		return(result);
	}

}
