package com.ralrolin.cecilia.io.trees;

import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.io.GeneralIOPreferencies;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.io.File;
import java.util.ArrayList;

/**
 * Import command for DAG trees.
 */
public class CmdImportTreeDag extends CmdImportTreeAbstract {

	/**
	 * Constructor
	 * 
	 * @param appl The Application
	 * @param owner The control that call the command.
	 * @param dbFolder object where to store imported tree.
	 */
	public CmdImportTreeDag(CeciliaAppl appl, DBFolderTreeEditable owner, DBFolder dbFolder) {
		super(appl, owner, dbFolder);
	}

	@Override
	protected String getTitle() {
		return ResMsgCecilia.getString("MENU_IMPORT_DAG");
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrolin.cecilia.io.AbstractCmdImport#createFileFilter()
	 */
	@Override
	protected FileFilterExtention createFileFilter() {
		// Both .dag and .ara files are accepted, and getImportName strips either extension.
		return new FileFilterExtention(ResMsgObj.getString("FILE_TYPE_DAG"), ".dag").addExtention(".ara"); //$NON-NLS-1$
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

		// Only a ".dag" or ".ara" ending, in any case, is removed; other names are passed whole to
		// convertName.
		if (defLen > 4 && (name.substring(defLen - 4).equalsIgnoreCase(".DAG") || name.substring(defLen - 4).equalsIgnoreCase(".ARA"))) {
			// remove extension (removing 3 char and a point)
			name = name.substring(0, defLen - 4);
		}
		// set name for tree with specific check
		return DBFactory.convertName(name);
	}

	@Override
	protected void firstDo() {
		// FT_OR_BF is used when the preferences hold no GeneralIOPreferences.
		DAGImportChoice dagChoice = DAGImportChoice.FT_OR_BF;

		// get values of preferencies
		PluginWithOptions opts = getAppl().getPreferencies().getOptions(GeneralIOPreferencies.PREF_KEY);
		if (opts != null && opts instanceof GeneralIOPreferencies) {
			GeneralIOPreferencies gpref = (GeneralIOPreferencies) opts;
			dagChoice = gpref.getImportDagChoice();
		}
		UtilityImportTreeDag utility = new UtilityImportTreeDag(getAppl().getPlugable(), dagChoice) {
			@Override
			protected void addError(File file, MsgType msgType, String msg) {
				CmdImportTreeDag.this.addError(file, msgType, msg);
			}
		};
		ArrayList<DBFolder> dbVersions = new ArrayList<DBFolder>(_importFiles.length);
		// The utility returns null for files that were not imported, and these are not passed to
		// finishDo.
		for (CmdImportTreeDag.FileInfos fInfos : _filesAll) {
			DBFolder dbVersion = utility.doImportFile(fInfos.getItem(), _dstFolder, fInfos.getName(), fInfos.getConfict());
			if (dbVersion != null) {
				dbVersions.add(dbVersion);
			}
		}
		finishDo(dbVersions);
	}
}
