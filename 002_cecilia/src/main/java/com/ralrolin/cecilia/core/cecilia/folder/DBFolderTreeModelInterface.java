package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.DBFolder;

import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * What the nodes of a folder tree ({@link DBFolderTreeNode}) ask of the model holding them: the
 * children of a folder, the filter of the folders, and the cache of the nodes by folder.
 */
public interface DBFolderTreeModelInterface
{
	/** @return the root node of the tree */
	DBFolderTreeNode getRoot();

	/**
	 * @param dbFolder folder
	 * @return the node already created for the folder, null when none
	 */
	DBFolderTreeNode getTreeNode(DBFolder dbFolder);

	/**
	 * Keep the node created for a folder.
	 * @param dbFolder folder
	 * @param trNode its node
	 */
	void putTreeNode(DBFolder dbFolder, DBFolderTreeNode trNode);

	/**
	 * @param dbFolder folder whose children are not loaded yet
	 * @return its children (read from the base)
	 */
	List<DBFolder> findChildren(DBFolder dbFolder);

	/**
	 * @param dbFolder folder
	 * @return true when the folder is shown in the tree
	 */
	boolean acceptFolder(DBFolder dbFolder);

	/** @return true when the versions show their associated files as child nodes */
	boolean withNodeFiles();

	/** Reload the whole tree. */
	void refreshAll();

	/**
	 * @param aNode node
	 * @return the nodes from the root down to the node
	 */
	TreeNode[] getPathToRoot(TreeNode aNode);
}
