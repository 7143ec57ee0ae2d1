/*
 * Searches folders by their reference path and lets the user open, locate or edit the properties
 * of the folder selected in the result list. doFillWithData walks the folders below the root into
 * a shared set, then keeps those whose path matches the filter. The open, locate and Ctrl+Enter
 * actions each read the one selected list entry and look up the matching folder tree through the
 * top window. That window must be a CeciliaGUI for their casts to succeed.
 */
package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.action.CModelessThread;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.gui.CFoldersPanel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class SearchBiblioPanel extends SearchJListPanel {

  /**
   * Application handle taken from the dialog, used to reach the DAO factory and the top window.
   */
  private CAppl _cAppl;

  private final Logger _LOG = Logger.getLogger(SearchBiblioPanel.class.getPackage().getName());

  public SearchBiblioPanel(SearchDlg dlg, SearchDlg.SearchType type) {
    super(dlg, type);
    _cAppl = dlg.getApplication();
  }

  @Override
  public void doOpenAction() {
    // The list allows a single selection, so this is the one folder acted on; null when nothing is
    // selected, and then nothing happens.
    DBFolder folder = (DBFolder) _listElements.getSelectedValue();
    if (folder == null) {
      return;
    } else {
      CFoldersPanel foldersPanel = ((CeciliaGUI) _cAppl.getTopWindow()).getFolders();
      // No tree exists for some families; a null result ends the action quietly, unlike
      // doLocateAction, which logs and beeps.
      DBFolderTreeActivable treeAct = foldersPanel.getTree(folder.getFamily());
      if (treeAct == null) {
        return;
      }
      treeAct.edit(folder, folder.isReadOnly());
    }
  }

  @Override
  public void doLocateAction() {
    DBFolder folder = (DBFolder) _listElements.getSelectedValue();
    if (folder == null) {
      return;
    } else {
      CFoldersPanel foldersPanel = ((CeciliaGUI) _cAppl.getTopWindow()).getFolders();
      DBFolder.Family family = folder.getFamily();
      // The listed families are shown inside the application tree, so they are remapped to
      // APPLICATION before the tree is looked up; any other family keeps its own tree.
      switch (family) {
        case ATTRIBUTE:
        case PARAMETER:
        case CCF_MODEL:
        case FMEA_MODEL:
        case BTP_APPLICATION:
        case BTP_AUTHOR:
        case BTP_MODEL:
        case BTP_SUBSTANTIATION:
          family = DBFolder.Family.APPLICATION;
          break;
        default:
          break;
      }
      // --- Selection of the Folder's Tree of the right family
      DBFolderTreeActivable treeAct = foldersPanel.selectDBFolderTree(family);
      if (treeAct == null) {
        Logger.getLogger(CeciliaGUI.class.getPackage().getName()).severe(
            "Can not find the Folder's Tree of family " + family);
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      // --- Selection of the node of the folder in the tree
      treeAct.doSelect(Arrays.asList(folder));
    }
  }


  /**
   * Filling of with data.
   */
  @Override
  protected void doFillWithData() {
    // The model is read before clearing, so the entries are added to the same model that
    // clearElements empties.
    DefaultListModel<Object> defListModel = (DefaultListModel<Object>) _listElements.getModel();
    clearElements();

    // With no pattern the list stays empty and no search thread starts.
    final Pattern pattern = createPattern();
    if (pattern == null) {
      return;
    }

    // A LinkedHashSet keeps traversal order and drops a folder reached twice, so each folder is
    // listed once.
    final Set< DBFolder> currentFolders = new LinkedHashSet<>();
    final Collection< DBFolder> root = Collections.singleton(_cAppl.getDAOFactory().
        createFolderDAO().getRootID("ROOT"));

    CModelessThread action = new CModelessThread(this) {

      @Override
      protected void firstDo() {
        _LOG.finest("Find/Biblio - Begin");
        // currentFolders is filled here and read by invokeLater, so the filtering relies on this
        // collection having run first.
        SearchPanel.recupAllFolderObject(_cAppl, root, currentFolders, new LinkedHashSet<>(),
            _type);
        _LOG.finest("Find/Biblio - End");
      }

      @Override
      protected void invokeLater() {
        for ( DBFolder folder : currentFolders) {
          String folderName = folder.getRefPath();
          // find() matches anywhere in the path: pattern "abc" keeps "/x/abc/y".
          if (pattern.matcher(folderName).find()) {
            defListModel.addElement(folder);
          }
        }
      }
    };
    action.createAndStartThread("Search/Biblio");
  }

  @Override
  protected void createActions() {
    super.createActions();

    // The key "editProperties" links this Ctrl+Enter binding to the action registered below.
    getComponentForResult().getInputMap().
        put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "editProperties");
    getComponentForResult().getActionMap().put("editProperties", new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        DBFolder folder = (DBFolder) _listElements.getSelectedValue();
        if (folder == null) {
          return;
        } else {
          CFoldersPanel foldersPanel = ((CeciliaGUI) _cAppl.getTopWindow()).getFolders();
          DBFolderTreeActivable treeAct = foldersPanel.getTree(folder.getFamily());
          if (treeAct == null) {
            return;
          }
          // Same tree lookup as doOpenAction, but it opens the folder's properties, passing its
          // read-only flag.
          treeAct.editProperties(folder, folder.isReadOnly());
        }
      }
    });
  }
}
