package com.ralrolin.cecilia.dbobj.mbsa;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderTransferable;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderTreeTransferHandler;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * TransferHandler pour les arbres d'ALTARICA.
 */

public class AltaNodeTransferHandler extends DBFolderTreeTransferHandler {
	
	/**
	 * Only move is offered as a source action, never copy.
	 */
	private int ACTION = TransferHandler.MOVE;
	
	/**
	 * Si une seule fiche (version) est sélectionnée, transfère directement son dossier.
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		if (c instanceof JTree) {
			JTree tree = (JTree) c;
			int dragPathNbr = tree.getSelectionCount();
			// On ne gere pas le multi-selection
			if (dragPathNbr == 1) {
				TreePath dragPath = tree.getSelectionPath();
				if (dragPath != null) {
					// Assumes every node of the tree is a DBFolderTreeNode; another node type
					// throws ClassCastException.
					DBFolderTreeNode draggedNode = (DBFolderTreeNode) dragPath.getLastPathComponent();
					DBFolder dbFolder = draggedNode.getDBFolder();
					// Cas spécifique de transfert de fiche
					if (dbFolder.isVersion()) {
						return new DBFolderTransferable(dbFolder);
					}
				}
			}
			return super.createTransferable(c);
		} else {
			// Components that are not trees give no transferable, so no drag starts.
			return null;
		}
	}
	
	@Override
	public int getSourceActions(JComponent c) {
		return ACTION;
	}
}
