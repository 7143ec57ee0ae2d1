/*
 * Captures which paths of a JTree are selected and expanded, and later reapplies them to a tree
 * that may have been rebuilt with new DefaultMutableTreeNode instances. saveConfiguration walks
 * the tree recursively from the root and records each expanded non-leaf path. loadConfiguration
 * maps every stored path onto the target tree by matching user objects by identity, level by
 * level. It then expands and selects the mapped paths. Nodes are cast to DefaultMutableTreeNode on
 * both sides, and saving rejects any other root with IllegalArgumentException.
 */
package com.ralrolin.cecilia.core.swing.tree;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/*************************************************************
 * permet de rajouter la persistance de la configuration sur un JTree
 * 
 *************************************************************/
public class JTreeUtility {
	/********************************************************
	 * permet de mémoriser tous les JTreePath ouvert
	 *
	 ********************************************************/
	public static class Configuration {
		/**
		 * Null when the tree had nothing selected, which loadConfiguration checks before use.
		 */
		TreePath[] _selectedPath;
		ArrayList<TreePath> _expandedPath = new ArrayList<TreePath>();
	
		Configuration(TreePath[] selectedPath) { _selectedPath = selectedPath; }
		
		void addExpandedPath(TreePath path) { _expandedPath.add(path); }
	};
	
	/**
	 * Preorder walk: a node's path is recorded before any of its descendants. Descendants of
	 * collapsed nodes are still visited, and whether each is recorded depends only on
	 * tree.isExpanded.
	 */
	protected static void findExpandedPath_rec(Configuration config, JTree tree, TreePath current) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) current.getLastPathComponent();
		if (node.isLeaf()) return;

		if (tree.isExpanded(current)) {
			config.addExpandedPath(current);
		}
		
		// parcours dans l'ordre inverse
		for(int i = node.getChildCount() - 1; i >= 0; --i) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			// Leaf children are skipped here because the recursive call would return at once
			// anyway.
			if (child.isLeaf()) continue;
			findExpandedPath_rec(config, tree, current.pathByAddingChild(child));
		}
	}
	
	/********************************************************
	 * permet de sauvegarder la configuration d'un JTree
	 *  - config._selectedPath contient tous les noeuds sélectionnés
	 *  - config._expandedPath contient tous les noeuds ouvert
	 *******************************************************/
	public static Configuration saveConfiguration(JTree tree) {
		if (!(tree.getModel().getRoot() instanceof DefaultMutableTreeNode)) throw new IllegalArgumentException();
		
		Configuration config = new Configuration(tree.getSelectionPaths());
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		
		findExpandedPath_rec(config, tree, new TreePath(node));
		return config;
	}

	/**
	 * Rebuilds a stored path in the target tree by first matching the root, then recursing upward
	 * through parent paths. Each level is matched by user object identity (==, not equals). If a
	 * child no longer exists, the parent's mapped path is returned instead of null, so stored
	 * [A,B,C] with C gone maps to [A',B']. Null comes back only when the root's user object
	 * differs.
	 */
	protected static TreePath convertTreePathDefaultMutableTreeNode(JTree tree, TreePath src) {
		Object userObj = ((DefaultMutableTreeNode)src.getLastPathComponent()).getUserObject();
		if (src.getParentPath() == null) {
			DefaultMutableTreeNode dstRoot = (DefaultMutableTreeNode)tree.getModel().getRoot();
			if (dstRoot.getUserObject() == userObj) {
				return new TreePath(dstRoot);
			}
			
			return null;
		}
		
		TreePath dstTreeParent = convertTreePathDefaultMutableTreeNode(tree, src.getParentPath());
		if (dstTreeParent == null) return null;
		DefaultMutableTreeNode dstNodeParent = (DefaultMutableTreeNode)dstTreeParent.getLastPathComponent();
		// parcours dans l'ordre inverse
		for(int i = dstNodeParent.getChildCount() - 1; i >= 0; --i) {
			DefaultMutableTreeNode dstNode = (DefaultMutableTreeNode)dstNodeParent.getChildAt(i);
			if (dstNode.getUserObject() == userObj) {
				return dstTreeParent.pathByAddingChild(dstNode);
			}
		}
		
		return dstTreeParent;
	}
	
	/********************************************************
	 * permet de charger une configuration sur un JTree
	 *  - config._selectedPath contient tous les noeuds sélectionnés
	 *  - config._expandedPath contient tous les noeuds ouvert
	 *******************************************************/
	public static void loadConfiguration(JTree tree, Configuration config) {
		if (config._expandedPath.size() > 0) {
			for(int i = 0; i < config._expandedPath.size(); ++i) {
				TreePath expand = convertTreePathDefaultMutableTreeNode(tree, config._expandedPath.get(i));
				if (expand != null)
					tree.expandPath(expand);
			}
		}
		if (config._selectedPath != null) {
			ArrayList<TreePath> selects = new ArrayList<TreePath>(config._selectedPath.length + 1);
			for(int i = 0; i < config._selectedPath.length; ++i) {
				TreePath select = convertTreePathDefaultMutableTreeNode(tree, config._selectedPath[i]);
				if (select != null)
					selects.add(select);
			}

			// setSelectionPaths is called only when at least one path mapped, so a fully failed
			// mapping leaves the current selection as it was.
			if (selects.size()>0) {
				TreePath[] pathSelects = new TreePath[selects.size()];
				tree.setSelectionPaths(selects.toArray(pathSelects));
			}
		}
	}
}
