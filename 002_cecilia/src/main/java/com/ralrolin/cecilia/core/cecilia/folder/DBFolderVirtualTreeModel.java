package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.tree.TreeNode;

/**
 * Modele d'arbre de dossiers ou les projets (modeles) sont regroupes sous des noeuds virtuels par famille.
 */
public class DBFolderVirtualTreeModel extends DBFolderTreeModel {

  private static Logger	_LOG = Logger.getLogger(DBFolderVirtualTreeModel.class.getPackage().getName());

  /**
   * Construction du modele.
   * @param daoFolder le DAO
   * @param daoUser le DAO
   * @param currentUser l'utilisateur courant
   * @param family la famille des projets a charger
   * @param rootFolder l'identifiant du dossier representant la racine.
   */
  public DBFolderVirtualTreeModel(
      DAOFolder daoFolder, 
      DAOUser daoUser, 
      DBUser currentUser, 
      DBFolder.Family family, 
      String rootFolder) {
    super(daoFolder, daoUser, currentUser, family, rootFolder);
  }
  
  
  /**
   * For a project (model), the only valid parent is the virtual node of the same family grouping
   * children of its real parent folder; other folders keep the inherited rule.
   */
  @Override
  protected boolean isGoodParent(TreeNode parent, DBFolder dbFolder) {
    if (dbFolder.isModel()) {
      if (! (parent instanceof DBFolderVirtualTreeNode)) {
        return false;
      }
      DBFolderVirtualTreeNode parentPrj = (DBFolderVirtualTreeNode)parent;
      if (parentPrj.getFamilyFlag() != dbFolder.getFamilyFlag()) {
        return false;
      }
      // Identity comparison: the virtual node shares its DBFolder object with the real parent, so
      // this holds only when both refer to the same loaded instance.
      if (parentPrj.getDBFolder() != dbFolder.getParent()) {
        return false;
      }
      return true;
    } else {
      return super.isGoodParent(parent, dbFolder);
    }
  }

  @Override
  protected void updateTreeNode(final DBFolder dbFolder, final DBFolderTreeNode trNode, final TreeNode parent) {
    super.updateTreeNode(dbFolder, trNode, parent);
    
    // Only system nodes (those holding projects) carry virtual children, so everything else keeps
    // the inherited update.
    if (! (trNode instanceof DBFolderVirtualTreeNode)) {
      return;
    }
    
    final DBFolderVirtualTreeNode nodePrj = (DBFolderVirtualTreeNode)trNode;
    
    if (! nodePrj.isFolderSystem()) {
      return;
    }
    
    // Suppression des noeuds virtuels devenus vides
    for (int i=nodePrj.getChildCount()-1; i>=0; i--) {
      // Every child of a system node is assumed to be a virtual node here; a plain child would
      // make this cast throw.
      DBFolderVirtualTreeNode virtualTreeNode = (DBFolderVirtualTreeNode)nodePrj.getChildAt(i);
      if (virtualTreeNode.getChildCount() != 0) {
        continue;
      }
      
      // The removal event is fired only when the node was actually found, with the index it had
      // before removal.
      int idx = nodePrj.remove(virtualTreeNode);
      if (idx >= 0) {
        fireTreeNodesRemoved(this, getPathToRoot(nodePrj), new int[]{idx}, new Object[]{virtualTreeNode});
      }
    }
  }
  
  /**
   * Recuperer le parent d'un noeud.
   * MUT : Si le noeud est reference par un noeud virtuel, c'est lui le parent. Sinon, c'est le vrai parent.
   * @param nodeFolder 
   * @return le parent 
   */
  @Override
  protected TreeNode getParentNode(TreeNode nodeFolder) {
    if (! (nodeFolder instanceof DBFolderTreeNode)) {
      return super.getParentNode(nodeFolder);
    }
    
    DBFolderTreeNode trNode = (DBFolderTreeNode)nodeFolder;
    DBFolder dbFolder = trNode.getDBFolder();
    
    // A virtual node shares the DBFolder of its real parent, so the tree node registered for that
    // folder is its parent.
    if (nodeFolder instanceof DBFolderVirtualTreeNode && (((DBFolderVirtualTreeNode)nodeFolder).getFamilyFlag() != 0)) {
      return getTreeNode(dbFolder);
    }
    
    // A project's visible parent is the virtual node of its family under the real parent, not the
    // real folder node.
    if (dbFolder.isModel()) {
      DBFolderTreeNode realParent = getTreeNode(dbFolder.getParent()); 
      if (realParent != null && realParent instanceof DBFolderVirtualTreeNode) { 
        final DBFolderTreeNode virtualParent = ((DBFolderVirtualTreeNode)realParent).findVirtualNode(dbFolder.getFamilyFlag());
        
        if (virtualParent != null) {
          return virtualParent;
        }
      }
      // Falls back to the node's own parent, so a missing virtual node still yields a path, just
      // possibly a wrong one.
      _LOG.warning("Impossible de trouver le noeud virtuel parent de : "+ dbFolder);
    }
    
    return nodeFolder.getParent();
  }

  /**
   * Build the path from the root down to <code>nodeFolder</code>, following {@link #getParentNode(TreeNode)}.
   * The array is allocated when the root (or a <code>null</code> parent) is reached, then filled on the way back.
   *
   * Limitation MUT : <b>Method restricted to simplified Virtual TreeNodes</b> 
   * @param nodeFolder the TreeNode to use. <code>null</code> with a depth of 0 returns <code>null</code>.
   * @param depth the number of nodes already traversed.
   * @return the nodes, from the root down to the entry node. 
   */
  private TreeNode[] getPathToRoot_rec(TreeNode nodeFolder, int depth) {
    TreeNode[] result;
    
    // Reaching null means the walk left the tree without meeting the root; with depth 0 the entry
    // node itself was null.
    if (nodeFolder == null) {
      if (depth == 0) {
        result = null; 
      } else {
        result = new DBFolderTreeNode[depth];
      }
    } else {
      // Depth counts this node, so at the root the array size equals the full path length.
      ++depth;
      if (nodeFolder == getRoot()) {
        result = new TreeNode[depth];
      } else {
        result = getPathToRoot_rec(getParentNode(nodeFolder), depth);
      }
      // Filled on the way back: with a path root, A, B (entry B), the root gets index 3-3=0, A
      // gets 1, B gets 2.
      result[result.length - depth] = nodeFolder;
    }
    return result;
  }

  @Override
  public TreeNode[] getPathToRoot(TreeNode aNode) {
    // Virtual nodes need the recursive walk because their path goes through getParentNode, not the
    // stored parents.
    if (aNode instanceof DBFolderVirtualTreeNode) {
      return getPathToRoot_rec(aNode, 0);
    }
    return super.getPathToRoot(aNode);
  }
  
  @Override
  protected DBFolderTreeNode createTreeNode(DBFolder dbFolder) {
    // Every node of this model is a DBFolderVirtualTreeNode, which the casts elsewhere rely on.
    return new DBFolderVirtualTreeNode(this, dbFolder);
  }
  
  /**
   * Noeud de dossier pouvant regrouper ses projets enfants sous des noeuds virtuels par famille.
   */
  public class DBFolderVirtualTreeNode extends DBFolderFilterTreeNode {
    
    /**
     * Vrai si le dossier contient des projets (modeles).
     */
    boolean	_isSystem = false;
    
    /**
     * Famille du noeud virtuel, 0 si le noeud n'est pas virtuel.
     */
    short	_familyFlag = 0;
    
    /**
     * @param model
     * @param dbFolder
     */
    protected DBFolderVirtualTreeNode(DBFolderTreeModelInterface model, DBFolder dbFolder) {
      super(model, dbFolder);
    }
    
    
    /**
     * @return vrai si c'est un dossier SYSTEME
     */
    public boolean isFolderSystem() {
      return _isSystem;
    }
    
    
    @Override
    public short getVirtualFamilyFlag() {
      // A virtual node reports its own family; a real folder node defers to the inherited value.
      if (_familyFlag != 0) {
        return _familyFlag;
      }
      return super.getVirtualFamilyFlag();
    }
    
    /**
     * @return la famille du noeud virtuel
     */
    public short getFamilyFlag() {
      return _familyFlag;
    }
    
    @Override
    public boolean isReadOnly() {
      // A virtual node has no access right of its own, so it takes the read-only state of the real
      // folder above it.
      if (_familyFlag != 0) {
        final TreeNode parent = getParent();
        if (parent != null && parent instanceof DBFolderTreeNode) {
          return ((DBFolderTreeNode)parent).isReadOnly();
        }
      }
      return super.isReadOnly();
    }
    
    /**
     * Trouver le noeud virtuel dans les enfants, a partir de la famille passee en parametre. 
     * @param familyFlag
     * @return le noeud ou null
     */
    private DBFolderVirtualTreeNode findVirtualNode(short familyFlag) {
      DBFolderVirtualTreeNode result = null;
      
      // Stops at the first match, so at most one virtual node per family is expected among the
      // children.
      for (int i=0; result == null && i<_nodeChildren.size(); i++) {
        DBFolderTreeNode nodeChild = _nodeChildren.get(i);
        
        if (! (nodeChild instanceof DBFolderVirtualTreeNode)) {
          _LOG.warning("Un noeud enfant d'un systeme n'est pas de type ProjectFolderTreeNode : "+ nodeChild.getName());
        } else  if (((DBFolderVirtualTreeNode)nodeChild).getFamilyFlag() == familyFlag) {
          result = (DBFolderVirtualTreeNode)nodeChild;
        }
      }
      return result;
    }
    
    /**
     * Creer un noeud virtuel.
     * <p>Limitation MUT : ne positionne pas le parent du noeud enfant.
     * @param familyFlag
     * @return le noeud virtuel.
     */
    private DBFolderVirtualTreeNode createVirtualNode(short familyFlag) {
      // The virtual node reuses the DBFolder of this real node; only _familyFlag tells them apart.
      DBFolderVirtualTreeNode result = (DBFolderVirtualTreeNode)DBFolderVirtualTreeModel.this.createTreeNode(getDBFolder());
      result._familyFlag = familyFlag;
      // Children are set directly so the virtual node is never loaded lazily from the shared
      // folder.
      result._nodeChildren = new ArrayList<DBFolderTreeNode>(3);
      return result;
    }
    
    @Override
    public synchronized void createNodeChildren() {
      List<DBFolder> children = getDBFolder().getChildren();
      if (children == null) {
        // Nous n'avons pas les enfants de chargement differe
        children = getModel().findChildren(getDBFolder());
      }
      
      if (children == null || children.isEmpty()) {
        // Ajout eventuel des noeuds fichiers
        if (getDBFolder().isVersion() && getModel().withNodeFiles()) {
          _nodeChildren = createNodeFiles();
        } else {
          // Rien a afficher
          _nodeChildren = new ArrayList<DBFolderTreeNode>(0);
        }
      } else {
        _nodeChildren = new ArrayList<DBFolderTreeNode>(children.size());
        
        for (DBFolder dbFolder : children) {
          // Access rights are loaded on demand before the right is evaluated.
          if (dbFolder.getAccesses() == null) {
            DBFolderVirtualTreeModel.this.getDAOFolder().findAccesses(dbFolder);
          }
          
          DBAccess.Right right = dbFolder.getAccessRight(DBFolderVirtualTreeModel.this.getDBUser());
          // Folders with no right or only INTEGRATE are hidden from the tree.
          if (right.equals(DBAccess.Right.NONE) || right.equals(DBAccess.Right.INTEGRATE)) {
            continue;
          }
          
          if (! getModel().acceptFolder(dbFolder)) {
            continue;
          }
          
          // Noeud enfant
          DBFolderTreeNode trNode = getModel().getTreeNode(dbFolder);
          // Reuses the model's registered node so the same folder keeps one node across reloads.
          if (trNode == null) {
            trNode = DBFolderVirtualTreeModel.this.createTreeNode(dbFolder);
            getModel().putTreeNode(dbFolder, trNode);
          }
          trNode.setReadOnly(right.equals(DBAccess.Right.READ));
          
          // Est-ce un projet (modele) ?
          if (dbFolder.isModel()) {
            // Once any child is a project, the whole node becomes a system node and its direct
            // children are virtual nodes.
            _isSystem |= true;
            
            final short familyFlag = dbFolder.getFamilyFlag();
            DBFolderVirtualTreeNode virtualTreeNode = findVirtualNode(familyFlag);
            if (virtualTreeNode == null) {
              virtualTreeNode = createVirtualNode(familyFlag);
              _nodeChildren.add(virtualTreeNode);
              virtualTreeNode.setParent(this);
            }
            
            virtualTreeNode._nodeChildren.add(trNode);
            trNode.setParent(virtualTreeNode);
          } else {
            _nodeChildren.add(trNode);
            trNode.setParent(this);
          }
        }
        // In a system node, non-project children were added directly too; the cast below assumes
        // there are none.
        if (_isSystem) {
          for (int i=0; i< _nodeChildren.size(); i++) {
            DBFolderTreeNode dbFolderTreeNode = _nodeChildren.get(i);
            DBFolderVirtualTreeNode virtualTreeNode = (DBFolderVirtualTreeNode)dbFolderTreeNode;
            
            if (virtualTreeNode == null) {
              _LOG.severe("Fils n°"+ i +" du dossier systeme '"+ getDBFolder().getRefPath() +"' est null !!");
            } else if (virtualTreeNode._nodeChildren == null) {
              _LOG.severe("Les enfants du Fils n°"+ i +"du dossier systeme '"+ getDBFolder().getRefPath() +"' sont null !!");
            } else if (__DBFolderTreeNodeComparator == null) {
              _LOG.severe("Le comparateur de TreeNode est null !!");
            } else {
              Collections.sort(virtualTreeNode._nodeChildren, __DBFolderTreeNodeComparator);
            }
          }
          // Virtual nodes are ordered by family flag, their contents by the folder comparator.
          Collections.sort(_nodeChildren, __DBFolderVirtualTreeNodeComparator);
        } else {
          Collections.sort(_nodeChildren, __DBFolderTreeNodeComparator);
        }
      }
    }

    /**
     * A partir du noeud fils passe en parametre, le <i>familyFlag</i> est localise dans le virtualFolderTreeNode.
     * Dans ce dernier, il y a le noeud fils.
     * MUT : <br><b>OK. Index inclut les noeuds virtuels.</b><br>
     */
    @Override
    public int remove(DBFolderTreeNode trNode) {
      // Index inclut les noeuds virtuels.
      // le systeme y ajoute donc son parent virtuel.
      // Travaillons directement avec le noeud virtuel par securite.
      if (_isSystem) {
        DBFolderVirtualTreeNode virtual = findVirtualNode(trNode.getDBFolder().getFamilyFlag());
        if (virtual != null) {
          return virtual.remove(trNode);
        }
      }
      return super.remove(trNode);
    }
    
    /**
     * Inserer un nouveau folder comme noeud enfant
     * @param trNode
     * @return l'index du noeud, dans le parent !
     */
    @Override
    public int insert(DBFolderTreeNode trNode) {
      DBFolder dbFolder = trNode.getDBFolder();
      
      // A non-virtual node turns into a system node at the first project inserted.
      if (_familyFlag == 0 && _isSystem == false && dbFolder.isModel()) {
        _isSystem = true;
      }
      
      if (_isSystem) {
        final short familyFlag = dbFolder.getFamilyFlag();
        
        // Lazy load: the folder is expected to already contain the new child, so loading places it
        // and the index of its virtual node is returned.
        if (_nodeChildren == null) {
          createNodeChildren();
          
          // Le noeud sera insere a cet endroit.
          return _nodeChildren.indexOf(findVirtualNode(familyFlag));
        }
        
        // A leaf gains a new virtual node holding the child, which is then at index 0.
        if (_nodeChildren.size() == 0) {
          // Nous etions une feuille
          DBFolderVirtualTreeNode virtual = createVirtualNode(familyFlag);
          virtual._nodeChildren.add(trNode);
          trNode.setParent(virtual);
          _nodeChildren.add(virtual);
          virtual.setParent(this);
          return 0;
        }
        
        DBFolderVirtualTreeNode virtual = findVirtualNode(familyFlag);
        boolean create = false;
        if (virtual == null) {
          create = true;
          // 2 / Create
          virtual = createVirtualNode(familyFlag);
          
          // 3 / Insert
          _nodeChildren.add(virtual);
          virtual.setParent(this);
          
          // 4 / Sort
          Collections.sort(_nodeChildren, __DBFolderVirtualTreeNodeComparator);
        }
        virtual.insert(trNode);
        // -1 tells the caller no new node appeared at this level; the child went into an existing
        // virtual node.
        return create ? _nodeChildren.indexOf(virtual) : -1;
      }
      return super.insert(trNode);
    }
  }
  
  protected static Comparator<? super DBFolderTreeNode> __DBFolderVirtualTreeNodeComparator = new Comparator<DBFolderTreeNode>() {
    
    @Override
    public int compare(DBFolderTreeNode o1, DBFolderTreeNode o2) {
      // Subtraction of two shorts cannot overflow as an int, so ordering by family flag is exact.
      return ((DBFolderVirtualTreeNode)o1).getFamilyFlag() - ((DBFolderVirtualTreeNode)o2).getFamilyFlag();
    }
  };
}
