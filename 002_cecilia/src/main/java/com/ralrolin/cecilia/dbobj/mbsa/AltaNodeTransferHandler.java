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
 * Tree transfer handler that only allows moves, and drags a single selected version folder as
 * itself.
 */
public class AltaNodeTransferHandler extends DBFolderTreeTransferHandler {

    private int ACTION = TransferHandler.MOVE;
    
    /**
     * Create a Transferable to use as a source for a data transfer.
     * @param c The component holding the data to be transfered. This argument is
     *          provided to enable sharing of TransferHandlers by multiple components.
     * @return  The representation of the data to be transfered.
     */
    @Override
	protected Transferable createTransferable(JComponent c) {
        if (c instanceof JTree) {   //normallement, c est une instance de JTree
            JTree tree = (JTree)c;
            int dragPathNbr = tree.getSelectionCount();
            if (dragPathNbr == 1) { //1 seul selectionne
                TreePath dragPath = tree.getSelectionPath();
                if (dragPath != null) {
                    // Assumes every tree node is a DBFolderTreeNode; any other node type fails
                    // with a ClassCastException.
                    DBFolderTreeNode draggedNode = (DBFolderTreeNode)dragPath.getLastPathComponent();
                    DBFolder dbFolder = draggedNode.getDBFolder();
                    // Only a version folder gets its own transferable; any other single selection
                    // falls through to the base handling.
                    if(dbFolder.isVersion()) return new DBFolderTransferable(dbFolder); //on ne drag que les versions
                }
            }
            
            // Multiple or empty selections, and non-version nodes, are left to the base handler.
            return super.createTransferable(c);
        }
        
        // Returning null means no transfer starts from a component that is not a JTree.
        return null; 
    }
    
    @Override
	public int getSourceActions(JComponent c) { return ACTION; }

}
