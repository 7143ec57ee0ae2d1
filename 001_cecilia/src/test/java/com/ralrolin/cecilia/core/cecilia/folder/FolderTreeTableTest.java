package com.ralrolin.cecilia.core.cecilia.folder;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.ralrolin.cecilia.db.DBFolder;

import org.junit.Test;

public class FolderTreeTableTest {

	/** A model with the 12 debug columns and no folder, so no database is needed. */
	static class NoFolderModel extends FolderTreeTableModel {
		NoFolderModel() {
			super(null, null);
		}

		@Override
		public void setFolderRoot(DBFolder root) {
		}

		@Override
		public int getColumnCount() {
			return 12;
		}
	}

	@Test
	public void timeRendererFollowsDraggedColumn() {
		FolderTreeTable table = new FolderTreeTable(new NoFolderModel());
		// The user drags TIME_UPT (model 11) to the first place; ID (model 10) moves to view 11.
		table.moveColumn(11, 0);

		assertSame(table._timeUpdateRenderer, table.getCellRenderer(0, 0));
		assertNotSame(table._timeUpdateRenderer, table.getCellRenderer(0, 11));
	}
}
