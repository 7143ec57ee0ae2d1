package com.ralrolin.cecilia.main.admin.patchs;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Base of the repair commands of the administration: the check (and its repair) runs on the
 * database of the application, each finding is kept with its folder, then the result is shown:
 * a message when nothing was found, else the number found and corrected and the list of the
 * findings.
 */
abstract class CorrectorAbstract extends CThread {
	/**
	 * This is one logger named after the package, shared by all the correctors.
	 */
	static Logger _LOG = Logger.getLogger(CorrectorAbstract.class.getPackage().getName());

	CAppl _appl;
	List<GeneralError<DBFolder>> _errors = new ArrayList<GeneralError<DBFolder>>();
	int _nbrCorrected = 0;

	CorrectorAbstract(CAppl appl, Component c) {
		super(c);
		_appl = appl;
	}

	/** @return the title of the command. */
	abstract String getTitle();

	/** Runs the check and the repair on the database, filling the findings. */
	abstract void correct();

	/** @return the findings of the last run. */
	List<GeneralError<DBFolder>> getErrors() {
		return _errors;
	}

	/** @return the number of repairs done by the last run. */
	int getNbrCorrected() {
		return _nbrCorrected;
	}

	void addError(DBFolder dbFolder, String msg, MsgType type) {
		// Each finding is logged as soon as it is added, so it reaches the log even when no dialog
		// is shown.
		GeneralError<DBFolder> error = new GeneralError<DBFolder>(dbFolder, msg, type);
		error.log(_LOG);
		_errors.add(error);
	}

	/** Runs the check without showing anything (returns the findings). */
	List<GeneralError<DBFolder>> run() {
		// A new list and counter are made on each call, so an instance can run again; the list
		// returned by an earlier run is left untouched.
		_errors = new ArrayList<GeneralError<DBFolder>>();
		_nbrCorrected = 0;
		correct();
		_LOG.info(getTitle() + ": " + _errors.size() + " found, " + _nbrCorrected + " corrected");
		// The folder DAO of the application is refreshed only when at least one repair was done.
		if (_nbrCorrected > 0)
			_appl.refreshDAOFolder();
		return _errors;
	}

	@Override
	protected void firstDo() {
		run();
		// The dialogs are placed over the window holding the source component.
		Window win = JOptionCecilia.getWindowOf(getSource());
		if (_errors.isEmpty()) {
			JOptionPane.showMessageDialog(win, ResMsgAdmin.getString("PATCH_NOTHING_FOUND"), getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		JOptionPane.showMessageDialog(win, ResMsgAdmin.msgFormat("PATCH_FOUND", _errors.size(), _nbrCorrected),
				getTitle(), JOptionPane.INFORMATION_MESSAGE);
		// The list of findings is shown only when there are some, after the summary of the counts.
		DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(win);
		dlg.setTitle(getTitle());
		dlg.setErrors(_errors);
		dlg.setModal(true);
		dlg.setLocationRelativeTo(win);
		dlg.setVisible(true);
	}

	/**
	 * @return all the folders of the database under the root folder, parents before children.
	 */
	List<DBFolder> findAllFolders() {
		DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
		List<DBFolder> result = new ArrayList<DBFolder>();
		// With no root folder the list is empty, and every check then finds nothing.
		DBFolder root = daoFolder.getRootID("ROOT");
		if (root == null)
			return result;
		result.add(root);
		// This is an index loop because the list grows while it is walked, which a for-each would
		// reject with ConcurrentModificationException. Each folder is appended after its parent:
		// root, its children, then their children.
		for (int i = 0; i < result.size(); i++) {
			DBFolder dbFolder = result.get(i);
			List<DBFolder> children = dbFolder.getChildren();
			// Children already loaded on the folder are used; otherwise they are read through the
			// DAO.
			if (children == null)
				children = daoFolder.findChildren(dbFolder);
			if (children != null)
				result.addAll(children);
		}
		return result;
	}
}
