package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNodeFile;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeRenderer;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.gui.DSFEquationCmdEdit;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationCmdEdit;
import com.ralrolin.cecilia.dbobj.fmea.gui.DBTableFMEACmdEdit;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.mbsa.system.gui.DBSystemCmdEdit;
import com.ralrolin.cecilia.dbobj.project.DBProjectCmdEdit;
import com.ralrolin.cecilia.io.AbstractCmdExport;
import com.ralrolin.cecilia.io.imports.CmdImportPrepareFtp;
import com.ralrolin.cecilia.io.ocas40.CmdExportOCAS4;
import com.ralrolin.cecilia.io.trees.CmdImportCafta;
import com.ralrolin.cecilia.io.trees.CmdImportTreeArb;
import com.ralrolin.cecilia.io.trees.CmdImportTreeDag;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * Arbre des folders de Cecilia.
 *
 */
public class ProjectFolderTree extends DBFolderTreeActivable {

  /**
   * Action nouveau modele.
   */
  protected CeciliaAction _ctrlAddModel;

  /**
   * Action nouveau tree.
   */
  protected CeciliaAction _ctrlAddTree;

  /**
   * Action nouveau dysfunctional tree.
   */
  protected CeciliaAction _ctrlAddDSF;

  /**
   * Action nouveau fmea table.
   */
  protected CeciliaAction _ctrlAddFMEA;
  
   /**
   * Action import arbre DAGDEF.
   */
  AbstractAction _actionImportDAG;

  /**
   * Action import arbre ARB.
   */
  AbstractAction _actionImportARB;

  /**
   * Action import arbre CAFTA.
   */
  AbstractAction _actionImportCAFTA;

  /**
   * Action import arbre FTp.
   */
  AbstractAction _actionImportFTp;

 
  /**
   * Action export OCAS V4.
   */
  CeciliaAction _actionExportOcas4;

  /**
   * PopupMenu pour les types de folders.
   */
  protected JPopupMenu _popupTypes;

  /**
   * constructeur.
   *
   * @param appl application
   * @param model modele
   */
  public ProjectFolderTree(final CeciliaAppl appl, final DBFolderTreeModel model) {
    super(appl, model, false);
  }

  /**
   * Structure.
   * @return this
   */
  @Override
  public DBFolderTreeEditable initialize() {
    // The parent initialization runs first, and only then is the renderer replaced so that rows
    // are drawn by DBFolderVirtualTreeRenderer; returning this lets the caller chain the call.
    super.initialize();

    // renderer
    setCellRenderer(new DBFolderVirtualTreeRenderer());

    return this;
  }

  /**
   * Le format.
   */
  private enum ImportFormat { DAG, ARB }


  /**
   * Cree les actions.
   */
  @Override
  protected void createActions() {
    // Parent actions are built first; this override then adds the typed add actions, the import
    // actions and the OCAS 4.0 export used by the menus and by refreshActions.
    super.createActions();

    //--------------------------------------------------------------------------------------------
    // insert Model
    _ctrlAddModel = new CeciliaAction(ResIcoCore.getImageIcon("FOLDER_MODEL_"),
                                ResMsgObj.getString("ACTION_ADD_MODEL_MENU"),
                                ResMsgObj.getString("ACTION_ADD_MODEL_TTIP")) {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The four add actions share one pattern: they resolve the target from the current single
        // selection at click time, do nothing when getCurrentSubFamily returns null, and otherwise
        // call doInsert(DBFolder, short) with their own family value, here 1.
        final DBFolder subfamily = getCurrentSubFamily();
        if (subfamily != null) {
          doInsert(subfamily, (short) 1);
        }
      }
    };
    // Starts enabled, but refreshActions then sets it from whether getCurrentSubFamily finds a
    // target, and pushes that state to the matching top-window delegate.
    _ctrlAddModel.setEnabled(true);

    // insert Tree
    _ctrlAddTree = new CeciliaAction(ResIcoCore.getImageIcon("FOLDER_TREE_"),
                                 ResMsgObj.getString("ACTION_ADD_TREE_MENU"),
                                 ResMsgObj.getString("ACTION_ADD_TREE_TTIP")) {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final DBFolder subfamily = getCurrentSubFamily();
        if (subfamily != null) {
          // Family value 2 is also a value that doEdit routes to FTEquationCmdEdit for a version
          // folder.
          doInsert(subfamily, (short) 2);
        }
      }
    };
    _ctrlAddTree.setEnabled(true);

    // insert DSF
    _ctrlAddDSF = new CeciliaAction(ResIcoCore.getImageIcon("FOLDER_DSF_"),
                                ResMsgObj.getString("ACTION_ADD_DSF_MENU"),
                                ResMsgObj.getString("ACTION_ADD_DSF_TTIP")) {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final DBFolder subfamily = getCurrentSubFamily();
        if (subfamily != null) {
          // Value 3 matches the DSFEquationCmdEdit branch of doEdit.
          doInsert(subfamily, (short) 3);
        }
      }
    };
    _ctrlAddDSF.setEnabled(true);

    // insert FMEA
    _ctrlAddFMEA = new CeciliaAction(ResIcoCore.getImageIcon("FOLDER_FMEA_"),
                                 ResMsgObj.getString("ACTION_ADD_FMEA_MENU"),
                                 ResMsgObj.getString("ACTION_ADD_FMEA_TTIP")) {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final DBFolder subfamily = getCurrentSubFamily();
        if (subfamily != null) {
          // Value 4 matches the DBTableFMEACmdEdit branch of doEdit.
          doInsert(subfamily, (short) 4);
        }
      }
    };
    _ctrlAddFMEA.setEnabled(true);

    //--------------------------------------------------------------------------------------------
    // import arbre DAGDEF
    _actionImportDAG = new AbstractAction() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The import actions use getSystemForTreeFolder instead, which accepts family flags 0, 2
        // and 5 but also requires the folder depth to equal the family's folder depth; a null
        // target makes the click do nothing.
        final DBFolder folder = getSystemForTreeFolder();
        if (folder != null) {
          doImport(folder, ImportFormat.DAG);
        }
      }
    };

    // import arbre ARB
    _actionImportARB = new AbstractAction() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final DBFolder folder = getSystemForTreeFolder();
        if (folder != null) {
          doImport(folder, ImportFormat.ARB);
        }
      }
    };

    // import arbre CAFTA
    _actionImportCAFTA = new AbstractAction() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        final DBFolder folder = getSystemForTreeFolder();
        if (folder != null) {
          // CAFTA has no ImportFormat constant, so its command is built here directly, with the
          // same application, tree and target folder arguments that doImport passes to the DAG and
          // ARB commands.
          final CmdImportCafta importCaftaCmd = new CmdImportCafta(getAppl(), ProjectFolderTree.this, folder);
          importCaftaCmd.realiseDo();
        }
      }
    };

    // import arbre FTp
    _actionImportFTp = new CeciliaAction(ResMsgCecilia.getString("MENU_IMPORT_FTP")) {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // Unlike the other imports, this action does not read the selection: its command gets only
        // the application and the top window, so the enabling done in refreshActions is its only
        // tie to the selected folder.
        final CmdImportPrepareFtp cmd = new CmdImportPrepareFtp(getAppl(), getAppl().getTopWindow());
        cmd.realiseDo();
      }
    };

    //--------------------------------------------------------------------------------------------
    // export OCAS V4
    _actionExportOcas4 = new CeciliaAction(ResMsgVoc.getString("VOC_EXPORT") + " OCAS 4.0") {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // With nothing selected the export is skipped.
        if (getSelectionCount() == 0) {
          return;
        }
        final TreePath[] selPaths = getSelectionPaths();

        // Creation d'une collection contenant uniquement des folder (pas de system et pas de file)
        final ArrayList<DBFolder> selFolders = convertTreePathsToFolders(selPaths);
        if (selFolders.size() == 0) {
          return;
        }

        // Export OCAS4
        final AbstractCmdExport cmd = new CmdExportOCAS4(getAppl(),
                                                         ProjectFolderTree.this,
                                                         selFolders,
                                                         _model.getDBUser());
        cmd.realiseDo();
      }
    };
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Renvoie le folder ayant le niveau de systeme dans lequel ajouter un arbre de logique.
   * @return le folder, ou null
   */
  private DBFolder getSystemForTreeFolder() {

    // Only a single selection can be an import target; with zero or several selected rows this
    // returns null, so the import actions are disabled and ignore clicks.
    if (getSelectionCount() != 1) {
      return null;
    }

    // Rows that are not DBFolderVirtualTreeNode instances have no family flag to test and are
    // rejected.
    if (!(getSelectionPath().getLastPathComponent() instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode)) {
      return null;
    }

    final DBFolderVirtualTreeModel.DBFolderVirtualTreeNode selectNode =
            (DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) getSelectionPath().getLastPathComponent();
    if (selectNode == null) {
      return null;
    }

    // Folder en lecture seule
    if (selectNode.isReadOnly()) {
      // A read-only virtual node is never an import target.
      return null;
    }

    // Flags 0, 2 and 5 go on to the depth test, and every other flag returns null. Example: a
    // flag-2 node whose source folder has getDepthUntilSystem() of 3 inside a family whose
    // getDepthFolder() is 3 is returned, while the same node at depth 2 breaks out and reaches the
    // final null.
    switch (selectNode.getFamilyFlag()) {
      case 0:
      case 2:
      case 5:
        final DBFolder folder = selectNode.getSource();
        if (folder.getDepthUntilSystem() == folder.getFamily().getDepthFolder()) {
          return folder;
        }

        break;

      default:
        return null;
    }
    return null;
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Renvoie le folder du sous systeme courant.
   * @return le folder du sous systeme courant
   */
  private DBFolder getCurrentSubFamily() {

    // Uses the same single-selection, virtual-node and read-only checks as getSystemForTreeFolder,
    // but only flag 0 is accepted here.
    if (getSelectionCount() != 1) {
      return null;
    }

    if (!(getSelectionPath().getLastPathComponent() instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode)) {
      return null;
    }

    final DBFolderVirtualTreeModel.DBFolderVirtualTreeNode selectNode =
            (DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) getSelectionPath().getLastPathComponent();
    if (selectNode == null) {
      return null;
    }

    // Folder en lecture seule
    if (selectNode.isReadOnly()) {
      return null;
    }

    if (selectNode.getFamilyFlag() != 0) {
      return null;
    }

    final DBFolder folder = selectNode.getSource();
    // A system folder is returned whatever its depth; any other folder must sit exactly at the
    // family's folder depth, which is the same depth rule the imports use.
    if (selectNode.isFolderSystem()) {
      return folder;
    }
    if (folder.getDepthUntilSystem() == folder.getFamily().getDepthFolder()) {
      return folder;
    }

    return null;
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Construction du menu popup.
   */
  @Override
  protected void createPopupMenu() {
    // _popupTypes is the menu that getComponentPopupMenu shows when getCurrentSubFamily finds a
    // target. Reader and debug modes are read when this method runs, not each time the menu opens.
    super.createPopupMenu();
    _popupTypes = new JPopupMenu();
    // In reader mode every create, rename, delete, clipboard, export, import and freeze entry is
    // left out, while properties, compare, expand, collapse and refresh remain.
    final boolean isEditable = !getAppl().isReader();

    if (isEditable) {
      _popupTypes.add(_ctrlAddFolder);

      _popupTypes.addSeparator();
      // The four typed add actions appear only in this menu, because its target is an insertable
      // folder; createMenuActions offers the generic _ctrlAdd instead.
      _popupTypes.add(_ctrlAddModel);
      _popupTypes.add(_ctrlAddTree);
      _popupTypes.add(_ctrlAddDSF);
      _popupTypes.add(_ctrlAddFMEA);

      _popupTypes.addSeparator();
    }

    _popupTypes.add(_ctrlProp);
    if (isEditable) {
      _popupTypes.add(_ctrlRename);
    }
    _popupTypes.add(_ctrlCompareObjects);
    if (isEditable) {
      _popupTypes.add(_ctrlDel);
      _popupTypes.addSeparator();

      _popupTypes.add(_ctrlCopy);
      _popupTypes.add(_ctrlCut);
      _popupTypes.add(_ctrlPaste);
    }

    _popupTypes.addSeparator();
    _popupTypes.add(_ctrlExpand);
    _popupTypes.add(_ctrlCollapse);
    _popupTypes.add(_ctrlRefresh);

    _popupTypes.addSeparator();

    if (isEditable) {
      _popupTypes.add(_ctrlExport);
      
      // The OCAS 4.0 export is listed only when the application is both editable and in debug
      // mode.
      if (getAppl().isDebugMode()){
          // Export OCAS V4 en mode debug uniquement
          _popupTypes.add(_actionExportOcas4);
      }

      _popupTypes.add(_ctrlAnonymize);
      // createImportMenu builds a new submenu on each call, so this menu and the one from
      // createMenuActions do not share JMenu instances.
      _popupTypes.add(createImportMenu());
      
    }

    if (getAppl().isDebugMode()) {
      _popupTypes.addSeparator();
      _popupTypes.add(_ctrlDebug);
      _popupTypes.add(_ctrlDependDown);
      _popupTypes.add(_ctrlDependUp);
    }

    if (isEditable) {
      _popupTypes.addSeparator();
      _popupTypes.add(_ctrlFreeze);
    }
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Construction du menu popup.
   * @param popupList la liste des actions
   * @return le popupmenu
   */
  @Override
  protected JPopupMenu createMenuActions(final JPopupMenu popupList) {

    // Fills the list passed in and returns that same list. It follows the layout of
    // createPopupMenu, but it offers the generic add and edit entries instead of the typed ones
    // and, in debug mode, also the edit-without-cache entry.
    boolean isEditable = !getAppl().isReader();
    if (isEditable) {
      popupList.add(_ctrlAddFolder);

      popupList.addSeparator();
      popupList.add(_ctrlAdd);
    }

    popupList.add(_ctrlEdit);
    popupList.add(_ctrlProp);

    if (isEditable) {
      popupList.add(_ctrlRename);
    }

    popupList.add(_ctrlCompareObjects);
    if (isEditable) {
      popupList.add(_ctrlDel);
      popupList.addSeparator();

      popupList.add(_ctrlCopy);
      popupList.add(_ctrlCut);
      popupList.add(_ctrlPaste);
    }

    popupList.addSeparator();
    popupList.add(_ctrlExpand);
    popupList.add(_ctrlCollapse);
    popupList.add(_ctrlRefresh);

    if (isEditable) {
      popupList.addSeparator();
      popupList.add(_ctrlExport);
      if (getAppl().isDebugMode()){
          // Export OCAS V4 en mode debug uniquement
          popupList.add(_actionExportOcas4);
      }
      popupList.add(_ctrlAnonymize);
      popupList.add(createImportMenu());
    }

    if (getAppl().isDebugMode()) {
      popupList.addSeparator();
      popupList.add(_ctrlEditWithoutCache);
      popupList.add(_ctrlDebug);
      popupList.add(_ctrlDependDown);
      popupList.add(_ctrlDependUp);
    }

    if (isEditable) {
      popupList.addSeparator();
      popupList.add(_ctrlFreeze);
    }

    return popupList;
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Construction du menu import.
   * @return le menu
   */
  private JMenu createImportMenu() {
    final JMenu importMenu = new JMenu(ResMsgVoc.getString("VOC_IMPORT"));
    importMenu.setIcon(ResIcoCore.getImageIcon("IE_IMPORT"));
    // The DAG, ARB and CAFTA items are created from the top window's delegate actions, whose
    // enabled state refreshActions sets through this tree's delegates; only the FTp item is one of
    // this tree's own actions.
    importMenu.add((getAppl().getTopWindow().getDelegateAction("IMPORT_DAGDEF")).createMenuItem());
    importMenu.add((getAppl().getTopWindow().getDelegateAction("IMPORT_ARB")).createMenuItem());
    importMenu.add((getAppl().getTopWindow().getDelegateAction("IMPORT_CAFTA")).createMenuItem());
    importMenu.add(_actionImportFTp);

    return importMenu;
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Renvoie le menu contextuel.
   * @return le menu
   */
  @Override
  public JPopupMenu getComponentPopupMenu() {
    // The choice is made on every request, so it follows the current selection. The typed menu is
    // shown only for a single writable flag-0 virtual node that is a system folder or sits at the
    // family depth, and any other selection gets the parent's menu.
    if (getCurrentSubFamily() != null) {
      return _popupTypes;
    } else {
      return super.getComponentPopupMenu();
    }
  }

  //------------------------------------------------------------------------------------------------
  /**
   * Mise a jour des boutons des toolbars.
   */
  @Override
  protected void refreshActions() {
    // Parent enabling runs first so that the checks below can switch parent actions off again for
    // virtual nodes.
    super.refreshActions();

    // cas d'un noeud virtuel (selectionne)
    if (getSelectionCount() == 1) {
      final TreePath selPath = getSelectionPath();
      final DBFolderTreeNode selectNode = (DBFolderTreeNode) selPath.getLastPathComponent();
      if (selectNode instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) {
        final short subFamily = ((DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) selectNode).getFamilyFlag();
        // A virtual node with a non-zero flag cannot be edited, opened in properties, renamed,
        // copied or cut. Delete keeps whatever state the parent gave it, and doDelete then works
        // on the node's children.
        if (subFamily != 0) {
          _ctrlEdit.setEnabled(false);
          _ctrlEditWithoutCache.setEnabled(false);
          _ctrlProp.setEnabled(false);
          _ctrlRename.setEnabled(false);
          _ctrlCopy.setEnabled(false);
          _ctrlCut.setEnabled(false);
        }
        // For flag 5 adding is disabled too, and the top window's FOLDER_CREATE delegate is told
        // the new state of _ctrlAdd, so its menu and toolbar entries match.
        if (subFamily == 5) {
          _ctrlAdd.setEnabled(false);
          getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE").setEnabled(_ctrlAdd, _ctrlAdd.isEnabled());
        }
      }
    }

    // les append de projet
    final boolean isCurrentSystem = getCurrentSubFamily() != null;
    // The four typed add actions always share one state: enabled exactly when getCurrentSubFamily
    // finds a target.
    _ctrlAddModel.setEnabled(isCurrentSystem);
    _ctrlAddTree.setEnabled(isCurrentSystem);
    _ctrlAddDSF.setEnabled(isCurrentSystem);
    _ctrlAddFMEA.setEnabled(isCurrentSystem);

    // The import target is computed once here and enables the three delegated imports and the FTp
    // action together.
    final DBFolder dbTree = getSystemForTreeFolder();

    getAppl().getTopWindow().getDelegateAction("IMPORT_DAGDEF").setEnabled(_actionImportDAG, dbTree != null);
    getAppl().getTopWindow().getDelegateAction("IMPORT_ARB").setEnabled(_actionImportARB, dbTree != null);
    getAppl().getTopWindow().getDelegateAction("IMPORT_CAFTA").setEnabled(_actionImportCAFTA, dbTree != null);
    _actionImportFTp.setEnabled(dbTree != null);

    // top window  
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_PROJECT").setEnabled(_ctrlAddFolder, _ctrlAddFolder.isEnabled());
    // Like the project entry above, each top-window create action receives the current enabled
    // state of the matching local action, so shared menu and toolbar entries follow this tree's
    // selection.
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_MODEL").setEnabled(_ctrlAddModel, _ctrlAddModel.isEnabled());
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_TREE").setEnabled(_ctrlAddTree, _ctrlAddTree.isEnabled());
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_DSF").setEnabled(_ctrlAddDSF, _ctrlAddDSF.isEnabled());
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_FMEA").setEnabled(_ctrlAddFMEA, _ctrlAddFMEA.isEnabled());
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Actions a eseffectuer lors de l'apparition de cette panel.
   */
  @Override
  public void toDoWhenActivated() {
    // Front window
    getAppl().getTopWindow().getAction("CRITICITY_GLOBAL_LIST").setEnabled(true);
    getAppl().getTopWindow().getAction("EGL_EXTRACT").setEnabled(true);
    getAppl().getTopWindow().getAction("EGL_GENERATE").setEnabled(true);
    getAppl().getTopWindow().getAction("EGL_REGENERATE").setEnabled(true);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_PROJECT").addDelegate(_ctrlAddFolder).setEnabled(true);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_MODEL").addDelegate(_ctrlAddModel);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_TREE").addDelegate(_ctrlAddTree);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_DSF").addDelegate(_ctrlAddDSF);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_FMEA").addDelegate(_ctrlAddFMEA);

    getAppl().getTopWindow().getDelegateAction("IMPORT_DAGDEF").addDelegate(_actionImportDAG);
    getAppl().getTopWindow().getDelegateAction("IMPORT_ARB").addDelegate(_actionImportARB);
    getAppl().getTopWindow().getDelegateAction("IMPORT_CAFTA").addDelegate(_actionImportCAFTA);

    // Top window
    super.toDoWhenActivated();

    getAppl().getTopWindow().getDelegateAction("FOLDER_CREATE_ROOT").setName(ResMsgCore.getString("MENU_ADD_PROJECT"));
    _ctrlAddFolder.setName(ResMsgCore.getString("MENU_ADD_PROJECT"));
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Actions a eseffectuer lors de la disparition de cette panel.
   */
  @Override
  public void toDoWhenDeActivated() {
    // Front window
    getAppl().getTopWindow().getAction("CRITICITY_GLOBAL_LIST").setEnabled(false);
    getAppl().getTopWindow().getAction("EGL_EXTRACT").setEnabled(false);
    getAppl().getTopWindow().getAction("EGL_GENERATE").setEnabled(false);
    getAppl().getTopWindow().getAction("EGL_REGENERATE").setEnabled(false);
    // Each delegate added on activation is detached here before the parent deactivation runs, and
    // the create-project action is switched off.
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_PROJECT").delDelegate(_ctrlAddFolder).setEnabled(false);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_MODEL").delDelegate(_ctrlAddModel);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_TREE").delDelegate(_ctrlAddTree);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_DSF").delDelegate(_ctrlAddDSF);
    getAppl().getTopWindow().getDelegateAction("PROJECT_CREATE_FMEA").delDelegate(_ctrlAddFMEA);

    getAppl().getTopWindow().getDelegateAction("IMPORT_DAGDEF").delDelegate(_actionImportDAG);
    getAppl().getTopWindow().getDelegateAction("IMPORT_ARB").delDelegate(_actionImportARB);
    getAppl().getTopWindow().getDelegateAction("IMPORT_CAFTA").delDelegate(_actionImportCAFTA);

    // Top window
    super.toDoWhenDeActivated();
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Action expand sur la selection.
   * @param dbFolders liste des noeuds a expander
   * @param depth nombre de sous niveaux
   */
  @Override
  public void doExpand(final List<DBFolder> dbFolders, final int depth) {

    // The passed list is changed in place. For each selected virtual node with a non-zero flag,
    // its own folder is removed and each child's folder is added once, so the parent expands the
    // real children instead. Example: selecting such a node V with children A and B turns [V] into
    // [A, B].
    TreePath[] paths = getSelectionPaths();

    for (TreePath path : paths) {
      final DBFolderTreeNode node = (DBFolderTreeNode) path.getLastPathComponent();
      if ((node instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) &&
              (node.getVirtualFamilyFlag() != 0)) {

        // Supprime le virtel de la liste d'expansion
        final DBFolder srcFolder = node.getSource();
        dbFolders.remove(srcFolder);

        // Swap les noeuds virtuels par les reels a expander
        for (int i = 0; i < node.getChildCount(); i++) {

          final DBFolderTreeNode child = (DBFolderTreeNode) node.getChildAt(i);
          final DBFolder childFolder = child.getSource();
          // The contains check keeps a child listed once, even when it was also selected itself or
          // appears under two selected virtual nodes.
          if (!dbFolders.contains(childFolder)) {
            dbFolders.add(childFolder);
          }
        }
      }
    }
    super.doExpand(dbFolders, depth);
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Action collapse sur la selection.
   * @param dbFolders liste des noeuds a collapser
   */
  @Override
  public void doCollapse(final List<DBFolder> dbFolders) {

    // Applies the same substitution as doExpand, but also remembers the selected virtual rows so
    // that they can be closed themselves after the parent has collapsed the real folders.
    final TreePath[] paths = getSelectionPaths();
    final List<TreePath> pathToCollapse = new ArrayList<>();

    for (TreePath path : paths) {

      final DBFolderTreeNode node = (DBFolderTreeNode) path.getLastPathComponent();
      if ((node instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode)
          && (node.getVirtualFamilyFlag() != 0)) {

        // Memorise le noeud a fermer
        pathToCollapse.add(path);

        // Supprime le virtel de la liste d'expansion
        final DBFolder srcFolder = node.getSource();
        dbFolders.remove(srcFolder);

        // Swap les noeuds virtuels par les reels a expander
        for (int i = 0; i < node.getChildCount(); i++) {

          final DBFolderTreeNode child = (DBFolderTreeNode) node.getChildAt(i);
          final DBFolder childFolder = child.getSource();

          if (!dbFolders.contains(childFolder)) {
            dbFolders.add(childFolder);
          }
        }
      }
    }

    super.doCollapse(dbFolders);

    // Collapse des noeuds locaux
    for (TreePath path : pathToCollapse) {
      // Only rows that are still expanded after the parent collapse are collapsed here.
      if (!isCollapsed(path)) {
        collapsePath(path);
      }
    }
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Action de creation d'un noeud.
   * @param selectNode le noeud ou ajouter
   */
  @Override
  protected void doInsert(final DBFolderTreeNode selectNode) {

    // The order of the tests matters. A version folder goes to doInsertFile before any flag test.
    // Then a virtual node with a non-zero flag inserts with its own flag, and a flag-0 virtual
    // node that is a system folder or sits at the family depth inserts with 1. Everything else
    // falls back to doInsert(DBFolder).
    final DBFolder dbFolder = selectNode.getSource();

    // Test si version
    if (dbFolder.isVersion()) {
      doInsertFile(dbFolder);
      return;

    }

    // Test si true system
    if (selectNode instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) {
      final short subFamily = ((DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) selectNode).getFamilyFlag();
      if (subFamily != 0) {
        // Example: a virtual node with flag 3 calls doInsert(folder, 3), the same path that the
        // DSF add action takes.
        doInsert(dbFolder, subFamily);
        return;
      }
      
      if (((DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) selectNode).isFolderSystem() || (dbFolder.getDepthUntilSystem() == dbFolder.getFamily().getDepthFolder())){
        doInsert(dbFolder, (short) 1);
        return;
      }
    }

    // tout le reste
    doInsert(dbFolder);
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Action de creation d'un noeud specifiant la classe de l'objet a creer.
   * @param dbParent le folder auquel affecter l'objet a creer
   * @param subfamily la famille de folder
   */
  protected void doInsert(final DBFolder dbParent, final short subfamily) {

    // Both guards return without a message: the parent must be a folder and must belong to the
    // PROJECT family. The subfamily value is handed to ProjectFolderCmdInsertModel without any
    // check.
    if (!dbParent.isFolder()) {
      return;
    }

    final DBFolder.Family familyFolder = dbParent.getFamily();
    if (familyFolder != DBFolder.Family.PROJECT) {
      return;
    }

    final ProjectFolderCmdInsertModel cmd = new ProjectFolderCmdInsertModel(getAppl(), this, subfamily);
    // The command receives the parent folder and the model's database user before realiseDo runs
    // it.
    cmd.setDBFolder(dbParent).setDBUser(_model.getDBUser());
    cmd.realiseDo();
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Action de creation d'un noeud.
   * @param dbParent le folder auquel affecter l'objet a creer
   */
  @Override
  protected void doInsert(final DBFolder dbParent) {

    // Any family except APPLICATION is accepted here, which differs from the typed insert that
    // requires PROJECT.
    final DBFolder.Family familyFolder = dbParent.getFamily();
    if (familyFolder == DBFolder.Family.APPLICATION) {
      return;
    }

    final ProjectFolderCmdProperty cmd = new ProjectFolderCmdProperty(getAppl(), this, false);
    cmd.setDBFolder(dbParent).setDBUser(_model.getDBUser());
    cmd.realiseDo();
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Action de suppression du noeud selectionne.
   * @param selPaths liste des paths a supprimer
   */
  @Override
  protected void doDelete(final TreePath[] selPaths) {

    // Gestion des sous systemes de projets.
    final LinkedHashSet<DBFolderTreeNode> selFolders = new LinkedHashSet<>();
    // Builds an ordered, duplicate-free set of nodes. File nodes are always kept, nodes whose
    // source is a system folder are dropped, virtual nodes with a non-zero flag are replaced by
    // their children, and all other nodes are kept as they are.
    for (int i = 0; i < selPaths.length; i++) {

      final DBFolderTreeNode selectNode = (DBFolderTreeNode) selPaths[i].getLastPathComponent();

      // Cas des fichier de la publication => toujours oui
      if (selectNode instanceof DBFolderTreeNodeFile) {
        selFolders.add(selectNode);
      }
      // Cas des folder non system
      else if (!selectNode.getSource().isSystem()) {
        // Cas d'un noeud virtuel
        if (selectNode instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) {

          final short subFamily = ((DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) selectNode).getFamilyFlag();
          if (subFamily != 0) {
            // Example: selecting a flag-2 virtual node with children X and Y together with X
            // itself gives [X, Y], each only once because of the LinkedHashSet.
            final Enumeration<DBFolderTreeNode> iter = selectNode.children();
            while (iter.hasMoreElements()) {
              selFolders.add(iter.nextElement());
            }
          } else {
            // virtel non gere, ne rien tester supprimer
            selFolders.add(selectNode);
          }
        } else {
          // pas de virtel, ne rien tester supprimer
          selFolders.add(selectNode);
        }
      }
    }

    // Inutile de continuer si rien a faire
    if (selFolders.size() > 0) {
      // The set is copied into a list for the parent's list overload, which is not called at all
      // when every selected row was filtered out.
      doDelete(new ArrayList<DBFolderTreeNode>(selFolders));
    }
  }

  //-----------------------------------------------------------------------------------
  /**
   * Conversion de la selection en liste de DBFolder (pas de systeme, pas de fichier,...).
   * @param selPaths la selection
   * @return la liste convertie sans doublon
   */
  @Override
  public ArrayList<DBFolder> convertTreePathsToFolders(final TreePath[] selPaths) {

    // Uses the same filtering as doDelete but returns folders. Here file nodes are skipped rather
    // than kept, system folders are dropped, and non-zero-flag virtual nodes are replaced by their
    // children's folders; the LinkedHashSet keeps first-seen order and removes duplicates.
    final LinkedHashSet<DBFolder> selFolders = new LinkedHashSet<>();
    for (int i = 0; i < selPaths.length; i++) {
      final DBFolderTreeNode selectNode = (DBFolderTreeNode) selPaths[i].getLastPathComponent();
      if (selectNode instanceof DBFolderTreeNodeFile) {
        continue;
      }

      if (!selectNode.getSource().isSystem()) {
        if (selectNode instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) {
          final short subFamily = ((DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) selectNode).getFamilyFlag();
          if (subFamily != 0) {
            final Enumeration<DBFolderTreeNode> iter = selectNode.children();
            while (iter.hasMoreElements()) {
              selFolders.add(iter.nextElement().getSource());
            }
          } else {
            // virtel pas gere
            selFolders.add(selectNode.getSource());
          }
        } else {
          selFolders.add(selectNode.getSource());
        }
      }
    }

    return new ArrayList<DBFolder>(selFolders);
  }
  //-----------------------------------------------------------------------------------

  /**
   * Action d'edition d'un DBProjectFolder.
   * @param folder le dbfolder
   * @param readOnly true si readonly
   */
  @Override
  protected void doEdit(final DBFolder folder, final boolean readOnly) {

    // Only PROJECT-family folders are edited. A version folder opens the editor chosen by its
    // family flag, with flags 2 and 5 sharing FTEquationCmdEdit and any other flag doing nothing.
    if (folder.getFamily() != DBFolder.Family.PROJECT) {
      return;
    }

    if (folder.isVersion()) {
      switch (folder.getFamilyFlag()) {
        case 1:
          final DBSystemCmdEdit cmd = new DBSystemCmdEdit(getAppl(), this, folder, readOnly);
          cmd.realiseDo();
          break;
        case 2:
        case 5:
          final FTEquationCmdEdit cmdFaultTree = new FTEquationCmdEdit(getAppl(), this, folder, readOnly);
          cmdFaultTree.realiseDo();

          break;
        case 3:
          final DSFEquationCmdEdit cmdDsfFaultTree = new DSFEquationCmdEdit(getAppl(), this, folder, readOnly);
          cmdDsfFaultTree.realiseDo();
          break;
        case 4:
          final DBTableFMEACmdEdit cmdTableFmea = new DBTableFMEACmdEdit(getAppl(), this, folder, readOnly);
          cmdTableFmea.realiseDo();
          break;

        default:
          break;
      }
    } else {
      // Edition d'un projet
      if (folder.isFolder() && (folder.getDepthUntilSystem() == 1)) {
        // Reached only for a non-version folder that is a folder with getDepthUntilSystem() equal
        // to 1; every other non-version folder is ignored.
        final DBProjectCmdEdit cmd = new DBProjectCmdEdit(getAppl(), this, folder, readOnly);
        cmd.realiseDo();
      }
    }
  }

 //-----------------------------------------------------------------------------------
  /**
   * Action d'import d'un arbre.
   * @param folder le dbfolder du systeme
   * @param format le format dag, arb
   */
  protected void doImport(final DBFolder folder, final ImportFormat format) {
    // Maps the ImportFormat to the DAG or ARB import command, each built with the application,
    // this tree and the target system folder, then runs it through realiseDo; the default branch
    // matches neither current constant.
    switch (format) {
      case DAG:
        final CmdImportTreeDag cmd = new CmdImportTreeDag(getAppl(), this, folder);
        cmd.realiseDo();
        break;
      case ARB:
        final CmdImportTreeArb cmdArb = new CmdImportTreeArb(getAppl(), this, folder);
        cmdArb.realiseDo();
        break;
      default:
        break;
    }
  }

}
