/*
 * Closes an open folder as a CThread task: firstDo clears the folder's WORKING relations, drops
 * its models still carrying ID -1, takes the folder off the application's open-folder list, and,
 * when this application's own session holds the folder's lock, unlocks it and calls
 * refreshDAOFolder(true).
 */
package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBFolderThreadClose extends CThread
{
	DBFolder _dbFolder ;
	CeciliaAppl _application ;
	
	public DBFolderThreadClose (DBFolder dbFolder, CeciliaAppl appl, Component c)
	{
		super (c) ;
		_dbFolder = dbFolder ;
		_application = appl ;
	}
	@Override
	protected void firstDo ()
	{
		_application.getDAOFactory().createRelationDAO().updateRelations(_dbFolder, "WORKING", Collections.EMPTY_LIST) ;
		// remove all model of the folder don't create
		List<DBObjModel> toBeDelete = new ArrayList<DBObjModel> () ;
		for (DBObjModel dbObjModel : _dbFolder.getObject().getModels())
		{
			if (dbObjModel.getID()==-1)
				toBeDelete.add (dbObjModel) ;
		}
		for (DBObjModel dbObjModel : toBeDelete)
			_dbFolder.getObject().delModel (dbObjModel) ;
		
		// update open folder list
		_application.getOpenFolders().removeOpenFolder(_dbFolder) ;
		// unlock locked Folder
		if (_dbFolder.getObject().isLocked())
		{
			// check if is session locked by user
			DBSession dbSession = _dbFolder.getObject().getLockedSession() ;
			// A lock held by another session, or a lock with no session, is left in place.
			if (dbSession!=null && dbSession.equals(_application.getDBSession()))
			{
				_application.getDAOFactory().createObjectDAO().unlock(_dbFolder.getObject(), _application.getDBSession()) ;
				_application.refreshDAOFolder(true) ;
			}
		}
	}
}
