package com.ralrolin.cecilia.io.trees;

import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.io.File;
import java.util.ArrayList;

/**
 * Import command for ARB trees.
 */
public class CmdImportTreeArb extends CmdImportTreeAbstract {

	/**
	 * Constructor
	 * 
	 * @param appl The Application
	 * @param owner The control that call the command.
	 * @param dbFolder object where to store imported tree.
	 */
	public CmdImportTreeArb(CeciliaAppl appl, DBFolderTreeEditable owner, DBFolder dbFolder) {
		super(appl, owner, dbFolder);
	}

	@Override
	protected String getTitle() {
		return ResMsgCecilia.getString("MENU_IMPORT_ARB");
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrolin.cecilia.io.AbstractCmdImport#createFileFilter()
	 */
	@Override
	protected FileFilterExtention createFileFilter() {
		// The filter accepts only files with the .arb extension.
		FileFilterExtention filterArb = new FileFilterExtention(ResMsgObj.getString("FILE_TYPE_ARB"), ".arb"); // NLS
		return filterArb;
	}

	/**
	 * Build the tree name from the import file name.
	 * 
	 * @param importFile File to import.
	 */
	@Override
	protected String getImportName(File importFile) {
		String name = importFile.getName();

		int defLen = name.length();

		// The extension is removed only when it is ".arb", in any case; other names are kept whole
		// before convertName.
		if (defLen > 4 && name.substring(defLen - 4).equalsIgnoreCase(".ARB")) {
			// remove extension (removing 3 char and a point)
			name = name.substring(0, defLen - 4);
		}
		// set name for tree with specific check
		return DBFactory.convertName(name);
	}

	@Override
	protected void firstDo() {
		UtilityImportTreeArb utility = new UtilityImportTreeArb(getAppl()) {
			@Override
			protected void addError(File file, MsgType type, String msg) {
				CmdImportTreeArb.this.addError(file, type, msg);
			}
		};
		ArrayList<DBFolder> dbVersions = new ArrayList<DBFolder>(_importFiles.length);
		// _filesAll comes from prepareConflict. An import that returns null, such as a skipped or
		// failed file, is left out of the selection.
		for (CmdImportTreeArb.FileInfos fInfos : _filesAll) {
			DBFolder dbVersion = utility.doImportFile(fInfos.getItem(), _dstFolder, fInfos.getName(), fInfos.getConfict());
			if (dbVersion != null) {
				dbVersions.add(dbVersion);
			}
		}
		finishDo(dbVersions);
	}
}
