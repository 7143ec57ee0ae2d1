/*
 * Draws folder tree cells. File nodes show their own name and icon. Other folder values take their
 * name and icon from DBFolderResources, with system folders in italics and read-only ones in
 * magenta unless selected. Default styling is applied first through an overridable hook.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.IFolder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Cell renderer for the folder tree.
 *
 */
public class DBFolderTreeRenderer extends DefaultTreeCellRenderer {

    
    protected void prepareTreeCellRenderer(
        JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
     }
    

    public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
         // The default renderer resets text, icon and colours each call, so settings from a
         // previous cell do not carry over; values of other types keep this default text.
         prepareTreeCellRenderer(tree, value, sel, expanded, leaf, row, focus );
         if (value instanceof DBFolderTreeNodeFile) { // Cas DBFolderTreeNodeFile
        	 DBFolderTreeNodeFile ff = (DBFolderTreeNodeFile) value;
        	 setText(ff.getName());
        	 setIcon(ff.getIcon());
         }
         else if (value instanceof IFolder) { // Cas DBFolderTreeNode && DBFolder
        	 IFolder folder = (IFolder) value;
             String text = DBFolderResources.getName(folder);
             // The HTML wrapper renders the name in italics.
             if (folder.isSystem()) 	{
                 StringBuffer sb = new StringBuffer();
                 sb.append("<html><i>").append(text).append("</i></html>");
                 setText(sb.toString());
             }
             else 
                 setText(text);
             if (folder.isReadOnly()) {
                 if (!sel)
                     setForeground(Color.magenta);
             }
             Icon icon = DBFolderResources.getIcon(folder, expanded, leaf, false, false);
             // A null icon keeps the default icon chosen by the base renderer.
             if (icon != null)
                 setIcon(icon);
         }
        return this;
     }
}
