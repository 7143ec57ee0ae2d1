/*
 * Renders folder tree cells. File leaf nodes show their name and type icon. Other IFolder values
 * show a resource-derived name in italics for system folders, with a resource icon when one
 * exists.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.IFolder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DBFolderTreeRenderer extends DefaultTreeCellRenderer {

	/**
	 * Hook for subclasses; the default call resets text, icon and colours before the overrides
	 * below are applied.
	 */
	protected void prepareTreeCellRenderer(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean focus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean focus) {

		prepareTreeCellRenderer(tree, value, sel, expanded, leaf, row, focus);
		
		// File nodes are also IFolder, so they must be tested first.
		if (value instanceof DBFolderTreeNodeFile) {
			DBFolderTreeNodeFile ff = (DBFolderTreeNodeFile) value;
			setText(ff.getName());
			setIcon(ff.getIcon());
		}
		else if (value instanceof IFolder) {
			
			IFolder folder = (IFolder) value;
			StringBuffer sb;
			String text = DBFolderResources.getName(folder);
			
			if (folder.isSystem()) {
				sb = new StringBuffer();
				sb.append("<html><i>").append(text).append("</i></html>");
				setText(sb.toString());
			}
			else {
				setText(text);
			}
			
			// Read-only folders are shown in magenta unless selected
			if (folder.isReadOnly() && ! sel) {
				setForeground(Color.magenta);
			}
			
			Icon icon = DBFolderResources.getIcon(folder, expanded, leaf, false, false);
			if (icon != null)
				setIcon(icon);
		}
		return this;
	}
}
