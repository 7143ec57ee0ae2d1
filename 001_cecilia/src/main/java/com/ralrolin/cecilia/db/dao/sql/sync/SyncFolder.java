/*
 * Wraps the folder DAO so that create, delete, update, refresh and updateCache each run inside the
 * factory's shared monitor. This serialises them with the guarded calls of the other Sync DAOs of
 * the same factory. Each override calls the parent method under the lock and returns its result
 * unchanged.
 */
package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqFolder;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBFolder. <br>
 * Synchronise les data
 * 
 */
public class SyncFolder extends SeqFolder
{
	public SyncFolder(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}

	@Override
	public DBFolder create(DBFolder obj)
	{
		DBFolder result;

		// If the parent call throws, leaving the synchronized block still releases the monitor.
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.create(obj);
		}

		return(result);
	}

	@Override
	public boolean delete(DBFolder obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}

		return(result);
	}

	@Override
	public boolean update(DBFolder obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.update(obj);
		}

		return(result);
	}

	@Override
	public boolean refresh(DBFolder dbFolder)
	{
		boolean result;

		// Refresh also takes the lock, so it cannot interleave with a guarded write in progress on
		// the same factory.
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.refresh(dbFolder);
		}

		return(result);
	}
	
	@Override
	public void updateCache(DAOFolder.UpdateListener listener)
	{
		synchronized (((SyncFactory)_factory)._monitor)
		{
			super.updateCache(listener);
		}
	}
}
