/*
 * Imports image files chosen by the user into a folder of the tree, storing each one as an "image"
 * model. prepareDo runs first: it shows a shared file chooser, indexes the folder's children by
 * lower-cased name, counts name clashes and, when there are any, asks a shared modal dialog what
 * to do with them. firstDo then reads each file through readImag, which checks extension, size and
 * Toolkit decoding. It then either creates a new model, updates the last version's object or
 * creates a new version, and addModelImag puts the bytes into the object's "image" model. Failures
 * are collected in _errors instead of being thrown, and the folders that changed are refreshed and
 * then selected in the tree.
 */
package com.ralrolin.cecilia.dbobj.general.icon.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DBIconCmdInsert extends DBFolderCmdProperty {
    /** 
     * Constructor.
     * @param appl
     * @param ctrlTree 
     */
    public DBIconCmdInsert(CAppl appl, DBFolderTreeEditable ctrlTree) {
        super(appl, ctrlTree, false);
    }
    
    /** The unique icon file chooser for all instance of DBIconCmdInsert */
    static JFileChooser _iconFileChooser = null;
    
    /**
     * Get the Icon Chooser File
     * @return the shared icon file chooser.
     */
    protected synchronized static JFileChooser getIconFileChooser() {
        // Created lazily once and kept in a static field, so every instance shares one chooser,
        // including its last directory and filter; the synchronized modifier keeps two threads
        // from both creating it.
        if (_iconFileChooser == null) {
            _iconFileChooser = new JFileChooser();
            _iconFileChooser.setMultiSelectionEnabled(true);
            
            // The filter offers .gif, .jpg, .png and .svg. It only restricts what the chooser
            // shows, so readImag checks the extension again on each selected file.
            FileFilterExtention filter = new FileFilterExtention(
                ResMsgObj.getString("FILE_IMAGE"), ".gif");
            filter.addExtention(".jpg");
            filter.addExtention(".png");
            filter.addExtention(".svg");
            
            _iconFileChooser.setFileFilter(filter);
        }
        
        return _iconFileChooser;
    }
    
    //
    // Dialogue de Conflit fichier
    //
    /**
     * Dialogue box when they have a conflict.
     */
    static class DlgConflictChoice extends JDialogCecilia {
        /**
         * Control du type de converssion
         */
        JComboBox _ctrlChoice = new JComboBox(DBConflict.values());
        /**
         * Le libelle a updaté selon le nombre de conflit
         */
        JLabel _ctrlLabel;
        
        /**
         * Constructor.
         * @param owner
         */
        public DlgConflictChoice(Component owner) {
            super(SwingUtilities.getWindowAncestor(owner), ResMsgObj.getString(
                "TITLE_CONFLICT"), true);
            
            //Reglage de la longeur pour que le texte soit visible
            Dimension size = _ctrlChoice.getPreferredSize();
            // Widens the combo by 20% so the longest choice text fits, e.g. a preferred width of
            // 150 becomes 180.
            size.width = (size.width * 12) / 10;
            _ctrlChoice.setPreferredSize(size);
            
            _ctrlChoice.setRenderer(DBConflict.getListCellRenderer());
            
            // The label starts with a count of 1000 before pack() sizes the dialog; setNbrConflict
            // replaces it with the real count before each display.
            _ctrlLabel =
                new JLabel(ResMsgObj.msgFormat("MSG_CONFLICT_QUESTION", 1000));
            
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(
                _ctrlLabel, new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(
                5, 5, 5, 5), 0, 0));
            
            panel.add(
                _ctrlChoice, new GridBagConstraints(0, 1, 1, 1, 100.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(
                5, 5, 5, 5), 0, 0));
            
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panel, BorderLayout.CENTER);
            getContentPane().add(createButPanel(), BorderLayout.SOUTH);
            init();
            pack();
            setLocationRelativeTo(getParent());
        }
        
        /**
         * Updates the number of "conflicts" and then update text of this line label.
         * @param nbrConflict 
         */
        public void setNbrConflict(int nbrConflict) {
            _ctrlLabel.setText(
                ResMsgObj.msgFormat("MSG_CONFLICT_QUESTION", nbrConflict));
        }
        
        /**
         * Sets the selected item in the combo box to be the value of the argument.
         * @param value 
         */
        public void setChoice(DBConflict value) {
            _ctrlChoice.setSelectedItem(value);
        }
        
        /**
         * @return Selected item.
         */
        public DBConflict getChoice() {
            return (DBConflict)_ctrlChoice.getSelectedItem();
        }
        
        /**
         * Verifies if there is no errors.
         * @return Always returns true.
         */
        @Override
        protected boolean verifyParameters() {
            // TODO Verifier la conformité des valeurs saisies
            return true;
        }
    }
    
    static DlgConflictChoice _iconConflictDlg = null;
    /**
     * Get the shared conflict dialog, reset for the given number of conflicts.
     * @param nbrConflict number of conflicting files.
     * @return the conflict dialog.
     */
    protected synchronized DlgConflictChoice getIconConflictDlg(
        int nbrConflict) {
        // The dialog is built once and owned by the window of the tree that first asks for it.
        // Each call resets the count and puts the choice back to NOTIMPORT, so a previous answer
        // is not reused silently.
        if (_iconConflictDlg == null) {
            _iconConflictDlg = new DlgConflictChoice(_ctrlTree);
        }
        
        _iconConflictDlg.setNbrConflict(nbrConflict);
        _iconConflictDlg.setChoice(DBConflict.NOTIMPORT);
        
        return _iconConflictDlg;
    }
    
    /**
     * _selectedFiles, _actionConflict and _hChildren are filled by prepareDo and read by firstDo,
     * so firstDo depends on a prior prepareDo that returned true.
     */
    File[] _selectedFiles;
    DBConflict _actionConflict;
    HashMap<String, DBFolder> _hChildren;
    
    /**
     * The default limit is 262144 bytes (256 KiB), used when the system property below is not set.
     */
    public static final String PROP_DB_IMAG_MAX_LENGTH_DEFAULT = "262144";
    /**
     * Read with Long.getLong to build DB_IMAG_MAX_LENGTH, so the limit can be raised with
     * -Dcecilia.db.icon.MaxSize=<bytes>.
     */
    public static final String PROP_DB_IMAG_MAX_LENGTH = "cecilia.db.icon.MaxSize";
    
    /**
     * Preparation of insertion: file selection and conflict choice.
     * @return boolean to know if preparation is finished.
     */
    @Override
    protected boolean prepareDo() {
        if (_dbFolder == null) {
            return false;
        }
        // Images can be inserted only under a folder node, not under a model or version.
        if (!_dbFolder.isFolder()) {
            return false;
        }
        
        JFileChooser fileChooser = getIconFileChooser();
        
        int result = fileChooser.showDialog(_application.getTopWindow(),
            ResMsgVoc.getString("VOC_SELECT"));
        
        if (result != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        
        _selectedFiles = fileChooser.getSelectedFiles();
        
        if (_selectedFiles.length == 0) {
            return false;
        }
        
        // Keys are lower-cased, so clash detection ignores case: "Logo.PNG" clashes with an
        // existing child named "logo.png".
        _hChildren = new HashMap<>();
        
        List<DBFolder> lChildren = _dbFolder.getChildren();
        
        // Because the loop runs backwards, when two children share a lower-cased name the one
        // earlier in the list is put last and is the one kept.
        for (int i = lChildren.size() - 1; i >= 0; i--) {
            DBFolder dbChild = lChildren.get(i);
            _hChildren.put(dbChild.getName().toLowerCase(), dbChild);
        }
        
        // -----
        // Demande des conflicts
        int nbrConflict = 0;
        
        // Each selected file whose name matches a child counts once, so the count ranges from 0 to
        // the number of selected files.
        for (int i = 0; i < _selectedFiles.length; i++) {
            String name = _selectedFiles[i].getName();
            
            if (_hChildren.containsKey(name.toLowerCase())) {
                nbrConflict++;
            }
        }
        
        _actionConflict = DBConflict.NOTIMPORT;
        
        if (nbrConflict > 0) {
            DlgConflictChoice dlg = getIconConflictDlg(nbrConflict);
            dlg.setVisible(true);
            
            // Cancelling the conflict dialog aborts the whole import, including the files that do
            // not clash.
            if (!dlg.getResult()) {
                return false;
            }
            
            _actionConflict = dlg.getChoice();
            
            if (_actionConflict == null) {
                return false;
            }
        }
        
        // When every file clashes and the choice is NOTIMPORT, nothing would be imported, so the
        // command stops here. For example, 3 files with 3 clashes stop, while 3 files with 2
        // clashes go on and import the third.
        if (
            _actionConflict == DBConflict.NOTIMPORT &&
                nbrConflict == _selectedFiles.length) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Imports the selected files: creates new images, or updates / versions
     * the existing ones according to the conflict choice.
     */
    @Override
    protected void firstDo() {
        // Collects the folders created or updated, used at the end to refresh and select them.
        List<DBFolder> lModifs = new ArrayList<>();
        
        for (int idxFile = 0; idxFile < _selectedFiles.length; idxFile++) {
            String name = _selectedFiles[idxFile].getName();
            
            if (_hChildren.containsKey(name.toLowerCase())) {
                // --
                // Il y a un conflict, que demande t'on ?
                //
                if (_actionConflict == DBConflict.NOTIMPORT) {
                    // A skipped clashing file is reported with type INFO, not as an error.
                    addError(_dbFolder, ResMsgObj.msgFormat(
                            "ERR_IMAGE_NOTIMPORT", name), MsgType.INFO);
                } else {
                    // readImag is called only after the conflict choice, so files skipped by
                    // NOTIMPORT are never read.
                    byte[] byteFile = readImag(_selectedFiles[idxFile]);
                    
                    if (byteFile == null) {
                        addError(_dbFolder, ResMsgObj.msgFormat(
                            "ERR_IMAGE_FORMAT", _selectedFiles[idxFile]));
                    } else {
                        DBFolder dbModel = _hChildren.get(name.toLowerCase());
                        
                        // Children of the existing model are loaded on demand when absent, so
                        // findLastVersion can see its versions.
                        if (dbModel.getChildren() == null) {
                            _application.
                                getDAOFactory().createFolderDAO().findChildren(
                                dbModel);
                        }
                        
                        DBFolder dbLastVersion = DBFactory.findLastVersion(
                            dbModel);
                        
                        switch (_actionConflict) {
                            case UPDATE: {
                                DBObject dbObj = dbLastVersion.getObject();
                                
                                // A frozen last version is left untouched; break leaves the switch
                                // and the loop goes on with the next file.
                                if (dbObj.isFreeze()) {
                                    addError(dbLastVersion,
                                            ResMsgObj.msgFormat(
                                            "MSG_OBJ_ERR_ISFREEZE", name));
                                    break;
                                }
                                
                                // addModelImag changes the object's "image" model in memory;
                                // nothing reaches the database until the object DAO update below.
                                addModelImag(
                                    dbObj, _selectedFiles[idxFile], byteFile);
                                
                                if (
                                    !_application.getDAOFactory().
                                    createObjectDAO().update(dbObj)) {
                                    addError(dbLastVersion,
                                        ResMsgObj.msgFormat(
                                        "ERR_IMAGE_SAVE_DATABASE", name));
                                    
                                    break;
                                }
                                
                                lModifs.add(dbLastVersion);
                                break;
                            }
                            case NEWVERSION: {
                                // The new version's name is derived from the last version's name;
                                // it is created under dbModel, then given the image and written
                                // through the folder DAO.
                                String nextVersion = DBFactory.
                                    incrementNameVersion(dbLastVersion);
                                
                                DBFolder dbPrepare = DBFactory.createVersion(
                                    dbModel, _dbUser, nextVersion,
                                    DBFolder.Family.IMAG, (short)0, (short)0);
                                
                                addModelImag(dbPrepare.getObject(),
                                    _selectedFiles[idxFile], byteFile);
                                
                                DBFolder dbCreate =
                                    _application.getDAOFactory().
                                    createFolderDAO().create(dbPrepare);
                                
                                if (dbCreate == null) {
                                    addError(dbPrepare, ResMsgObj.msgFormat(
                                        "ERR_IMAGE_SAVE_DATABASE", name));
                                    
                                    break;
                                }
                                
                                // Marking the created folder lets the later refresh reload it from
                                // the database.
                                dbCreate.setMustBeUpdated(true);
                                
                                lModifs.add(dbCreate);
                                
                                break;
                            }
                        }
                    }
                }
            } else {
                // --
                // Il n'y a aucun conflict
                //
                byte[] byteFile = readImag(_selectedFiles[idxFile]);
                
                if (byteFile == null) {
                    addError(_dbFolder, ResMsgObj.msgFormat("ERR_IMAGE_FORMAT",
                        _selectedFiles[idxFile]));
                } else {
                    // createModel returns a pair: the image goes into the object of element 1,
                    // while element 0 is the folder written through the folder DAO. New models
                    // start at version "1".
                    DBFolder[] dbPrepare = DBFactory.createModel(_dbFolder,
                        _dbUser, name, "1", DBFolder.Family.IMAG, (short)0,
                        (short)0);
                    
                    addModelImag(dbPrepare[1].getObject(),
                        _selectedFiles[idxFile], byteFile);
                    
                    DBFolder dbCreate = _application.getDAOFactory().
                        createFolderDAO().create(dbPrepare[0]);
                    
                    if (dbCreate == null) {
                        addError(dbPrepare[0], ResMsgObj.msgFormat(
                            "ERR_IMAGE_SAVE_DATABASE", name));
                    } else {
                        dbCreate.setMustBeUpdated(true);
                        
                        lModifs.add(dbCreate);
                    }
                }
            }
        }
        
        // The refresh happens only when something changed. Selection is posted with invokeLater so
        // it runs on the event thread after the refresh call.
        if (!lModifs.isEmpty()) {
            _application.refreshDAOFolder(true);
            
            SwingUtilities.invokeLater(
                new DBFolderSelectUtility(_ctrlTree, lModifs));
        }
    }
    
    /** Max size of the image file (256ko) */
    protected static long DB_IMAG_MAX_LENGTH = Math.min(Long.getLong(
        PROP_DB_IMAG_MAX_LENGTH, Long.parseLong(PROP_DB_IMAG_MAX_LENGTH_DEFAULT)), Integer.MAX_VALUE);
    
    /**
     * Find the extension of a file.
     * @param file File to find
     * @return Extension name.
     */
    protected String findFileExtention(File file) {
        // Searches the whole path for the last dot and returns what follows it, e.g.
        // "/tmp/logo.png" gives "png"; a path with no dot or ending in a dot gives null.
        String path = file.getPath();
        
        int pos = path.lastIndexOf(".");
        
        if (pos == -1) {
            return null;
        }
        
        String extention = path.substring(pos + 1);
        
        if (extention.isEmpty()) {
            return null;
        }
        
        return extention;
    }
    
    /**
     * Read an image file, checking its extension and its size.
     * @param file Image file.
     * @return The file content, or null if it isn't a supported image.
     */
    protected byte[] readImag(File file) {
        String format = findFileExtention(file);
        
        if (format == null) {
            return null;
        }
        
        // Upper-casing makes the check case-insensitive, so "icon.Png" is accepted as PNG.
        format = format.toUpperCase();
        
        if (!(
            (format.equals(DBObjModel.FORMAT_IMAGE_GIF)) || (format.equals(
                DBObjModel.FORMAT_IMAGE_JPG)) ||
                (format.equals(DBObjModel.FORMAT_IMAGE_PNG)) ||
                (format.equals(DBObjModel.FORMAT_IMAGE_SVG)))) {
            return null;
        }
        
        long length = file.length();
        
        // Files larger than the limit are rejected with null. The limit is capped at
        // Integer.MAX_VALUE, so the cast to int when sizing the array cannot overflow.
        if (length > DB_IMAG_MAX_LENGTH) {
            return null;
        }
        
        byte[] bytes = new byte[(int)length];
        
        // The inner finally closes the stream even when read throws; any IOException is printed
        // and turns the result into null.
        try {
            InputStream in = null;
            
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                
                in.read(bytes);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        
        if (bytes != null) {
            // As a last check the bytes go through the default Toolkit; a null image rejects the
            // file.
            Image tkImag = Toolkit.getDefaultToolkit().createImage(bytes);
            
            if (tkImag == null) {
                return null;
            }
        }
        
        // The returned array is the whole file content, later wrapped by addModelImag as the
        // stream to save.
        return bytes;
    }
    
    /**
     * Insert the image into the object model.
     * @param dbObjVersion Object who will contain the image.
     * @param file Contain the image.
     * @param byteFile The image in format byte[].
     * @return false if the file has no extension.
     */
    protected boolean addModelImag(
        DBObject dbObjVersion, File file, byte[] byteFile) {
        // readImag already rejects files without an extension, so when called from firstDo with
        // non-null bytes this path never returns false.
        String format = findFileExtention(file);
        
        if (format == null) {
            return false;
        }
        
        DBObjModel model = dbObjVersion.getModel(
            "image");
        
        // When the object has no "image" model yet (a freshly prepared object), one is created and
        // attached before it is filled.
        if (model == null) {
            model = new DBObjModel().setNature("image");
            dbObjVersion.addModel(model);
        }
        
        // The format is stored upper-cased, the form that DBIcon.readImage compares against the
        // GIF, JPG, PNG and SVG format constants.
        model.setFormat(format.toUpperCase());

        // The size is set to the byte count and the stream wraps the same array; these are written
        // when the object or folder is saved.
        model.setSize(byteFile.length).setStreamToSave(
            new ByteArrayInputStream(byteFile));

        return true;
    }
    
    // -------------------------------------------------------------------------
    // WARNNING
    //
    ArrayList<GeneralError<DBFolder>> _errors =
        new ArrayList<GeneralError<DBFolder>>();
    
    /**
     * 
     * @return True if "Warning" or not.
     */
    public boolean withWarnning() {
        // The list is never cleared in this class, so messages from every run of the same instance
        // keep accumulating.
        return !_errors.isEmpty();
    }
    
    /**
     * Create a var GeneralError and adding it to the array "_errors".
     * @param folder Data object.
     * @param msg Error message.
     */
    protected void addError(DBFolder folder, String msg) {
        // This overload leaves the message type to the GeneralError constructor; the other
        // overload is used for the INFO notices of skipped files.
        _errors.add(new GeneralError(folder, msg));
    }
    
    /**
     * Create a var GeneralError and adding it to the array "_errors".
     * @param folder Data object.
     * @param msg Error message.
     * @param type Error message types( {@link MsgType} ) 
     */
    protected void addError(DBFolder folder, String msg, MsgType type) {
        _errors.add(new GeneralError(folder, msg, type));
    }
    
    /**
     * Get an array of Error
     * @return the collected errors.
     */
    public List<GeneralError<DBFolder>> getErrors() {
        // Returns the internal list itself, so changes made by callers affect this command's own
        // list.
        return _errors;
    }
}
