package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.DBFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This object contains a set of SetFolderTreeNode and realize as tree model
 */
public class SetFolderTreeModel implements TreeModel
{

    /**
     * This object contains a set of SetFolderTreeNode
     */
    Map<DBFolder, SetFolderTreeNode> _nodes = new HashMap<DBFolder, SetFolderTreeNode>();

    /**
     * Root node of the tree
     */
    SetFolderTreeNode _root;

    /**
     * Create the model
     * 
     * @param dbFolders
     *            Folders to add
     */
    public SetFolderTreeModel(Collection<DBFolder> dbFolders)
    {
        // Every ancestor of each folder is created as well, up to a parentless root.
        addFolders(dbFolders);
    }

    /**
     * Add a folder. It construct the path.
     */
    private SetFolderTreeNode addFolder(DBFolder dbFolder)
    {
        SetFolderTreeNode setFolder = getTreeNode(dbFolder);
        if (setFolder == null)
        {
            // The Node has not found
            setFolder = new SetFolderTreeNode(dbFolder);
            putTreeNode(dbFolder, setFolder);
            // The first parentless folder becomes the root. A second parentless folder reaches
            // addFolder(null), which fails on getParent, so all input must share one root.
            if (_root == null && dbFolder.getParent() == null)
            {
                // We initialise the root
                _root = setFolder;
            }
            else
            {
                // Recursion builds missing ancestors first; the node is registered before
                // recursing, so repeated folders are reused.
                SetFolderTreeNode parFolder = addFolder(dbFolder.getParent());
                parFolder.insert(setFolder);
            }
        }
        return setFolder;
    }

    /**
     * Add a folder It construct the path
     */
    public synchronized void addFolders(Collection<DBFolder> dbFolders)
    {
        // Reinitialise before
        _root = null;
        // Rebuilds from scratch: earlier nodes are discarded, not merged.
        _nodes.clear();
        for (DBFolder dbFolder : dbFolders)
        {
            addFolder(dbFolder);
        }
        // we need to set up notify
        if (!_listeners.isEmpty())
        {
            // A null path tells listeners the whole structure, root included, has changed.
            TreeModelEvent e = new TreeModelEvent(this, (TreePath) null);
            // we need to set up notify
            for (TreeModelListener l : _listeners)
            {
                l.treeStructureChanged(e);
            }
        }
    }

    /**
     * Return the root of the model
     */
    @Override
    public synchronized SetFolderTreeNode getRoot()
    {
        return _root;
    }

    /**
     * Return the node that contains the folder given in parameter. return null if the folder is not found
     * 
     * @return null if the folder is not found
     */
    public SetFolderTreeNode getTreeNode(DBFolder dbFolder)
    {
        return _nodes.get(dbFolder);
    }

    /**
     * add the node
     */
    void putTreeNode(DBFolder dbFolder, SetFolderTreeNode trNode)
    {
        _nodes.put(dbFolder, trNode);
    }

    /**
     * remove the node
     */
    void removeTreeNode(DBFolder dbFolder, SetFolderTreeNode trNode)
    {
        _nodes.remove(dbFolder);
    }

    /**
     * Return the parent of the node.
     */
    protected TreeNode getParentNode(TreeNode nodeFolder)
    {
        return nodeFolder.getParent();
    }

    /**
     * Construct the inheritance tree. The algorithm looks up the node of the folder, walking up through the parents.
     * 
     * @param dbFolder
     * @return Return the tree Node
     */
    public SetFolderTreeNode constructPath(DBFolder dbFolder)
    {
        // On cherche à remonter récursivement à la source.
        if (dbFolder == null)
        {
            return null;
        }
        SetFolderTreeNode node = getTreeNode(dbFolder);
        if (node != null)
        {
            // on sait jamais...
            return node;
        }
        // Follows parents upward until a node already in the model is found; it never creates
        // nodes, so it returns null for folders outside the model.
        DBFolder dbParent = dbFolder.getParent();
        node = constructPath(dbParent);
        if (node == null)
        {
            return null;
        }
        if (node.getChildCount() == 0)
        {
            return null;
        }
        return getTreeNode(dbFolder);
    }

    /* *********************************************************************************************************** */
    /* implementation de TreeModel */
    /* *********************************************************************************************************** */

    @Override
    public synchronized Object getChild(Object parent, int index)
    {
        return ((TreeNode) parent).getChildAt(index);
    }

    @Override
    public synchronized int getChildCount(Object parent)
    {
        return ((TreeNode) parent).getChildCount();
    }

    @Override
    public synchronized boolean isLeaf(Object node)
    {
        return ((TreeNode) node).isLeaf();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    @Override
    public synchronized int getIndexOfChild(Object parent, Object child)
    {
        if (parent == null || child == null)
        {
            return -1;
        }
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }

    /* *********************************************************************************************************** */
    /* Listeners */
    /* *********************************************************************************************************** */

    /**
     * This object contains a list of TreeModelListener that need to be notified when the tree structure changes
     */
    List<TreeModelListener> _listeners = new ArrayList<TreeModelListener>();

    @Override
    public void addTreeModelListener(TreeModelListener l)
    {
        // Duplicate registrations are ignored so a listener is notified once per change.
        if (!_listeners.contains(l))
        {
            _listeners.add(l);
        }
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l)
    {
        _listeners.remove(l);
    }

    private SetFolderTreeNode[] getPathToRoot_rec(SetFolderTreeNode node, int depth)
    {
        SetFolderTreeNode[] result;

        // Reaching a parent not in the model still yields an array of the depth walked; its first
        // slot is left null. A null start node returns null.
        if (node == null)
        {
            // The parent is not in the model
            if (depth == 0)
                return null;
            else
                result = new SetFolderTreeNode[depth];
        }
        else
        {
            depth++;
            if (node == _root)
            {
                // We are at the root
                result = new SetFolderTreeNode[depth];
            }
            else
                result = getPathToRoot_rec(getTreeNode(node.getDBFolder().getParent()), depth);
            // Filled on the way back: the root or topmost found ancestor goes to index 0, the
            // given node last. Example: root, A, B gives depth 3 at B, and B lands at 3 - 1 = 2.
            result[result.length - depth] = node;
        }
        return result;
    }

    public SetFolderTreeNode[] getPathToRoot(SetFolderTreeNode node)
    {
        return getPathToRoot_rec(node, 0);
    }
}
