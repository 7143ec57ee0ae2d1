package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqSession;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBSession. <br>
 * SyncSession classe gère les synchonisations de toutes les données concernant une Session
 * 
 */

public class SyncSession extends SeqSession
{
	public SyncSession(Connection conn, SyncFactory factory)
	{
		super(conn, factory);
	}
	
	/**
	 * Session creation is serialised with the object lock and unlock calls that take a DBSession.
	 */
	@Override
	public DBSession create(DBSession dbo)
	{
		DBSession result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.create(dbo);
		}

		return(result);
	}

	@Override
	public boolean delete(DBSession obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}

		return(result);
	}

	@Override
	public boolean update(DBSession obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{	
			result = super.update(obj);
		}	
		
		return(result);
	}
}
