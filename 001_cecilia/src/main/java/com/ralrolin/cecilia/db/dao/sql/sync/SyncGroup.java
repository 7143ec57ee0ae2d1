package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqGroup;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBGroup. <br>
 * SyncGroup classe gère les synchonisations de toutes les données concernant un Group
 * 
 */

public class SyncGroup extends SeqGroup
{
	public SyncGroup(Connection conn, SyncFactory factory)
	{
		super(conn, factory);
	}
	
	/**
	 * The lock is held for the whole super.create call, so sequence-based creation is serialised
	 * with the other DAOs of the factory.
	 */
	@Override
	public DBGroup create(DBGroup obj)
	{
		DBGroup result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.create(obj);
		}

		return(result);
	}

	@Override
	public boolean delete(DBGroup obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}

		return(result);
	}

	@Override
	public boolean update(DBGroup obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.update(obj);
		}

		return(result);
	}
}
