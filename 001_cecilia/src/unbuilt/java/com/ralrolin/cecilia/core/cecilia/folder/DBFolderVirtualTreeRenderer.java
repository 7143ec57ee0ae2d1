/*
 * Draws the grouping nodes of the grouping folder model using DBFolderResources: the name, icon
 * and colour are picked by the node's family flag. Any other node, including a real folder node
 * with flag 0, is drawn by the base folder tree renderer.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

public class DBFolderVirtualTreeRenderer extends DBFolderTreeRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
		if (value instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) {
			DBFolderVirtualTreeModel.DBFolderVirtualTreeNode folder = (DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) value;
			short familyFlag = folder.getFamilyFlag();
			if (familyFlag != 0) {
				// The base preparation runs first; the text, icon and colour then overwrite what
				// it set.
				prepareTreeCellRenderer(tree, value, sel, expanded, leaf, row, focus);
				setText(DBFolderResources.getVirtualName(familyFlag));
				Icon icon = DBFolderResources.getVirtualIcon(familyFlag, expanded, leaf);
				if (icon != null) {
					setIcon(icon);
				}
				// The family colour is skipped on selected rows so the selection foreground stays
				// readable.
				if (!sel) {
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
