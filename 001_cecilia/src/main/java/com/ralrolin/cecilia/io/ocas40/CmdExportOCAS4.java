/*
 * Exports the chosen folders to a file with the .exp extension by passing them, the application's
 * DAO factory and the current user to PerformExportOCAS4. An IOException while writing is recorded
 * as an error against the source folder instead of being thrown.
 */
package com.ralrolin.cecilia.io.ocas40;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.io.AbstractCmdExport;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

public class CmdExportOCAS4 extends AbstractCmdExport {

	public CmdExportOCAS4(CeciliaAppl appl, Component owner, Collection<DBFolder> selectedFolder,DBUser dbUser) {
		super(appl, owner, selectedFolder,dbUser);
	}

	protected FileFilter createFileFilter() {
		return new FileFilterExtention(
				ResMsgCore.getString("FILE_TYPE_EXP_CECILIA5_1"), ".exp")
				.verifyWrite(true);
	}

	/**
	 * The user is set before exportTo, so it is in place before any writing starts.
	 */
	protected void doExport(Set<DBFolder> foldersToExport, File file) {
		PerformExportOCAS4 doExport = new PerformExportOCAS4(
				getAppl().getDAOFactory(), foldersToExport);
		doExport.setDBUser(_dbUser);
		try {
			doExport.exportTo(file);

		} catch (IOException ioe) {
			// The message carries the file's absolute path and the exception text.
			addError(_srcFolder, ResMsgCore.msgFormat("MSG_EXC_IOE",
					file.getAbsolutePath(), ioe.getMessage()));
		}
	}

}
