package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBProperty;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultProperty;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBProperty. <br>
 * Synchronise les data
 * 
 */
public class SyncProperty extends DefaultProperty
{
	public SyncProperty(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}
	
		
	/**
	 * Only insert and delete are wrapped; every other inherited method runs without the monitor.
	 */
	@Override
	public boolean insert(DBProperty obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.insert(obj);
		}

		return(result);
	}

	@Override
	public boolean delete(DBProperty obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}

		return(result);
	}
}
