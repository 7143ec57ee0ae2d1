package com.ralrolin.cecilia.io.trees;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.LeftDotTableCellRenderer;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflictChoice;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflictsChoiceDlg;
import com.ralrolin.cecilia.io.AbstractCmdImport;
import com.ralrolin.cecilia.io.GeneralIOPreferencies;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract Import class for trees.
 */
public abstract class CmdImportTreeAbstract extends AbstractCmdImport {
    /**
     * Base for tree import commands. It collects errors, resolves name clashes in the destination
     * folder and applies the demo tree limit.
     */
    private static Logger _LOG = Logger.getLogger(CmdImportTreeAbstract.class.getPackage().getName());

    /** Result and control of action */
    protected DBFolderTreeEditable _ctrlTree;

    /** Folder destination to put tree */
    protected DBFolder _dstFolder;

    /**
     * Constructor
     *
     * @param appl The Application
     * @param owner The control that call the command.
     * @param dbFolder object where to store imported tree.
     */
    public CmdImportTreeAbstract(CeciliaAppl appl, DBFolderTreeEditable owner, DBFolder dbFolder) {
        super(appl, appl.getTopWindow());
        _dstFolder = dbFolder;
        _ctrlTree = owner;
    }

    /** Container of errors. */
    protected ArrayList<GeneralError<File>> _errors = new ArrayList<GeneralError<File>>();

    /** List of files */
    ArrayList<FileInfos> _filesAll;

    /**
     * Verify if warnings occurs.
     *
     * @return true if some warnings occurs.
     */
    public boolean withWarnning() {
        // Every entry counts, including INFO messages, so an info entry alone still makes this
        // true.
        return !_errors.isEmpty();
    }

    /**
     * Add an Error.
     *
     * @param importFile Import file linked to the error.
     * @param msg error Message
     */
    protected void addError(File importFile, String msg) {
        _errors.add(new GeneralError<File>(importFile, msg));
    }

    /**
     * Add an Error.
     *
     * @param importFile Import file linked to the error.
     * @param msg error Message
     */
    protected void addError(File importFile, MsgType type, String msg) {
        _errors.add(new GeneralError<File>(importFile, msg, type));
    }

    /**
     * Return the list of all errors and warnings.
     *
     * @return list of errors and warnings.
     */
    public List<GeneralError<File>> getErrors() {
        return _errors;
    }

    /**
     * Display all errors and warnings.
     */
    protected void displayErrors(final List<GeneralError<File>> errors) {
        // display later on the event dispatch thread
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                doDisplayErrors(errors);
            }
        });
    }

    /**
     * Display all errors and warnings.
     */
    protected void doDisplayErrors(final List<GeneralError<File>> errors) {
        GeneralDlgDisplayError<File> dlg = new GeneralDlgDisplayError<File>(getAppl().getTopWindow()) {
            @Override
            protected Class<?> getSourceClass() {
                return File.class;
            }

            @Override
            protected String getSourceName() {
                return ResMsgVoc.getString("VOC_FILE");
            }

            @Override
            protected TableCellRenderer getSourceRenderer() {
                return new DefaultTableCellRenderer() {
                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                        if (value instanceof File) {
                            File file = (File) value;
                            setText(file.getName());
                            setToolTipText(file.getAbsolutePath());
                        }
                        return this;
                    }
                };
            }
        };
        dlg.setTitle(getTitle());
        dlg.setErrors(errors);
        // Non-modal, so the caller returns while the dialog stays open.
        dlg.setModal(false);
        dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getSource()));
        dlg.setVisible(true);
    }

    /*
     * (non-Javadoc)
     * @see com.ralrolin.cecilia.io.AbstractCmdImport#withFiles()
     */
    @Override
    protected boolean withFiles() {
        return true;
    }

    /**
     * Build the tree name from the import file name.
     *
     * @param importFile File to import.
     */
    protected String getImportName(File importFile) {
        // Cuts the last four characters whatever they are, so "tree.xml" becomes "tree" and "ab.c"
        // stays as it is because its length is not above 4. Subclasses override this to cut only
        // known extensions.
        String name = importFile.getName();

        int defLen = name.length();

        if (defLen > 4) {
            // remove extension (removing 3 char and a point)
            name = name.substring(0, defLen - 4);
        }
        // set name for tree with specific check
        return DBFactory.convertName(name);
    }

    /*
     * (non-Javadoc)
     * @see com.ralrolin.cecilia.io.AbstractCmdImport#prepareDo()
     */
    @Override
    protected boolean prepareDo() {
        // Stops before the file chooser if even one more tree would exceed the demo limit.
        if (!verifyLimitNbrTree(1)) {
            return false;
        }

        if (_dstFolder == null) {
            return false;
        }

        // Children are loaded here so that findChild in prepareConflict sees the trees already in
        // the folder.
        if (_dstFolder.getChildren() == null) { // load list of trees
            getAppl().getDAOFactory().createFolderDAO().findChildren(_dstFolder);
        }

        if (!super.prepareDo()) {
            return false;
        }

        if (_importFiles == null) {
            return false;
        }

        // A second limit check once the real number of chosen files is known.
        if (_importFiles.length > 1 && !verifyLimitNbrTree(_importFiles.length)) {
            return false;
        }

        return prepareConflict();
    }

    /**
     * Marks the folder and selects the new trees only when at least one tree was created.
     * Remaining messages are then shown without blocking.
     */
    protected void finishDo(List<DBFolder> dbVersions) {
        if (dbVersions.size() > 0) {
            // force verification of DBFolder
            _dstFolder.setMustBeUpdated(true);

            getAppl().refreshDAOFolder(true);

            SwingUtilities.invokeLater(new DBFolderSelectUtility(_ctrlTree, dbVersions));
        }
        if (withWarnning()) {
            displayErrors(getErrors());
        }
    }

    /**
     * Class with additional information for StepByStep import of files.
     */
    protected class FileInfos extends DBConflictChoice<File> {

        private String _name;

        /**
         * Constructor
         *
         * @param file file to treat
         */
        protected FileInfos(File file) {
            super(file);

            // Creation of name for import
            _name = getImportName(file);
        }

        /**
         * @return the name
         */
        public String getName() {
            return _name;
        }

    }

    /**
     * Prepare and check conflict for all files to import
     *
     * @return true if we will continue. false if user cancel.
     */
    protected boolean prepareConflict() {
        // NOTIMPORT is the default when the preferences hold no GeneralIOPreferences.
        DBConflict dagConflict = DBConflict.NOTIMPORT;

        // get values of preferencies
        PluginWithOptions opts = getAppl().getPreferencies().getOptions(GeneralIOPreferencies.PREF_KEY);
        if (opts != null && opts instanceof GeneralIOPreferencies) {
            GeneralIOPreferencies gpref = (GeneralIOPreferencies) opts;
            dagConflict = gpref.getImportDagConflict();
        }

        // list of all file.
        _filesAll = new ArrayList<FileInfos>(_importFiles.length);

        // list of files with conflicts choice.
        ArrayList<FileInfos> filesWithConflict = new ArrayList<FileInfos>(_importFiles.length);

        // Names are compared in lower case, so "A.arb" and "a.arb" count as duplicates. A
        // duplicate is reported and keeps the default conflict; any error stops the whole import.
        HashSet<String> previousNames = new HashSet<>();
        // loop on each file.
        for (File file : _importFiles) {
            FileInfos fInfos = new FileInfos(file);
            _filesAll.add(fInfos);

            // The first file with a given name is kept; only the later ones are reported.
            if (previousNames.contains(fInfos.getName().toLowerCase())) {
                addError(file, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_CHILDREN", _dstFolder.getRefPath(), fInfos.getName()));
            } else {
                // Only clashes with trees already in the folder reach the choice dialog. The other
                // files keep the default conflict, which has no effect because no tree exists by
                // that name.
                if (_dstFolder.findChild(fInfos.getName()) != null) {
                    filesWithConflict.add(fInfos);
                }
                fInfos.setConflict(dagConflict);
            }
            previousNames.add(fInfos.getName().toLowerCase());
        }

        // verify all warnings before continue.
        if (withWarnning()) {
            // display all error in a dialog.
            displayErrors(getErrors());
            return false;
        }

        // verify is a choice must be made.
        if (!filesWithConflict.isEmpty()) {
            // display dialog with choice.

            DBConflictsChoiceDlg<File> dlg = new DBConflictsChoiceDlg<File>(_ctrlTree, filesWithConflict) {
                @Override
                protected String getNameOfItem() {
                    return ResMsgVoc.getString("VOC_FILE");
                }

                @Override
                protected TableCellRenderer getRendererOfItem() {
                    return new LeftDotTableCellRenderer();
                }
            };

            dlg.setVisible(true);

            if (!dlg.getResult()) {
                // return with canceled if required
                return false;
            }
        }

        // return with no canceled
        return true;
    }

    protected boolean verifyLimitNbrTree(int nbr) {
        // Limits apply only to the demo version, where the DAO factory is expected to be a
        // DemoLimitedFactory.
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
            DemoLimits appendLimits = new DemoLimits(DemoLimits.Limit.COUNT_PROJECT_TREE, nbr);
            try {
                ((DemoLimitedFactory) getAppl().getDAOFactory()).verifyAppendLimits(appendLimits);
            } catch (DemoLimitedException e) {
                // Any DemoLimitedException is logged, then shown to the user as a refusal.
                _LOG.info("DemoLimited " + e.toString());
                String title = ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_IMPORT");
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
                        ResMsgCore.getString("DEMO_ERROR_IMPORT"), title, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
}
