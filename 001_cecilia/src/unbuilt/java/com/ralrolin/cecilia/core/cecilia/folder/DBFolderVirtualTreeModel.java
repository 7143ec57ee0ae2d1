/*
 * Adds a layer of grouping nodes to the folder tree. When a folder has "model" children, each of
 * them is placed under a grouping node for its family flag. A grouping node holds the same
 * DBFolder as its real parent but has a non-zero family flag, and plain nodes keep flag 0.
 * createNodeChildren builds this layer. insert and remove send folders to the right grouping node,
 * and isGoodParent, getParentNode and getPathToRoot walk the extra level. After each node update,
 * grouping nodes left with no children are removed and a tree event is fired.
 */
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

public class DBFolderVirtualTreeModel extends DBFolderTreeModel {

	private static Logger _LOG = Logger.getLogger(DBFolderVirtualTreeModel.class.getPackage().getName());

	public DBFolderVirtualTreeModel(DAOFolder daoFolder, DAOUser daoUser, DBUser dbUser, DBFolder.Family family, String identifier) {
		super(daoFolder, daoUser, dbUser, family, identifier);
	}

	@Override
	protected boolean isGoodParent(TreeNode parent, DBFolder dbFolder) {
		// A model folder only fits under a grouping node that has its family flag and whose
		// DBFolder is the very object returned as the folder's parent (a reference compare, not
		// equals).
		if (dbFolder.isModel()) {
			if (!(parent instanceof DBFolderVirtualTreeNode)) {
				return false;
			}
			DBFolderVirtualTreeNode parentPrj = (DBFolderVirtualTreeNode) parent;
			if (parentPrj.getFamilyFlag() != dbFolder.getFamilyFlag()) {
				return false;
			}
			if (parentPrj.getDBFolder() != dbFolder.getParent()) {
				return false;
			}
			return true;
		}
		return super.isGoodParent(parent, dbFolder);
	}

	@Override
	protected void updateTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode, TreeNode parent) {
		// The base update runs first so children are refreshed before empty grouping nodes are
		// pruned.
		super.updateTreeNode(dbFolder, trNode, parent);
		if (!(trNode instanceof DBFolderVirtualTreeNode)) {
			return;
		}
		DBFolderVirtualTreeNode nodePrj = (DBFolderVirtualTreeNode) trNode;
		if (!nodePrj.isFolderSystem()) {
			return;
		}
		// Suppress virtual nodes without children.
		for (int i = nodePrj.getChildCount() - 1; i >= 0; i--) {
			// The cast relies on createTreeNode giving every child of this model this node class.
			DBFolderVirtualTreeNode virtualTreeNode = (DBFolderVirtualTreeNode) nodePrj.getChildAt(i);
			if (virtualTreeNode.getChildCount() == 0) {
				int idx = nodePrj.remove(virtualTreeNode);
				if (idx >= 0) {
					// The event is fired only when remove found the child, with the index it had
					// before removal.
					fireTreeNodesRemoved(this, getPathToRoot(nodePrj), new int[] { idx }, new Object[] { virtualTreeNode });
				}
			}
		}
	}

	@Override
	protected TreeNode getParentNode(TreeNode nodeFolder) {
		if (!(nodeFolder instanceof DBFolderTreeNode)) {
			return super.getParentNode(nodeFolder);
		}
		DBFolder dbFolder = ((DBFolderTreeNode) nodeFolder).getDBFolder();

		// A grouping node's parent is the real node of the same DBFolder, looked up in the model.
		if (nodeFolder instanceof DBFolderVirtualTreeNode && ((DBFolderVirtualTreeNode) nodeFolder).getFamilyFlag() != 0) {
			return getTreeNode(dbFolder);
		}
		// A model folder's parent is the grouping node for its family flag under the real parent's
		// node. If that node can't be found, a warning is logged and the stored parent is used.
		if (dbFolder.isModel()) {
			DBFolderTreeNode realParent = getTreeNode(dbFolder.getParent());
			if (realParent != null && realParent instanceof DBFolderVirtualTreeNode) {
				// According familyFlag
				DBFolderTreeNode virtualParent = ((DBFolderVirtualTreeNode) realParent).findVirtualNode(dbFolder.getFamilyFlag());
				if (virtualParent != null) {
					return virtualParent;
				}
			}
			_LOG.warning("Impossible de trouver le noeud virtuel parent de : " + dbFolder);
		}
		return nodeFolder.getParent();
	}

	/**
	 * Recurses up through getParentNode, counting depth, creates the array at the root and fills
	 * it while returning. Example: C under grouping V under root R gives depth 3 at R, so R goes
	 * to 0, V to 3-2=1 and C to 3-1=2. If a null parent is reached first, the result is null at
	 * depth 0, otherwise an array without the root.
	 */
	private TreeNode[] getPathToRoot_rec(TreeNode nodeFolder, int depth) {
		TreeNode[] result;
		if (nodeFolder == null) {
			if (depth == 0) {
				result = null;
			} else {
				result = new DBFolderTreeNode[depth];
			}
		} else {
			depth++;
			if (nodeFolder == getRoot()) {
				result = new TreeNode[depth];
			} else {
				result = getPathToRoot_rec(getParentNode(nodeFolder), depth);
			}
			result[result.length - depth] = nodeFolder;
		}
		return result;
	}

	@Override
	public TreeNode[] getPathToRoot(TreeNode aNode) {
		// Grouping nodes are not on the path the base class follows, so paths for this node class
		// are rebuilt through getParentNode.
		if (aNode instanceof DBFolderVirtualTreeNode) {
			return getPathToRoot_rec(aNode, 0);
		}
		return super.getPathToRoot(aNode);
	}

	@Override
	protected DBFolderTreeNode createTreeNode(DBFolder dbFolder) {
		return new DBFolderVirtualTreeNode(this, dbFolder);
	}

	public class DBFolderVirtualTreeNode extends DBFolderFilterTreeNode {

		/**
		 * Set once any model folder is placed among this node's children; from then on insert and
		 * remove go through grouping nodes.
		 */
		boolean _isSystem = false;
		/**
		 * Non-zero only on grouping nodes; real folder nodes keep 0.
		 */
		short _familyFlag = 0;

		protected DBFolderVirtualTreeNode(DBFolderTreeModelInterface model, DBFolder dbFolder) {
			super(model, dbFolder);
		}

		public boolean isFolderSystem() {
			return _isSystem;
		}

		@Override
		public short getVirtualFamilyFlag() {
			if (_familyFlag != 0) {
				return _familyFlag;
			}
			return super.getVirtualFamilyFlag();
		}

		public short getFamilyFlag() {
			return _familyFlag;
		}

		@Override
		public boolean isReadOnly() {
			// A grouping node takes its read-only state from the real folder node above it.
			if (_familyFlag != 0) {
				TreeNode parent = getParent();
				if (parent != null && parent instanceof DBFolderTreeNode) {
					return ((DBFolderTreeNode) parent).isReadOnly();
				}
			}
			return super.isReadOnly();
		}

		/**
		 * Linear scan that stops at the first child with the given flag. Children of another class
		 * are logged and skipped, and the result is null when nothing matches.
		 */
		private DBFolderVirtualTreeNode findVirtualNode(short familyFlag) {
			DBFolderVirtualTreeNode result = null;
			for (int i = 0; result == null && i < _nodeChildren.size(); i++) {
				DBFolderTreeNode nodeChild = _nodeChildren.get(i);
				if (!(nodeChild instanceof DBFolderVirtualTreeNode)) {
					_LOG.warning("Un noeud enfant d'un systeme n'est pas de type ProjectFolderTreeNode : " + nodeChild.getName());
				} else {
					if (((DBFolderVirtualTreeNode) nodeChild).getFamilyFlag() == familyFlag) {
						result = (DBFolderVirtualTreeNode) nodeChild;
					}
				}
			}
			return result;
		}

		private DBFolderVirtualTreeNode createVirtualNode(short familyFlag) {
			// The grouping node shares this node's DBFolder and gets its own empty child list at
			// once, so callers can append to it directly.
			DBFolderVirtualTreeNode result = (DBFolderVirtualTreeNode) DBFolderVirtualTreeModel.this.createTreeNode(getDBFolder());
			result._familyFlag = familyFlag;
			result._nodeChildren = new ArrayList<DBFolderTreeNode>(3);
			return result;
		}

		@Override
		public synchronized void createNodeChildren() {
			// Uses the folder's cached children when present, otherwise asks the model to find
			// them.
			List<DBFolder> children = getDBFolder().getChildren();
			if (children == null) {
				children = getModel().findChildren(getDBFolder());
			}
			if (children != null && !children.isEmpty()) {
				_nodeChildren = new ArrayList<DBFolderTreeNode>(children.size());
				for (DBFolder dbFolder : children) {
					// Access entries are loaded on demand so the user's right can be computed.
					if (dbFolder.getAccesses() == null) {
						DBFolderVirtualTreeModel.this.getDAOFolder().findAccesses(dbFolder);
					}
					DBAccess.Right right = dbFolder.getAccessRight(DBFolderVirtualTreeModel.this.getDBUser());
					// Folders the user has no right to, or only INTEGRATE, are left out of the
					// tree.
					if (right.equals(DBAccess.Right.NONE) || right.equals(DBAccess.Right.INTEGRATE)) {
						continue;
					}
					if (!getModel().acceptFolder(dbFolder)) {
						continue;
					}
					// An existing node for the folder is reused so the model keeps one node per
					// folder; a new one is registered.
					DBFolderTreeNode trNode = getModel().getTreeNode(dbFolder);
					if (trNode == null) {
						trNode = DBFolderVirtualTreeModel.this.createTreeNode(dbFolder);
						getModel().putTreeNode(dbFolder, trNode);
					}

					trNode.setReadOnly(right.equals(DBAccess.Right.READ));
					if (dbFolder.isModel()) {
						// Model folders are grouped under a grouping node for their family flag,
						// created the first time that flag appears.
						_isSystem |= true;
						short familyFlag = dbFolder.getFamilyFlag();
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
				if (_isSystem) {
					for (int i = 0; i < _nodeChildren.size(); i++) {
						DBFolderTreeNode dbFolderTreeNode = _nodeChildren.get(i);
						// Every child here is this node class, so the cast holds; plain children
						// have flag 0.
						DBFolderVirtualTreeNode virtualTreeNode = (DBFolderVirtualTreeNode) dbFolderTreeNode;
						if (virtualTreeNode == null) {
							_LOG.severe("Fils n°" + i + " du dossier systeme '" + getDBFolder().getRefPath() + "' est null !!");
						} else if (virtualTreeNode._nodeChildren == null) {
							_LOG.severe("Les enfants du Fils n°" + i + "du dossier systeme '" + getDBFolder().getRefPath() + "' sont null !!");
						} else if (__DBFolderTreeNodeComparator == null) {
							_LOG.severe("Le comparateur de TreeNode est null !!");
						} else {
							Collections.sort(virtualTreeNode._nodeChildren, __DBFolderTreeNodeComparator);
						}
					}
					// Children are first sorted inside each group, then the top level is sorted by
					// ascending family flag; for example groups with flags 3 and 1 end up as 1,
					// then 3.
					Collections.sort(_nodeChildren, __DBFolderVirtualTreeNodeComparator);
				} else {
					Collections.sort(_nodeChildren, __DBFolderTreeNodeComparator);
				}
			} else {
				// A folder with no sub-folders may list its files instead, if it is a version and
				// the model asks for file nodes.
				if (getDBFolder().isVersion() && getModel().withNodeFiles()) {
					_nodeChildren = createNodeFiles();
				} else {
					_nodeChildren = new ArrayList<DBFolderTreeNode>(0);
				}
			}
		}

		@Override
		public int remove(DBFolderTreeNode trNode) {
			// On a system node the folder sits inside the grouping node for its flag, so the
			// returned index is relative to that group.
			if (_isSystem) {
				DBFolderVirtualTreeNode virtual = findVirtualNode(trNode.getDBFolder().getFamilyFlag());
				if (virtual != null) {
					return virtual.remove(trNode);
				}
			}
			return super.remove(trNode);
		}

		@Override
		public int insert(DBFolderTreeNode trNode) {
			DBFolder dbFolder = trNode.getDBFolder();
			// The first model child inserted turns a plain folder node into a system node;
			// grouping nodes themselves never become system nodes.
			if (_familyFlag == 0 && !_isSystem && dbFolder.isModel()) {
				_isSystem = true;
			}
			if (_isSystem) {
				short familyFlag = dbFolder.getFamilyFlag();
				// Children not loaded yet: a full load builds the groups, and the index of the
				// group for this flag is returned, or -1 if none was built.
				if (_nodeChildren == null) {
					createNodeChildren();
					return _nodeChildren.indexOf(findVirtualNode(familyFlag));
				} else if (_nodeChildren.size() == 0) {
					DBFolderVirtualTreeNode virtual = createVirtualNode(familyFlag);
					virtual._nodeChildren.add(trNode);
					trNode.setParent(virtual);
					_nodeChildren.add(virtual);
					virtual.setParent(this);
					// The first grouping node of an empty list always lands at index 0.
					return 0;
				} else {
					boolean create = false;
					DBFolderVirtualTreeNode virtual = findVirtualNode(familyFlag);
					if (virtual == null) {
						create = true;
						virtual = createVirtualNode(familyFlag);
						_nodeChildren.add(virtual);
						virtual.setParent(this);
						Collections.sort(_nodeChildren, __DBFolderVirtualTreeNodeComparator);
					}
					virtual.insert(trNode);
					// The grouping node's index is returned only when it was just created, after
					// sorting; an insert into an existing group adds no top-level child, so it
					// returns -1.
					return create ? _nodeChildren.indexOf(virtual) : -1;
				}
			} else {
				return super.insert(trNode);
			}
		}
	}

	protected static Comparator<? super DBFolderTreeNode> __DBFolderVirtualTreeNodeComparator = new Comparator<DBFolderTreeNode>() {
		@Override
		public int compare(DBFolderTreeNode o1, DBFolderTreeNode o2) {
			// Ascending by family flag. Both flags are shorts, so their difference always fits in
			// an int; both arguments must be grouping-model nodes.
			return ((DBFolderVirtualTreeNode) o1).getFamilyFlag() - ((DBFolderVirtualTreeNode) o2).getFamilyFlag();
		}
	};

}
