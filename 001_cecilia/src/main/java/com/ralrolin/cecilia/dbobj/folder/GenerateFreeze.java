/*
 * Collects the folders a freeze or unfreeze action applies to, plus the errors that block it. The
 * Recup from makeRecup first walks each folder's ancestors through validParents, then keeps a
 * folder only when its freeze state differs from the requested action; locked or non-writable
 * folders are still kept but recorded as errors. withError reports any recorded error, and
 * getDepends merges the kept folders of all families.
 */
package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.Recup;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class GenerateFreeze extends Generate<DBFolder>
{
	DBUser _dbUser ;
	boolean _forActionFreeze ;
	
	public GenerateFreeze(DAOFactory daoFactory,DBUser dbUser, boolean freeze) 
	{
		super(daoFactory);	
		_dbUser = dbUser ;		
		_forActionFreeze = freeze ;
	}
	Set<DBFolder> _parentsFolder = new HashSet<DBFolder> () ;
	/**
	 * Climbs from current's parent to the first system folder, stopping early at an ancestor
	 * already checked; each new ancestor where the user has no right adds an error naming origin
	 * and is cached in _parentsFolder, so shared ancestors are checked once per instance. Every
	 * path returns true.
	 */
	protected boolean validParents (DBFolder current, DBFolder origin)
	{
		DBFolder parent = current.getParent() ;		
		if (parent.isSystem())
		{
			return true ;			
		}
		else if (_parentsFolder.contains(parent))
		{
			return true ;
		}
		else
		{
			if (validParents (parent, origin)==false)
				return false ;
			if (_daoFactory.createFolderDAO().getAccessRight(parent, _dbUser)==DBAccess.Right.NONE)
				getErrors().add(new GeneralError(parent,ResMsgCore.msgFormat("MSG_ERR_ACCESS_FOLDER_PARENT_FRM", origin.getRefPath())));
			_parentsFolder.add (parent) ;
			return true ;
		}
	}
	@Override
	protected Recup<DBFolder> makeRecup(DBFolder.Family family) 
	{
		return  new Recup<DBFolder>(family,this)
		{
			@Override
			protected boolean isValid(DBFolder dbFolder, DBFolder t)
			{
				if (validParents(dbFolder,dbFolder)==false)					
				{
					return false ;		
				}
				if (dbFolder.getObject()!=null)
				{
					// Example: for a freeze action an already frozen folder gives true ^ true =
					// false and is skipped; an unfrozen one goes on to the lock and right checks.
					if ((dbFolder.isFreeze() ^ _forActionFreeze)==false)
					{
						return false ;						
					}
					else 
					if (dbFolder.isLocked())
					{
						DBSession dbSession = dbFolder.getObject().getLockedSession() ;
						GenerateFreeze.this.getErrors().add(new GeneralError(dbFolder,ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", dbFolder.getRefPath(),dbSession.getUser().getLogin(),(dbSession.isActive()?"":" ~")))) ;
					}
					else
					if (GenerateFreeze.this._daoFactory.createFolderDAO().getAccessRight(dbFolder, _dbUser)!=DBAccess.Right.WRITE)					
					{
						GenerateFreeze.this.getErrors().add(new GeneralError(dbFolder,ResMsgObj.msgFormat("MSG_OBJ_ERR_ACCESS_WRITE", dbFolder.getRefPath())));						
					}	
				}
				return true;		
			}
		};		
	}

	@Override
	protected DBFolder findOrCreate(DBFolder dbDest, DBFolder.Family family) 
	{
		// No folder is created; the destination is used as is.
		return dbDest;		
	}

	public boolean withError()
	{
		return  (getErrors().isEmpty()== false) ;
	}
	/**
	 * @return the depends
	 */
	public Set<DBFolder> getDepends() 
	{
		// Insertion order keeps folders in family-key order and drops folders shared by several
		// families; families without values are skipped.
		LinkedHashSet<DBFolder> folders = new LinkedHashSet<DBFolder> () ;
		for (DBFolder.Family family : getKeys())
		{	
			Collection<DBFolder> familyDepends = (Collection<DBFolder>) getValues(family) ;
			if (familyDepends != null)		
				folders.addAll (familyDepends) ;
		}
		return folders ;
	}
	
}
