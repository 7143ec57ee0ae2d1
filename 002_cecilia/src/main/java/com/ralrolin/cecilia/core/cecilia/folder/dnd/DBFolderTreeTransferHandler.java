/*
 * Builds the drag payload for a folder JTree: each selected node's folder is rebuilt as a new
 * DBFolder, tagged with the node's virtual family flag and wrapped in a DBFolderList transferable,
 * and move is the only source action offered.
 */
package com.ralrolin.cecilia.core.cecilia.folder.dnd;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class DBFolderTreeTransferHandler extends TransferHandler {

	private int	ACTION = TransferHandler.MOVE;

	@Override
	protected Transferable createTransferable(JComponent c) {
		if (c instanceof JTree) {
			JTree tree = (JTree) c;
			TreePath dragPaths[] = tree.getSelectionPaths();
			if (dragPaths != null && dragPaths.length > 0) {
				List<DBFolder> dbFolders = new ArrayList<DBFolder>();
				for (TreePath dragPath : dragPaths) {
					// The cast expects every tree node to be a DBFolderTreeNode, so any other node
					// type throws ClassCastException.
					DBFolderTreeNode draggedNode = (DBFolderTreeNode) dragPath.getLastPathComponent();
					DBFolder dragFolder = new DBFolder(draggedNode.getDBFolder());
					dragFolder.setFamilyFlag(draggedNode.getVirtualFamilyFlag());
					dbFolders.add(dragFolder);
				}
				return new DBFolderListTransferable(new DBFolderList(false, dbFolders));
			}
		}
		// Returning null starts no drag when the component isn't a JTree or nothing is selected.
		return null;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return ACTION;
	}
}
