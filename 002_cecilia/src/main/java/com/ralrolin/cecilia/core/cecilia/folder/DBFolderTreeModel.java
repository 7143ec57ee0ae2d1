/*
 * Keeps a Swing tree model of folders in step with database changes, hiding folders the user has
 * NONE or INTEGRATE rights on and, when a family filter is set, ignoring change calls for folders
 * of other families. A map from folder to tree node lets change calls find the node already shown.
 * changeState then deletes, moves, reorders or refreshes that node and fires the matching Swing
 * event. Children are built on demand by the inner node class, which fetches children and access
 * lists through the DAO, reuses mapped nodes and sorts them. Version folders can also show one
 * file node per associated-file model of their object. setFolderRoot must be called before getRoot
 * or refreshAll.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Vue arborescente d'un ensemble de dossiers à partir d'une racine.
 */
public class DBFolderTreeModel extends DefaultTreeModel implements DBFolderTreeModelInterface, DAOFolder.UpdateListener {

	private static Logger _LOG = Logger.getLogger(DBFolderTreeModel.class.getPackage().getName());
	

	DAOFolder _daoFolder;
	DAOUser _daoUser;
	DBUser _dbUser;
	DBFolder.Family _familyFilter;
	boolean _bWithNodeFiles; // Les nœuds version sont décorés avec la liste de leurs fichiers associés ?
	String _identifier;
	/**
	 * Lookup from folder to its displayed node; a null result means the folder has no node yet,
	 * either hidden or under a parent whose children were never built.
	 */
	Map<DBFolder,DBFolderTreeNode> _nodes = new HashMap<DBFolder,DBFolderTreeNode>();


	public DBFolderTreeModel(DAOFolder daoFolder, DAOUser daoUser, DBUser dbUser, DBFolder.Family familyFilter, String identifier) {
		// No root yet; setFolderRoot installs it.
		super(null);
		_daoFolder = daoFolder;
		_daoUser = daoUser;
		_dbUser = dbUser;
		_familyFilter = familyFilter;
		_bWithNodeFiles = true;
		_identifier = identifier;
	}


	public void setFolderRoot(DBFolder dbRoot) {
		// Clearing first drops every old node, so the new tree rebuilds its children lazily from
		// fresh DAO calls instead of reusing stale nodes.
		_nodes.clear();
		DBFolderTreeNode trNode = createTreeNode(dbRoot);
		putTreeNode(dbRoot, trNode);
		setRoot(trNode);
	}


	public boolean withNodeFiles() { return _bWithNodeFiles; }
	

	public DBFolderTreeModel setWithNodeFile(boolean value) { 
		_bWithNodeFiles = value; 
		return this;
	}
	

	public DBUser getDBUser() {	return _dbUser;}
	public DAOFolder getDAOFolder() {return _daoFolder;}
	public DBFolder.Family getFamilyFilter() {return _familyFilter;}

	
    public DBFolderTreeNode getRoot() {
        return (DBFolderTreeNode)super.getRoot();
     }

    
    public DBFolderTreeNode getTreeNode(DBFolder dbFolder) {
    	return _nodes.get(dbFolder);
    }

    
    public void putTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode) {
    	_nodes.put(dbFolder, trNode);
		_LOG.finest("DBFolderTreeModel: Put graphical tree node " + dbFolder.getPathUntilSystem(new StringBuilder()).toString());
	}
    
    void removeTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode) {
    	_nodes.remove(dbFolder);
    	// Les fils sont toujours emportés par le noeud supprimé
     }
    
    
    public List<DBFolder> findChildren(DBFolder dbFolder) { // Appel DAO
		return _daoFolder.findChildren(dbFolder);
    }
    
    
    protected TreeNode getParentNode(TreeNode nodeFolder) { return nodeFolder.getParent(); }
    
    /**
     * Finds or loads the node of a folder by walking up its parents. It returns null when no
     * ancestor is mapped or an ancestor node has no children. Example: R mapped, A under R, B
     * under A. constructPath(B) recurses to R, counts R's children and looks up A, then counts A's
     * children and looks up B.
     */
    public DBFolderTreeNode constructPath(DBFolder dbFolder) {
    	DBFolderTreeNode node = getTreeNode(dbFolder);
    	if (node != null) 
    		return node;
		DBFolder dbParent = dbFolder.getParent();
		if (dbParent == null) 
			return null;
		node = constructPath(dbParent); //!E RECURSION
		if (node == null) 
			return null;
		if (node.getChildCount() == 0) 
			return null;
		return getTreeNode(dbFolder);
    }

    
	/**
	 * Refreshes the user through the DAO before a batch of changes, so rights computed afterwards
	 * use current data.
	 */
	public void changeBegin() {
		_daoUser.refresh(_dbUser); // Appel DAO
	}


	/**
	 * A null filter accepts every family; otherwise only folders of exactly that family pass.
	 */
	protected boolean filterFolder(DBFolder dbFolder) {
		if (_familyFilter == null) 
			return true;
		if (_familyFilter.equals(dbFolder.getFamily()) ) 
			return true;
		return false;
	}
	
	/**
	 * Returns true when the folder ends up shown. An unmapped folder goes to insertTreeNode. A
	 * mapped folder whose right is NONE or INTEGRATE is removed and returns false. A node under
	 * the wrong parent, or out of order among its siblings, is removed and inserted again at its
	 * sorted place. Otherwise only its read-only flag and display are refreshed. A mapped node
	 * without a parent, such as the root, falls through to false and fires no event.
	 */
	public boolean changeState(DBFolder dbFolder) {
		if (!filterFolder(dbFolder)) 
			return false;
		DBFolderTreeNode trNode = getTreeNode(dbFolder);
		if (trNode != null) {
			if (dbFolder.getAccesses() == null)
				_daoFolder.findAccesses(dbFolder); // Appel DAO
			DBAccess.Right right = dbFolder.getAccessRight(_dbUser);
			if (right.equals(DBAccess.Right.NONE) || right.equals(DBAccess.Right.INTEGRATE) ) {
				deleteTreeNode(dbFolder, trNode);
				return false;
			}
			else { // Important de ne pas contrôler acceptFolder(dbFolder) ; acceptFolder(dbFolder) non VRAI mais dbFolder déjà présent dans arbre !
				TreeNode parent = getParentNode(trNode);
				if (parent != null) {
					if (!isGoodParent(parent, dbFolder)) {
						// Déplacer le noeud
						deleteTreeNode(dbFolder, trNode);
						return insertTreeNode(dbFolder, trNode); 
					}
					else if (!isGoodSorted(parent, trNode)) {
						// Réordonner le noeud
						deleteTreeNode(dbFolder, trNode);
						return insertTreeNode(dbFolder, trNode);
					}
					else {
						// Même noeud réactualisé
						boolean readOnly = ( right.equals(DBAccess.Right.READ) );
						trNode.setReadOnly(readOnly);
						updateTreeNode(dbFolder, trNode, parent);
						return true;
					}
				}
			}
		}
		else {
			// trNode is null here; insertTreeNode builds its own node.
			return insertTreeNode( dbFolder, trNode);
		}
		return false;
	}
	
	
	/**
	 * Compares by identity the node mapped for the folder's parent with the node currently holding
	 * it.
	 */
	protected boolean isGoodParent(TreeNode parent, DBFolder dbFolder) {
		if (getTreeNode(dbFolder.getParent()) ==  parent) { 
			//! LIMITATION : ne considère que le premier Folder reparent ! Folder ne devrait avoir qu'un seul parent !
			return true;
		}
		return false;
	}
	
	
	/**
	 * Only the immediate neighbours are compared, which is enough while the other children are
	 * already sorted. Example: children [a, c, b] with trNode c at index 1: compare(a, c) passes,
	 * compare(c, b) > 0 gives false, so changeState reinserts c.
	 */
	protected boolean isGoodSorted(TreeNode trParent, DBFolderTreeNode trNode) {
		int idx = trParent.getIndex(trNode);
		if (idx < 0) {
			return false; // Parent non encore fetch
		}
		if (trParent.getChildCount() <= 1)  {
			return true ; // vacuous truth 
		}
		if (idx == 0) {
			DBFolderTreeNode trNext = (DBFolderTreeNode)trParent.getChildAt(idx+1);
			if (DBFolderTreeNode.__DBFolderTreeNodeComparator.compare(trNode, trNext) > 0) 
				return false;
		}
		else if (idx == trParent.getChildCount()-1) {
			DBFolderTreeNode trPrev = (DBFolderTreeNode)trParent.getChildAt(idx-1);
			if (DBFolderTreeNode.__DBFolderTreeNodeComparator.compare(trPrev, trNode) > 0) 
				return false;
		}
		else if (idx > 0) {
			DBFolderTreeNode trPrev = (DBFolderTreeNode)trParent.getChildAt(idx-1);
			if (DBFolderTreeNode.__DBFolderTreeNodeComparator.compare(trPrev, trNode) > 0) 
				return false;
			DBFolderTreeNode trNext = (DBFolderTreeNode)trParent.getChildAt(idx+1);
			if (DBFolderTreeNode.__DBFolderTreeNodeComparator.compare(trNode, trNext) > 0) 
				return false;
		}
		return true; // En ordre
	}
	

	/**
	 * Synchronises the file nodes of a version folder with the associated-file models of its
	 * object, firing removal and insertion events at the positions involved.
	 */
	protected void updateTreeNodeFiles(DBFolder dbFolder, DBFolderTreeNode trNode) {
		DBObject dbObj = dbFolder.getObject();
		// A version folder with subfolders shows those subfolders instead of its files.
		if (trNode._nodeChildren != null) {
			for (DBFolderTreeNode trChild: trNode._nodeChildren)
				if (!(trChild instanceof DBFolderTreeNodeFile)) return;
		}
		int i;
		// Détection des 'DBFolderTreeNodeFiles' effacés
		if (trNode._nodeChildren != null) {
			// Walking backwards means removing index i never shifts an index still to be visited,
			// so each fired index is correct.
			for (i=trNode._nodeChildren.size()-1; i>=0; i--) { // De la FIN à DEBUT
				DBFolderTreeNode trChild = trNode._nodeChildren.get(i);
				if (trChild instanceof DBFolderTreeNodeFile) {
					DBFolderTreeNodeFile trFile = (DBFolderTreeNodeFile)trChild;
					// A file node is dropped when the object no longer has a model of its nature.
					if ( dbObj.getModel(trFile.getObjModel().getNature()) == null ) {
						trNode._nodeChildren.remove(i);
						fireTreeNodesRemoved( this, getPathToRoot(trNode), new int[] {i}, new Object[] {trFile} );
					}
				}
			}
		}
		// Détection des 'DBFolderTreeNodeFiles' ajoutés ou réordonnés
		if (trNode._nodeChildren == null || trNode._nodeChildren.isEmpty()) { // Create
			trNode._nodeChildren = new ArrayList<DBFolderTreeNode>();
			i = 0;
			for (DBObjModel dbObjModel: dbObj.getModels()) {
				if (dbObjModel.getNature().startsWith("associated.file")) {
					DBFolderTreeNodeFile trFile = new DBFolderTreeNodeFile(this, dbFolder, dbObjModel);
					trFile.setParent(trNode);
					trNode._nodeChildren.add(trFile);
					fireTreeNodesInserted( this, getPathToRoot(trNode), new int[] {i++}, new Object[] {trFile} );
				}
			}
		}
		else { // Change
			// i is the expected position of the next associated-file model. A matching nature at i
			// is kept; otherwise a new node is inserted at i. Example: children [x, z], models [x,
			// y, z]: x matches at 0, z differs from y at 1 so y is inserted there, then z matches
			// at 2.
			i = 0;
			for (DBObjModel dbObjModel: dbObj.getModels()) {
				if (dbObjModel.getNature().startsWith("associated.file")) {
					DBFolderTreeNodeFile trFile = null;
					if (i < trNode._nodeChildren.size()) {
						trFile = (DBFolderTreeNodeFile) trNode._nodeChildren.get(i);
						if (trFile.getObjModel().getNature().equals(dbObjModel.getNature())) {
							// le même => aucune action
							// Remarque : pas de reverif si trFile.getDBFolder() == dbFolder
						}
						else {
							// Append
							trFile = new DBFolderTreeNodeFile(this, dbFolder, dbObjModel);
							trFile.setParent(trNode);
							trNode._nodeChildren.add(i, trFile);
							fireTreeNodesInserted( this, getPathToRoot(trNode), new int[] {i}, new Object[] {trFile} );
						}
					}
					else {
						// Append
						trFile = new DBFolderTreeNodeFile(this, dbFolder, dbObjModel);
						trFile.setParent(trNode);
						trNode._nodeChildren.add(trFile);
						fireTreeNodesInserted( this, getPathToRoot(trNode), new int[] {i}, new Object[] {trFile} );
					}
					i++;
				}
			}
		}
	}
	
	
	/**
	 * File nodes are refreshed only when file decoration is on and the version folder has an
	 * object. The change event needs the node's index in its parent; if the parent no longer lists
	 * it, a log line replaces the event.
	 */
	protected void updateTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode, TreeNode parent) {
		// Gestion des DBFolderTreeNodeFile
		if (_bWithNodeFiles && dbFolder.isVersion() && ( dbFolder.getObject() != null) ) {
			updateTreeNodeFiles(dbFolder, trNode);
		}
		int idx = parent.getIndex(trNode);
		if (idx >= 0)
			fireTreeNodesChanged( this, getPathToRoot(parent), new int[] {idx}, new Object[] {trNode} );
		else
			_LOG.info("[Change] Le parent d'un noeud d'arbre ne retrouve pas son fils : " + trNode + " !E " + parent);
	}

	
	/**
	 * Rejects NONE and INTEGRATE rights, folders refused by acceptFolder, and folders without a
	 * parent. A folder whose parent node is not mapped is also skipped; it appears when that
	 * parent's children are built. A new node is always created, whatever trNode was passed.
	 */
	private boolean insertTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode) {
		if (dbFolder.getAccesses() == null)
			_daoFolder.findAccesses(dbFolder); // Appel DAO
		DBAccess.Right right = dbFolder.getAccessRight(_dbUser);
		if (right.equals(DBAccess.Right.NONE)) return false;
		else if (right.equals(DBAccess.Right.INTEGRATE)) return false;
		else if (!acceptFolder(dbFolder)) return false;
		// Recherche du Parent
		DBFolder dbParent = dbFolder.getParent();
		if (dbParent == null) return false; // Pas de parent trouvé => ne peut insérer !
		DBFolderTreeNode trParent = getTreeNode(dbParent);
		if (trParent != null) {
			// Insertion dans le parent
			trNode = createTreeNode(dbFolder);
			trNode.setReadOnly( right.equals(DBAccess.Right.READ) );
			putTreeNode(dbFolder, trNode);
			// When insert reports a negative index, the node's actual parent is asked for its
			// position so the event still carries the right index.
			int idx = trParent.insert(trNode);
			if (idx >= 0) { 
				fireTreeNodesInserted( this, getPathToRoot(trParent), new int[] {idx}, new Object[] {trNode} );
				_LOG.finest("DBFolderTreeModel: Insert graphical tree node " + dbFolder.getPathUntilSystem(new StringBuilder()).toString());
			}
			else {
				TreeNode parent = getParentNode(trNode);
				if (parent != null) {
					idx = parent.getIndex(trNode);
					if (idx >= 0) { 
						fireTreeNodesInserted( this, getPathToRoot(parent), new int[] {idx}, new Object[] {trNode} );
						_LOG.finest("DBFolderTreeModel: Insert graphical tree node " + dbFolder.getPathUntilSystem(new StringBuilder()).toString());
					}
					else
						_LOG.info("[Insert] Le parent d'un noeud d'arbre ne retrouve pas son fils : " + trNode + " !E " + parent);
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * The map entry is dropped only after the parent really removed the node, or when the node has
	 * no parent.
	 */
	private void deleteTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode) {
		DBFolderTreeNode trParent = trNode.getParent();
		if (trParent != null) {
			int idx = trParent.remove(trNode);
			if (idx >= 0) {
				fireTreeNodesRemoved( this, getPathToRoot(trParent), new int[] {idx}, new Object[] {trNode} );
				removeTreeNode(dbFolder, trNode);
			}
		}
		else {
			removeTreeNode(dbFolder, trNode);
		}
		_LOG.finest("DBFolderTreeModel: Delete graphical tree node " + dbFolder.getPathUntilSystem(new StringBuilder()).toString());
	}


	/**
	 * Removes the listed deleted children first, then re-evaluates the folder and each current
	 * child, which picks up moves, reorders and additions.
	 */
	public void changeStateAndChildren(DBFolder dbFolder, List<DBFolder> delChildren) {
		if (!filterFolder(dbFolder)) 
			return ;
		for (DBFolder dbDelFolder: delChildren) {
			DBFolderTreeNode trDelNode = getTreeNode(dbDelFolder);
			if (trDelNode != null) {
				deleteTreeNode(dbDelFolder, trDelNode);
			}
		}
		changeState(dbFolder);
		for (DBFolder dbChild: dbFolder.getChildren()) {
			changeState(dbChild);
		}
	}


	public void changeEnd() {
	}


	/**
	 * Rebuilds the whole tree from the current root folder; a root must already be set.
	 */
	public void refreshAll() {
		DBFolderTreeNode trRoot = getRoot();
		DBFolder dbRoot = trRoot.getDBFolder();
		setFolderRoot(dbRoot);
	}


	/**
	 * Extension point: subclasses may refuse folders; this model accepts all.
	 */
	public boolean acceptFolder(DBFolder dbFolder) {
		return true; 
	}   
	

	/**
	 * Extension point for the node type; the default node builds its children lazily with the
	 * filtering below.
	 */
	protected DBFolderTreeNode createTreeNode(DBFolder dbFolder) {
		return new DBFolderFilterTreeNode(this, dbFolder); 
	}


    protected class DBFolderFilterTreeNode extends DBFolderTreeNode {
    	
    	
    	protected DBFolderFilterTreeNode(DBFolderTreeModelInterface model, DBFolder dbFolder)  { 
    		super(model,dbFolder);
    	}
    	
    	
    	/**
    	 * Uses the folder's cached children, else fetches them through the DAO. With no children,
    	 * a version folder gets file nodes when decoration is on, otherwise an empty list.
    	 * Otherwise each child is filtered by right and acceptFolder, reuses its mapped node when
    	 * present, gets its read-only flag and this node as parent, and the list is sorted with
    	 * the shared comparator.
    	 */
    	public synchronized void createNodeChildren() {
    		List<DBFolder> children = getDBFolder().getChildren();
    		if (children == null) {
    			children = getModel().findChildren(getDBFolder()); // Appel DAO
    		}
    		if (children == null || children.isEmpty()) {
    			if (getDBFolder().isVersion() && getModel().withNodeFiles()) {
    				_nodeChildren = createNodeFiles(); // Appel DAO
    			}
    			else {
    				_nodeChildren = new ArrayList<DBFolderTreeNode>(0);
    			}
    		}
    		else {
	    		_nodeChildren = new ArrayList<DBFolderTreeNode>(children.size());
	    		for (DBFolder dbFolder: children) {
	    			if (dbFolder.getAccesses() == null) 
	    				_daoFolder.findAccesses(dbFolder); // Appel DAO
	    			DBAccess.Right right = dbFolder.getAccessRight(_dbUser);
	    			if (right.equals(DBAccess.Right.NONE)) continue;
	    			else if (right.equals(DBAccess.Right.INTEGRATE)) continue;
	    			else if (!getModel().acceptFolder(dbFolder)) continue;
	    			DBFolderTreeNode trNode = getModel().getTreeNode(dbFolder);
	    			if (trNode == null) {
	    				trNode = createTreeNode(dbFolder);
	    				getModel().putTreeNode(dbFolder, trNode);
	    			}
	     			trNode.setReadOnly( right.equals(DBAccess.Right.READ) );
	    			_nodeChildren.add(trNode); //! ce noeud peut déjà être associé à un autre TreeNode !E (lien multiple)
	    			trNode.setParent(this);
	    		}
	    		Collections.sort(_nodeChildren, __DBFolderTreeNodeComparator);
    		}
    	}
    }
}
