/*
 * Runs preference create, delete and update under the shared SyncFactory monitor, delegating each
 * to SeqPreference and returning its result.
 */
package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqPreference;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBPreference. <br>
 * Synchronise les data
 * 
 */
public class SyncPreference extends SeqPreference
{

	public SyncPreference(Connection conn, SyncFactory factory)
	{
		super(conn, factory);
	}
	
	@Override
	public DBPreference create(DBPreference obj)
	{
		DBPreference result;

		// The local result is assigned inside the block and returned after it, so the monitor is
		// released before the caller sees the value.
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.create(obj);
		}

		return(result);
	}

	
	@Override
	public boolean delete(DBPreference obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}

		return(result);
	}

	
	@Override
	public boolean update(DBPreference obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.update(obj);
		}

		return(result);
	}
}
