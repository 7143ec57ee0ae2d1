/*
 * Decides how a folder may be opened for editing and takes the edit lock. canBeEdit returns this
 * when opening may proceed, with readOnly() and willBeLocked() describing the mode, or null after
 * showing why it cannot. It refuses folders already edited or failing the access check, clears a
 * lock left by an inactive session of the same user, and offers read-only opening when the object
 * is locked by someone else or frozen. lock has to follow canBeEdit, since it acts only when
 * canBeEdit set the lock flag.
 */
package com.ralrolin.cecilia.dbobj.wrap;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.dependencies.GenerateAccesses;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import javax.swing.JOptionPane;

public class UtilityEdit
{
	/**
	 * Read-only mode after canBeEdit: taken from the argument, then forced true for readers and
	 * for locked or frozen objects.
	 */
	boolean _bReadOnly;
	boolean _bMustBeLocked = false;
	


	public boolean readOnly()
	{
		return _bReadOnly;
	}

	public UtilityEdit canBeEdit(DBFolder folder, boolean readOnly, String title, CeciliaAppl appl)
	{
		_bReadOnly = readOnly;
		if (folder.isEdited())
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
					ResMsgObj.msgFormat("MSG_OBJ_ERR_ISEDITED", title), appl.getTitle(), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		GenerateAccesses verifyAccess = new GenerateAccesses(appl.getDAOFactory(), appl.getDBUser());
		verifyAccess.prepare(folder, folder, null);
		if (verifyAccess.withError()) {
			DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(appl.getTopWindow());
			dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + title);
			dlg.setErrors(verifyAccess.getErrors());
			dlg.setModal(true);
			dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(appl.getTopWindow()));
			dlg.setVisible(true);
			return null;
		}

		// A lock is wanted only for a writable open by a user who is not a reader; the checks
		// below can still clear it.
		_bMustBeLocked = !_bReadOnly && !appl.isReader();
		if (!appl.isReader())
		{
			DBObject dbObj = folder.getObject();
			boolean locked = dbObj.isLocked();
			if(locked)
			{
				// The local state may be stale: check the lock in the database
				DBObject dbObject = appl.getDAOFactory().createObjectDAO().find(dbObj.getID());
				// If the database shows no lock, folders are reloaded and the object re-read so
				// the local flag matches it.
				if(dbObject.isLocked()==false)
				{
					appl.refreshDAOFolder(true);
					dbObj =  folder.getObject();
					locked = dbObj.isLocked();
				}
			}
			if(locked)
			{
				DBSession dbSession = dbObj.getLockedSession();		
				// The session is fetched from the database by its ID to test its current state and
				// owner.
				dbSession = appl.getDAOFactory().createSessionDAO().find(dbSession.getID());
				// Lock left by an inactive session of the same user: release it
				if (dbSession != null && !dbSession.isActive() && dbSession.getUser().equals(appl.getDBUser())) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
							ResMsgObj.msgFormat("MSG_OBJ_INFO_LOCKBYUSER", title), appl.getTitle(),
							JOptionPane.ERROR_MESSAGE);
					DAOObject daoObject = appl.getDAOFactory().createObjectDAO();
					dbObj.setLocked(dbSession);
					// A failed unlock aborts the open with null; on success the code goes on to
					// the isLocked check below.
					if (!daoObject.unlock(folder.getObject(), appl.getDBUser())) {
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
								ResMsgObj.msgFormat("MSG_OBJ_ERR_UNLOCK", title), appl.getTitle(),
								JOptionPane.ERROR_MESSAGE);
						return null;
					}
				}
			}
			if (dbObj.isLocked()) {
				DBSession dbSession = dbObj.getLockedSession();
				// The " ~" suffix is added after the login when the locking session is inactive.
				StringBuilder sb = new StringBuilder(ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", title,
						dbSession.getUser().getLogin(), dbSession.isActive() ? "" : " ~"));
				sb.append("\n");
				sb.append(ResMsgObj.getString("INFO_OPEN_READ_ONLY"));
				// OK opens read-only without a lock and Cancel aborts with null; closing the
				// dialog returns CLOSED_OPTION, not CANCEL_OPTION, so it also opens read-only.
				if (JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()), sb.toString(),
						appl.getTitle(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
					return null;
				}
				_bMustBeLocked = false;
				_bReadOnly = true;
			}

			// Freeze is checked only for a writable open; a frozen object gets the same read-only
			// offer as a locked one.
			if (!_bReadOnly && dbObj.isFreeze()) {
				StringBuilder sb = new StringBuilder(ResMsgObj.msgFormat("MSG_OBJ_ERR_ISFREEZE", title));
				sb.append("\n").append(ResMsgObj.getString("INFO_OPEN_READ_ONLY"));
				if (JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()), sb.toString(),
						appl.getTitle(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
					return null;
				}
				_bMustBeLocked = false;
				_bReadOnly = true;
			}
		}
		else
			_bReadOnly = true;
		return this; 
	}
	public boolean willBeLocked()
	{
		return _bMustBeLocked;
	}
	public boolean lock(DBFolder folder, String title,CAppl appl)
	{
		// Does nothing and returns true when no lock is wanted; on failure it shows an error,
		// reloads folders and returns false, and on success it reloads folders so the new lock
		// shows locally.
		if (_bMustBeLocked)
		{
			DAOObject daoObject = appl.getDAOFactory().createObjectDAO();
			if (!daoObject.lock(folder.getObject(), appl.getDBSession()))
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
						ResMsgObj.msgFormat("MSG_OBJ_ERR_LOCK", title), appl.getTitle(), JOptionPane.ERROR_MESSAGE);
				appl.refreshDAOFolder(true);
				return false;
			}
			appl.refreshDAOFolder(true);
		}
		return true;
	}


}
