/*
 * Imports fault trees from a set of CAFTA files (basic events, gates and optional gate
 * descriptions) into a destination folder, after checking the demo tree-count limit. prepareDo
 * collects the file paths and an optional tree name through a dedicated dialog and stores them in
 * _importFiles. firstDo then parses them with CaftaHandler and shows any parse messages, letting
 * the user stop. It then resolves name clashes with existing children of _dstFolder, by a
 * single-tree dialog or a multi-tree choice table, and creates one tree per equation before
 * handing the results to finishDo.
 */
package com.ralrolin.cecilia.io.trees;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.core.swing.table.LeftDotTableCellRenderer;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflictChoice;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflictsChoiceDlg;
import com.ralrolin.cecilia.io.GeneralIOPreferencies;
import com.ralrolin.cecilia.io.trees.cafta.CaftaException;
import com.ralrolin.cecilia.io.trees.cafta.CaftaHandler;
import com.ralrolin.cecilia.io.trees.cafta.CaftaImportUtility;
import com.ralrolin.cecilia.io.trees.cafta.gui.DlgCaftaChooseConflict;
import com.ralrolin.cecilia.io.trees.cafta.gui.DlgCaftaFilesChooser;
import com.ralrolin.cecilia.io.trees.cafta.gui.DlgCaftaShowErrors;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellRenderer;

public class CmdImportCafta extends CmdImportTreeAbstract {
    private static Logger _LOG = Logger.getLogger(CmdImportCafta.class.getPackage().getName());

    /**
     * Login of the database user, read once at construction and passed to the CAFTA parser.
     */
    private final String _login;

    /**
     * Tree name typed in the chooser dialog; may be null or blank, in which case the top event
     * name is used, and it is only applied when exactly one equation is parsed.
     */
    public String _nameTree;

    public CmdImportCafta(CeciliaAppl appl, DBFolderTreeEditable owner, DBFolder systemFolder) {
        super(appl, owner, systemFolder);
        _login = getAppl().getDBUser().getLogin();
    }

    @Override
    protected boolean prepareDo() {
        // Checks room for one tree only; when the files hold several trees, firstDo checks again
        // with the real count once they are parsed.
        if (!verifyLimitNbrTree(1)) {
            return false;
        }
        DlgCaftaFilesChooser dlg = new DlgCaftaFilesChooser(getAppl());
        dlg.setVisible(true);
        if (!dlg.getResult()) {
            return false;
        }
        String basicEventFilePath = dlg.getBasicEventsFilePath();
        String gatesFilePath = dlg.getGatesFilePath();
        String gatesDescFilePath = dlg.getGatesDescrFilesPath();
        _nameTree = dlg.getNameTree();
        boolean withGatesDescr = gatesDescFilePath != null && !gatesDescFilePath.isEmpty();
        // The index order matters because getFile reads basic events at 0, gates at 1 and
        // descriptions at 2 only when the array is longer than two.
        _importFiles = new File[withGatesDescr ? 3 : 2];
        _importFiles[0] = new File(basicEventFilePath);
        _importFiles[1] = new File(gatesFilePath);
        if (gatesDescFilePath != null && !gatesDescFilePath.isEmpty())
            _importFiles[2] = new File(gatesDescFilePath);
        return true;
    }

    @Override
    protected void doDisplayErrors(List<GeneralError<File>> errors) {
        super.doDisplayErrors(errors);
    }

    @Override
    protected void firstDo() {
        assert (_importFiles != null || _importFiles.length != 0);
        CaftaHandler caftaHandler;
        boolean error;
        try {

            DAOFactory factory = getAppl().getDAOFactory();
            caftaHandler = new CaftaHandler((CECFactory) factory, _importFiles, _login);
            // treatment fills _errors with messages and returns false on failure; a failure still
            // lets the messages be shown below before the command stops.
            error = !caftaHandler.treatment(_errors);

            List<FTEquation> listEquation = caftaHandler.getListFTEquation();
            // A count of one was already checked in prepareDo, so only multi-tree results need a
            // new limit check and an info message giving the count.
            if (!error && listEquation != null && listEquation.size() > 1) {
                if (!verifyLimitNbrTree(listEquation.size())) {
                    return;
                }
                addError(null, MsgType.INFO, ResMsgObj.msgFormat("CAFTA_INFO_NUMBER_TREE_IMPORTED", listEquation.size()));
            }
            //Affichage des erreurs
            if (withWarnning()) {
                DlgCaftaShowErrors dlg = new DlgCaftaShowErrors(getAppl().getTopWindow());
                dlg.setErrors(_errors);
                dlg.setTitle(ResMsgObj.getString("CAFTA_ERROR_TITLE"));
                dlg.setVisible(true);
                if (!dlg.getResult()) {//Annullation
                    return;
                }
                // Even when the user accepts the message dialog, a failed parse ends the command
                // here.
                if (error) {
                    return;
                }
            }

            // reset liste of errors, load next steps
            _errors.clear();
            if (listEquation == null) {
                return;
            }
            Date dateFiles = caftaHandler.getDate();

            // Maps a tree name to the user's conflict choice; names with no clash in the
            // destination folder have no entry, so the lookup during creation yields null for
            // them.
            Map<String, DBConflict> map = new LinkedHashMap<>();
            if (listEquation.size() == 1) { // with conflict choice 
                String nameTree = _nameTree;
                if (nameTree == null || nameTree.trim().isEmpty()) { // get name for tree
                    nameTree = listEquation.get(0).getTopEvent().getName();
                }
                if (_dstFolder.findChild(nameTree) != null) {
                    DlgCaftaChooseConflict conflictChoice = new DlgCaftaChooseConflict(getAppl(), nameTree);
                    conflictChoice.setVisible(true);
                    // Cancelling, or choosing not to import, abandons the whole command since
                    // there is only one tree.
                    if (!conflictChoice.getResult() || conflictChoice.getDBConflict() == DBConflict.NOTIMPORT)
                        return; // exit if cancel
                    else
                        map.put(nameTree, conflictChoice.getDBConflict());
                }
            } else { // if more than one tree -> use dialog for conflict selection
                // The preferred conflict handling is stored as a string; readFrom is given
                // NOTIMPORT as the fallback, which then becomes the preselected choice for every
                // clashing tree.
                String value = PlugableUtility.getStrOpt(getAppl().getPlugable(), GeneralIOPreferencies.PREF_IMPORT_DAG_CONFLICT, "");
                DBConflict dbConflict = DBConflict.readFrom(value, DBConflict.NOTIMPORT);
                List<DBConflictChoice<String>> filesWithConflict = new ArrayList<>();
                for (FTEquation equation : listEquation) {
                    String root = equation.getTopEvent().getName();
                    if (_dstFolder.findChild(root) != null) {
                        DBConflictChoice<String> conflict = new DBConflictChoice<String>(root);
                        conflict.setConflict(dbConflict);
                        filesWithConflict.add(conflict);
                    }
                }
                if (!filesWithConflict.isEmpty()) {
                    Window win = JOptionCecilia.getWindowOf(_ctrlOwner);
                    DBConflictsChoiceDlg<String> dlg = new DBConflictsChoiceDlg<String>(win, (ArrayList) filesWithConflict) {
                        @Override
                        protected String getNameOfItem() {
                            return ResMsgVoc.getString("VOC_TREE");
                        }

                        @Override
                        protected TableCellRenderer getRendererOfItem() {
                            return new LeftDotTableCellRenderer();
                        }
                    };
                    dlg.setVisible(true);
                    if (!dlg.getResult()) {
                        return; // exit if cancel
                    }
                    // The dialog edits the choice objects in place, so their final values are
                    // copied into the map only after it is confirmed.
                    for (DBConflictChoice<String> conflict : filesWithConflict) {
                        map.put(conflict.getItem(), conflict.getConfict());
                    }
                }
            }

            //Creation des arbres
            List<DBFolder> dbVersions = new ArrayList<>(listEquation.size());
            for (FTEquation equation : listEquation) {
                // The name must be computed exactly as in the conflict step above, otherwise
                // map.get would miss the user's choice for a renamed single tree.
                String nameTree;
                if (listEquation.size() == 1) {
                    nameTree = _nameTree;
                    if (nameTree == null || nameTree.trim().isEmpty()) {
                        nameTree = equation.getTopEvent().getName();
                    }
                } else {
                    nameTree = equation.getTopEvent().getName();
                }
                DBConflict conflict = map.get(nameTree);
                // Trees marked NOTIMPORT in the multi-tree table are skipped one by one, while the
                // others are still created.
                if (conflict == DBConflict.NOTIMPORT) {
                    continue;
                }
                CaftaImportUtility importUtility = new CaftaImportUtility(factory, getAppl().getDBUser(), _dstFolder, nameTree,
                        getFile(), equation, dateFiles, conflict);
                importUtility.setErrorMsgs(_errors);
                DBFolder dbVersion = importUtility.doImportFile();
                dbVersions.add(dbVersion);
            }
            // finishDo refreshes the folder, selects the new trees and shows any messages
            // collected during creation.
            finishDo(dbVersions);
        } catch (Exception exception) {
            // Every failure is turned into a CaftaException, so one message can be logged and
            // shown; a NullPointerException gets a dedicated message, and any other exception is
            // wrapped as is.
            CaftaException error2 = null;
            if (exception instanceof CaftaException) {
                error2 = (CaftaException) exception;
            } else if (exception instanceof NullPointerException) {
                error2 = new CaftaException(null, ResMsgObj.getString("CAFTA_NULL_EXCEPTION"), exception, -1);
            } else if (exception instanceof Exception) {
                error2 = new CaftaException(null, exception, -1);
            }
            _LOG.log(Level.SEVERE, error2.displayMessage());
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlOwner), error2.displayMessage(),
                    ResMsgObj.getString("CAFTA_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns the common parent directory when all files share the same non-empty parent,
     * otherwise the gates file. Example: /data/be.txt and /data/gates.txt give /data, while
     * /data/be.txt with /other/gates.txt gives /other/gates.txt.
     */
    private final File getFile() {
        File basicEventsFile = _importFiles[0];
        File gateFile = _importFiles[1];
        File gateDescr = null;
        if (_importFiles.length > 2) {
            gateDescr = _importFiles[2];
        }
        if (basicEventsFile.getParent() != null
                && !basicEventsFile.getParent().isEmpty()
                && basicEventsFile.getParent().equals(gateFile.getParent())
                && (gateDescr == null || basicEventsFile.getParent().equals(gateDescr.getParent()))) {
            return basicEventsFile.getParentFile();
        }
        return gateFile;
    }

    @Override
    protected String getTitle() {
        return ResMsgCecilia.getString("MENU_IMPORT_CAFTA");
    }

    /**
     * No filter is supplied; prepareDo here does not call the superclass version and picks files
     * through its own CAFTA dialog.
     */
    @Override
    protected FileFilterExtention createFileFilter() {
        return null;
    }
}
