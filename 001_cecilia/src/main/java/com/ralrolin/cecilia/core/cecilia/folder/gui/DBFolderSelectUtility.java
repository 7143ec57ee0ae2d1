/*
 * Wraps one doSelect call on a tree as a Runnable, so the selection can be handed to code that
 * takes a Runnable and done when that code runs it.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.db.DBFolder;

import java.util.Collections;
import java.util.List;

public class DBFolderSelectUtility implements Runnable {
	
	List<DBFolder> _lFolders;
	DBFolderTree _tree;
	
	public DBFolderSelectUtility(DBFolderTree tree, DBFolder folder) {
		_tree=tree;
		// A null folder gives a null list, not an empty one.
		_lFolders=folder==null?null:Collections.singletonList(folder);
	}

	public DBFolderSelectUtility(DBFolderTree tree, List<DBFolder> lFolders) {
		_tree=tree;
		_lFolders=lFolders;
	}

	@Override
	public void run() {
		_tree.doSelect(_lFolders);
	}
}
