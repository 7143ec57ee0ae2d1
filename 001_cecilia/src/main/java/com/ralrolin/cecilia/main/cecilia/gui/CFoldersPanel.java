/*
 * Builds the left-hand tabbed panel that shows one scrollable folder tree for each root folder
 * family. The constructor stores the user and the roots, then make() reorders the roots into a
 * fixed family order. For each root it creates a model and a tree matching its family, adds a tab,
 * registers the model with the application as a folder update listener, and records the tree by
 * family. A tab change listener deactivates the previous tree and activates the new one, with
 * _oldTreeSelected as the only record of the active tree. parentWindowClosing() unregisters the
 * models again.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeModel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOUser;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.ComponentFolderTree;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.EquipmentFolderTree;
import com.ralrolin.cecilia.dbobj.mbsa.operator.gui.OperatorFolderTree;
import com.ralrolin.cecilia.dbobj.mbsa.type.gui.TypeFolderTree;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.folders.BTPFolderTree;
import com.ralrolin.cecilia.main.cecilia.folders.ProjectFolderTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel specifique de la zone de gauche (qui contient les arbres de dossiers)
 */
@SuppressWarnings("serial")
public class CFoldersPanel extends JPanel {
    private static Logger _LOG = Logger.getLogger(CFoldersPanel.class.getPackage().getName()); // Logger
    
    /**
     * Supplies the DAO factory used by make() and the folder update listener registration undone
     * in parentWindowClosing().
     */
    CeciliaAppl _application;
    
    DBUser _dbUser;
    /**
     * Starts as the caller's list, whose matching items filterAndSortRoots() removes; it is then
     * replaced by a new list holding at most one root per kept family, in tab order.
     */
    List<DBFolder> _roots;
    /**
     * Models registered as application listeners, in tab creation order; emptied by
     * parentWindowClosing().
     */
    List<DBFolderTreeModel> _models;
    /**
     * One tree per family that got a tab; filterAndSortRoots() keeps a single root per family, so
     * no entry is overwritten.
     */
    Map<DBFolder.Family, DBFolderTreeActivable> _trees;
    /**
     * Tree currently activated; it stays null when no tab was created, and it is reset to null
     * during a tab change until the new tab's tree is found valid.
     */
    DBFolderTreeActivable _oldTreeSelected = null;
    
    /**
     * Each tab holds a JScrollPane whose viewport view is the tree; getSelectedTree(), the change
     * listener and selectDBFolderTree() all rely on this shape.
     */
    JTabbedPane _tabPane;
    
    // Constructeur
    // ************
    public CFoldersPanel(CeciliaAppl application, DBUser dbUser, List<DBFolder> roots) {
        super(new BorderLayout());
        
        _application = application;
        _dbUser = dbUser;
        _roots = roots;
        _models = new ArrayList<DBFolderTreeModel>(_roots.size()+1);
        _trees = new HashMap<DBFolder.Family, DBFolderTreeActivable>();
        
        // Calling make() here means the panel is fully built and its first tree already activated
        // when the constructor returns.
        make();
    }
    
    
    // Recupere une DBFolderTreeActivable suivant la famille demandee
    // **************************************************************
    public DBFolderTreeActivable getTree(DBFolder.Family family) {
        // A family without its own tab falls back to the APPLICATION tree; the result is still
        // null if no APPLICATION root was given.
        DBFolderTreeActivable result = _trees.get(family);
        if (null == result) {
            // Famille absente -> retourne l'arbre de la famille APPLICATION (BTP)
            result = _trees.get(DBFolder.Family.APPLICATION);
        }
        return result;
    }
    
    // Recupere la DBFolderTreeActivable selectionne
    // *********************************************
    public DBFolderTreeActivable getSelectedTree() {
        
        // Walks the selected tab to its scroll pane, then to the viewport view, returning null
        // with a warning at any step that does not match the expected shape.
        Component tabSelected = _tabPane.getSelectedComponent();
        if (null == tabSelected) {
            return null;
        }
        
        // Si ce n'est pas un JScrollPane -> ca n'est pas normal ...
        if (!(tabSelected instanceof JScrollPane)) {
            _LOG.warning("Un element des onglets de la partie arborescence n'est pas un JScrollPane.");
            return null;
        }
        
        Component tabTree = ((JScrollPane) tabSelected).getViewport().getView();
        if (null == tabTree) {
            _LOG.warning("L'element du JScrollPane d'un onglet de la partie arborescence n'est pas defini.");
            return null;
        }
        
        // Si ce n'est pas une DBFolderTreeActivable -> ca n'est pas normal ...
        if (!(tabTree instanceof DBFolderTreeActivable)) {
            _LOG.warning("Une des arborescences n'est pas un DBFolderTreeActivable.");
            return null;
        }
        
        return (DBFolderTreeActivable) tabTree;
    }
    
    // Construction des composants tree + scrollbars + boutons...
    // ********************************************************************
    public void make() {
        
        _tabPane = new JTabbedPane();
        // Both DAOs are shared by every model built in the loop below.
        DAOFolder daoFolder = _application.getDAOFactory().createFolderDAO();
        DAOUser daoUser = _application.getDAOFactory().createUserDAO();
        
        // Filtre + Trie les racines
        // *************************
        filterAndSortRoots();
        
        for (int i=0; i<_roots.size(); i++) {
            
            DBFolder root = _roots.get(i);
            
            // Premierement -> on regarde si il faut creer un nouveau model 
            // ************************************************************
            
            DBFolderTreeModel model = null;
            DBFolderTreeActivable tree = null;
            String title = null;
            Icon icon = null;
            
            // The family chooses the model class, the tree class, the tab title and an optional
            // icon; a family not listed here leaves tree null so no tab is made.
            switch (root.getFamily()) {
                case PROJECT:
                    model = new DBFolderVirtualTreeModel(daoFolder, daoUser, _dbUser, DBFolder.Family.PROJECT, "Manage-Project");
                    tree = new ProjectFolderTree(_application, model);
                    title = ResMsgVoc.getString("VOC_PROJECTS");
                    icon = ResIcoCore.getImageIcon("FOLDER_GRAPH_");
                    break;
                    
                case IMAG:
                    model = new DBFolderTreeModel(daoFolder, daoUser, _dbUser, DBFolder.Family.IMAG, "Manage-Icon");
                    tree = new DBFolderTreeActivable(_application, model, true);
                    title = ResMsgVoc.getString("VOC_IMAGES");
                    break;
                    
                case EQUIPMENT:
                    model = new DBFolderTreeModel(daoFolder, daoUser, _dbUser, DBFolder.Family.EQUIPMENT, "Manage-Equipment");
                    tree = new EquipmentFolderTree(_application, model);
                    title = ResMsgVoc.getString("VOC_EQUIPMENTS");
                    icon = ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_");
                    break;
                    
                case COMPONENT:
                    model = new DBFolderTreeModel(daoFolder, daoUser, _dbUser, DBFolder.Family.COMPONENT, "Manage-Component");
                    tree = new ComponentFolderTree(_application, model);
                    title = ResMsgVoc.getString("VOC_COMPONENTS");
                    icon = ResIcoCore.getImageIcon("FOLDER_COMPONENT_");
                    break;
                    
                case OPERATOR:
                    model = new DBFolderTreeModel(daoFolder, daoUser, _dbUser, DBFolder.Family.OPERATOR, "Manage-Operator");
                    tree = new OperatorFolderTree(_application, model);
                    title = ResMsgVoc.getString("VOC_OPERATORS");
                    icon = ResIcoCore.getImageIcon("FOLDER_OPERATOR_");
                    break;
                    
                case TYPE:
                    model = new DBFolderTreeModel(daoFolder, daoUser, _dbUser, DBFolder.Family.TYPE, "Manage-Type");
                    tree = new TypeFolderTree(_application, model);
                    title = ResMsgVoc.getString("VOC_TYPES");
                    icon = ResIcoCore.getImageIcon("FOLDER_LINK_");
                    break;
                    
                case APPLICATION:
                    // Passes a null family filter and overrides filterFolder to reject the six
                    // families that have their own tabs, so this tab shows folders of every other
                    // family; selectDBFolderTree() recognises this tab by that null filter.
                    model = new DBFolderTreeModel(daoFolder, daoUser, _dbUser, null, "Manage-Others") {
                        @Override
                        protected boolean filterFolder(DBFolder dbFolder) {
                            switch (dbFolder.getFamily()) {
                                case PROJECT:
                                case IMAG:
                                case EQUIPMENT:
                                case COMPONENT:
                                case OPERATOR:
                                case TYPE:
                                    return false;
                                default:
                                    // Tout les autres cas du switch sont bons
                                    return true;
                            }
                        }
                    };
                    tree = new BTPFolderTree(_application, model);
                    title = ResMsgCore.getString("MSG_FOL_SYST_OTHER");
                    break;
            }
            
            // When no tree was built, the root is skipped entirely: no tab, no model registration,
            // no map entry.
            if (null != tree) {
                JScrollPane scroll = new JScrollPane(tree);
                scroll.setBorder(BorderFactory.createEmptyBorder(5/*top*/,5/*left*/,5/*bottom*/,5/*right*/));
                
                if (null == icon) {
                    // Without an icon the tab shows only its title.
                    _tabPane.addTab(title, scroll);
                } else {
                    _tabPane.addTab(title, icon, scroll);
                }
                // The root is set and the model registered only once the tab exists, so each
                // registered model has a matching tab.
                model.setFolderRoot(root);
                
                _application.addFolderUpdateListener(model);
                
                _models.add(model);
                _trees.put(root.getFamily(), tree);
                
                // The first tree created becomes the active one; after sorting that is PROJECT
                // when present, otherwise the next kept family.
                if (null == _oldTreeSelected) {
                    // L'arbre par defaut -> la premiere arbre (= celle des projet)
                    _oldTreeSelected = tree;
                }
            }
        }
        
        add(_tabPane, BorderLayout.CENTER);
        
        // Added after all tabs exist, so the selection change fired when the first tab was added
        // does not reach it; the first activation is done explicitly at the end of make().
        _tabPane.addChangeListener(new ChangeListener() {
            // This method is called whenever the selected tab changes
            @Override
            public void stateChanged(ChangeEvent e) {
                
                if (null != _oldTreeSelected) {
                    // The old tree is deactivated and cleared first, so an invalid new selection
                    // leaves no tree marked active.
                    _oldTreeSelected.toDoWhenDeActivated();
                }
                _oldTreeSelected = null;
                
                Component tabSelected = _tabPane.getSelectedComponent();
                if (null == tabSelected) {
                    // Ne doit pas se produire (vu le listener du tabbedPane)
                    // ... mais pour etre sur ...
                    return;
                }
                
                // Si ce n'est pas un JScrollPane -> ca n'est pas normal ...
                if (!(tabSelected instanceof JScrollPane)) {
                    _LOG.warning("Un element des onglets de la partie arborescence n'est pas un JScrollPane.");
                    return;
                }
                
                Component tabTree = ((JScrollPane) tabSelected).getViewport().getView();
                if (null == tabTree) {
                    _LOG.warning("L'element du JScrollPane d'un onglet de la partie arborescence n'est pas defini.");
                    return;
                }
                
                // Si ce n'est pas une DBFolderTreeActivable -> ca n'est pas normal ...
                if (!(tabTree instanceof DBFolderTreeActivable)) {
                    _LOG.warning("Une des arborescences n'est pas un DBFolderTreeActivable.");
                    return;
                }
                
                _oldTreeSelected = (DBFolderTreeActivable) tabTree;
                if (null != _oldTreeSelected) {
                    _oldTreeSelected.toDoWhenActivated();
                }
            }
        });
        
        // Activates the initial tree, since no change event was delivered for the first tab.
        if (null != _oldTreeSelected) {
            _oldTreeSelected.toDoWhenActivated();
        }
    }
    
    // Recherche et selectionne un DBFolderTree en fonction de sa famille
    // ******************************************************************
    public DBFolderTreeActivable selectDBFolderTree(DBFolder.Family family) {
        
        // Matches tabs by the model's family filter, treating a null filter as APPLICATION. With
        // tabs PROJECT, EQUIPMENT, COMPONENT and a request for COMPONENT, index 2 is selected, and
        // the change listener then swaps activation. Unlike getTree(), there is no fallback: an
        // unmatched family returns null.
        for (int i=0; i<_tabPane.getTabCount(); i++) {
            JScrollPane pane = (JScrollPane) _tabPane.getComponentAt(i);
            DBFolderTreeActivable tabTree = (DBFolderTreeActivable) pane.getViewport().getView();
            DBFolder.Family treeFamily = tabTree.getModel().getFamilyFilter();
            
            if ((treeFamily == family) || ((null == treeFamily) && (family == DBFolder.Family.APPLICATION))) {
                _tabPane.setSelectedIndex(i);
                return tabTree;
            }
        }
        
        return null;
    }
    
    // Suppression la premiere racine de la famille demandee
    private DBFolder removeFamily(List<DBFolder> list, DBFolder.Family family) {
        // Removes only the first root of the family from the given list and returns it; returns
        // null when none matches, leaving the list unchanged.
        for (int i=0; i<list.size(); i++) {
            DBFolder item = list.get(i);
            if (item.getFamily().equals(family)) {
                list.remove(i);
                return item;
            }
        }
        return null;
    }
    
    // Filtrage des racines 'techniques' (icones, scripts, ...)
    private void filterAndSortRoots() {
        // Builds the tab order PROJECT, EQUIPMENT, COMPONENT, TYPE, OPERATOR, APPLICATION, moving
        // the first root of each family out of _roots. For input [APPLICATION, PROJECT, PROJECT]
        // the result is [PROJECT, APPLICATION], and the caller's list keeps the second PROJECT.
        // Roots of other families are not copied.
        ArrayList<DBFolder> roots = new ArrayList<DBFolder>(_roots.size());
        
        DBFolder dbFolder;
        
        // Ajout + Suppression 
        if ((dbFolder = removeFamily(_roots, DBFolder.Family.PROJECT)) == null) {
            _LOG.info("Pas de dossier PROJECT");
        } else {
            roots.add(dbFolder);
        }
        
        if ((dbFolder = removeFamily(_roots, DBFolder.Family.EQUIPMENT)) == null) {
            _LOG.info("Pas de dossier EQUIPMENT");
        } else {
            roots.add(dbFolder);
        }
        
        if ((dbFolder = removeFamily(_roots, DBFolder.Family.COMPONENT)) == null) {
            _LOG.info("Pas de dossier COMPONENT");
        } else {
            roots.add(dbFolder);
        }
        
        if ((dbFolder = removeFamily(_roots, DBFolder.Family.TYPE)) == null) {
            _LOG.info("Pas de dossier TYPE");
        } else {
            roots.add(dbFolder);
        }
        
        if ((dbFolder = removeFamily(_roots, DBFolder.Family.OPERATOR)) == null) {
            _LOG.info("Pas de dossier OPERATOR");
        } else {
            roots.add(dbFolder);
        }
        
        if ((dbFolder = removeFamily(_roots, DBFolder.Family.APPLICATION)) == null) {
            _LOG.info("Pas de dossier BTP/APPLICATION");
        } else {
            roots.add(dbFolder);
        }
        
        // From here on the field refers to the new list; the caller's list no longer backs it but
        // has lost the moved items.
        _roots = roots;
    }
    
    // Interception de la fermeture du panneau
    // ***************************************
    public synchronized void parentWindowClosing() {
        // Unregisters every model so the application stops sending folder updates to them;
        // clearing the list afterwards makes a second call do nothing.
        for (int i = (_models.size()-1); i >= 0; i--) {
            DBFolderTreeModel model = _models.get(i);
            _application.removeFolderUpdateListener(model);
        }
        _models.clear();
    }
    
}
