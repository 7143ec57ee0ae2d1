/*
 * Holds at most one session in memory: create stores the first session it is given and refuses any
 * other until that one is deleted. Every lookup and change compares against that single held
 * session, either with equals or by its ID.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.DAOSession;

import java.util.Collection;
import java.util.Collections;

/**
 * Version DAOSession pour in memory
 * 
 */
public class DAOImportXmlSession extends DAOSession
{
    DAOImportXmlFactory         _factory;
    
    /**
     * IDs keep growing across delete and create, so a new session never reuses the number of a
     * removed one.
     */
    private long                _seqID              =   1;
    
    /**
     * Il n'y a qu'une sesssion pour on va mettre que ca
     */
    DBSession					_uniqueSession		=	null;
    
    public DAOImportXmlSession(DAOImportXmlFactory factory)
    {
        _factory    =   factory;
    }

    @Override
    public Collection<DBSession> findAll()
    {
        if (_uniqueSession == null)
        {
            return Collections.emptySet();
        }
        return Collections.singleton(_uniqueSession);
    }

    @Override
    public Collection<DBSession> findAll(IUser user)
    {
        if (_uniqueSession == null)
        {
            // Unlike findAll(), which returns an empty set, this returns null both when nobody is
            // connected and when the held session belongs to another user.
            return null; // Pas de connecte
        }
        if (_uniqueSession.getUser().equals(user))
        {
            return Collections.singleton(_uniqueSession);
        }
        return null;
    }

    @Override
    public DBSession create(DBSession obj)
    {
        if (_uniqueSession == null)
        {
            // The caller's own object is kept and marked active with the next ID, so the caller
            // sees those changes.
            _uniqueSession = obj;
            _uniqueSession.setID(_seqID++);
            _uniqueSession.setActive(true);
            return _uniqueSession;
        }
        // null signals that a session already exists.
        return null;
    }

    @Override
    public boolean delete(DBSession obj)
    {
        if (_uniqueSession == null)
        {
            return false;
        }
        if (_uniqueSession.equals(obj))
        {
            _uniqueSession = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean update(DBSession obj)
    {
        if (_uniqueSession == null)
        {
            return false;
        }
        if (_uniqueSession.equals(obj))
        {
            // Nothing is copied; the result only says whether obj equals the held session.
            return true;
        }
        return false;
    }

    @Override
    public DBSession find(long id)
    {
        if (_uniqueSession == null)
        {
            return null;
        }
        if (_uniqueSession.getID() == id)
        {
            return _uniqueSession;
        }
        else
        {
            return null;
        }

    }

    @Override
    public void freeze(boolean bFreeze)
    {
        // il ne peut y avoir qu'une session : rien a faire
        return;
    }

}
