/*
 * Guards the bulk global-event operations with the factory's shared monitor, so each bulk call
 * runs as one unit relative to the other Sync DAO calls. These are deleteAll for a folder filter
 * and insertAll under a parent folder.
 */
package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultGlobEvent;

import java.sql.Connection;
import java.util.Collection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBGlobEvent. <br>
 * Synchronise les data
 * 
 */

public class SyncGlobEvent extends DefaultGlobEvent
{
	
	public SyncGlobEvent(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}
	
	@Override
	public boolean deleteAll(DBFolder filter)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.deleteAll(filter);
		}

		return(result);
	}

	
	@Override
	public boolean insertAll(DBFolder parent, Collection<DBGlobEvent> lstGlobEvent)
	{
		boolean result;

		// The whole collection is handled within one hold of the lock, so no other guarded call
		// can slip in between two inserted events.
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.insertAll(parent, lstGlobEvent);
		}

		return(result);
	}
}
