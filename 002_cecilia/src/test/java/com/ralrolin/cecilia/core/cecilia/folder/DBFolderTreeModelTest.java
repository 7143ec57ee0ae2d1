package com.ralrolin.cecilia.core.cecilia.folder;

import static org.junit.Assert.assertNull;

import com.ralrolin.cecilia.db.DBFolder;

import org.junit.Test;

/**
 * A folder outside the tree's root has no path in the tree.
 */
public class DBFolderTreeModelTest {

	@Test
	public void constructPathOutsideTheRoot() {
		DBFolderTreeModel model = new DBFolderTreeModel(null, null, null, null, "test");
		model.setFolderRoot(new DBFolder(1));
		// Folder 2 is not the root folder 1, so no path is built and null comes back.
		assertNull(model.constructPath(new DBFolder(2)));
	}
}
