package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.IFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * This object defines a node that contains part folder
 */
public class SetFolderTreeNode implements TreeNode, IFolder
{

    private DBFolder _dbFolder;

    /**
     * Parent of this node
     */
    protected SetFolderTreeNode _nodeParent = null;

    /**
     * This dynamic array contains the children of this TreeNode
     */
    protected ArrayList<SetFolderTreeNode> _nodeChildren;

    boolean _bReadOnly;

    /**
     * Constructor
     */
    public SetFolderTreeNode(DBFolder dbFolder)
    {
        _dbFolder = dbFolder;
        _nodeChildren = new ArrayList<SetFolderTreeNode>();
    }

    /**
     * Identity equality is kept so the nodes can be matched by indexOf and listeners by reference.
     */
    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (_dbFolder.isFolder())
        {
            sb.append("+");
        }
        sb.append(_dbFolder.getName());
        sb.append("[").append(_dbFolder.getID()).append("]");
        if (_bReadOnly)
        {
            sb.append("!");
        }
        return sb.toString();
    }

    public void setReadOnly(boolean bReadOnly)
    {
        _bReadOnly = bReadOnly;
    }

    /**
     * Static Comparator : allows to compare TreeNode based on their names
     */
    protected static Comparator<? super SetFolderTreeNode> __DBFolderTreeNodeComparator = new Comparator<SetFolderTreeNode>()
    {
        @Override
        public int compare(SetFolderTreeNode o1, SetFolderTreeNode o2)
        {
            // Sorting is case-sensitive String order; a null name fails here.
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Remove a child node and return its former index, or -1 if it was not a child.
     */
    public int remove(SetFolderTreeNode trNode)
    {
        int idx = _nodeChildren.indexOf(trNode);
        if (idx != -1)
        {
            _nodeChildren.remove(idx);
        }
        return idx;
    }

    /**
     * Finds the insertion point for the object within the specified range. Uses a recursive binary search with the
     * comparator.
     */
    protected int findInsertPoint_rec(SetFolderTreeNode nodeWillInsert, int min, int max)
    {
        // Searches the half-open range [min, max); equal names go after existing ones, keeping
        // insertion order for duplicates. Example with names a, c, e and inserting d: ranges
        // [0,3), [1,3), [1,2) give index 2.
        int mean = (min + max) / 2;
        int cmp = __DBFolderTreeNodeComparator.compare(_nodeChildren.get(mean), nodeWillInsert);

        // With one element left, insert before it when it sorts higher, else after it.
        if (mean == min)
        {
            // This mean that min = max - 1. And we need to fine the point
            if (cmp > 0)
            {
                return mean;
            }

            return max;
        }
        else if (cmp <= 0)
        {
            return findInsertPoint_rec(nodeWillInsert, mean, max);
        }
        else
        {
            return findInsertPoint_rec(nodeWillInsert, min, mean);
        }
    }

    /* *********************************************************************************************************** */
    /** implementation de la classe SetFolderTreeNode */
    /* *********************************************************************************************************** */

    /**
     * Insert a new child, keeping the children sorted by name.
     */
    public void insert(SetFolderTreeNode trNode)
    {
        // The binary search needs at least one child, so the empty list is handled apart.
        if (_nodeChildren.size() == 0)
        {
            // quickest case
            _nodeChildren.add(trNode);
        }
        else
        {
            int idx = findInsertPoint_rec(trNode, 0, _nodeChildren.size());
            _nodeChildren.add(idx, trNode);
        }
        // The node is not removed from any earlier parent; callers must insert each node once.
        trNode.setParent(this);
    }

    @Override
    public TreeNode getChildAt(int childIndex)
    {
        return _nodeChildren.get(childIndex);
    }

    @Override
    public int getChildCount()
    {
        return _nodeChildren.size();
    }

    @Override
    public TreeNode getParent()
    {
        return _nodeParent;
    }

    /**
     * Set the parent without modify the model
     */
    public void setParent(SetFolderTreeNode parent)
    {
        _nodeParent = parent;
    }

    @Override
    public int getIndex(TreeNode node)
    {
        return _nodeChildren.indexOf(node);
    }

    @Override
    public boolean getAllowsChildren()
    {
        // Versions are the only leaves; folders and models may hold children even when empty.
        return !_dbFolder.isVersion();
    }

    @Override
    public boolean isLeaf()
    {
        return _dbFolder.isVersion();
    }

    @Override
    public Enumeration children()
    {
        // Return an enumeration over our children, in alphabetic order
        return Collections.enumeration(_nodeChildren);
    }

    public DBFolder getDBFolder()
    {
        return _dbFolder;
    }

    @Override
    public long getID()
    {
        return _dbFolder.getID();
    }

    @Override
    public String getName()
    {
        return _dbFolder.getName();
    }

    @Override
    public boolean isSystem()
    {
        return _dbFolder.isSystem();
    }

    @Override
    public boolean isFreeze()
    {
        return _dbFolder.isFreeze();
    }

    @Override
    public boolean isLocked()
    {
        return _dbFolder.isLocked();
    }

    @Override
    public DBFolder getSource()
    {
        return _dbFolder;
    }

    @Override
    public boolean isReadOnly()
    {
        return _bReadOnly;
    }

    public List<SetFolderTreeNode> getChildren()
    {
        // Returns the live list; changes bypass the sorted insert and reach the tree directly.
        return _nodeChildren;
    }
}
