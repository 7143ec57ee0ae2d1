/*
 * Provides search panels that show results as a tree in a scroll pane, under a visible root whose
 * user object is null. Subclasses add nodes below the root, use getElementInSet to reuse a node
 * already built for an element, and react to clicks through selectionTreeValueChanged. Saving and
 * restoring a search swaps the whole DefaultTreeModel and the selected TreePath.
 */
package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public abstract class SearchJTreePanel extends SearchPanel {

  /**
   * Created by createComponentForResult; every node in it is expected to be a
   * DefaultMutableTreeNode.
   */
  protected JTree _treeElements;

  /**
   * Constructor.
   *
   * @param dlg A dialog
   * @param type A type
   */
  public SearchJTreePanel(SearchDlg dlg, SearchDlg.SearchType type) {
    super(dlg, type);
  }

  @Override
  protected JComponent createComponentForResult() {
    // Creation of the JTree
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null);
    _treeElements = new JTree(rootNode);
    _treeElements.setRootVisible(true);
    // The model set below wraps the same root node, so this expansion and the root remain valid.
    _treeElements.expandRow(0);
    // Creation of the model associated to the JTree
    DefaultTreeModel defaultTreeModel = new DefaultTreeModel(rootNode);
    // Renderer showing icon and name of the found elements
    DefaultTreeCellRenderer defaultTreeCellRenderer = new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
          boolean expanded, boolean leaf, int row, boolean hasFocus) {
        JLabel label =
            (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                hasFocus);
        // Icon and text are chosen from the node's user object, with DBFolder and AltaSub treated
        // specially.
        if (value instanceof DefaultMutableTreeNode) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
          Object obj = node.getUserObject();
          if (obj instanceof DBFolder) {
            DBFolder folder = (DBFolder) node.getUserObject();
            Icon icon = DBFolderResources.getIcon(folder, true, true, false, false);
            label.setIcon(icon);
            label.setText(folder.getRefPath());
          } else if (obj instanceof AltaSub) {
            AltaSub sub = (AltaSub) obj;
            // An AltaSub whose node is an AltaEquipment gets the equipment icon; any other gets
            // the component icon.
            Icon icon = (sub.getNode() instanceof AltaEquipment)
                ? ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_")
                : ResIcoCore.getImageIcon("FOLDER_COMPONENT_");
            label.setIcon(icon);
            label.setText(sub.getName());
          } else {
            // Other objects show the frame's icon when a frame is available and no icon otherwise.
            if (getFrame() != null) {
              setIcon(getFrame().getFrameIcon());
            } else {
              setIcon(null);
            }
            if (obj != null) {
              // An object whose text is "Top" shows as "[Top]"; the null root keeps the default
              // text.
              label.setText("[" + obj.toString() + "]");
            }
          }
        } else if (value instanceof FTVariableAbstract) {
          FTVariableAbstract ftVarAbs = (FTVariableAbstract) value;
          label.setText(ftVarAbs.getName());
        } else {
          if (getFrame() != null) {
            setIcon(getFrame().getFrameIcon());
          } else {
            setIcon(null);
          }
        }
        return label;
      }
    };
    _treeElements.setCellRenderer(defaultTreeCellRenderer);
    // To associate the JTree with the model
    _treeElements.setModel(defaultTreeModel);
    // Restoring a selection path in doUpdateData then expands that path's ancestors.
    _treeElements.setExpandsSelectedPaths(true);
    _treeElements.addTreeSelectionListener(e -> {
      JTree tree = (JTree) e.getSource();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
      // A cleared selection gives null, and then the subclass is not called.
      if (node != null) {
        selectionTreeValueChanged(node);
      }
    });
    // Rows are as tall as the icons.
    _treeElements.setRowHeight(ResIcoAbstract.getIconSize());
    JScrollPane scrollPaneList = new JScrollPane(_treeElements);
    scrollPaneList.setPreferredSize(new Dimension(400, 300));
    return scrollPaneList;
  }

  @Override
  protected JComponent getComponentForResult() {
    return _treeElements;
  }

  /**
   * To set data to display the information upward the tree.
   *
   * @param node the node
   */
  protected abstract void selectionTreeValueChanged(DefaultMutableTreeNode node);

  /**
   * To check if a DBObj is already in a tree.
   *
   * @param setTree the set of element of the tree
   * @param element the element
   * @return the tree node
   */
  protected final DefaultMutableTreeNode getElementInSet(Set<DefaultMutableTreeNode> setTree,
      Object element) {
    // Linear scan returning the first node whose user object equals the element, or null so the
    // caller can create a node; every node in the set needs a non-null user object.
    for (DefaultMutableTreeNode node : setTree) {
      Object obj = node.getUserObject();
      if (obj.equals(element)) {
        return node;
      }
    }
    return null;
  }

  /**
   * Clear all nodes in the tree except the root.
   */
  protected final void clearSelection() {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeElements.getModel().getRoot();
    // The root itself is kept. Removing children directly fires no model event, so
    // nodeStructureChanged is needed for the tree to refresh.
    root.removeAllChildren();
    ((DefaultTreeModel) _treeElements.getModel()).nodeStructureChanged(root);
  }

  @Override
  protected void doUpdateData(SearchAction.SearchContext context) {
    // The context must carry a DefaultTreeModel and a TreePath; a null path leaves nothing
    // selected.
    _treeElements.setModel((DefaultTreeModel) context.getData());
    _treeElements.setSelectionPath(((TreePath) context.getSelectedData()));
    _treeElements.revalidate();
    _treeElements.repaint();
  }

  @Override
  public void resetContext() {
    // A new empty model leaves any saved context's model and nodes intact.
    _treeElements
        .setModel(new DefaultTreeModel(new DefaultMutableTreeNode(null)));
  }

  @Override
  public void exit() {
    super.exit();
    resetContext();
  }

  @Override
  public void updateEnabled(boolean selectable) {
    super.updateEnabled(selectable);
    // Light grey (230, 230, 230) marks the tree as not selectable.
    _treeElements.setBackground(selectable ? Color.WHITE : new Color(230, 230, 230));
  }
}
