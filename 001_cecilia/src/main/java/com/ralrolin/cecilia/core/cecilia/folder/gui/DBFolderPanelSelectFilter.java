/*
 * Keeps a folder in the tree when it matches selectThisFolder itself or, unless it is a version,
 * when any descendant matches, searched depth-first. Branches that lead to a matching folder
 * therefore stay visible. Children come from the folder itself or, if it holds none, from the DAO.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;

import java.util.List;

public abstract class DBFolderPanelSelectFilter extends DBFolderPanelSelect {

	public DBFolderPanelSelectFilter(PlugableAppl appl, DBFolder.Family dbFamily) {
		this(appl, dbFamily, true);
	}
	
	protected DBFolderPanelSelectFilter(PlugableAppl appl, DBFolder.Family dbFamily, boolean create) {
		super(appl, dbFamily, create);
	}

	protected abstract boolean selectThisFolder(DBFolder dbFolder);

	private boolean selectFolder_rec(DBFolder dbFolder) {
		if(selectThisFolder(dbFolder)==true) return true;

		// Versions are leaves here: a version that does not match is rejected without looking
		// further.
		if(dbFolder.isVersion()) return false;

		List<DBFolder> children=dbFolder.getChildren();
		if(children==null) {
			DAOFactory daoFactory=_application.getDAOFactory();
			DAOFolder daoFolder=daoFactory.createFolderDAO();
			
			children=daoFolder.findChildren(dbFolder);
		}
		if(children.isEmpty()) {
			return false;
		}
		
		// Returns on the first matching descendant, so the rest of the subtree is not loaded.
		for(int i=0;i<children.size();i++) {
			if(selectFolder_rec(children.get(i))==true) return true;
		}
		return false;
	}

	@Override
	public boolean selectFolder(DBFolder dbFolder) {
		return selectFolder_rec(dbFolder);
	}
}
