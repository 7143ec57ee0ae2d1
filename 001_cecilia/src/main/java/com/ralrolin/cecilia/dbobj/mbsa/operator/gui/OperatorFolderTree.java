/*
 * Tree of operator folders built on the activable folder tree. Inserting a folder runs the base
 * property command, then uses an AltaOperator wrap to set up the new object's models. Editing
 * opens a DBOperatorCmdEdit, but only for operator version folders.
 */
package com.ralrolin.cecilia.dbobj.mbsa.operator.gui;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

/**
 * Arbre des operateurs.
 */
public class OperatorFolderTree extends DBFolderTreeActivable {
	public OperatorFolderTree(CeciliaAppl application, DBFolderTreeModel model) {
		super(application, model, false);
	}

	/**
	 * @return Returns the appl.
	 */
	@Override
	protected CeciliaAppl getAppl() {
		return super.getAppl();
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.dbobj.folder.DBFolderTree#createCmdInsert()
	 */
	@Override
	protected DBFolderCmdProperty createCmdInsert() {
		return new DBFolderCmdProperty(getAppl(), this, false) {
			@Override
			protected DBObject createObject(DBFolder dbFolderVersion) {
				// The base command creates the object first; the wrap on the same version folder
				// only configures that object's models, and the object itself is returned.
				DBObject dbObject = super.createObject(dbFolderVersion);
				AltaOperator dbWrap = new AltaOperator(dbFolderVersion);
		        dbWrap.configureModels(dbObject);
		        return dbObject;
			}
		};
	}

	@Override
	protected void doEdit(DBFolder folder, boolean readOnly) {
    	// Folders of other families, and folders that are not versions, return quietly without
    	// running any command.
    	if (folder.getFamily() != DBFolder.Family.OPERATOR) return;
    	if (!folder.isVersion()) return;
    	
    	DBOperatorCmdEdit cmd = new DBOperatorCmdEdit(getAppl(), this, folder, readOnly);
    	cmd.realiseDo();
	}
}
