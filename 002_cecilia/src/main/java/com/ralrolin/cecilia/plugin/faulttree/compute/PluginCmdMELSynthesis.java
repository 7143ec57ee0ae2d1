/*
 * Provides a plugin action that opens the MEL synthesis dialog on the version folders reached from
 * the current selection in the project folder tree. createSession checks that the launcher belongs
 * to a CeciliaAppl with a ProjectFolderTree and converts the selected tree paths to folders. It
 * walks each folder recursively to collect accessible version folders with family flag 2 or 5,
 * then passes them as a list to MELSynthesisDlg. The remaining plugin getters report no options
 * and no parameters.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.folders.ProjectFolderTree;
import com.ralrolin.cecilia.plugin.faulttree.compute.melsynthesis.MELSynthesisDlg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

/**
 * <p>Titre : PluginCmdMELSynthesis</p>
 * <p>Description : Plugin de synthèse des MELs</p>
 */

public class PluginCmdMELSynthesis
    extends AbstractPluginModel
    implements PluginMAction
{

  private static Logger _LOG =
      Logger.getLogger(PluginCmdMELSynthesis.class.getPackage().getName());

  // =====================================================================
  public PluginCmdMELSynthesis()
  {
    super();
  }

  // =====================================================================
  // ---------------------------------------------------------------------
  //   G E T S T E R S   S T A N D A R D    D E S    P L U G I N S
  // ---------------------------------------------------------------------
  // =========================================================================
  @Override
  public boolean withOption(Plugable parent)
  {
    return false;
  }

  // =====================================================================
  @Override
  public PlugPanel displayOption(Plugable parent)
  {
    return null;
  }

  // =====================================================================
  @Override
  public void refreshOptions(Plugable launcher)
  {
  }

  // =====================================================================
  @Override
  public boolean withParameters()
  {
    return false;
  }

  // =====================================================================
  @Override
  public Object getDefaultParameters(PluginManager parent)
  {
    return null;
  }

  // =====================================================================
  @Override
  public Object changeParameters(PluginManager parent, Object parameters)
  {
    return null;
  }

  // =====================================================================
  @Override
  public IOParameters getIOParameters()
  {
    return null;
  }

  // =====================================================================
  @Override
  public String getInfo(String key)
  {
    // Unknown keys return the literal "Info"; key must not be null.
    if (key.equals("plugin.name")) {
      return ResCompute.getString("PLUG_CMD_MELSYNTHESIS_NAME");
    }
    if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
      return ResCompute.getString("PLUG_CMD_MELSYNTHESIS_DESC");
    }
    if (key.equals("type")) {
      return "PluginAction";
    }
    if (key.equals("plugin.shortcut")) {
      return "ctrl alt shift M";
    }
    return "Info";
  }

  // =====================================================================
  @Override
  public Icon getIcon(String key)
  {
    if (key.equals("plugin.default")) {
      return ResIcoCompute.getImageIcon("PLUGIN_SYNTHESE");
    }
    return super.getIcon(key);
  }

  // =====================================================================
  @Override
  public void createSession(Plugable launcher, Object parameters)
  {
    // A missing Cecilia application or PROJECT folder tree is only logged, and no dialog opens.
    PlugableAppl pappl = launcher.getAppl();
    if (pappl == null || !(pappl instanceof CeciliaAppl)) {
      _LOG.severe("Echec du plugin '" + this.getClass().getName()
          + "': Pas d'application Cecilia");
      return;
    }
    CeciliaAppl appl = (CeciliaAppl) pappl;
    DBFolderTreeActivable tree =
        appl.getTopWindow().getFolders().getTree(DBFolder.Family.PROJECT);
    if (tree == null || !(tree instanceof ProjectFolderTree)) {
      _LOG.severe("Echec du plugin '" + this.getClass().getName()
          + "': Pas d'arborescence PROJECT");
      return;
    }
    // The LinkedHashSet adds a version folder reached twice only once, for instance when both a
    // folder and its parent are selected, and keeps the order in which folders were found.
    Set<DBFolder> folders = new LinkedHashSet<>();
    recupFolderSelected(appl, (ProjectFolderTree)tree, folders);

    MELSynthesisDlg dlg =
        new MELSynthesisDlg(launcher, new ArrayList<>(folders));
    // The dialog opens even when no folder was collected, and then receives an empty list.
    dlg.setVisible(true);
  }

  /**
   * Récupère la liste des dossiers de versions des arbres sélectionnés dans la
   * liste des projets Cecilia
   */
  private final Set<DBFolder> recupFolderSelected(CeciliaAppl appl,
                                                  ProjectFolderTree projectTree,
                                                  Set<DBFolder> folders)
  {
    // The given set is returned unchanged when there is no tree, no selection or an empty
    // selection, so the caller always gets a non-null set.
    if (projectTree == null) {
      return folders;
    }
    TreePath[] selPaths = projectTree.getSelectionPaths();
    // Pas de sélection
    if (selPaths == null) {
      return folders;
    }
    // Pas d'item sélectionné
    if (selPaths.length == 0) {
      return folders;
    }
    Collection<DBFolder> selFolders = projectTree.convertTreePathsToFolders(selPaths);
    for (DBFolder dbFolder : selFolders) {
      getAllTreeFolder(dbFolder, appl, folders);
    }
    return folders;
  }

  /**
   * Adds dbFolder, or the version folders below it, to folders. A folder the current user cannot
   * access is skipped with its whole subtree. A version folder is kept only for family flag 2 or 5
   * and is never descended into, and a model folder with any other flag ends the walk; every other
   * folder is scanned child by child.
   */
  private final void getAllTreeFolder(DBFolder dbFolder, CeciliaAppl appl,
                                      Set<DBFolder> folders)
  {
    // Dossier non visible ou sans accès
    if (dbFolder.getAccessRight(appl.getDBUser()) == DBAccess.Right.NONE) {
      return;
    }

    if (dbFolder.isVersion()) {
      // Dossier de version : retenu selon sa famille
      switch (dbFolder.getFamilyFlag()) {
      case 2:
      case 5:
        folders.add(dbFolder);
      }
    } else {
      if (dbFolder.isModel()) {
        // Dossier ne pouvant avoir d'enfant
        switch (dbFolder.getFamilyFlag()) {
        case 2:
        case 5:
          break;
        default:
          return;
        }
      }
      // Scanne des enfants
      List<DBFolder> children = dbFolder.getChildren();
      // Children not yet loaded on the folder are fetched through the folder DAO; if that also
      // gives null, the folder is treated as having no children.
      if (children == null) {
        children = appl.getDAOFactory().createFolderDAO().findChildren(dbFolder);
      }
      if (children != null) {
        for (DBFolder child : children) {
          getAllTreeFolder(child, appl, folders);
        }
      }
    }
  }
}
