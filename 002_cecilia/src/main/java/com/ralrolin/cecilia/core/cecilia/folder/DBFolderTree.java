/*
 * A Swing tree that shows the DBFolder nodes of a DBFolderTreeModel with the root hidden, and
 * wires mouse, selection and popup handling around a set of named actions. The constructor either
 * runs initialize itself or leaves it to the caller, and the action fields, selection listener and
 * popup exist only after it has run. A right-click selects the row under the cursor. A double
 * left-click on a node whose folder holds an object notifies the registered DBTreeActionListeners.
 * Each selection change re-enables the actions from the selection count and the folder kind. The
 * actions read the current selection and pass its folders to the do* methods, which expand,
 * collapse, refresh, reselect, compare or open the debug and dependency dialogs.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CApplInit;
import com.ralrolin.cecilia.core.cecilia.dependencies.Generate;
import com.ralrolin.cecilia.core.cecilia.dependencies.GenerateDepFolders;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDepend;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBObjectDlgDebug;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Arbre graphique spécialisé utilisé pour afficher les DBFolder
 */
public class DBFolderTree extends JTree
{
  /**
   * Logger named after the package; doSelect reports through it any folder that has no node or no
   * path to the root.
   */
  private static Logger _LOG = Logger.getLogger(DBFolderTree.class.getPackage().getName());
  /**
   * Registered double-click listeners; add uses contains, so a listener already present (by
   * equals) is not added twice.
   */
  private List<DBTreeActionListener> _llisteners = new ArrayList<DBTreeActionListener>();
  /**
   * Same model as the one given to JTree, kept with its concrete type so the tree can call
   * refreshAll, constructPath and getPathToRoot.
   */
  protected DBFolderTreeModel _model;
  /**
   * Host application, which supplies the DAO factory, the window title, the debug-mode flag and
   * the current user.
   */
  private PlugableAppl _application;
  
  /**
   * Keys under which createActions stores each action in _mapActions; callers fetch an action by
   * key through getAction.
   */
  public static final String ACTION_DEBUG        = "ACTION_DEBUG";
  public static final String ACTION_DEPEND_DOWN  = "ACTION_DEPEND_DOWN";
  public static final String ACTION_DEPEND_UP    = "ACTION_DEPENDED_UP";
  public static final String ACTION_EXPAND       = "ACTION_EXPAND";
  public static final String ACTION_COLLAPSE     = "ACTION_COLLAPSE";
  public static final String ACTION_REFRESH      = "ACTION_REFRESH";
  public static final String ACTION_COMPARE      = "ACTION_COMPARE";

  public interface DBTreeActionListener { public void actionPerformed(DBFolderTreeNode selectNode, MouseEvent e); }
  public void addDBTreeActionListener(DBTreeActionListener listener)    { if(!_llisteners.contains(listener)) _llisteners.add(listener); }
  public void removeDBTreeActionListener(DBTreeActionListener listener) { _llisteners.remove(listener); }
  /**
   * Calls listeners from the last registered to the first; walking the indexes downward means a
   * listener that removes itself during its call does not shift those still to be called.
   */
  protected void fireDBTreeActionPerformed(DBFolderTreeNode selectNode, MouseEvent e) { 
    for(int i=_llisteners.size()-1; i>=0; i--) _llisteners.get(i).actionPerformed(selectNode, e); 
  }  
  
  protected PlugableAppl getAppl() { return _application; } 
  
  /**
   * Action fields stay null until initialize calls createActions.
   */
  protected CeciliaAction _ctrlDebug;
  protected CeciliaAction _ctrlDependDown;
  protected CeciliaAction _ctrlDependUp;
  protected CeciliaAction _ctrlCompareObjects;
  protected CeciliaAction _ctrlExpand;
  protected CeciliaAction _ctrlCollapse;
  protected CeciliaAction _ctrlRefresh;
  protected Map<String, CeciliaAction> _mapActions;
  protected JPopupMenu _popupList;

  /**
   * With init false, the caller must call initialize later (it returns this, so it can be
   * chained), or the tree has no renderer, listeners, actions or popup.
   */
  public DBFolderTree(PlugableAppl application, DBFolderTreeModel model, boolean init)
  {
    super(model); 
    _application = application;
    _model = model;
    if(init) { initialize(); }
  }
  /**
   * Covariant override, so callers get the concrete model type without a cast.
   */
  public DBFolderTreeModel getModel() { return _model; }

  /**
   * Order matters: createActions must run before createPopupMenu, which adds the action objects to
   * the menu, and before any selection change, because refreshActions dereferences them.
   */
  public DBFolderTree initialize()
  {
    this.setCellRenderer(new DBFolderTreeRenderer());
    
    this.setRootVisible(false);
    
    /*
     * Create actions
     */
    createActions();
    /*
     * souris : bouton droit et double clic
     */
    this.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) 
      {
        // Right-press only selects a row that is not already selected, so right-clicking inside a
        // multi-selection keeps the whole selection for the popup actions. Clicking empty space
        // leaves the selection unchanged.
        if(!SwingUtilities.isRightMouseButton(e)) return;
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if(path == null) return;
        if(getSelectionModel().isPathSelected(path)) return;
        setSelectionPath(path);
      }
      @Override
      public void mouseClicked(MouseEvent e) 
      {
        // Only a count of exactly 2 passes, so a triple click (count 3) does not fire again.
        if(e.getClickCount() != 2)               { return; } // double clic
        if(!SwingUtilities.isLeftMouseButton(e)) { return; } // left mouse button
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if(path == null) { return; }
        // The cast assumes every node in the model is a DBFolderTreeNode.
        DBFolderTreeNode selectNode = (DBFolderTreeNode)path.getLastPathComponent();
        if(selectNode == null) { return; }
        DBFolder dbFolder = selectNode.getDBFolder();
        if(dbFolder == null) { return; }
        // Only nodes whose folder carries an object reach the listeners; other nodes are ignored.
        if(dbFolder.getObject() == null) {  return; } 
        fireDBTreeActionPerformed(selectNode, e);
      }	 
    });
    
    // Several separate paths can be selected, which expand, collapse and compare rely on.
    getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
   
    addTreeSelectionListener(new TreeSelectionListener()  
    {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        refreshActions();
      }   
    });
    
    createPopupMenu();
    this.setComponentPopupMenu(_popupList);
  
    // Row height follows the shared icon size so the renderer's icons fit.
    this.setRowHeight(ResIcoAbstract.getIconSize());
    
    return this;
  }

  protected void createActions()
  {
    // Backs getAction, so outside code can put these same action objects into menus or toolbars.
    _mapActions = new HashMap<String, CeciliaAction>();
    /*
     * Debug
     */
    _ctrlDebug = new CeciliaAction("Debug") {
      public void actionPerformed(ActionEvent e) {
        // Uses getSelectionPath, the first selected path. refreshActions enables this action only
        // when exactly one node is selected.
        if(getSelectionCount() == 0) return;
        DBFolderTreeNode selectNode = (DBFolderTreeNode)getSelectionPath().getLastPathComponent();
        DBFolder folder = selectNode.getSource();
        doDebug(folder);
      }   
    }.setDesc("Affiche une fen\u00eatre d'affichage d'information sur l'\u00e9l\u00e9ment courant");
    // Starts disabled; refreshActions enables it once a single node whose folder holds an object
    // is selected.
    _ctrlDebug.setEnabled(false);
    _mapActions.put(ACTION_DEBUG, _ctrlDebug);
    /*
     * Dépendances
     */
    _ctrlDependDown = new CeciliaAction("Depend (Descendants)") {
      public void actionPerformed(ActionEvent e) {
        if(getSelectionCount() == 0) return;
        DBFolderTreeNode selectNode = (DBFolderTreeNode)getSelectionPath().getLastPathComponent();
        DBFolder folder = selectNode.getSource();
        doDependDescendant(folder);
      }   
    }.setDesc("Affiche la liste tous les dossiers dependants (Descendants)");
    _ctrlDependDown.setEnabled(false);
    _mapActions.put(ACTION_DEPEND_DOWN, _ctrlDependDown);
    _ctrlDependUp = new CeciliaAction("Depend (Ancestors)") {
      public void actionPerformed(ActionEvent e) {
        if(getSelectionCount() == 0) return;
        DBFolderTreeNode selectNode = (DBFolderTreeNode)getSelectionPath().getLastPathComponent();
        DBFolder folder = selectNode.getSource();
        doDependAncestor(folder);
      }   
    }.setDesc("Affiche la liste tous les dossiers qui d\u00e9pendent de la s\u00e9lection (Anc\u00eatres)");
    _ctrlDependUp.setEnabled(false);
    _mapActions.put(ACTION_DEPEND_UP, _ctrlDependUp);
    /*
     * Déploiement
     */
    _ctrlExpand = new CeciliaAction(ResMsgObj.getString("ACTION_EXPAND_MENU")) {
      public void actionPerformed(ActionEvent e) {
        if(getSelectionCount() == 0) return;
        // Version folders are dropped from the selection. For example, selecting two plain folders
        // and one version expands only the two plain folders, and nothing happens if only versions
        // are selected.
        TreePath paths[] = getSelectionPaths();
        ArrayList<DBFolder> selFolders = new ArrayList<DBFolder>();
        for(int i=0; i<paths.length; i++) {
          DBFolderTreeNode selectNode = (DBFolderTreeNode)paths[i].getLastPathComponent();
          DBFolder folder = selectNode.getSource();
          if(!folder.isVersion()) selFolders.add(folder);
        }
        // A depth of -1 is passed to DBFolderTreeNode.expandTree, which decides how far the
        // expansion goes.
        if(selFolders.size() > 0) doExpand(selFolders, -1);
      }   
    }.setDesc(ResMsgObj.getString("ACTION_EXPAND_TTIP"));
    _ctrlExpand.setEnabled(false);
    _mapActions.put(ACTION_EXPAND, _ctrlExpand);
    /*
     * Repli
     */
    _ctrlCollapse = new CeciliaAction(ResMsgObj.getString("ACTION_COLLAPSE_MENU")) {
      public void actionPerformed(ActionEvent e) {
        if(getSelectionCount() == 0) return;
        // Same filtering as expand: version folders are skipped and an empty result does nothing.
        TreePath paths[] = getSelectionPaths();
        List<DBFolder> selFolders = new ArrayList<DBFolder>();
        for(int i=0; i<paths.length; i++) {
          DBFolderTreeNode selectNode = (DBFolderTreeNode)paths[i].getLastPathComponent();
          DBFolder folder = selectNode.getSource();
          if(!folder.isVersion())  selFolders.add(folder);
        }
        if(selFolders.size() > 0) doCollapse(selFolders);
      }   
    }.setDesc(ResMsgObj.getString("ACTION_COLLAPSE_TTIP"));
    _ctrlCollapse.setEnabled(false);
    _mapActions.put(ACTION_COLLAPSE, _ctrlCollapse);
    /*
     * Rafraichir
     */
    _ctrlRefresh = new CeciliaAction(ResIcoCore.getImageIcon("BUT_REFRESH"),ResMsgVoc.getString("VOC_REFRESH"), ResMsgObj.getString("ACTION_REFRESH_TTIP")) {
      public void actionPerformed(ActionEvent e) { DBFolderTree.this.doRefresh(); }
    };
    _mapActions.put(ACTION_REFRESH, _ctrlRefresh);
    
// Comparison of two selected nodes. createMenuActions does not add it to the popup, so it is
// reached through getAction(ACTION_COMPARE), and refreshActions does not disable it.
_ctrlCompareObjects = new CeciliaAction(ResIcoCore.getImageIcon("COMPARISON_FRAME"),ResMsgObj.getString("ACTION_COMPARE_TWO_OBJECTS"), null){
  
  @Override
  public void actionPerformed(ActionEvent e) {
    TreePath paths[] = getSelectionPaths();
    // Anything other than exactly two selected paths returns silently.
    if(paths == null || paths.length != 2) { return; }

    List<DBFolder> selFolders = new ArrayList<DBFolder>();
    for(int i=0; i<paths.length; i++) {
      DBFolderTreeNode selectNode = (DBFolderTreeNode)paths[i].getLastPathComponent();
      DBFolder folder = selectNode.getSource();
      selFolders.add(folder);
    }
    
    // The application's DAO factory is cast to CeciliaFactory to look up or create wraps.
    CeciliaFactory folderDAO = (CeciliaFactory)_application.getDAOFactory();
    DBFolder folder1 = selFolders.get(0);
    DBFolder folder2 = selFolders.get(1);
    DBWrap wrap1 = folderDAO.findOrCreateWrap(folder1);
    DBWrap wrap2 = folderDAO.findOrCreateWrap(folder2);

    //Si on a deux wraps, on compare les wraps
    //Sinon, on comparera les folders directement
    DBComparaisons result;
    // When both folders have a wrap, the wraps are compared; if either is null, the two folders
    // are compared directly. The order follows getSelectionPaths, and the false flag is passed
    // through unchanged.
    if(wrap1 != null && wrap2 != null) {
      result = wrap1.getCompareConflict(folderDAO, wrap2, false);
    }
    else {
      result = folder1.getCompareConflict(folderDAO, folder2, false);
    }
    
    // The result goes to the top window of the application singleton, labelled with both folders'
    // reference paths in the same order.
    CeciliaGUI gui = ((CeciliaAppl)CApplInit.getInstance()).getTopWindow();
    gui.displayComparatorManager(result, folder1.getRefPath(), folder2.getRefPath());
    
  } 
 
};
    _mapActions.put(ACTION_COMPARE, _ctrlCompareObjects);
  }
  protected void refreshActions()
  {
    // getSelectionPaths returns null when nothing is selected, which gives nbrSel = 0 and disables
    // every selection-dependent action.
    TreePath paths[] = getSelectionPaths();
    DBFolderTreeNode selFolders[] = null;
    if(paths != null) {
      selFolders = new DBFolderTreeNode[paths.length];
      for(int i=0; i<paths.length; i++) { selFolders[i] = (DBFolderTreeNode)paths[i].getLastPathComponent(); }
    }
    int nbrSel = selFolders == null ? 0 : selFolders.length;
    // With exactly one node selected, debug needs an object on the folder, and both dependency
    // actions need a version folder.
    if(nbrSel == 1) {
      DBFolder folder = selFolders[0].getSource();
          
      _ctrlDebug.setEnabled(folder.getObject() != null);
      _ctrlDependDown.setEnabled(folder.isVersion());
      _ctrlDependUp.setEnabled(folder.isVersion());
    }
    else {
      _ctrlDebug.setEnabled(false);
      _ctrlDependDown.setEnabled(false);
      _ctrlDependUp.setEnabled(false);
    }
    boolean expand = false;
    // Expand and collapse are enabled as soon as any selected folder is not a version; the loop
    // stops at the first one. For example, the selection [version, plain] gives false and then
    // true, so both actions are enabled.
    for(int i=0; i<nbrSel; i++) { expand = !selFolders[i].getSource().isVersion(); if(expand) break; }
    _ctrlExpand.setEnabled(expand);
    _ctrlCollapse.setEnabled(expand);
  }

  /**
   * Returns null for an unknown key, or for any key before createActions has run.
   */
  public CeciliaAction getAction(String key) { return _mapActions.get(key); }

  protected void createPopupMenu()
  { 
    _popupList = new JPopupMenu();
    // createMenuActions fills the menu it receives and returns it, so a subclass can override it
    // to add its own entries.
    _popupList = createMenuActions(_popupList);
  }

  protected JPopupMenu createMenuActions(JPopupMenu popupList)
  {
    popupList.add(_ctrlExpand); 
    popupList.add(_ctrlCollapse);
    /*
     * refresh
     */
    popupList.add(_ctrlRefresh);
    // The debug mode is read once, when the popup is built; changing it later does not add or
    // remove these entries.
    if(_application.isDebugMode()) { 
      popupList.addSeparator();
      popupList.add(_ctrlDebug); 
      popupList.add(_ctrlDependDown); 
      popupList.add(_ctrlDependUp);
    }
    return popupList;
  }

  public void doExpand(final List<DBFolder> dbFolders, int depth)
  {
    DBFolderTreeNode.expandTree(this, _model, dbFolders, depth);
  }
  
  public void doRefresh()
  {
    // Records folders rather than paths before refreshAll, so the selection can be rebuilt by
    // folder through constructPath after the model has reloaded.
    TreePath paths[] = getSelectionPaths();
    if(paths == null) paths = new TreePath[0];
    ArrayList<DBFolder> selectFolders = new ArrayList<DBFolder>(paths.length);
    for(int i=0; i<paths.length; i++) {
      selectFolders.add(((DBFolderTreeNode)paths[i].getLastPathComponent()).getDBFolder());
    }      
    getModel().refreshAll();
    if(paths.length > 0) {
      // Reselection is deferred with invokeLater so it runs after the current event has finished;
      // with no previous selection, nothing is reselected.
      SwingUtilities.invokeLater(new Runnable() { 
        public void run() { 
          doSelect(selectFolders); 
        } 
      });
    }
  }  
  /** Ferme tous les noeuds de l'arbre correspondant aux DBFolder */  
  public void doCollapse(final List<DBFolder> dbFolders)
  {
    DBFolderTreeNode.collapseTree(this, _model, dbFolders);
  }  
  /**
   * ouvre toutes les branches de l'arbre jusqu'a trouver le DBFolder puis le sélectionne
   * Si null alors déselection
   * Si cela n'est pas possible ne fait rien
   */
  public void doSelect(List<DBFolder> lFolders)
  {
    // A null list clears the selection. An empty list leaves it unchanged, because the loop never
    // runs.
    if(lFolders == null) { clearSelection(); return; }
    // onlyFirst is true for a single folder or when the selection mode is single; in that case
    // only the first folder that can be located is selected.
    boolean onlyFirst = lFolders.size() == 1 || getSelectionModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION;
    boolean first     = false;
    for(int i=0; i<lFolders.size(); i++) {
      DBFolder dbFolder  = lFolders.get(i);
      // constructPath locates or builds the node for the folder. Folders that cannot be placed are
      // logged and skipped, so one missing folder does not stop the others.
      DBFolderTreeNode folderNode = _model.constructPath(dbFolder);
      if(folderNode == null) {
         _LOG.info("doSelect: Le DBFolderTreeNode n'a pas ete trouve pour le folder : " + dbFolder.toString());
        continue;  
      }
      
      TreeNode[] pathNodes = _model.getPathToRoot(folderNode);
      if((pathNodes == null) || (pathNodes.length == 0)) {
        _LOG.severe("doSelect: Pas de chemin vers root pour le folder : " + dbFolder);
        continue; 
      }
      TreePath treePath = new TreePath(pathNodes);
      TreePath treeParentPath = treePath.getParentPath(); // parent
      // Expanding the parent makes the node's row visible so it can be selected and scrolled to.
      if(!isExpanded(treeParentPath)) expandPath(treeParentPath);
      if(onlyFirst) {
        // In single mode, later folders still get their parents expanded but are not selected.
        // Scrolling waits for invokeLater so it runs after the expansion has been laid out.
        if(!first) { 
          clearSelection(); 
          setSelectionPath(treePath); 
          first = true; 
          final TreePath treePathScroll = treePath;
          SwingUtilities.invokeLater(new Runnable() { public void run() { scrollPathToVisible(treePathScroll); } });
        } 
      }
      else
      {
        // In multi mode, the old selection is cleared once, at the first folder found, and every
        // folder found is then added. If no folder is found, the old selection stays.
        if(!first) { clearSelection(); first = true; }
        addSelectionPath(treePath); 
      }   
    }
  }
  
  
  /**
   * Affiche la fenêtre de debug de l'élément
   * @param folder
   */
  public void doDebug(DBFolder folder)
  {
    // Folders without an object open no dialog.
    if(folder.getObject() == null) { return; }
    // The dialog is owned by the tree's window and is modal, so setVisible blocks until the dialog
    // is closed.
    DBObjectDlgDebug dlg = new DBObjectDlgDebug( SwingUtilities.getWindowAncestor(this));
    dlg.setTitle("Debug - "+_application.getTitle());
    dlg.setDAOFactory(_application.getDAOFactory());
    dlg.setSelect(folder);
    dlg.setModal(true);
    dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
    dlg.setVisible(true);
  }
  /**
   * Calculer la liste des dossiers dépendants 
   * 
   * @param folder
   */
  public void doDependDescendant(DBFolder folder)
  {
    if(folder.getObject() == null) { return; }
    // prepare gets the folder as both of its first two arguments; a false result ends the method
    // without showing anything.
    GenerateDepFolders generate = new GenerateDepFolders(_application.getDAOFactory());
    if(!generate.prepare(folder, folder, null)) return;// Cas d'erreur a documenter
    DBFolderDlgDepend dlg = new DBFolderDlgDepend(SwingUtilities.getWindowAncestor(this), _application.getDAOFactory());
    if(_application.isDebugMode()) { dlg.setDebugMode(true); }
    dlg.setTitle("Descendants - "+_application.getTitle());
    // The dialog receives the dependencies computed by prepare, along with the current database
    // user.
    dlg.setSelect(folder, generate.getDepends(true), _application.getDBUser());
    dlg.setModal(true);
    dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
    dlg.setVisible(true);
  }
    /**
     * Calculer la liste des dossiers dont dépend le folder selectionné (Ancêtres)
     * 
     * @param folder
     */
  public void doDependAncestor(DBFolder folder)
  {
    if(folder.getObject() == null) { return; }

    GenerateDepFolders generate = new GenerateDepFolders(_application.getDAOFactory());
    // Unlike doDependDescendant, which keeps the generator's default direction, this sets
    // Direction.UP to list the folders the selection depends on.
    generate.setDirection(Generate.Direction.UP);
    if(!generate.prepare(folder, folder, null)) return;// Cas d'erreur a documenter
    DBFolderDlgDepend dlg = new DBFolderDlgDepend(SwingUtilities.getWindowAncestor(this), _application.getDAOFactory());
    if(_application.isDebugMode()) { dlg.setDebugMode(true); }
    dlg.setTitle("Ancestors - "+_application.getTitle());
    dlg.setSelect(folder, generate.getDepends(true), _application.getDBUser());
    dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
    dlg.setVisible(true);
  }
  
}
