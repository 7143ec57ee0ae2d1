/*
 * Decides whether a DBFolder may be opened for editing, and later locks its object when needed.
 * canBeEdit runs the checks and shows dialogs. It returns null to refuse the open, or this to
 * accept it, possibly switched to read-only. lock depends on the _bMustBeLocked flag left by
 * canBeEdit, so it is meant to follow that call. readOnly and willBeLocked expose the decision
 * between the two calls.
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

public class UtilityEdit {

    /**
     * Final open mode: it starts as the caller's request and becomes true for readers or when the
     * user accepts a read-only open.
     */
    boolean _bReadOnly;
    
    boolean _bMustBeLocked = false;
    
    public boolean readOnly() {
    	return _bReadOnly;
    }

    public UtilityEdit canBeEdit(final DBFolder folder, final boolean readOnly, final String title, final CeciliaAppl appl) {
    	
       _bReadOnly = readOnly;
       
       // An object that is already being edited is refused outright.
       if (folder.isEdited()) {
           JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
                   ResMsgObj.msgFormat("MSG_OBJ_ERR_ISEDITED", title), appl.getTitle(),
                   JOptionPane.ERROR_MESSAGE);
           return null;
       }

        // Access to the folder is checked first. Any errors are listed in a modal dialog, and the
        // open is refused.
        final GenerateAccesses verifyAccess = new GenerateAccesses(appl.getDAOFactory(), appl.getDBUser());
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
       
        // Set before the checks, true only when a non-reader asks to edit; it is cleared again
        // whenever a read-only open is forced below.
        _bMustBeLocked = !_bReadOnly && !appl.isReader();
        // Readers skip all lock and freeze checks and are always opened read-only.
        if (!appl.isReader()) {
	       
	        final DBObject dbObj = folder.getObject();
	        // The cached lock flag may be stale, so the object is re-read from the DAO. If it is
	        // unlocked there, the application refreshes its folder data.
	        if (dbObj.isLocked()) {
	            
	            DBObject dbObject = appl.getDAOFactory().createObjectDAO().find (dbObj.getID());
	            if (!dbObject.isLocked()) {
	            	appl.refreshDAOFolder(true);	            
	            }
	        }
	        
	        if (dbObj.isLocked()) {
	        	
	            DBSession dbSession = dbObj.getLockedSession();
	            // The locking session is re-read from the DAO; a null result skips the release
	            // below.
	            dbSession = appl.getDAOFactory().createSessionDAO().find(dbSession.getID());
	            
	            // A lock held by an inactive session of the same user is a leftover. The user is
	            // told, and the lock is released; if releasing fails, the open is refused.
	            if (dbSession != null && !dbSession.isActive() && dbSession.getUser().equals(appl.getDBUser())) {
	               
	                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
	                            ResMsgObj.msgFormat("MSG_OBJ_INFO_LOCKBYUSER", title), appl.getTitle(),
	                            JOptionPane.ERROR_MESSAGE);
	                
	                final DAOObject daoObject = appl.getDAOFactory().createObjectDAO();
	                
	                dbObj.setLocked(dbSession);
	                if (!daoObject.unlock(folder.getObject(), appl.getDBUser())) {
	                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
	                            ResMsgObj.msgFormat("MSG_OBJ_ERR_UNLOCK", title), appl.getTitle(),
	                            JOptionPane.ERROR_MESSAGE);
	                    return null;
	                }
	            }
	        }
	        
	        // A lock still present here gives the choice of opening read-only. Cancel refuses, OK
	        // downgrades the open without locking, and " ~" marks an inactive locking session in
	        // the message.
	        if (dbObj.isLocked()) {
	          DBSession dbSession = dbObj.getLockedSession();
	          
	          final StringBuilder sb = new StringBuilder(
	                  ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", title,
	                          dbSession.getUser().getLogin(),
	                          (dbSession.isActive()) ? "" : " ~"));
	          sb.append("\n");
	          sb.append(ResMsgObj.getString("INFO_OPEN_READ_ONLY"));
	          
	          if (JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
	                  sb.toString(), appl.getTitle(),
	                  JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
	              return null;
	          }
	          _bMustBeLocked = false;
	          _bReadOnly = true;
	        }

	        // A frozen object requested for writing gets the same read-only choice.
	        if (!_bReadOnly && dbObj.isFreeze()) {
	          
	          final StringBuilder sb = new StringBuilder(
	                  ResMsgObj.msgFormat("MSG_OBJ_ERR_ISFREEZE", title));
	          sb.append("\n").append(ResMsgObj.getString("INFO_OPEN_READ_ONLY"));
	          
	          if (JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
	                  sb.toString(), appl.getTitle(),
	                  JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
	              return null;
	          }
	         _bMustBeLocked = false;
	         _bReadOnly = true;
	        }
        }
        else {
        	_bReadOnly = true;
        }
        
       return this;
       
   
    }

    public boolean willBeLocked() {
    	return _bMustBeLocked;
    }
    
    /**
     * Locks the object with the current session only when canBeEdit decided so, and returns true
     * when no lock was needed.
     */
    public boolean lock(final DBFolder folder, final String title, final CAppl appl) {
    
        if (_bMustBeLocked) {

            final DAOObject daoObject = appl.getDAOFactory().createObjectDAO();
            
            // Folder data is refreshed whether locking succeeds or fails; a failure shows an error
            // and returns false.
            if (!daoObject.lock(folder.getObject(), appl.getDBSession())) {
                
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(appl.getTopWindow()),
                        ResMsgObj.msgFormat("MSG_OBJ_ERR_LOCK", title),
                        appl.getTitle(), JOptionPane.ERROR_MESSAGE);
                appl.refreshDAOFolder(true);
                return false;
            }
            
            appl.refreshDAOFolder(true);
        }
    
        return true;
    }
         
	
}
