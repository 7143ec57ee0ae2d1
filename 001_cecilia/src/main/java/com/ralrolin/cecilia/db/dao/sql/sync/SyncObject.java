/*
 * Guards DBObject create, delete and update, plus freeze, lock and unlock, with the factory's
 * shared monitor. As a result, two lock or unlock calls through one factory run one after the
 * other rather than interleaved.
 */
package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqObject;

import java.sql.Connection;

public class SyncObject extends SeqObject
{
	public SyncObject(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}

	@Override
	public DBObject create(DBObject dbo)
	{
		DBObject result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.create(dbo);
		}

		return(result);
	}

	@Override
	public boolean delete(DBObject obj)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.delete(obj);
		}

		return(result);
	}

	@Override
	public boolean update(DBObject object)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.update(object);
		}

		return(result);
	}

	@Override
	public boolean setFreeze(DBObject object, boolean freeze)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.setFreeze(object, freeze);
		}

		return(result);
	}

	@Override
	public boolean lock(DBObject object, DBSession session)
	{
		boolean result;

		// Holding the monitor makes the parent's lock call atomic with respect to other guarded
		// calls, such as an unlock from another thread.
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.lock(object, session);
		}	
		
		return(result);
	}

	@Override
	public boolean unlock(DBObject object, DBSession session)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.unlock(object, session);
		}

		return(result);
	}

	/**
	 * Unlocking by user goes through the same monitor as unlocking by session, so the two
	 * overloads exclude each other.
	 */
	@Override
	public boolean unlock(DBObject object, DBUser dbUser)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.unlock(object, dbUser);
		}

		return(result);
	}	
}
