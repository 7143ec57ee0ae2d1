/*
 * Copies an open folder into new database folders and then moves the owning internal frame onto
 * the copy. firstDo drives the work inside one DAO transaction. It fills each prepared folder from
 * its source with doPaste, which uses createObject for the object. It then creates the folders,
 * locks the new version object, swaps and saves the frame, updates the open-folder registry and
 * refreshes the folder tree. If any step fails, the frame gets back its old folder and
 * editability, the transaction is aborted and an error dialog is shown.
 */
package com.ralrolin.cecilia.dbobj.wrap.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CCmdFolder;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Command to save a folder as a new one.
 * 
 */
public class DBWrapCmdSaveAs extends CCmdFolder {
    /**
     * Logger
     */
    private static Logger _LOG = Logger.getLogger(DBWrapCmdSaveAs.class.getPackage().getName());

    /**
     * Frame (it's owner).
     */
    DBInternalFrame _frame;

    /**
     * All folders in prepare mode for save as.
     */
    DBFolder[] _dbPrepare;

    /**
     * Current folder into database.
     */
    DBFolder _srcVersionFolder;

    /**
     * Factory.
     */
    CECFactory _daoFactory;

    /**
     * Access to database folder.
     */
    DAOFolder _daoFolder;

    /**
     * Constructor.
     */
    public DBWrapCmdSaveAs(CeciliaAppl appl, DBInternalFrame frame, DBFolder[] dbPrepare, DBFolder srcVersionFolder) {
        super(appl, frame, srcVersionFolder);
        _frame = frame;
        _dbPrepare = dbPrepare;
        _srcVersionFolder = srcVersionFolder;
        // The factory is read once here, so every DAO call in firstDo, doPaste and createObject
        // goes through this same factory and its transaction.
        _daoFactory = appl.getDAOFactory();
    }

    /**
     * Recuperation of title to use for error dialog.
     */
    protected String getTitle() {
        // Used only as the title of the error dialog shown when the save as fails.
        return ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_SAVE_AS");
    }

    /**
     * Recuperation application.
     */
    @Override
    protected CeciliaAppl getAppl() {
        // Narrows the type so the command can reach the DAO factory, session, user, open folders
        // and top window; the constructor always receives a CeciliaAppl.
        return (CeciliaAppl) super.getAppl();
    }

    /**
     * Nothing to prepare.
     */
    @Override
    protected boolean prepareDo() {
        // The constructor supplies everything the command needs, so there is no preparation step
        // that could fail.
        return true;
    }

    /**
     * Realize save as action (replace in the open folder & database).
     */
    @Override
    protected void firstDo() {
        try {
            // Begin a transaction
            _daoFactory.beginTransaction(true);
            // Set by any failing step; it decides commit or abort and whether the frame is
            // restored and the error dialog shown.
            boolean bWithError = false;
            DBFolder dbCreate = null;
            try {
                _LOG.finest("CmdSaveAs-Phase2A: Begin Copy");
                // Two prepared folders mean the parent is copied too: the parent goes into index 0
                // and the version into index 1. With one prepared folder, only the version is
                // copied, into index 0.
                boolean withModel = _dbPrepare.length == 2;
                if (withModel) {
                    doPaste(_srcVersionFolder.getParent(), _dbPrepare[0]);
                    doPaste(_srcVersionFolder, _dbPrepare[1]);
                } else {
                    doPaste(_srcVersionFolder, _dbPrepare[0]);
                }
                // Only index 0 is passed to create; when a model is present, the version copy is
                // read back afterwards as the created folder's first child.
                DBFolder folderToCreate = _dbPrepare[0];

                // Create new elements
                dbCreate = _daoFactory.createFolderDAO().create(folderToCreate);
                // A null result from create counts as a failure, so the transaction is aborted and
                // the frame is left unchanged.
                if (dbCreate == null) {
                    bWithError = true;
                } else {
                    // Children are loaded only when they are missing and a model is present,
                    // because the next line reads the first child.
                    if ((dbCreate.getChildren() == null) && withModel) {
                        _daoFactory.createFolderDAO().findChildren(dbCreate);
                    }
                    // Lock if possible the new object.
                    DBFolder dbVersionCreate = withModel ? dbCreate.getChildren().get(0) : dbCreate;
                    // The new object is locked under the current session; if the lock fails,
                    // nothing in the frame has been changed yet.
                    if (!_daoFactory.createObjectDAO().lock(dbVersionCreate.getObject(), getAppl().getDBSession())) {
                        bWithError = true;
                    } else {
                        // Replace the window folder.
                        DBFolder oldFolder = _frame.getDBWrap().getDBFolder();
                        // The old folder and editable state are kept so the finally block can
                        // restore them if any later step fails.
                        boolean oldEditable = !_frame.isReadOnly();
                        // The swap happens before saving, so the frame's save writes into the new
                        // folder.
                        _frame.getDBWrap().setFolder(dbVersionCreate);
                        _frame.setEditable(true);
                        try {
                            // if folder source is freeze
                            if (_srcVersionFolder.isFreeze()) {
                                // Find the log (in window) created by the
                                // freeze.
                                DBLogs.Log freezeLog = null;
                                // Finds the freeze log among INFO logs: it was created within
                                // 60000 ms of the source's modification date and starts with
                                // "Freeze" or "Fige". For example, a modification at 10:00:00 and
                                // a log at 10:00:45 differ by 45000 ms, which matches.
                                for (DBLogs.Log log : _frame.getDBWrap().getLogs().getLogs(DBLogs.DBLevel.INFO)) {
                                    if (Math.abs(_srcVersionFolder.getDateModify().getTime() - log.getCreate().getTime()) <= 60000
                                            && (log.getMessage().startsWith("Freeze") || log.getMessage().startsWith("Fige"))) {
                                        freezeLog = log;
                                        break;
                                    }
                                }
                                if (freezeLog != null) {
                                    // Change its level.
                                    _frame.getDBWrap().getLogs().changeLog(freezeLog, DBLogs.DBLevel.FINEST);
                                    // Wait a moment.
                                    Thread.sleep(100);
                                }
                            }
                            // add a message into window for indicate a save as.
                            _frame.getDBWrap().getLogs().addLog(new Date(), getAppl().getDBUser().getLogin(), DBLogs.DBLevel.FINEST, ResMsgCore.msgFormat("MSG_LOG_SAVEAS", _srcVersionFolder.getRefPath()));
                            // Save the frame
                            if (!_frame.save()) {
                                // A failed save leaves the error flag set, so the finally block
                                // puts the old folder back in the frame.
                                bWithError = true;
                            } else {
                                // Must close old frame.
                                OpenFolder oldOpenFolder = getAppl().getOpenFolders().getOpenFolder(oldFolder);
                                // The old OpenFolder entry is detached from this frame and
                                // unregistered, and a new entry for the created version is
                                // registered with this frame.
                                oldOpenFolder.removeFrame(_frame);
                                oldOpenFolder.setMasterFrame(null);
                                getAppl().getOpenFolders().removeOpenFolder(oldFolder);
                                // Add the new one.
                                getAppl().getOpenFolders().addOpenFolder(new OpenFolder(dbVersionCreate).setAccess(_frame));
                                // unlock old folder object if necessary.
                                if (oldFolder.getObject().isLocked()) {
                                    // The old object is unlocked only if this same session holds
                                    // the lock. Its WORKING relations are cleared whenever it is
                                    // locked, whoever holds the lock.
                                    DBSession dbSession = oldFolder.getObject().getLockedSession();
                                    if ((dbSession != null) && dbSession.equals(getAppl().getDBSession())) {
                                        getAppl().getDAOFactory().createObjectDAO().unlock(oldFolder.getObject(), getAppl().getDBSession());
                                    }
                                    // Update the working relations.
                                    getAppl().getDAOFactory().createRelationDAO().updateRelations(oldFolder, "WORKING", Collections.EMPTY_LIST);
                                }
                            }
                        } catch (Throwable th) {
                            // The flag is set before rethrowing so the finally block restores the
                            // frame; the outer catch then aborts the transaction.
                            bWithError = true;
                            throw th;
                        } finally {
                            if (bWithError) {
                                _frame.getDBWrap().setFolder(oldFolder);
                                _frame.setEditable(oldEditable);
                            }
                        }
                    }
                }
                // Commit or abort is necessary.
                if (bWithError) {
                    // Commits only when creation, locking and saving all succeeded.
                    _daoFactory.abortTransaction();
                } else {
                    _daoFactory.endTransaction();
                }
                _LOG.finest("CmdSaveAs-Phase2A: End Copy");
            } catch (Throwable th) {
                // Any throwable in the copy, create or save steps ends here: it is logged, the
                // transaction is aborted and the error dialog follows.
                _LOG.log(Level.INFO, "CmdSaveAs-Phase2A (Throwable)", th);
                _daoFactory.abortTransaction();
                bWithError = true;
            }
            // On success, the folder is marked for update before the refresh so the tree picks it
            // up; selection is posted to the event queue to run after the refresh.
            if (bWithError) {
                // Display errors.
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_frame), ResMsgObj.msgFormat("MSG_FOL_ERR_CREATE"), getTitle(), JOptionPane.ERROR_MESSAGE);
            } else {
                // Added created folder into the tree.
                dbCreate.setMustBeUpdated(true);
                getAppl().refreshDAOFolder(true);
                // Select (again,after refresh) the created folder.
                SwingUtilities.invokeLater(new DBFolderSelectUtility(getAppl().getTopWindow().getFolders().getTree(dbCreate.getFamily()), dbCreate));
            }
        } catch (Exception e) {
            // Only exceptions from starting the transaction or from the dialog and tree updates
            // reach here, and they are only logged.
            _LOG.log(Level.SEVERE, "Realise-SaveAs | Processus de transition", e);
        }
    }

    /**
     * Make the copy.
     */
    private void doPaste(DBFolder srcFolder, DBFolder dstFolder) {
        // Prepare elements of new folder.
        dstFolder.setDescription(srcFolder.getDescription());
        // The copy gets fresh creation and modification dates, but keeps the description and flags
        // of its source.
        dstFolder.setDateCreate(new Date());
        dstFolder.setDateModify(new Date());
        dstFolder.setFlags(srcFolder.getFlags());
        DBObject srcObject = srcFolder.getObject();
        // A folder without an object gets no object copy.
        if (srcObject != null) {
            createObject(srcFolder, dstFolder, srcObject, true);
        }
        // Create the same relations.
        Collection<DBRelation> srcRelations = _daoFactory.createRelationDAO().getDestinationRelations(srcFolder);
        // Each relation that has the source folder as its origin is rebuilt with dstFolder as
        // origin, keeping the same types and destination, and attached to dstFolder.
        if (srcRelations.size() > 0) {
            List<DBRelation> dstRelations = new ArrayList<DBRelation>(srcRelations.size());
            for (DBRelation srcRelation : srcRelations) {
                DBRelation dstRelation = new DBRelation(dstFolder, srcRelation.getTypeSource(), srcRelation.getDestination(), srcRelation.getTypeDestination());
                dstRelations.add(dstRelation);
            }
            dstFolder.setRelations(dstRelations);
        }
    }

    /**
     * Create a new object from another if necessary.
     * 
     * @param srcFolder
     *            Source folder to copy (to creator...)
     * @param dstFolder
     *            Destination folder to set the new created object.
     * @param srcObject
     *            Source folder object to copy(if applicable).
     */
    private boolean createObject(DBFolder srcFolder, DBFolder dstFolder, DBObject srcObject, boolean withoutID) {
        // Returns true only when withoutID is false and an XML or ZML model was skipped; doPaste
        // always passes true and ignores the result.
        boolean result = false;
        DBObject dstObject = new DBObject();
        dstObject.setFlags(srcObject.getFlags());
        dstObject.unsetBinFlag(2);
        for (DBObjProperty srcObjProp : srcObject.getProperties()) {
            DBObjProperty dstObjProp = new DBObjProperty(srcObjProp);
            // The ID is reset to -1 so the copied property carries no identifier from its source.
            dstObjProp.setID(-1L);
            dstObject.addProperty(dstObjProp);
        }
        // The creator property is set to the current login, and added if the source lacked it.
        DBObjProperty dbProperty = dstObject.getProperty("object.creator");
        if (dbProperty != null) {
            dbProperty.setValue(getAppl().getDBUser().getLogin());
        } else {
            dbProperty = new DBObjProperty().setName("object.creator").setType("String").setValue(getAppl().getDBUser().getLogin());
            dstObject.addProperty(dbProperty);
        }
        DBObjProperty dbProperty1 = dstObject.getProperty("object.release");
        if (dbProperty1 != null) {
            // The release is reset to "0", and the property is added with type Long if it is
            // missing.
            dbProperty1.setValue("0");
        } else {
            dbProperty1 = new DBObjProperty().setName("object.release").setType("Long").setValue("0");
            dstObject.addProperty(dbProperty1);
        }
        for (DBObjModel srcObjMod : srcObject.getModels()) {
            String dbFormat = srcObjMod.getFormat();
            // With withoutID false, XML and ZML models are left out of the copy.
            if (!withoutID && (dbFormat.equals("XML") || dbFormat.equals("ZML"))) {
                result = true;
                continue;
            }
            DBObjModel dstObjMod = new DBObjModel(srcObjMod);
            dstObjMod.setID(-1L);
            // The source model's binary content is fetched through the DAO and attached as the
            // stream to save with the copy.
            dstObjMod.setStreamToSave(_daoFactory.createObjModelDAO().getBinaryStream(srcObjMod));
            dstObject.addModel(dstObjMod);
        }
        // The new object is set on the destination folder, replacing any object it had.
        dstFolder.setObject(dstObject);
        return result;
    }
}
