package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.SetFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.gui.FoldersConfirmDlg;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Window;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * The class <code>ConfirmCloseOrSaveDlg</code> is the way to ask to select
 * folder to be saved before to ask for quit cecilia.
 */
public class ConfirmCloseOrSaveDlg
  extends FoldersConfirmDlg
{
  /**
   * True if forcing save exit.
   */
  boolean _forceClose;

  /**
   * Check all choices.
   */
  JButton _ctrlSelectAll;

  /**
   * Construction with the frame used to show dialog and selected collection
   * to save.
   */
  public ConfirmCloseOrSaveDlg
  (
    Window              win          // only for getting current window
  , Collection<DBFolder> openFolders  // For any open folder
  , boolean             forceClose
  )
  {
    super(win, openFolders);
    _forceClose = forceClose;

    // Customize OK and Cancel button if closing
    //
    if (forceClose)
    {
      // In forced-close mode, OK means save and Cancel means quit, so the buttons are relabelled
      // to match.
      _ctrlOK.setText(ResMsgVoc.getString("VOC_SAVE"));
      _ctrlCancel.setText(ResMsgVoc.getString("VOC_QUIT"));
    } // if forcing quit
  }

  /**
   * Returns collection of selected folder to be saved.
   */
  public Collection<DBFolder> getSelectFolders()
  {
    // A set is used so that a version reached through several selected paths is collected only
    // once.
    Set<DBFolder> selectFolders = new HashSet<DBFolder>();
    TreePath[]    paths   = _ctrlTree.getSelectionPaths();
    if (paths != null)
    {
      for(int i = 0; i < paths.length; i++)
      {
        // Every selected tree node is assumed to be a SetFolderTreeNode; any other node type
        // throws ClassCastException.
        SetFolderTreeNode selectNode = (SetFolderTreeNode)paths[i].getLastPathComponent();
        appendVersions(selectNode, selectFolders);
      } // for each path
    } // if there are values

    return selectFolders;
  }

  /**
   * Append to the collection all version of the selected node.
   */
  private void appendVersions
  (SetFolderTreeNode selectNode, Set<DBFolder> selectFolders)
  {
    DBFolder folder = selectNode.getSource();
    // Only version folders are collected. A non-version node contributes the versions found by
    // recursing through its children, and a non-version node with no children adds nothing.
    if (folder.isVersion())
      selectFolders.add(folder);
    else {
      List<SetFolderTreeNode> children = selectNode.getChildren();
      for(int i = 0; i < children.size(); i++)
        appendVersions(children.get(i), selectFolders);
    }
  }

  // --------------------------------------------------------------------------
  // Label value area
  // --------------------------------------------------------------------------

  /**
   * To be customized by subclass.
   * Return the title label message use for this dialog box.
   */
  protected String getLabelTitle()
  {
    return ResMsgCore.getString("TITLE_QUIT_SAVE_MODEL");
  }

  /**
   * To be customized by subclass.
   * Return header label message for inviting to select folders.
   */
  protected String getLabelHeader()
  {
    return ResMsgCore.getString("LBL_QUIT_SELECT_SAVE_MODEL");
  }

  /**
   * To be customized by subclass.
   * Return footer label message for indicated that the tree select
   * action has no effect at an early stage of the processing.
   */
  protected String getLabelFooter()
  {
    return ResMsgCore.getString("LBL_QUIT_CONFIRM");
  }

  // --------------------------------------------------------------------------
  // INTERFACE ITEMS ACTION AREA
  // --------------------------------------------------------------------------

  /**
   * To be customized by subclass.
   * @return true if validation can continue.
   */
  protected boolean verifyParameters()
  {
    if (!super.verifyParameters())
      return false;

    // Check at least one element is selected when forcing the save
    //
    if (_forceClose)
    {
      // A forced save must include at least one version. Selecting only non-version nodes with no
      // version descendants also counts as empty.
      if (getSelectFolders().isEmpty())
      {
        JOptionPane.showMessageDialog
        (
          this,
          ResMsgCore.getString("LBL_QUIT_SELECT_SAVE_MODEL_EMPTY"),
          getTitle(),
          JOptionPane.ERROR_MESSAGE
        );
        // Returning false keeps the dialog open so the user can correct the selection.
        return false;
      } // if there is no selected folders
    } // if forcing save quit

    return true;
  }
} // class ConfirmCloseOrSaveDlg
