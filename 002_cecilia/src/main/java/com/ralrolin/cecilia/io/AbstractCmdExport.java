package com.ralrolin.cecilia.io;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdWithError;
import com.ralrolin.cecilia.io.xml6.PerformExportXML6;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Export command (to set into menu)
 */
public abstract class AbstractCmdExport extends DBFolderCmdWithError {
    /**
     * Logger.
     */
    private static Logger _LOG = null;

    /**
     * @return the logger of this class (lazy creation)
     */
    private static synchronized Logger getLogger() {
        // Lazily created on first use; synchronized so concurrent callers share one logger.
        return _LOG != null ? _LOG : (_LOG = Logger.getLogger(AbstractCmdExport.class
                .getName()));
    }

    /**
     * User used for export.
     */
    protected DBUser _dbUser;

    /**
     * Source folder (first selected folder).
     */
    protected DBFolder _srcFolder;

    /**
     * Selected folder to export
     */
    protected Collection<DBFolder> _selFolders;

    /**
     * Constructor.
     * 
     * @param appl
     *            The Cecilia appl.
     * @param owner
     *            The owner.
     * @param selFolders
     *            All selected folders.
     * @param user
     *            The user used for export.
     */
    public AbstractCmdExport(CeciliaAppl appl, Component owner, Collection<DBFolder> selFolders, DBUser user) {
        super(appl, owner);
        _selFolders = selFolders;
        // With an empty selection the source folder stays null; firstDo asserts the selection is
        // non-empty.
        if (_selFolders.size() > 0) {
            _srcFolder = _selFolders.iterator().next();
        }
        _dbUser = user;
    }

    /**
     * @return Title for error dialog box.
     */
    @Override
    protected String getTitle() {
        return ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_EXPORT"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * 
     * @return The Cecilia Application
     */
    @Override
    protected CeciliaAppl getAppl() {
        return (CeciliaAppl) super.getAppl();
    }

    /**
     * Filter folder to recup for calculate need (as templates).
     * 
     * @param dbFolder
     *            the folder to analyze.
     * @return true If this folder must be treats.
     */
    protected boolean recupForExport(DBFolder dbFolder) {
        return true;
    }

    /**
     * Recuperate all folders with Version Object within and all sub folders
     * recursively (helper) and compute all Right for current User.
     */
    protected void recupAllFolderObject(Collection<DBFolder> folders, //
            Set<DBFolder> recups, //
            Set<DBFolder> treats, //
            DAOFolder daoFolder) {
        for (DBFolder dbFolder : folders) {
            // The treats set makes each folder visited at most once, which guards against
            // duplicates and cycles in the tree.
            if (treats.contains(dbFolder)) {
                continue;
            }
            treats.add(dbFolder);
            // A filtered-out folder is still marked as treated, so neither it nor its subtree is
            // revisited.
            if (!recupForExport(dbFolder)) {
                continue;
            }
            List<DBFolder> children = dbFolder.getChildren();
            // Children not yet loaded are fetched from the database.
            if (children == null) {
                children = daoFolder.findChildren(dbFolder);
            }
            // Sub folders are processed before the folder itself, so descendants enter the ordered
            // result first.
            recupAllFolderObject(children, recups, treats, daoFolder);
            if (dbFolder.getObject() != null) {
                DBAccess.Right right = daoFolder.getAccessRight(dbFolder, _dbUser);
                // NONE and INTEGRATE rights both mean no export; the folder gets an error and is
                // not collected.
                if (right == DBAccess.Right.NONE || right == DBAccess.Right.INTEGRATE) {
                    addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ACCESS_NO", dbFolder.getRefPath())); //$NON-NLS-1$
                    continue;
                }
                // A frozen folder may be exported even when locked; an unfrozen one locked by any
                // session is rejected.
                if (!dbFolder.isFreeze() && dbFolder.isLocked()) {
                    DBSession dbSession = dbFolder.getObject().getLockedSession();
                    addError(dbFolder, ResMsgObj.msgFormat(
                            "MSG_OBJ_ERR_ISLOCKED", dbFolder.getRefPath(), //$NON-NLS-1$
                            dbSession.getUser().getLogin(), //
                            dbSession.isActive() ? "" : " ~")); //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                if (dbFolder.isVersion()) {
                    recups.add(dbFolder);
                }
            } else if (dbFolder.isVersion()) {
                // A version folder without object is collected only for these three families.
                switch (dbFolder.getFamily()) {
                    case BTP_AUTHOR:
                    case BTP_SUBSTANTIATION:
                    case BTP_APPLICATION:
                        recups.add(dbFolder);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Nothing to prepare.
     */
    @Override
    protected boolean prepareDo() {
        return true;
    }

    /**
     * Realization of export to file. case-detail:<br/>
     * 1) The recup of all necessary folder in where We must export<br/>
     * 2) Lock folders<br/>
     * 3) Select of file to export<br/>
     * 4) Perform export<br/>
     * 5) Unlocking the locked folders
     */
    @Override
    protected void firstDo() {
        assert _selFolders != null && !_selFolders.isEmpty();
        Set<DBFolder> treatsRecup = new HashSet<DBFolder>();
        // Linked set keeps the depth-first collection order for generation.
        Set<DBFolder> foldersToExport = new LinkedHashSet<DBFolder>();
        recupAllFolderObject(_selFolders, foldersToExport, treatsRecup, getAppl().getDAOFactory().createFolderDAO());
        // Access and lock errors from collection stop the command before anything is locked or
        // written.
        if (withError()) {
            getLogger().finest("CmdExport-Phase1: Il y a eu un probleme => affichage de(s) erreur(s)"); //$NON-NLS-1$
            displayErrors(getErrors());
            return;
        }
        if (foldersToExport.size() == 0) {
            getLogger().finest("CmdExport-Phase1: Pas de donnees a exporter"); //$NON-NLS-1$
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()), //
                    ResMsgObj.getString("MSG_EXPORT_EMPTY"), //$NON-NLS-1$
                    getAppl().getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        GenerateExport generate = createGenerateExport();
        for (DBFolder dbFolder : foldersToExport) {
            generate.prepare(dbFolder, dbFolder, null);
        }
        if (generate.withError()) {
            getLogger().finest("CmdExport-Phase2: Il y a eu un probleme => affichage de(s) erreur(s)"); //$NON-NLS-1$
            displayErrors(generate.getErrors());
            return;
        }
        // Re-recup of folders to export.
        foldersToExport = generate.getDepends();
        // Lock all folders to export.
        DAOObject daoObject = getAppl().getDAOFactory().createObjectDAO();
        DBSession dbSession = getAppl().getDBSession();
        List<DBFolder> foldersLocked = new ArrayList<DBFolder>(foldersToExport.size());
        try {
            DBFolder dbFolderErrorLock = null;
            for (DBFolder dbFolder : foldersToExport) {
                // Folders without object or frozen are exported without locking.
                if ((dbFolder.getObject() == null) || dbFolder.isFreeze()) {
                    continue;
                }
                if (!daoObject.lock(dbFolder.getObject(), dbSession)) {
                    dbFolderErrorLock = dbFolder;
                    // Locking stops at the first failure; folders already locked are released in
                    // the finally block and no file is asked for.
                    break;
                }
                foldersLocked.add(dbFolder);
            }
            if (dbFolderErrorLock != null) {
                addError(dbFolderErrorLock, ResMsgCore.getString("MSG_FOL_DONT_LOCK")); //$NON-NLS-1$
            } else {
                // Select file.
                File file = askExportFile();
                // Export runs only if a file was chosen and it is new or the user answered Yes to
                // overwrite.
                if ((file != null) && (!file.exists() || (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
                        JOptionCecilia.getTopContainerOf(getSource()), //
                        ResMsgCore.msgFormat("FILE_MSG_EXIST_FRM", file), getAppl().getTitle(), //$NON-NLS-1$
                        JOptionPane.YES_NO_OPTION)))) {
                    doExport(foldersToExport, file);
                }
            }
        } finally {
            // Unlock all locked folders.
            for (DBFolder dbFolder : foldersLocked) {
                // Only folders this command locked are unlocked, even if export throws.
                if (dbFolder.getObject() == null) {
                    continue;
                }
                if (!daoObject.unlock(dbFolder.getObject(), dbSession)) {
                    addError(dbFolder, ResMsgCore.getString("MSG_FOL_DONT_UNLOCK")); //$NON-NLS-1$
                }
            }
        }

        // Display all messages (Error or warning).
        if (withWarnning()) {
            getLogger().finest("CmdExport-Phase3: Il y a eu un probleme => affichage de(s) erreur(s)"); //$NON-NLS-1$
            displayErrors(getErrors());
        }
    }

    /**
     * Helper method to save document.
     * 
     * @return the file selected for save/overwrite, null otherwise.
     */
    protected File askExportFile() {
        JFileChooser dlg = new JFileChooser();
        FileFilter altFilter = createFileFilter();
        dlg.addChoosableFileFilter(altFilter);
        dlg.setFileFilter(altFilter);
        dlg.setCurrentDirectory(new File(PlugableUtility.getStrOpt(getAppl().getPlugable(), //
                "plugable.option.path", ".")));
        if (dlg.showSaveDialog(getAppl().getTopWindow()) == JFileChooser.APPROVE_OPTION) {
            File file = dlg.getSelectedFile();
            if (file != null) {
                // The chosen directory is remembered as the next starting directory.
                getAppl().getPlugable().setOption("plugable.option.path", file.getParent());
                // The returned file gets the filter's default extension, which may differ from the
                // selected name.
                file = FileFilterExtention.addDefaultExtention(dlg);
                return file;
            }
        }
        return null;
    }

    /**
     * @return a new export generator.
     */
    protected GenerateExport createGenerateExport() {
        return new GenerateExport(getAppl().getDAOFactory(), _dbUser);
    }

    /**
     * @return the file filer to set into select file dialog.
     */
    protected FileFilter createFileFilter() {
        return //
        new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"), ".xml").verifyWrite(true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Export folders to file.
     * 
     * @param foldersToExport
     *            The folders to export.
     * @param file
     *            The file to export.
     */
    protected void doExport(Set<DBFolder> foldersToExport, File file) {
        PerformExportXML6 doExport = new PerformExportXML6(getAppl().getDAOFactory(), foldersToExport);
        // For get default preference
        PluginWithOptions opts = getAppl().getPreferencies().getOptions(GeneralIOPreferencies.PREF_KEY);
        // Without general IO preferences, export runs with the exporter's own defaults.
        if ((opts != null) && opts instanceof GeneralIOPreferencies) {
            GeneralIOPreferencies gpref = (GeneralIOPreferencies) opts;
            doExport.setExportLogs(gpref.getExportLogs());
            doExport.setExportAccess(gpref.getExportAccess());
            if (gpref.getExportPreferences()) {
                StringBuilder save = new StringBuilder();
                try {
                    getAppl().getPlugable().savePreferencies(save, "  "); //$NON-NLS-1$
                    doExport.setExportPreferences(save.toString());
                } catch (IOException e) {
                    // A preferences save failure is only logged; the export still runs without
                    // them.
                    getLogger().log(Level.INFO, "Probleme lors de l'export des preferences", e); //$NON-NLS-1$
                }
            }
            doExport.setZipLimit(gpref.getExportZipLimit());
        }
        try {
            doExport.exportTo(file);
        } catch (IOException ioe) {
            // An I/O failure is recorded against the first selected folder.
            addError(_srcFolder, ResMsgCore.msgFormat("MSG_EXC_IOE", file.getAbsolutePath(), ioe.getMessage())); //$NON-NLS-1$
        }
    }
}
