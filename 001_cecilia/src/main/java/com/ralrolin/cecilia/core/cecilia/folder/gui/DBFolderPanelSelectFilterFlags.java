/*
 * Filters the tree by family flag. A version or model folder matches when its flag is in the list,
 * and other folders are kept only through matching descendants. An empty list accepts every
 * folder.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBFolder;

import java.util.ArrayList;
import java.util.List;

public class DBFolderPanelSelectFilterFlags extends DBFolderPanelSelectFilter {
	List<Short> _flagFamilies=new  ArrayList<Short>();

	public DBFolderPanelSelectFilterFlags(PlugableAppl appl, DBFolder.Family dbFamily) {
		// Field initializers run only after the super constructor returns, so make is deferred
		// until _flagFamilies exists. The model's acceptFolder reads that list through
		// selectFolder.
		super(appl, dbFamily, false);
		make();
	}
	
	public boolean withFlag(short flag) {
		for(int i=_flagFamilies.size()-1;i>=0;i--) {
			if(flag==_flagFamilies.get(i)) return true;
		}
		return false;
	}
	
	/**
	 * Duplicates are ignored, and this is returned so calls can be chained.
	 */
	public DBFolderPanelSelectFilterFlags addFlag(short flag) {
		if(withFlag(flag)==false) {
			_flagFamilies.add(flag);
		}
		return this;	
	}

	public DBFolderPanelSelectFilterFlags delFlag(short flag) {
		for(int i=_flagFamilies.size()-1;i>=0;i--) {
			if(flag==_flagFamilies.get(i)) {
				_flagFamilies.remove(i);
				break;
			}
		}
		return this;	
	}

	@Override
	protected boolean selectThisFolder(DBFolder dbFolder) {
		// Folders that are neither version nor model never match by themselves.
		if(dbFolder.isVersion()==false && dbFolder.isModel()==false) return false;
		return withFlag(dbFolder.getFamilyFlag());
	}

	@Override
	public boolean selectFolder(DBFolder dbFolder) {
		// With no flags set, the tree walk is skipped and everything is accepted.
		if(_flagFamilies.size()==0) return true;
			else return super.selectFolder(dbFolder);
	}
}
