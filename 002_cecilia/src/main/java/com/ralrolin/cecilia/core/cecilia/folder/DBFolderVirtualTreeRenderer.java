/*
 * Renders folder tree cells so that virtual family nodes, which have a non-zero family flag, show
 * the family's name, icon and colour from DBFolderResources, while every other value goes to the
 * parent folder renderer.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

/**
 * Rendu de l'arbre des dossiers, avec les noeuds virtuels de famille.
 */
public class DBFolderVirtualTreeRenderer extends DBFolderTreeRenderer {

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {

    if (value instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) {
      DBFolderVirtualTreeModel.DBFolderVirtualTreeNode folder = (DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) value;
      final short familyFlag = folder.getFamilyFlag();
      
      // A family flag of 0 marks a real folder node, so only the virtual grouping nodes take this
      // branch.
      if (familyFlag != 0) {
        prepareTreeCellRenderer(tree, value, sel, expanded, leaf, row, focus);
        
        String text = DBFolderResources.getVirtualName(familyFlag);
        setText(text);
        
        Icon icon = DBFolderResources.getVirtualIcon(familyFlag, expanded, leaf);
        // A null icon leaves the current icon unchanged.
        if (icon != null) {
          setIcon(icon);
        }
        
        // The family colour applies only to unselected rows, so a selected row keeps the
        // foreground it already has.
        if (! sel) {
          Color foreground = DBFolderResources.getVirtualColor(familyFlag);
          if (foreground != null) {
            setForeground(foreground);
          }
        }
        
        return this;
      }
    }
    
    return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
  }
}
