package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqUser;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBUser. <br>
 * SyncUser classes gère les synchonisations de toutes les données concernant un User
 * 
 */
public class SyncUser extends SeqUser
{

	public SyncUser(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}

	/**
	 * User writes take the shared monitor; unlock by DBUser in SyncObject uses the same one.
	 */
	@Override
	public DBUser create(DBUser obj)
	{
		DBUser result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.create(obj);
		}
		
		return(result);
	}

	@Override
	public boolean delete(DBUser obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}
		
		return(result);
	}

	@Override
	public boolean update(DBUser obj)
	{
		boolean result;
		
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.update(obj);
		}
		
		return(result);
	}
}
