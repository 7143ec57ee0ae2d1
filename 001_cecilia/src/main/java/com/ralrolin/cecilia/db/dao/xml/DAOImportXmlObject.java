/*
 * Holds objects and their wraps in memory. putWrap is the only way in: it records the wrap per
 * object and the object by ID, so find can return it, and it forwards any use relations to the
 * factory's shared relation DAO. Create, delete and update throw, clearWraps only logs, and freeze
 * can be read from flags but not set. Locks live on the object itself. A session takes a lock, and
 * that session or any session of the same user can release it.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.db.dao.DAOObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DAOImportXmlObject extends DAOObject
{
	protected DAOImportXmlFactory _factory = null;
		
	
	public DAOImportXmlObject(DAOImportXmlFactory factory)
	{
		_factory = factory;
	}
	
		
	@Override
	public DBObject create(DBObject obj)
	{
		throw new UnsupportedOperationException();
	}

		
	@Override
	public boolean delete(DBObject obj)
	{
		throw new UnsupportedOperationException();
	}

	
	@Override
	public boolean update(DBObject obj)
	{
		throw new UnsupportedOperationException();
	}
	

	@Override
	public DBObject find(long id)
	{
		return _cacheObject.get(id);
	}
	
	
	/**
	 * Filled only by putWrap, so find returns null for any ID that was never wrapped.
	 */
	Map<Long, DBObject> _cacheObject = new HashMap<Long, DBObject>();
	Map<DBObject, IWrap> _cacheWrap = new HashMap<DBObject, IWrap>();
	
	
	@Override
	public IWrap getWrap(DBObject object)
	{
		if (object ==null)
		{
			DAOImportXmlFactory._LOG.finest("getWrap(null) => ???");
			return null;
		}
		IWrap wrap = _cacheWrap.get(object);
		// Both branches read the object's folder path, so the object must have a folder.
		if (wrap != null)
			DAOImportXmlFactory._LOG.finest("getWrap(" + object.getFolder().getRefPath() + ") => Exist");
		else
			DAOImportXmlFactory._LOG.finest("getWrap(" + object.getFolder().getRefPath() + ") => Null");
		return wrap;
	}
	
	
	@Override
	public boolean putWrap(DBObject object, IWrap wrap)
	{
		IWrap oldWrap = _cacheWrap.put(object, wrap);
		
		if (oldWrap != null)
			DAOImportXmlFactory._LOG.finest("putWrap(" + object.getFolder().getRefPath() + ", " + (wrap == null? "Null" : "Exist") + ") : Crush old wrap");
		else
			DAOImportXmlFactory._LOG.finest("putWrap(" + object.getFolder().getRefPath() + ", " + (wrap == null? "Null" : "Exist") + ")");
		// Recorded even when the wrap is null, so find still resolves the ID.
		_cacheObject.put(object.getID(), object);
		
		Collection<DBRelation> dbRelations = wrap == null ? null : wrap.getUseRelations();
		// A null wrap, or one with no use relations, leaves the relation cache untouched.
		if (dbRelations != null &&  ! dbRelations.isEmpty())
		{
			DAOImportXmlRelation daoRelation = _factory.createRelationDAO();
			daoRelation.putUseRelation(object.getFolder(), dbRelations);
		}
		return true;
	}

	
	@Override
	public void clearWraps()
	{
		DAOImportXmlFactory._LOG.severe("Clear Wraps in DAOImportXML !!");
	}
	
	
	@Override
	public boolean lock(DBObject obj, DBSession session)
	{
		// Refuses even a second lock by the session that already holds it.
		if (obj.isLocked())
			return false;
		obj.setLocked(session);
		return true;
	}
	
	
	@Override
	public boolean unlock(DBObject obj, DBSession session)
	{
		if (! obj.isLocked())
			return false;
		if ( obj.getLockedSession().equals(session))
		{
			obj.setUnlocked();
			return true;
		}
		return false;
	}
	
	
	@Override
	public boolean unlock(DBObject obj, DBUser user)
	{
		if (! obj.isLocked())
			return false;
		// Matches by user ID, so any session of the lock holder's user can release the lock.
		if (obj.getLockedSession().getUser().getID() == user.getID() )
		{
			obj.setUnlocked();
			return true;
		}
		return false;
	}
	
	
	@Override 
	public boolean setFreeze(DBObject obj, boolean freeze)
	{
		return false;
	}
	
	
	@Override
	public boolean isFreeze(DBObject obj)
	{
		// flag bit 2 marks a frozen object
		return obj.isBinFlag(2);
	}

	
	@Override
	public boolean isLockBy(DBObject obj, DBSession session)
	{
		if (! obj.isLocked())
			return false;
		if ( obj.getLockedSession().equals(session))
			return true;
		return false;
	}
}
