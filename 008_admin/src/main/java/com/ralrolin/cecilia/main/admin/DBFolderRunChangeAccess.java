package com.ralrolin.cecilia.main.admin;

import com.ralrolin.cecilia.core.cecilia.access.AccessRightEditDlg;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Writes the owner and access rights chosen in an {@link AccessRightEditDlg} into the selected
 * folders, and into their sub-folders and sub-elements (models, versions) when the dialog asks
 * for it. A value left empty in the dialog (folders that differ) keeps the value of each folder.
 */
public class DBFolderRunChangeAccess implements Runnable {
	private static Logger _LOG = Logger.getLogger(DBFolderRunChangeAccess.class.getPackage().getName());

	DAOFolder _daoFolder;
	IUser _userLogin;

	List<DBFolder> _folders = new ArrayList<DBFolder>();
	boolean _bSubFolders;
	boolean _bSubElements;
	DBUser _owner;
	DBGroup _groupOwner;
	DBAccess.Right _rightGroup;
	DBAccess.Right _rightOther;
	List<DBAccess> _accesses;

	Set<DBFolder> _foldersWithError = new LinkedHashSet<DBFolder>();
	boolean _bChanged = false;

	public DBFolderRunChangeAccess(DAOFolder daoFolder, IUser userLogin) {
		_daoFolder = daoFolder;
		_userLogin = userLogin;
	}

	/**
	 * Reads the choices of the dialog (after it was validated) for the given folders.
	 */
	public void prepareThread(List<DBFolder> folders, AccessRightEditDlg dlg) {
		// Copied, so later changes to the caller's list do not change the run.
		_folders = new ArrayList<DBFolder>(folders);
		_bSubFolders = dlg.isApplicableAtSubFolders();
		_bSubElements = dlg.isApplicableAtSubElements();
		_owner = dlg.getSelectedOwnerUser();
		_groupOwner = dlg.getSelectedOwnerGroup();
		_rightGroup = dlg.getRightForOwnerGroup();
		_rightOther = dlg.getRightForOtherUser();
		_accesses = dlg.getAccessesRight();
	}

	@Override
	public void run() {
		// Reset, so a second run reports only its own results.
		_foldersWithError.clear();
		_bChanged = false;
		for (DBFolder dbFolder : _folders)
			change(dbFolder);
	}

	private void change(DBFolder dbFolder) {
		// Loaded first: mergeAccesses reads the old accesses to keep a right left empty.
		if (dbFolder.getAccesses() == null)
			_daoFolder.findAccesses(dbFolder);

		// A null choice means the folders differ in the dialog: each folder keeps its own value.
		if (_owner != null)
			dbFolder.setUserOwner(_owner);
		if (_groupOwner != null)
			dbFolder.setGroupOwner(_groupOwner);
		if (_rightGroup != null)
			dbFolder.setRightGroup(_rightGroup);
		if (_rightOther != null)
			dbFolder.setRightOther(_rightOther);
		// A null list keeps the accesses of each folder unchanged.
		if (_accesses != null)
			dbFolder.setAccesses(mergeAccesses(dbFolder));

		// A failed update is recorded, but the children are still visited.
		if (_daoFolder.update(dbFolder)) {
			_bChanged = true;
			_LOG.fine("Access rights of " + dbFolder.getRefPath() + " changed by " + _userLogin.getLogin());
		} else
			_foldersWithError.add(dbFolder);

		// Neither option: only the selected folders are changed.
		if (!_bSubFolders && !_bSubElements)
			return;
		List<DBFolder> children = dbFolder.getChildren();
		// Children not loaded yet are read from the DB; null from there means none.
		if (children == null)
			children = _daoFolder.findChildren(dbFolder);
		if (children == null)
			return;
		for (DBFolder child : children) {
			// A system folder is never changed, and neither is anything under it.
			if (child.isSystem())
				continue;
			// A sub-folder is entered only with the sub-folder option, so elements inside it are
			// not reached without it.
			if ((child.isFolder() && _bSubFolders) || ((child.isModel() || child.isVersion()) && _bSubElements))
				change(child);
		}
	}

	/**
	 * A right left empty for a group (folders that differ) keeps the right that the folder has
	 * for this group; the owner group never gets an extra access.
	 */
	private List<DBAccess> mergeAccesses(DBFolder dbFolder) {
		List<DBAccess> result = new ArrayList<DBAccess>();
		for (DBAccess access : _accesses) {
			// Groups are matched by ID, not by object.
			if (access.getGroup().getID() == dbFolder.getGroupOwner().getID())
				continue;
			if (access.getRight() != null) {
				result.add(new DBAccess(access));
				continue;
			}
			// A group with no right chosen and no old access for it gets no entry.
			if (dbFolder.getAccesses() != null) {
				for (DBAccess old : dbFolder.getAccesses()) {
					if (old.getGroup().getID() == access.getGroup().getID())
						result.add(new DBAccess(old));
				}
			}
		}
		return result;
	}

	/** @return the folders whose update failed. */
	public Set<DBFolder> getFoldersWithError() {
		return _foldersWithError;
	}

	/** @return <code>true</code> if at least one folder was updated. */
	public boolean hasChangedFolder() {
		return _bChanged;
	}
}
