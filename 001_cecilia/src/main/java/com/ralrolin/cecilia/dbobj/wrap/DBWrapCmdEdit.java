/*
 * Opens a folder's wrapped object in an editor frame, as a CThread task. firstDo drives the
 * sequence. prepareDo checks the version key and builds the title and a UtilityEdit. readWrap then
 * loads or creates the wrap through the DAO factory. Next the folder is locked, the subclass's
 * editWrap builds the frame, and the folder is registered among the application's open folders. If
 * opening fails, the entry is removed and the object unlocked. Subclasses supply the label, family
 * and editor frame; generateDependLogs and verifyLogsLevel report warnings on the wrap and its
 * dependencies.
 */
package com.ralrolin.cecilia.dbobj.wrap;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.Recup;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public abstract class DBWrapCmdEdit extends CThread {
	static Logger _LOG = Logger.getLogger(DBWrapCmdEdit.class.getPackage().getName());

	/**
	 * Read-only request from the caller; the mode actually used when opening the frame comes from
	 * _utilEdit.readOnly().
	 */
	protected boolean _bReadOnly;

	DBFolder _dbFolder;
	CeciliaAppl _application;
	/**
	 * Set by prepareDo; firstDo uses it for locking, so prepareDo must have succeeded before any
	 * lock is attempted.
	 */
	UtilityEdit _utilEdit;
	/**
	 * Built by prepareDo as the label followed by the quoted folder path and a trailing space, and
	 * passed to the edit check and the lock.
	 */
	String _strTitle;

	protected DBWrapCmdEdit(CeciliaAppl appl, Component c, DBFolder folder, boolean readOnly) {
		super(c);
		_application = appl;
		_dbFolder = folder;
		_bReadOnly = readOnly;
	}

	protected abstract String getLabel();

	protected abstract DBFolder.Family getFamily();

	protected abstract DBInternalFrame editWrap(DBWrap wrap, boolean readOnly);

	protected CeciliaAppl getAppl() {
		return _application;
	}

	protected DBFolder getFolder() {
		return _dbFolder;
	}

	@Override
	protected String getIDCode() {
		// Result is the parent ID, then " - ", then the folder's reference path, or "???" when the
		// command was built without a folder.
		StringBuilder buffer = new StringBuilder();
		buffer.append(super.getIDCode()).append(" - ");
		if (_dbFolder != null) {
			buffer.append(_dbFolder.getRefPath());
		} else {
			buffer.append("???");
		}
		return buffer.toString();
	}

	protected boolean prepareDo() {
		// In the STD version, the folder family's hex key is converted to bytes and passed to
		// ConfigManager decrypt. The array, read back as a String, must equal "title - family
		// number - family name". Any exception or mismatch stops the application and aborts the
		// command.
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.STD) {
			StringBuilder msg = new StringBuilder();
			DBFolder.Family family = getFolder().getFamily();
			byte[] code = StringUtilities.convertHexaStringToByte(family.getKey());
			try {
				msg.append(ResMsgCore.getString("APPL_TITLE_CECILIA"));
				msg.append(" - ").append(family.toInt()).append(" - ");
				ConfigManager.getInstance().decrypt(code);
			} catch (Exception e) {
				getAppl().stopApplication();
				return false;
			}
			if (!msg.append(family.name()).toString().equals(new String(code))) {
				getAppl().stopApplication();
				return false;
			}
		}

		// Gives a title such as: label 'folder path' with a trailing space.
		StringBuilder sb = new StringBuilder().append(getLabel()).append(" '").append(getFolder().getRefPath())
				.append("' ");
		_strTitle = sb.toString();

		// canBeEdit returns null when the folder may not be edited, which ends the command before
		// any read or lock.
		_utilEdit = new UtilityEdit().canBeEdit(getFolder(), _bReadOnly, _strTitle, getAppl());
		if (_utilEdit == null) {
			return false;
		}
		return true;
	}

	protected void verifyLogsLevel(DBLogs.DBLevel maxLevel) {
		// Only levels at or above WARNING in enum order raise the error dialog; lower levels pass
		// silently.
		if (maxLevel.compareTo(DBLogs.DBLevel.WARNING) >= 0) {
			StringBuilder sb = new StringBuilder().append(getLabel());
			sb.append(" '").append(getFolder().getRefPath()).append("' ");
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
					(ResMsgCore.msgFormat("MSG_ERR_VERIFY_MODEL_FRM", sb.toString())), getAppl().getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void firstDo() {
		if (!prepareDo()) {
			return;
		}

		DBWrap dbWrap = null;
		// A DemoLimitedException leaves dbWrap null, so the method returns after the dialog. The
		// folder named is the exception's source folder when it has one, else this folder.
		try {
			dbWrap = readWrap(getFolder());
		} catch (DemoLimitedException e) {
			DBFolder dbSrc = e.getDBFolderSource() == null ? getFolder() : e.getDBFolderSource();
			_LOG.info("DemoLimited " + e.toString(dbSrc));
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
					(ResMsgCore.msgFormat("DEMO_ERROR_MODEL", dbSrc.getRefPath(), getLabel())), getAppl().getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}

		if (dbWrap == null) {
			return;
		}
		_LOG.finer(new StringBuilder("readWrap-Finnish[").append(getFolder().getRefPath()).append("]").toString());

		// Lock the folder and open the editor frame; unlock again if opening fails
		boolean lock = _utilEdit.willBeLocked();
		// lock starts as whether UtilityEdit will take a lock. It stays true until the frame is
		// registered, so an exception in between makes the finally block undo the lock.
		if (!_utilEdit.lock(getFolder(), _strTitle, getAppl())) {
			return;
		}

		try {
			DBInternalFrame openAccess = editWrap(dbWrap, _utilEdit.readOnly());
			OpenFolder openFolder = new OpenFolder(getFolder()).setAccess(openAccess);
			openFolder.addFrame(openAccess.getMasterFrame());
			getAppl().getOpenFolders().addOpenFolder(openFolder);
			// Cleared only after registration succeeds; from here the open frame owns the lock.
			lock = false;
		} finally {
			// Rollback: drops the open-folder entry and unlocks the object, refreshing the folder
			// view only if unlock reports success.
			if (lock) {
				getAppl().getOpenFolders().removeOpenFolder(getFolder());
				DAOObject daoObject = getAppl().getDAOFactory().createObjectDAO();
				if (daoObject.unlock(getFolder().getObject(), getAppl().getDBSession())) {
					getAppl().refreshDAOFolder(true);
				}
			}
		}
	}

	protected DBWrap readWrap(DBFolder folder) {
		// Shows an error dialog and returns null when the factory can neither find nor build the
		// wrap; firstDo then stops.
		DBWrap dbWrap = getAppl().getDAOFactory().findOrCreateWrap(folder);
		if (dbWrap == null) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
					ResMsgCore.msgFormat("MSG_ERR_LOAD_MODEL_FRM", folder.getRefPath(), getLabel()),
					getAppl().getTitle(), JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return dbWrap;
	}

	protected Map<DBFolder, List<DBLogs.Log>> generateDependLogs(final DBWrap dbWrap) {
		// LinkedHashMap keeps dependencies in the order Generate yields families and their values.
		Map<DBFolder, List<DBLogs.Log>> _dependLogs = new LinkedHashMap<DBFolder, List<DBLogs.Log>>();
		// Generate is specialised so every dependency folder is resolved to a DBWrap through this
		// application's DAO factory.
		Generate<DBWrap> deps = new Generate<DBWrap>(getAppl().getDAOFactory()) {
			@Override
			protected Recup<DBWrap> makeRecup(final DBFolder.Family key) {
				return new Recup<DBWrap>(key, this);
			}

			@Override
			protected DBWrap findOrCreate(DBFolder dbDest, final DBFolder.Family family) {
				return DBWrapCmdEdit.this.getAppl().getDAOFactory().findOrCreateWrap(dbDest);
			}
		};
		deps.prepare(dbWrap.getDBFolder(), dbWrap, null);
		for (DBFolder.Family key : deps.getKeys()) {
			for (DBWrap dep : deps.getValues(key)) {
				// The wrap itself is skipped, since it can appear among its own dependencies.
				if (dep.equals(dbWrap)) {
					continue;
				}
				DBLogs depLogs = dep.getLogs();
				DBLogs.DBLevel depLevel = depLogs.getMaxLevel();
				// Only dependencies whose highest log level reaches WARNING contribute their
				// WARNING-level logs; null or empty lists are not stored.
				if (depLevel.compareTo(DBLogs.DBLevel.WARNING) < 0) {
					continue;
				}
				List<DBLogs.Log> logs = depLogs.getLogs(DBLogs.DBLevel.WARNING);
				if (logs != null && logs.size() > 0) {
					_dependLogs.put(dep.getDBFolder(), logs);
				}
			}
		}
		return _dependLogs;
	}
}
