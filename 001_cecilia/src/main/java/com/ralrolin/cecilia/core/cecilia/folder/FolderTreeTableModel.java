/*
 * Shows a tree of database folders as a Swing tree table. Each DBFolder that is shown gets a
 * DBFolderTreeNode, and a folder-to-node map lets DAO update callbacks find the node to refresh,
 * insert or remove. A column index becomes an IDCol value, which picks the header text, the column
 * class and the value read from the node's folder. Change notices go through changeState and
 * changeStateAndChildren, which edit the nodes and the map and then fire TreeModelEvents to the
 * registered listeners. setFolderRoot, which refreshAll also uses, drops every mapping and starts
 * again from a new root node.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.core.swing.tree.TreeTable;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.IGroup;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * <p> This model is a TreeTableModel which uses the DBFolder table base.</p>
 */
public class FolderTreeTableModel implements
    TreeTable.TreeTableModel<DBFolderTreeNode>,
    DBFolderTreeModelInterface,
    DAOFolder.UpdateListener,
    JTableTransfertHandler.HelperConvert
{
  private static Logger       _LOG = Logger.getLogger(FolderTreeTableModel.class.getPackage().getName());

  protected DAOFolder         _daoFolder;

  DBFolderTreeNode            _root;

  boolean                     _isDebugMode = false;

  /**
   * Index from folder to node. getPathToRoot_rec and changeState look up nodes here, so a folder
   * with no entry is treated as not shown in the model.
   */
  Map<DBFolder,DBFolderTreeNode> _nodes    = new HashMap<DBFolder, DBFolderTreeNode>();

/**
 * Creation of the FolderTreeTableModel. This constructor needs the root folder (begin folder of model).
 */
  public FolderTreeTableModel(DAOFolder daoFolder, DBFolder root)
  {
      _daoFolder = daoFolder;
      setFolderRoot(root);
  }

  public void setFolderRoot(DBFolder root)
  {
      _LOG.finer("Define folder root: "+root+" [oldRoot: "+_root+"]");
      // Clearing before the new root is built means nodes from the previous tree can no longer be
      // found by the update callbacks; the root is then the only mapped node.
      _nodes.clear();
      _root = new DBFolderTreeNode(this, root);
      putTreeNode(root,_root);

      // getPathToRoot(_root) yields a one-element path holding just the new root, so listeners
      // rebuild the whole tree from it.
      fireTreeStructureChanged(this, getPathToRoot(_root));
  }

/**
 * This model can display some debug information (like the DBFolder ID, the time last read update, ...).
 * By default this option is desactived.
 */
  public boolean isDebugMode()
  {
      return _isDebugMode;
  }
/**
 * This model can display some debug information (like the DBFolder ID, the time last read update, ...).
 * By default this option is desactived.
 */
  public void setDebugMode(boolean debug)
  {
      _isDebugMode = debug;
  }

  public DBFolderTreeNode getRoot()
  {
      return _root;
  }

/**
 * Return the DBFolderTreeNode associated with this dbFolder.
 * If the dbFolder has not associated object, return null.
 */
  public DBFolderTreeNode getTreeNode(DBFolder dbFolder)
  {
      return _nodes.get(dbFolder);
  }
/**
 * Associate the dbFolder with this trNode.
 * If dbFolder has already one  associat ion, the old DBFolderTreeNode will be remplaced by the new one.
 */
  public void putTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode)
  {
      _nodes.put(dbFolder, trNode);
  }

  void removeTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode)
  {
      // The entry is removed by folder key alone; the trNode argument is not checked against the
      // mapped node.
      _nodes.remove(dbFolder);
  }

  public boolean withNodeFiles()
  {
      return false;
  }

/**
 * Search all folder in which the parent/root is the current folder.
 */
  public List<DBFolder> findChildren(DBFolder dbFolder)
  {
      return _daoFolder.findChildren(dbFolder);
  }

/**
 * Return 'true' if this folder will appears on the folder model.
 * By default any folders is accepted, use must override this method to filter folder which appears in the model.
 */
  public boolean acceptFolder(DBFolder dbFolder)
  {
      return true;
  }

  /**
   * Walks up through parent folders, counting depth, allocates the array once at the top and fills
   * it on the way back. Example: root R, child A, grandchild B; B gets depth 1, A depth 2, R depth
   * 3, so the array has size 3 and R goes to 3-3=0, A to 1 and B to 2, giving [R, A, B].
   */
  private DBFolderTreeNode[] getPathToRoot_rec(DBFolderTreeNode dbFolder, int depth)
  {
      DBFolderTreeNode[] result;
      if (dbFolder == null)
      {
          // A null node with depth 0 only happens when the caller passed null, so there is no
          // path. With depth above 0, a parent folder had no mapped node, and the path starts at
          // the highest mapped ancestor instead of the root.
          if (depth == 0) { return null; }
          else            { result = new DBFolderTreeNode[depth]; }
      }
      else
      {
          depth++;
          if (dbFolder == _root)    { result = new DBFolderTreeNode[depth]; }
          else                      { result = getPathToRoot_rec(getTreeNode(dbFolder.getDBFolder().getParent()), depth); }
          // depth here is this node's distance from the far end of the path plus one, so length -
          // depth is its slot counted from the top.
          result[result.length - depth] = dbFolder;
      }
      return result;
  }

  public TreeNode[] getPathToRoot(TreeNode aNode)
  {
      return getPathToRoot_rec((DBFolderTreeNode) aNode, 0);
  }

  public Object getChild( Object parent, int index )
  {
      return ((TreeNode)parent).getChildAt(index);
  }

  public int getChildCount( Object parent )
  {
      return ((TreeNode)parent).getChildCount();
  }

  public boolean isLeaf(Object node)
  {
      return ((TreeNode)node).isLeaf();
  }

  public void valueForPathChanged(TreePath path, Object newValue) { }

  public int getIndexOfChild( Object obj, Object child )
  {
      // Returns -1 for null arguments instead of throwing.
      if ((obj == null) || (child == null)) { return -1; }
      return ((TreeNode)obj).getIndex((TreeNode) child);
  }

  public int getColumnCount()
  {
      // Debug mode adds the FLAGS, ID and TIME_UPT columns at indexes 9 to 11.
      return ( _isDebugMode ? 12 : 9 );
  }

  public enum IDCol
  {
    /**
     * convertColIndexToColID produces only the first twelve constants plus ERROR. The SPECIFIC
     * constants are never returned by it.
     */
    NAME, DESC, CREATE, MODIF, LAST_USER, OWNER, GROUP, ACCESS_GROUP, ACCESS_OTHER, FLAGS, ID, TIME_UPT, SPECIFIC1, SPECIFIC2, SPECIFIC3, SPECIFIC4, ERROR
  }

  /**
   * Any index outside 0 to 11 maps to ERROR, and the getColumnName, getColumnClass and getValueAt
   * overloads all return null for it.
   */
  protected IDCol convertColIndexToColID(int column)
  {
    switch (column)
    {
      case 0: return IDCol.NAME;
      case 1: return IDCol.DESC;
      case 2: return IDCol.CREATE;
      case 3: return IDCol.MODIF;
      case 4: return IDCol.LAST_USER;
      case 5: return IDCol.OWNER;
      case 6: return IDCol.GROUP;
      case 7: return IDCol.ACCESS_GROUP;
      case 8: return IDCol.ACCESS_OTHER;
      case 9: return IDCol.FLAGS;
      case 10: return IDCol.ID;
      case 11: return IDCol.TIME_UPT;
    }
    return IDCol.ERROR;
  }

  protected String getColumnName(IDCol colID)
  {
    switch (colID)
    {
      case NAME:          return ResMsgVoc.getString("VOC_NAME");
      case DESC:          return ResMsgVoc.getString("VOC_DESCRIPTION");
      case CREATE:        return ResMsgVoc.getString("VOC_DATE_CREATE");
      case MODIF:         return ResMsgVoc.getString("VOC_DATE_MODIF");
      case LAST_USER:     return ResMsgVoc.getString("VOC_USER_LAST");
      case OWNER:         return ResMsgVoc.getString("VOC_OWNER");
      case GROUP:         return ResMsgCore.getString("LBL_GROUP_OWNER_I");
      case ACCESS_GROUP:  return ResMsgCore.getString("LBL_ACCESS_OWNER_I");
      case ACCESS_OTHER:  return ResMsgCore.getString("LBL_ACCESS_OTHER_I");
      case FLAGS:         return "Flags";
      case ID:            return "ID";
      case TIME_UPT:      return "TimeUpt";
    }
    return null;
  }
  
  public String getColumnName(int column)
  {
    return getColumnName(convertColIndexToColID(column));
  }

  protected Class getColumnClass(IDCol colID)
  {
    switch (colID)
    {
      case NAME:          return TreeTable.TreeTableModel.class;
      case DESC:          return String.class;
      case CREATE:        return Date.class;
      case MODIF:         return Date.class;
      case LAST_USER:     return IUser.class;
      case OWNER:         return IUser.class;
      case GROUP:         return IGroup.class;
      case ACCESS_GROUP:  return DBAccess.Right.class;
      case ACCESS_OTHER:  return DBAccess.Right.class;
      case FLAGS:         return Integer.class;
      case ID:            return Long.class;
      case TIME_UPT:      return Long.class;
    }
    return null;
  }
  
  public Class getColumnClass(int column)
  {
    return getColumnClass(convertColIndexToColID(column));
  }

  /**
   * Each cell is read straight from the node's DBFolder on every call, so a repaint shows the
   * folder's current fields without any copy held in the model.
   */
  protected Object getValueAt(DBFolderTreeNode node, IDCol colID)
  {
    switch (colID)
    {
      case NAME:         return node.getDBFolder().getName();
      case DESC:         return node.getDBFolder().getDescription();
      case CREATE:       return node.getDBFolder().getDateCreate();
      case MODIF:        return node.getDBFolder().getDateModify();
      case LAST_USER:    return node.getDBFolder().getUserModify();
      case OWNER:        return node.getDBFolder().getUserOwner();
      case GROUP:        return node.getDBFolder().getGroupOwner();
      case ACCESS_GROUP: return node.getDBFolder().getRightGroup();
      case ACCESS_OTHER: return node.getDBFolder().getRightOther();
      case FLAGS:        return node.getDBFolder().getFlags();
      case ID:           return node.getDBFolder().getID();
      case TIME_UPT:     return node.getDBFolder().getTimeUpdate();
    }
    return null;
  }

  public Object getValueAt(DBFolderTreeNode node, int row, int column)
  {
    return getValueAt(node, convertColIndexToColID(column));
  }

  /**
   * The table is read-only: no cell is editable and setValueAt ignores its input.
   */
  public boolean isCellEditable(DBFolderTreeNode node, int row, int column)
  {
    return false;
  }

  public void setValueAt(Object aValue, DBFolderTreeNode node, int row, int column)
  {
  }

  public String convertToString(Object obj, int row, int col)
  {
    if (col == 0)
    {
        DBFolder     dbFolder = ((DBFolderTreeNode)obj).getDBFolder();
        StringBuilder buffer   = new StringBuilder();

        if (dbFolder.isSystem()) { buffer.append("cec://").append(dbFolder.getName()); }
        else                     { dbFolder.getPathUntilSystem(buffer); }
        return buffer.toString();
    }
    else
    if (obj == null) { return ""; }
    else             { return obj.toString(); }
  }

  /**
   * No batching is done: each change fires its events at once, so changeBegin and changeEnd have
   * nothing to do.
   */
  public void changeBegin()
  {
  }

  /**
   * There are three cases. A mapped folder gets a changed event under its parent. An unmapped
   * folder whose parent is mapped gets a new node inserted. Otherwise false is returned and
   * nothing changes.
   */
  public boolean changeState(DBFolder dbFolder)
  {
      DBFolderTreeNode trNode = getTreeNode(dbFolder);
      if (trNode!=null)
      {
          TreeNode parent = trNode.getParent();
          if ((parent!=null) && (parent instanceof DBFolderTreeNode))
          {
              int idx = parent.getIndex(trNode);
              // A negative index means the node is not among its parent's children, so no event is
              // fired; true is still returned, as it is for a node with no DBFolderTreeNode
              // parent.
              if (idx>=0)
              {
                  fireTreeNodesChanged(FolderTreeTableModel.this, getPathToRoot(parent), new int[] { idx }, new Object[] { trNode });
              }
          }
          return true;
      }

      // A folder with no parent can only be handled when it is already mapped, such as the root.
      DBFolder dbParent = dbFolder.getParent();
      if (dbParent==null) {return false;}

      DBFolderTreeNode trParent = getTreeNode(dbParent);
      if (trParent!=null)
      {
          trNode = new DBFolderTreeNode(this,dbFolder);
          // The node is registered so that later changes and path lookups for this folder find it.
          putTreeNode(dbFolder,trNode);
          trParent.insert(trNode);
          // The index is read after the insert, because trParent.insert chooses the position.
          int idx = trParent.getIndex(trNode);
          fireTreeNodesInserted(FolderTreeTableModel.this, getPathToRoot(trParent), new int[] { idx }, new Object[] { trNode });
          return true;
      }

      // Parent node is not in the model, nothing to update
      return false;
  }

  /**
   * Removals come first, so each removed index refers to the parent's children before any
   * insertion shifts them. The folder and its current children then go through changeState.
   */
  public void changeStateAndChildren(final DBFolder dbFolder, final List<DBFolder> delChildren)
  {
      // Remove first
      for (DBFolder dbDelFolder : delChildren)
      {
         DBFolderTreeNode trDelNode = getTreeNode(dbDelFolder);

         if (trDelNode!=null)
         {
             DBFolderTreeNode trParent = trDelNode.getParent();
             if (trParent!=null)
             {
                 // remove returns the child's former index, or a negative value when it was not a
                 // child; in that case no event fires and the mapping is kept.
                 int idx = trParent.remove(trDelNode);
                 if (idx>=0) 
                 {
                   fireTreeNodesRemoved(this, getPathToRoot(trParent), new int[] { idx }, new Object[] { trDelNode });
                   removeTreeNode(dbDelFolder,trDelNode);
                 }
            }
            else removeTreeNode(dbDelFolder,trDelNode);
         }
      }

      changeState(dbFolder);                          // => for first case (root change by it children)
      for (DBFolder dbChild : dbFolder.getChildren()) // => for other node (may not be loaded)
      { changeState(dbChild); }
  }

  public void changeEnd()
  {
  }

  /**
   * Rebuilds from the same root folder. Every node is discarded, and listeners get one
   * structure-changed event.
   */
  public void refreshAll()
  {
      DBFolderTreeNode trRoot = getRoot();
      DBFolder          dbRoot = trRoot.getDBFolder();
      this.setFolderRoot(dbRoot);
  }

  List<TreeModelListener> _listener = new ArrayList<TreeModelListener>();

  public void addTreeModelListener(TreeModelListener l)
  {
      _listener.add(l);
  }

  public void removeTreeModelListener(TreeModelListener l)
  {
      _listener.remove(l);
  }

  protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children)
  {
      // No event object is built when nobody listens.
      if (_listener.size()==0) {return;}
      TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
      // Listeners are called from last registered to first. Because the loop counts down by index,
      // a listener that removes itself during the call does not cause the others to be skipped.
      for (int i = _listener.size()-1; i>=0; i--){
        _listener.get(i).treeNodesChanged(e);
      }
  }

  protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children)
  {
      if (_listener.size()==0) {return;}
      TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
      for (int i = _listener.size()-1; i>=0; i--){
        _listener.get(i).treeNodesInserted(e);
      }
  }

  protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children)
  {
      if (_listener.size()==0) {return;}
      TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
      for (int i = _listener.size()-1; i>=0; i--){
        _listener.get(i).treeNodesRemoved(e);
      }
  }

  protected void fireTreeStructureChanged(Object source, Object[] path)
  {
      if (_listener.size()==0) {return;}
      // A structure event carries only the path, with no child indices or children.
      TreeModelEvent e = new TreeModelEvent(source, path);
      for (int i = _listener.size()-1; i>=0; i--){
        _listener.get(i).treeStructureChanged(e);
      }
  }
}
