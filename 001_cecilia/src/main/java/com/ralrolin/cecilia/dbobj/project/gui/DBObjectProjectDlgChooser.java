package com.ralrolin.cecilia.dbobj.project.gui;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeRenderer;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilterFlags;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeSelectionModel;

/**
 * Project selection dialog
 */
public abstract class DBObjectProjectDlgChooser extends JDialogCecilia {

    /**
     * Application.
     */
    CAppl _application;

    /**
     * If {@code true} multiple selection in tree is possible
     */
    private boolean _multiSelection;

    /**
     * Liste des folders d'exclusion.
     */
    Collection<DBFolder> _excludeFolders;

    /**
     * Control widget for selection folder.
     */
    protected DBFolderPanelSelectFilterFlags _ctrlSelect;

    /**
     * Instantiates a new DBObjectProjectDlgChooser.
     *
     * @param owner the owner (optional)
     * @param appl plateform's linked application to the rich client.
     * @param titre the title of the dialog box.
     */
    public DBObjectProjectDlgChooser(Window owner, CAppl appl, String titre) {
        super(owner, titre);
        _application = appl;
        // make() runs from the constructor, so subclass fields are not yet initialised when
        // getDefaultFamilyFlag() is called during construction; its override must not depend on
        // them.
        make(owner);
    }

    /**
     * Return flag for building frame.
     *
     * @return the default family flag
     */
    protected abstract short getDefaultFamilyFlag();

    /**
     * Definit la liste des folders à exclure de la selection.
     *
     * @param excludes the excludes (optional)
     */
    public void defineExcludeFolders(Collection<DBFolder> excludes) {
        // The collection is kept by reference, not copied, so later changes by the caller alter
        // which folders are excluded; null means no exclusion.
        _excludeFolders = excludes;
    }

    /**
     * Test whether the folder must be excluded.
     *
     * @param dbFolder the db folder
     * @return {@code true} if folder must be excluded.
     */
    protected boolean excludeThisFolder(DBFolder dbFolder) {
        // A null or empty exclusion collection excludes nothing.
        if (_excludeFolders == null) {
            return false;
        }
        if (_excludeFolders.isEmpty()) {
            return false;
        }
        return _excludeFolders.contains(dbFolder);
    }

    /**
     * Make.
     *
     * @param owner the owner
     */
    private void make(Window owner) {
        // Control selection
        _ctrlSelect = new DBFolderPanelSelectFilterFlags(_application, DBFolder.Family.PROJECT) {

            @Override
            protected DBFolderTreeModel createTreeModel(PlugableAppl appl, DBFolder.Family dbFamily) {
                DAOFactory daoFactory = appl.getDAOFactory();
                return new DBFolderVirtualTreeModel(daoFactory.createFolderDAO(),
                                                    daoFactory.createUserDAO(),
                                                    appl.getDBUser(), DBFolder.Family.PROJECT,
                                                    "Select-Virtual-Filter-Project") {

                    @Override
                    public boolean acceptFolder(DBFolder dbFolder) {
                        // The virtual tree shows only the folders accepted by the selection
                        // panel's own filter, so excluded folders are also hidden from the tree.
                        return selectFolder(dbFolder);
                    }
                };
            }

            @Override
            protected void make() {
                super.make();
                // The renderer is set after super.make() because the tree only exists once the
                // base panel has been built.
                getCtrlTree().setCellRenderer(new DBFolderVirtualTreeRenderer());
            }

            @Override
            protected boolean selectThisFolder(DBFolder dbFolder) {
                // Excluded folders are refused here, before the base filter flags are consulted.
                if (DBObjectProjectDlgChooser.this.excludeThisFolder(dbFolder)) {
                    return false;
                }
                return super.selectThisFolder(dbFolder);
            }
        };
        // The family flag comes from the subclass and narrows which project folders the panel
        // keeps.
        _ctrlSelect.addFlag(getDefaultFamilyFlag());
        _ctrlSelect.getCtrlTree().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double left click on a version folder confirms the dialog directly; any other
                // click, button or folder kind leaves the normal button flow.
                if (e.getClickCount() != 2) {
                    return;
                }
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // The false argument is passed here, unlike the true used in getSelectFolder().
                DBFolder dbFolder = _ctrlSelect.getSelectFolder(false);
                if (dbFolder == null) {
                    return;
                }
                // Only version folders may close the dialog by double click; plain project folders
                // just expand or collapse.
                if (!dbFolder.isVersion()) {
                    return;
                }
                validDialog();
            }
        });
        // Construction de la fenêtre.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_ctrlSelect, BorderLayout.CENTER);
        getContentPane().add(createButPanel(), BorderLayout.SOUTH);
        // init() and pack() run before setSize, so the fixed 350 x 350 size overrides the packed
        // size.
        init();
        pack();
        setSize(350, 350);
        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
        setModal(true);
    }

    /**
     * Verify parameters.
     *
     * @return true, if successful
     */
    @Override
    protected boolean verifyParameters() {
        // In multi-selection mode at least one non-excluded folder is required; otherwise the
        // single selection must be non-null and not excluded.
        return _multiSelection ? getSelectFolders() != null && !getSelectFolders().isEmpty() : getSelectFolder() != null;
    }

    /**
     * Définit le folder à sélectionner.
     *
     * @param dbFolder the folder
     */
    public void setSelectFolder(DBFolder dbFolder) {
        _ctrlSelect.setSelectFolder(dbFolder);
    }

    /**
     * Gets the folder selected.
     * Cette méthode retourne <code>null</code> si le folder est exclu.
     *
     * @return the folder
     */
    public DBFolder getSelectFolder() {
        // An excluded folder is reported as no selection, so verifyParameters() rejects it.
        DBFolder select = _ctrlSelect.getSelectFolder(true);
        if (select == null) {
            return null;
        }
        // Test d'exclusion
        if (excludeThisFolder(select)) {
            return null;
        }
        return select;
    }

    /**
     * Get folders selected.
     * Les folders exclus ne sont pas retournés.
     *
     * @return the folders
     */
    public List<DBFolder> getSelectFolders() {
        List<DBFolder> folders = new ArrayList<>();
        DBFolder[] selectedFolders = _ctrlSelect.getSelectFolders();
        // An empty list is returned, never null, when nothing is selected.
        if (selectedFolders == null || selectedFolders.length == 0) {
            return folders;
        }
        for (DBFolder folder : selectedFolders) {
            // Test d'exclusion
            if (excludeThisFolder(folder)) {
                continue;
            }
            folders.add(folder);
        }
        return folders;
    }

    /**
     * Gets the control select.
     *
     * @return the ctrl selection
     */
    public DBFolderPanelSelect getCtrlSelect() {
        return _ctrlSelect;
    }

    /**
     * Dispose the selection control and the dialog.
     */
    @Override
    public void dispose() {
        // The selection panel is released before the dialog itself.
        _ctrlSelect.dispose();
        super.dispose();
    }

    /**
     * Definit si la selection doit être multiple.
     *
     * @param multiSelection the new multi selection tree
     */
    public void setMultiSelectionTree(boolean multiSelection) {
        if (_multiSelection != multiSelection) {
            // The tree selection mode is only changed when the flag actually changes; switching to
            // single mode lets the tree model decide what happens to an existing multiple
            // selection.
            _ctrlSelect.getCtrlTree().getSelectionModel().setSelectionMode(multiSelection ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
            _multiSelection = multiSelection;
        }
    }
}
