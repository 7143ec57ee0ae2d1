/*
 * Imports an MDB file through FtpHandler, optionally under a chosen system folder of the current
 * database. prepareDo runs the base preparation first. It then collects every system folder,
 * meaning each child of each project under the PROJECTS root. With none found, it imports without
 * a target; with one, it uses that folder; with several, it asks the user, preselecting from the
 * project tree when possible. The chosen folder is copied into a detached two-level tree with
 * negative IDs and kept in _systemRoot, which readFile passes to FtpHandler, so readFile relies on
 * prepareDo having set it.
 */
package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeModel;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.io.ftp10.FtpHandler;
import com.ralrolin.cecilia.io.imports.gui.DlgChooseRootImport;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;
import com.ralrolin.cecilia.main.cecilia.gui.CFoldersPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

public class CmdImportPrepareFtp extends AbstractCmdImportPrepare {

    /**
     * A null value means no target system folder.
     */
    private DBFolder _systemRoot;

    public CmdImportPrepareFtp(CeciliaAppl appl, JFrame owner) {
        super(appl, owner);
    }

    @Override
    protected DAOFactory readFile(File file) {
        FtpHandler handler = new FtpHandler(getAppl(), file, _systemRoot);

        // A read error yields null, which makes the base firstDo stop.
        boolean withoutError = handler.readFile();
        return withoutError ? handler.getFactory() : null;
    }

    @Override
    protected FileFilterExtention createFileFilter() {
        return new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_MDB"), ".mdb");
    }

    @Override
    protected String getTitle() {
        return ResMsgCecilia.getString("MENU_IMPORT_FTP");
    }

    @Override
    protected boolean prepareDo() {

        // If the base preparation fails, no folder lookup is done.
        if (!super.prepareDo()) {
            return false;
        }

        List<DBFolder> systemFolder = checkForSystems();
        DBFolder root = null;

        // si pas de dossier de Systeme trouve alors on importe normalement
        if (systemFolder == null || systemFolder.isEmpty()) {
            // The field is reset so that a root from an earlier run is not reused.
            _systemRoot = null;
        } else {

            // si autre qu'un seul dossier alors on propose a l'utilisateur d'indiquer le dossier
            if (systemFolder.size() != 1) {

                // This branch is reached with two or more system folders; the dialog lets the user
                // choose the target.
                DlgChooseRootImport dlg = new DlgChooseRootImport(getAppl(), ParserTypeProject.TypeOfImport.TREE);
                CFoldersPanel foldersGUI = getAppl().getTopWindow().getFolders();
                DBFolderTreeActivable folderGUI = foldersGUI.getSelectedTree();
                // Preselection happens only when the selected tree is the project-family tree and
                // exactly one node is selected.
                if (folderGUI != null && //
                        folderGUI == foldersGUI.getTree(DBFolder.Family.PROJECT) && //
                        folderGUI.getSelectionCount() == 1) {

                    Object lastPath = folderGUI.getSelectionPath().getLastPathComponent();
                    if (lastPath != null && lastPath instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) {

                        DBFolderVirtualTreeModel.DBFolderVirtualTreeNode selectNode = (DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) lastPath;
                        // Only nodes whose family flag is 2 or 0 are considered.
                        if (selectNode.getFamilyFlag() == 2 //
                                || selectNode.getFamilyFlag() == 0) {

                            DBFolder folder = selectNode.getSource();
                            // A model node is replaced by its parent folder, so the preselection
                            // is always a folder.
                            if (folder.isModel()) {
                                folder = folder.getParent();
                            }

                            // The folder is preselected only if it is writable and lies at the
                            // folder depth its family defines; otherwise the dialog opens with
                            // nothing selected.
                            if (!folder.isReadOnly() && folder.getDepthUntilSystem() == folder.getFamily().getDepthFolder()) {
                                dlg.setSelectedDBFolder(folder);
                            }
                        }
                    }
                }

                // Affichage de la boite de dialogue
                dlg.openWindow(getAppl().getTopWindow());

                // Cancelling the dialog aborts the whole command.
                if (!dlg.getResult()) {
                    return false;
                }

                // recupere la definition du projet cible
                root = dlg.getSelectedDBFolder();
            } else {
                // With exactly one system folder it is used without asking.
                root = systemFolder.get(0);
            }
        }

        // Creation arborescence a partir du dossier racine
        if (root != null) {

            // recopie en copie car refait l'arborescence des projects
            root = new DBFolder(root);
            // The parent is copied too, so the copies can be rewired without changing the tree
            // held by the application.
            DBFolder folderParent = new DBFolder(root.getParent());
            // The copy loses its children, hangs under the copied parent and gets user flag 1.
            root.setChildren(null).setParent(folderParent).setUserFlag((short) 1);
            // IDs are remapped as -1000 minus the ID, for example 5 becomes -1005.
            root.setID(-1000L - root.getID());

            // creation d'un dossier pour nommer
            folderParent.setChildren(new ArrayList<DBFolder>(Arrays.asList(root))).setParent(null).setUserFlag((short) 1);
            // The parent becomes a parentless top node, with its ID remapped in the same way.
            folderParent.setID(-1000L - folderParent.getID());

            _systemRoot = root;
        }
        return true;
    }

    private List<DBFolder> checkForSystems() {
        DAOFolder daoFolder = getAppl().getDAOFactory().createFolderDAO();

        // Attention il faut une version complete de l'arborescence
        DBFolder rootFolder = daoFolder.getRootID("PROJECTS");
        // Children loaded with the tree are used first; the DAO is asked only when they are null.
        List<DBFolder> projectFolders = rootFolder.getChildren();
        if (projectFolders == null) {
            // coherence, seulement par precaution
            projectFolders = daoFolder.findChildren(rootFolder);
        }

        // pas de solution trouve
        if (projectFolders == null || projectFolders.isEmpty()) {
            // Both null and an empty list mean no system folder, and prepareDo treats them alike.
            return null;
        }

        // recherche des systems existants
        List<DBFolder> systemFolders = new ArrayList<DBFolder>();
        for (DBFolder projectFolder : projectFolders) {
            List<DBFolder> childrenFolder = projectFolder.getChildren();
            if (childrenFolder == null) {
                // coherence, seulement par precaution
                childrenFolder = daoFolder.findChildren(projectFolder);
            }
            if (childrenFolder != null) {
                // Each project's children are added in order, so the result concatenates the
                // systems of all projects.
                systemFolders.addAll(childrenFolder);
            }
        }
        return systemFolders;
    }

}
