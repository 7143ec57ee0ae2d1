/*
 * Lazily builds a Swing tree node for each database folder, keeps the children sorted by an
 * alphanumeric name order, and exposes the folder's properties through IFolder. A child list is
 * created on first access, either from the folder's cached children or from the model. The model
 * filters that list, and nodes it already holds are reused, so each folder maps to one node
 * registered in the model. A version folder with no sub-folders can instead get file leaf nodes
 * when the model enables them. Static helpers walk lists of folders to expand or collapse the
 * matching paths in a JTree.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.IFolder;
import com.ralrolin.cecilia.lib.util.AlphaNumComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DBFolderTreeNode
	implements TreeNode, IFolder {

	private static Logger _LOG = Logger.getLogger(DBFolderTreeNode.class.getPackage().getName());

	private DBFolder _dbFolder;
	private boolean _bReadOnly;
	protected DBFolderTreeModelInterface _model;
	/**
	 * Null until createNodeChildren first runs; every TreeNode accessor checks for null, so the
	 * list is built on demand.
	 */
	protected ArrayList<DBFolderTreeNode> _nodeChildren = null;
	/**
	 * Set by the parent when it builds or inserts this node; otherwise getParent resolves it
	 * lazily.
	 */
	protected DBFolderTreeNode _nodeParent = null;

	public DBFolderTreeNode(DBFolderTreeModelInterface model, DBFolder dbFolder) {
		_model = model;
		_dbFolder = dbFolder;
	}

	@Override
	public int hashCode() {
		// Identity hash and equality are kept, so indexOf and remove on child lists match only the
		// same node instance.
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public String toString() {
		// Debug form: a folder named Docs with ID 7 that is read-only prints "+Docs[7]!".
		StringBuilder sb = new StringBuilder();

		if (_dbFolder.isFolder())
			sb.append("+");

		sb.append(_dbFolder.getName());
		sb.append("[").append(_dbFolder.getID()).append("]");
		if (_bReadOnly)
			sb.append("!");
		return sb.toString();
	}

	protected DBFolderTreeModelInterface getModel() {
		return _model;
	}

	public void setReadOnly(boolean bReadOnly) {
		_bReadOnly = bReadOnly;
	}

	/**
	 * Orders nodes by getName with the alphanumeric comparator; it is shared by the sort in
	 * createNodeChildren and the binary search in findInsertPoint_rec, so both must keep the same
	 * order.
	 */
	protected static Comparator<? super DBFolderTreeNode> __DBFolderTreeNodeComparator = new Comparator<DBFolderTreeNode>() {

		Comparator<String> _delegate = AlphaNumComparator.getInstance(true);

		@Override
		public int compare(DBFolderTreeNode o1, DBFolderTreeNode o2) {
			return _delegate.compare(o1.getName(), o2.getName());
		}
	};

	/**
	 * Replaces _nodeChildren wholesale on each call, so calling it again rebuilds the list from
	 * the folder and the model.
	 */
	public synchronized void createNodeChildren() {

		List<DBFolder> children = _dbFolder.getChildren();
		if (children == null) {
			// Falls back to the model when the folder holds no cached child list.
			children = _model.findChildren(_dbFolder);
		}
		if ((children == null) || children.isEmpty()) {
			// With no sub-folders, a version folder shows its associated files only if the model
			// enables file nodes; otherwise an empty list marks the children as built.
			if (_dbFolder.isVersion() && getModel().withNodeFiles()) {
				_nodeChildren = createNodeFiles();
			}
			else {
				_nodeChildren = new ArrayList<DBFolderTreeNode>(0);
			}
			return;
		}

		_nodeChildren = new ArrayList<DBFolderTreeNode>(children.size());

		DBFolderTreeNode trNode;

		for (DBFolder dbFolder : children) {

			// Folders the model rejects get no node here.
			if (!getModel().acceptFolder(dbFolder))	continue;

			// Reuses the node the model already maps to this folder, so a folder keeps one node;
			// new nodes are registered for later lookups by folder.
			trNode = _model.getTreeNode(dbFolder);
			if (trNode == null) {
				trNode = new DBFolderTreeNode(_model, dbFolder);
				_model.putTreeNode(dbFolder, trNode);
			}
			_nodeChildren.add(trNode);
			// Re-parents even a reused node to this one.
			trNode.setParent(this);
		}
		Collections.sort(_nodeChildren, __DBFolderTreeNodeComparator);
	}

	protected ArrayList<DBFolderTreeNode> createNodeFiles() {

		ArrayList<DBFolderTreeNode> result = new ArrayList<DBFolderTreeNode>();
		if (!_dbFolder.isVersion()) return result;

		DBObject dbObject = _dbFolder.getObject();
		if (dbObject == null) return result;

		DBFolderTreeNodeFile trNode;
		for (DBObjModel dbObjModel : dbObject.getModels()) {
			// Only models whose nature begins with the associated-file prefix become file leaves;
			// isLeaf uses the same test.
			if (dbObjModel.getNature().startsWith("associated.file")) {
				trNode = new DBFolderTreeNodeFile(_model, _dbFolder, dbObjModel);
				trNode.setParent(this);
				result.add(trNode);
			}
		}
		return result;
	}

	public int remove(DBFolderTreeNode trNode) {
		int idx = _nodeChildren.indexOf(trNode);
		if (idx != -1) {
			_nodeChildren.remove(idx);
		}
		return idx;
	}

	/*
	 * Recherche rapide d'un point d'insertion pour un nouveau noeud, à partir d'un index existant.
	 */
	protected int findInsertPoint_rec(DBFolderTreeNode nodeWillInsert, int min, int max) {

		// Binary search over the half-open range [min, max). Example with children a, c, e and new
		// node d: (0,3) has mean 1, and c sorts before d, so go right; (1,3) has mean 2, and e
		// sorts after d, so go left; (1,2) has mean == min, and c sorts before d, so return 2,
		// giving a, c, d, e.
		int mean = (min + max) / 2;

		DBFolderTreeNode nodeAtMean = _nodeChildren.get(mean);

		int cmp = __DBFolderTreeNodeComparator.compare(nodeAtMean, nodeWillInsert);

		// One candidate left: insert before it if it sorts after the new node, else at max.
		if (mean == min) {
			// peut être le dernier
			if (cmp > 0) return mean;
			return max;
		}

		// Equal names go right, so a new node lands after existing nodes with the same name.
		if (cmp <= 0) {
			// passer à droite
			return findInsertPoint_rec(nodeWillInsert, mean, max);
		}

		// passer à gauche
		return findInsertPoint_rec(nodeWillInsert, min, mean);
	}

	/*
	 * Insert (rapidement) un nouveau noeud. On suppose que l'enfant n'est pas encore créé.
	 */
	public int insert(DBFolderTreeNode trNode) {

		// When the list was never built, it is built from the folder and model, and trNode is not
		// added by this call.
		if (_nodeChildren == null) {
			createNodeChildren();
		}
		else if (_nodeChildren.size() == 0) {
			_nodeChildren.add(trNode);
			trNode.setParent(this);
		}
		else {
			int idx = findInsertPoint_rec(trNode, 0, _nodeChildren.size());
			_nodeChildren.add(idx, trNode);
			trNode.setParent(this);
		}
		// Returns -1 on every path, not the insertion index.
		return -1;
	}

	// Implement TreeNode

	@Override
	public TreeNode getChildAt(int childIndex) {
		if (_nodeChildren == null) createNodeChildren();
		return _nodeChildren.get(childIndex);
	}

	@Override
	public int getChildCount() {
		if (_nodeChildren == null) createNodeChildren();
		return _nodeChildren.size();
	}

	@Override
	public synchronized DBFolderTreeNode getParent() {
		if (_nodeParent == null) {
			// The root has no parent; any other node finds its parent through the model's node for
			// the folder's parent folder.
			if (_model.getRoot() == this) return null;
			_nodeParent = _model.getTreeNode(_dbFolder.getParent());
		}
		return _nodeParent;
	}

	protected synchronized void setParent(DBFolderTreeNode parent) {
		_nodeParent = parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		if (_nodeChildren == null) createNodeChildren();
		return _nodeChildren.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		// Non-version folders always report as non-leaves, so JTree shows an expand handle before
		// their children are loaded.
		if (!_dbFolder.isVersion()) {
			return false;
		}
		// A version folder is a leaf unless built children exist or its object has an
		// associated-file model.
		if ((_nodeChildren != null) && !_nodeChildren.isEmpty()) {
			return false;
		}
		DBObject dbObject = _dbFolder.getObject();
		if (dbObject == null) return true;

		for (DBObjModel dbObjModel : dbObject.getModels()) {
			if (dbObjModel.getNature().startsWith("associated.file")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Enumeration children() {
		if (_nodeChildren == null) createNodeChildren();
		return Collections.enumeration(_nodeChildren);
	}

	public DBFolder getDBFolder() {
		return _dbFolder;
	}

	public short getVirtualFamilyFlag() {
		if (_dbFolder != null) {
			return _dbFolder.getFamilyFlag();
		}
		return 0;
	}

	// Implement IFolder
	@Override
	public long getID() {
		return _dbFolder.getID();
	}

	@Override
	public String getName() {
		return _dbFolder.getName();
	}

	@Override
	public boolean isSystem() {
		return _dbFolder.isSystem();
	}

	@Override
	public boolean isFreeze() {
		return _dbFolder.isFreeze();
	}

	@Override
	public boolean isLocked() {
		return _dbFolder.isLocked();
	}

	@Override
	public DBFolder getSource() {
		return _dbFolder;
	}

	@Override
	public boolean isReadOnly() {
		return _bReadOnly;
	}

	// -----------------------------------------------------------
	public static void expandTree(JTree tree, DBFolderTreeModelInterface model, List<DBFolder> dbFolders, int depth) {

		DBFolderTreeNode folderNode;
		TreePath treePath;
		TreeNode[] pathNodes;
		int nbrChildren;

		for (DBFolder dbFolder : dbFolders) {

			_LOG.finest("doExpand::start " + dbFolder);

			if (dbFolder.isVersion()) continue;

			// Folders whose node has not been created yet are skipped.
			folderNode = model.getTreeNode(dbFolder);
			if (folderNode == null) {
				_LOG.finest("doExpand::stop " + dbFolder);
				continue;
			}

			pathNodes = model.getPathToRoot(folderNode);
			if ((pathNodes == null) || (pathNodes.length == 0)) {
				_LOG.severe("doExpand: Pas de chemin vers root pour le folder : " + dbFolder);
				continue;
			}

			treePath = new TreePath(pathNodes);

			if (!tree.isExpanded(treePath)) {
				_LOG.finest("doExpand::expandPath " + dbFolder);
				tree.expandPath(treePath);
			}

			if (depth == 0) continue;

			// getChildCount also builds this node's children and registers their nodes in the
			// model, so the recursive call can find them by folder.
			nbrChildren = folderNode.getChildCount();
			if (nbrChildren == 0) continue;

			_LOG.finest("doExpand::startChildren " + dbFolder);
			List<DBFolder> dbChildren = dbFolder.getChildren();
			if (dbChildren != null) {
				expandTree(tree, model, dbChildren, depth - 1);
			}
		}
	}

	/**
	 * Collapses bottom-up. Sub-folders go first. Then, when the first child has a nonzero family
	 * flag and is not a version, every direct child path is collapsed. The folder's own path goes
	 * last.
	 */
	public static void collapseTree(JTree tree, DBFolderTreeModelInterface model, List<DBFolder> dbFolders) {

		DBFolderTreeNode folderNode, firstChild;
		TreeNode child;
		TreePath path;
		TreeNode[] pathNodes;
		int i;

		for (DBFolder dbFolder : dbFolders) {

			if (dbFolder.isVersion()) {
				continue;
			}

			folderNode = model.getTreeNode(dbFolder);
			if (folderNode == null) continue;

			pathNodes = model.getPathToRoot(folderNode);
			if ((pathNodes == null) || (pathNodes.length == 0)) {
				continue;
			}

			if (folderNode.getChildCount() != 0) {

				List<DBFolder> dbChildren = dbFolder.getChildren();
				if (dbChildren != null) {
					collapseTree(tree, model, dbChildren);
				}

				firstChild = (DBFolderTreeNode)folderNode.getChildAt(0);
				if ((firstChild != null) && (firstChild.getVirtualFamilyFlag() != 0) && !firstChild.getSource().isVersion()) {
					for (i = 0; i < folderNode.getChildCount(); i++) {
						child = folderNode.getChildAt(i);
						tree.collapsePath(new TreePath(model.getPathToRoot(child)));
					}
				}
			}

			path = new TreePath(pathNodes);
			if (!tree.isCollapsed(path))
				tree.collapsePath(path);
		}
	}
}
