/*
 * Imports .dag or .ara files as trees, each file giving at most one version folder under the
 * destination. Target names are the file names without those extensions, and firstDo runs the
 * import with the DAG choice from the IO preferences. Errors go into the shared error list, and
 * finishDo reports the result.
 */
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
 * Import des dossier avec les dag dedant.
 */
public class CmdImportTreeDag extends CmdImportTreeAbstract {

	/**
	 * @param appl
	 *            l'application principale
	 * @param dbFolder
	 *            le dossier de destination de l'importation.
	 */
	public CmdImportTreeDag(CeciliaAppl appl, DBFolderTreeEditable owner, DBFolder dbFolder) {
		super(appl, owner, dbFolder);
	}

	@Override
	protected String getTitle() {
		return ResMsgCecilia.getString("MENU_IMPORT_DAG"); //$NON-NLS-1$
	}

	@Override
	protected FileFilterExtention createFileFilter() {
		// One filter accepts both extensions.
		return new FileFilterExtention(ResMsgObj.getString("FILE_TYPE_DAG"), ".dag").addExtention(".ara"); //$NON-NLS-1$//$NON-NLS-2$
	}

	@Override
	protected String getImportName(File importFile) {
		// Unlike the base version, only a .dag or .ara ending in any case is removed: "Pump.DAG"
		// gives "Pump", while "Pump.txt" keeps its full name before convertName.
		String name = importFile.getName();
		int defLen = name.length();
		if (defLen > 4) {
			if (name.substring(defLen - 4).equalsIgnoreCase(".DAG") //$NON-NLS-1$
					|| name.substring(defLen - 4).equalsIgnoreCase(".ARA")) //$NON-NLS-1$
				name = name.substring(0, defLen - 4);
		}
		return DBFactory.convertName(name);
	}

	@Override
	protected void firstDo() {
		// FT_OR_BF is used unless the IO preferences provide another choice.
		DAGImportChoice dagChoice = DAGImportChoice.FT_OR_BF;
		PluginWithOptions opts = getAppl().getPreferencies().getOptions(GeneralIOPreferencies.PREF_KEY);
		if ((opts != null) && (opts instanceof GeneralIOPreferencies)) {
			GeneralIOPreferencies gpref = (GeneralIOPreferencies) opts;
			dagChoice = gpref.getImportDagChoice();
		}
		@SuppressWarnings("serial")
		UtilityImportTreeDag utility = new UtilityImportTreeDag(getAppl().getPlugable(), dagChoice) {
			@Override
			protected void addError(File folder, MsgType msgType, String msg) {
				// Errors raised by the utility go into this command's list so that finishDo can
				// show them.
				CmdImportTreeDag.this.addError(folder, msgType, msg);
			}
		};
		ArrayList<DBFolder> dbVersions = new ArrayList<DBFolder>(_importFiles.length);
		// Each file is imported with the name and conflict choice set up in prepareConflict; files
		// that produce no version are left out of the final selection.
		for (FileInfos fInfos : _filesAll) {
			DBFolder dbVersion = utility.doImportFile(fInfos.getItem(), _dstFolder, fInfos.getName(),
					fInfos.getConfict());
			if (dbVersion != null)
				dbVersions.add(dbVersion);
		}
		finishDo(dbVersions);
	}

}
