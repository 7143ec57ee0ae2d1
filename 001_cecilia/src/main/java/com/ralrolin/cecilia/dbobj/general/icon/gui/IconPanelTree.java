package com.ralrolin.cecilia.dbobj.general.icon.gui;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 *
 * Contrôleur de panel (sans 'action menuBar' et sans 'status bar')
 * pour sélectionner l'arbre des icones.
 *
 * Panel arbre des icones.<br>
 * Ce panel contient les boutons action (ADD-DEL) avec l'arbre
 * des icônes.
 * <br>
 * On utilise simplement la propriété "_onlySelect" de l'arbre
 * pour activer la proposition de modifier l'icône du dossier.
 *
 */
public class IconPanelTree extends JPanel {
    // référence aux actions de l'application
    CeciliaAppl _application;
    // arbre contrainte sur l'écoute d'une sélection de la selection ou pas
    boolean _onlySelect;

    DBFolderTreeModel _ctrlModel;   // contrôleur modèle de l'arbre
    IconFolderTree _ctrlTree;      // tree view dans un JScrollPane

    /**
     * Constructeur du panel panel arbre des images.
     * <br>
     * On utilise simplement la propriété "_onlySelect" de DBFolderTree
     * afin de distinguer les deux cas (juste sélectionner une image
     * ou modifier l'icône du dossier).
     *
     * @param application Application
     * @param onlySelect true: simple sélection ; false: activer la proposition d'edition de l'icône du dossier
     */
    public IconPanelTree(CeciliaAppl application, boolean onlySelect) {
        super(new BorderLayout());

        _application = application;
        _onlySelect = onlySelect;

        make();
    }

    /**
     * Construction effective.
     */
    private void make() {
        // recherche le dossier racine des familles d'icônes
        DAOFolder daoFolder = _application.getDAOFactory().createFolderDAO();

        // dossier racine des Familles d'icônes
        DBFolder root = daoFolder.getRootID("IMAGE_FAMILIES");
        // A missing IMAGE_FAMILIES root fails at construction instead of leaving a tree with no
        // root.
        if (root==null) throw new NullPointerException();

        // The tree model is restricted to the IMAG family and rooted below at the icon families
        // folder.
        _ctrlModel = new DBFolderTreeModel(daoFolder, _application.getDAOFactory().createUserDAO(), _application.getDBUser(), DBFolder.Family.IMAG, "Manage-Icon");
        _ctrlModel.setFolderRoot(root);
        // synchronisme dossier
        _application.addFolderUpdateListener(_ctrlModel);

        // tree view
        _ctrlTree = new IconFolderTree(_application, _ctrlModel, _onlySelect);

        _ctrlTree.addDBTreeActionListener(new DBFolderTree.DBTreeActionListener() {
            @Override
            public void actionPerformed(DBFolderTreeNode selectNode, MouseEvent e) {
                // mode debug (Ctrl) sur un dossier version
                DBFolder dbFolder = selectNode.getDBFolder();
                // Nodes without a DBFolder are ignored.
                if (dbFolder==null) return;

                if (dbFolder.isVersion()) {
                    // The debug action needs debug mode, a version folder and Ctrl held during the
                    // click.
                    if (_application.isDebugMode() && e.isControlDown())
                        _ctrlTree.doDebug(dbFolder);
                }
            }
        });

        // scrolled view
        JScrollPane scrollTree = new JScrollPane(_ctrlTree);
        scrollTree.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        scrollTree.setPreferredSize(new Dimension(250,200));

        // toolbar
        if (!_application.isReader())
            add(makeToolbar(), BorderLayout.NORTH); // ADD - DEL

        add(scrollTree, BorderLayout.CENTER);
    }

    /**
     * Construction de la toolbar (ADD - DEL).
     *
     * @return Component
     */
    private Component makeToolbar() {
        // Toolbar
        JToolBar toolbar = new JToolBar();

        // Ajout d'un icone vierge
        toolbar.add(Box.createGlue());
        // ADD is always offered; the glue before it pushes the buttons to the right.
        toolbar.add(_ctrlTree.getAction("ACTION_ADD").createButton(CeciliaAction.BorderStyle.LIGHT));

        // Suppression d'un modèle
        if (!_onlySelect) {
            toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            toolbar.add(_ctrlTree.getAction("ACTION_DEL").createButton(CeciliaAction.BorderStyle.LIGHT));
        }

        toolbar.setBorder(CeciliaAction.STANDARD_BORDER);
        toolbar.setFloatable(false);

        return toolbar;
    }

    /**
     * Add DBTreeActionListener.
     *
     * @param listener écouteur de l'arbre des icônes
     */
    public void addDBTreeActionListener(DBFolderTree.DBTreeActionListener listener) {
        _ctrlTree.addDBTreeActionListener(listener);
    }

    /**
     * Mode de sélection.
     *
     * @param treeSelectionMode TreeSelection mode
     *
     * @see javax.swing.tree.TreeSelectionModel
     */
    public void setSelectionMode(int treeSelectionMode) {
        _ctrlTree.getSelectionModel().setSelectionMode(treeSelectionMode);
    }

    /**
     * Ecouteur sur la sélection.
     */
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        _ctrlTree.addTreeSelectionListener(listener);
    }

    /**
     * Suppression de l'écouteur.
     */
    public void removeTreeSelectionListener(TreeSelectionListener listener) {
        _ctrlTree.removeTreeSelectionListener(listener);
    }

    /**
     * DBFolder à sélectionner...
     *
     * @param dbFolder DBFolder à sélectionner (null si à déselectionner)
     */
    public void setSelectFolder(DBFolder dbFolder) {
        // A null folder passes null to doSelect, which the javadoc above uses for deselection.
        _ctrlTree.doSelect(dbFolder==null ? null : Collections.singletonList(dbFolder));
    }

    /**
     * Item de l'icône sélectionné (et dans ce cas, de type "Version");
     *
     * @return DBFolder sélectionné (ou l'unique version d'un modèle sélectionné), null sinon
     */
    public DBFolder getSelectFolder() {
        // une seule sélection
        return convertToDBVersion(_ctrlTree.getSelectionPath());
    }

    /**
     * Items de la sélection de dossiers (et donc de type "Version").
     *
     *  @return Liste des dossiers (en cours de sélection); la collection peut être vide.
     */
    public Collection<DBFolder> getSelectFolders() {
        TreePath[] paths = _ctrlTree.getSelectionPaths();
        if (paths==null) return Collections.emptyList();
        if (paths.length==0) return Collections.emptyList();

        // Keyed by parent model: at most one version is kept per model, and insertion order
        // follows the selection order.
        Map<DBFolder,DBFolder> result = new LinkedHashMap<>();
        for(int i=0; i<paths.length; i++) {
            DBFolder dbFolder = convertToDBVersion(paths[i]);
            if (dbFolder!=null) {
                DBFolder dbParent = dbFolder.getParent();

                // contrôle de ce parent par rapport à ceux qui existe déjà
                DBFolder dbExist = result.get(dbParent);
                if (dbExist!=null) {
                    // contrôle de version...
                    if (Integer.parseInt(dbExist.getName()) < Integer.parseInt(dbFolder.getName()))
                        result.put(dbParent, dbFolder);

                } else
                    result.put(dbParent, dbFolder);
            }

        }
        // The returned view is backed by the local map.
        return result.values();
    }

    /**
     * return DBFolder Version if exists.
     *
     * @param path path chemin pour accéder au dossier
     * @return DBFolder dossier version s'il existe
     */
    protected DBFolder convertToDBVersion(TreePath path) {
        if (path==null) return null;

        DBFolderTreeNode selectNode = (DBFolderTreeNode)path.getLastPathComponent();
        if (selectNode==null) return null;

        DBFolder dbFolder = selectNode.getDBFolder();
        if (dbFolder==null) return null;

        // A model resolves to its version only when it has exactly one child; with zero or several
        // children it yields null.
        if (dbFolder.isModel()) {
            // On sélectionne pas le dossier modèle!
            // Seule permet sa sélection, s'il possède qu'un seul enfant.
            List<DBFolder> children = dbFolder.getChildren();
            // Falls back to the DAO when the children are not loaded in memory.
            if (children == null)
                children = _application.getDAOFactory().createFolderDAO().findChildren(dbFolder);

            if (children != null && children.size()==1)
                dbFolder = children.get(0);
        }

        // Only version folders are returned; any other folder type gives null.
        if (!dbFolder.isVersion())
            return null;

        return dbFolder;
    }

    /**
     * true : Il y a une sélection de l'arbre et elle concerne au moins un dossier valide.
     *
     * @return true si au moins un dossier situé sur un noeud de l'arbre et exploitable
     */
    public boolean atMostOneSelectedFolder() {

        // Despite the name, this returns true when at least one selected path resolves to a
        // version folder.
        switch (_ctrlTree.getSelectionCount()) {
        case 0:
            return false;

        case 1:
            DBFolder dbFolder = convertToDBVersion(_ctrlTree.getSelectionPath());
            return dbFolder != null;

        default:
            TreePath[] paths = _ctrlTree.getSelectionPaths();
            for(int i=0; i<paths.length; i++) {
                DBFolder dbFolder2 = convertToDBVersion(paths[i]);
                if (dbFolder2!=null) return true;
            }
        }

        return false;
    }

}
