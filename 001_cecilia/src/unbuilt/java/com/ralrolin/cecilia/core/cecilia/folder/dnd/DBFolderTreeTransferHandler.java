/*
 * Swing transfer handler that exports the folder nodes selected in a JTree as a DBFolderList
 * marked as not a cut, and offers only the move action. Each selected node contributes a new
 * DBFolder built from the node's folder and given the node's virtual family flag.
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

public class DBFolderTreeTransferHandler extends TransferHandler
{
    /**
     * Returned by getSourceActions. Only MOVE is offered, which matches the move-bit check in
     * DBFolderListDropTargetListener.
     */
    private int ACTION = TransferHandler.MOVE ;

    public DBFolderTreeTransferHandler()
    {
        super() ;
    }
    
    @Override
    protected Transferable createTransferable(JComponent c)
    {
        if (c instanceof JTree)
        {
            JTree tree = (JTree) c;
            TreePath[] dragPaths = tree.getSelectionPaths();
            // With no selection no transferable is created, so no transfer starts.
            if (dragPaths == null || dragPaths.length <= 0) 
            {
                return null;
            }
            
            List<DBFolder> dbFolders = new ArrayList<>() ;
            for (TreePath dragPath : dragPaths)
            {
                DBFolderTreeNode draggedNode = (DBFolderTreeNode) dragPath.getLastPathComponent();
                // setFamilyFlag acts on this new object, not on the DBFolder held by the node.
                DBFolder dragFolder = new DBFolder(draggedNode.getDBFolder()) ;
                dragFolder.setFamilyFlag(draggedNode.getVirtualFamilyFlag()) ;
                dbFolders.add(dragFolder) ;
            }
            return(new DBFolderListTransferable(new DBFolderList(false, dbFolders)));
        }
        return null;
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        return(ACTION);
    }

}
