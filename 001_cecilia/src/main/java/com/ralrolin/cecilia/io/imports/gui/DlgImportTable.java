/*
 * Lists every folder below the root as flat table rows in depth-first order, indenting names by
 * depth. Its path, error, import, local and message columns are read from MapImport's per-folder
 * choice. Editing an import or local checkbox writes back through MapImport.selectChoice and
 * redraws that row.
 */
package com.ralrolin.cecilia.io.imports.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.io.imports.ChoiceImport;
import com.ralrolin.cecilia.io.imports.MapImport;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DlgImportTable extends DlgImportAbstract {
	private static Logger _LOG = Logger.getLogger(DlgImportTable.class
			.getPackage().getName());

	
	ImportTableModel _modelTree;
	JTable _ctrlTree;

	public DlgImportTable(Window owner, MapImport mapImport) {
		super(owner, mapImport);
	}

	@Override
	protected JComponent createTreeTable() {

		// The model walks the folder tree through this DAO once, when it is constructed.
		DAOFolder daoFolder = _mapImport.getDAOImport().createFolderDAO();
		_modelTree = new ImportTableModel(daoFolder);
		_ctrlTree = new JTable(_modelTree);
		TableColumnModel colModel = _ctrlTree.getColumnModel();
		TableColumn tcol;
		for (int col = 0; col < colModel.getColumnCount(); col++) {
			tcol = colModel.getColumn(col);

			switch (col) {
			case COL_IMPORT:
			case COL_ERROR:
			case COL_LOCAL:
				// The three boolean columns get the matching icon renderer and editor; the column
				// index picks the icons.
				tcol.setCellRenderer(new CheckImportRenderer(col));
				tcol.setCellEditor(new CheckImportEditor(_ctrlTree, col));
				tcol.setPreferredWidth(250);
				break;
			case COL_MSG:
				tcol.setPreferredWidth(250);
				break;
			case COL_FOLDER:
				tcol.setPreferredWidth(250);
				tcol.setCellRenderer(new FolderRenderer() {
					@Override
					protected String convertFolderToText(DBFolder folder) {
						// indent the folder name according to its depth
						StringBuilder sb = new StringBuilder();
						// Three spaces per level past the first: depth 1 gives none, depth 2 gives
						// three and depth 4 gives nine.
						for (int i = folder.getDepthUntilRoot() - 2; i >= 0; i--)
							sb.append("   ");
						sb.append(super.convertFolderToText(folder));
						return sb.toString();
					}
				});
				break;
			}
		}
		_ctrlTree.setPreferredScrollableViewportSize(new Dimension(500, 400));
		return _ctrlTree;
	}

	class ImportTableModel extends AbstractTableModel {
		DAOFolder _daoFolder;
		/**
		 * Rows in pre-order; refresh() replaces the whole list.
		 */
		List<DBFolder> _allFolders;
		public ImportTableModel(DAOFolder daoFolder) {
			this._daoFolder = daoFolder;
			refresh();
		}

		/**
		 * Depth-first walk. add is false only for the root, so the root itself is never a row; a
		 * version folder is listed but its children are not.
		 */
		private void recup_rec(DBFolder dbFolder, boolean add) {
			if (add)
				_allFolders.add(dbFolder);
			if (dbFolder.isVersion())
				return;// no recursive in version

			List<DBFolder> children = dbFolder.getChildren();
			if (children == null) {
				_LOG.fine("No children for folder: " + dbFolder);
				return;
			}

			for (int i = 0; i < children.size(); i++) {
				recup_rec(children.get(i), true);
			}

		}

		protected void refresh() {

			DBFolder dbRoot = _daoFolder.getRootID("ROOT");
			// 512 only presizes the list; the row count is whatever the walk finds.
			_allFolders = new ArrayList<DBFolder>(512);
			recup_rec(dbRoot, false);

		}

		public int getRowCount() {
			return _allFolders.size();
		}

		protected DBFolder getFolder(int row) {
			return _allFolders.get(row);
		}

		public int getColumnCount() {
			// Fixed at 5, matching COL_FOLDER through COL_MSG.
			return 5;
		}

		public String getColumnName(int col) {
			switch (col) {
			case COL_FOLDER:
				return ResMsgVoc.getString("VOC_PATH");
			case COL_ERROR:
				return ResMsgVoc.getString("VOC_ERROR");
			case COL_IMPORT:
				return ResMsgVoc.getString("VOC_IMPORT");
			case COL_LOCAL:
				return ResMsgVoc.getString("VOC_DATABASE");
			case COL_MSG:
				return ResMsgVoc.getString("VOC_INFORMATIONS");
			}
			return super.getColumnName(col);
		}

		public Class<?> getColumnClass(int col) {
			switch (col) {
			case COL_FOLDER:
				return DBFolder.class;
			case COL_ERROR:
				return Boolean.class;
			case COL_IMPORT:
				return Boolean.class;
			case COL_LOCAL:
				return Boolean.class;
			case COL_MSG:
				return String.class;
			}
			return String.class;

		}

		public Object getValueAt(int row, int col) {
			DBFolder dbFolder = getFolder(row);
			switch (col) {
			case COL_FOLDER:
				return dbFolder;
			case COL_ERROR:
				// System folders show all boxes unchecked and an empty message, without a choice
				// lookup.
				if (dbFolder.isSystem())
					return false;
				return _mapImport.getChoice(dbFolder).isCheckError();
			case COL_IMPORT:
				if (dbFolder.isSystem())
					return false;
				return _mapImport.getChoice(dbFolder).isCheckImport();
			case COL_LOCAL:
				if (dbFolder.isSystem())
					return false;
				return _mapImport.getChoice(dbFolder).isCheckBase();
			case COL_MSG:
				if (dbFolder.isSystem())
					return "";
				return _mapImport.getChoice(dbFolder).getMsg();
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			DBFolder dbFolder = getFolder(row);
			switch (col) {
			case COL_ERROR:
				return false;
			case COL_IMPORT:
			case COL_LOCAL:
				if (dbFolder.isSystem())
					return false;
				ChoiceImport choice = _mapImport.getChoice(dbFolder);
				if (choice.isCheckError())
					return false;
				if (choice.isFreeze())
					return false;
				if (choice.isReadOnly())
					return false;
				return choice.isConflict();
			case COL_MSG:
				return false;
			}
			return false;
		}

		public void setValueAt(Object aValue, int row, int col) {

			switch (col) {
			case COL_IMPORT:
			case COL_LOCAL:
				DBFolder dbFolder = getFolder(row);
				if (dbFolder.isSystem())
					return;
				// For example, ticking local gives true, which is inverted to false so the local
				// side is chosen; unticking local gives false, which becomes true so the import
				// side is chosen.
				boolean value = ((Boolean) aValue).booleanValue();
				// checking the local column means not choosing the import
				if (col == COL_LOCAL)
					value = !value;
				_mapImport.selectChoice(Collections.singleton(dbFolder), value);
				// Redraws only this row, whose import and local boxes both read the updated
				// choice.
				_modelTree.fireTableRowsUpdated(row, row);
			}
		}

		
	}

	@Override
	protected void changeFilter() {
		
	}

	@Override
	protected void goNext() {
		
	}

	@Override
	protected void goPrev() {
		
	}

	@Override
	protected List<DBFolder> getSelectedFolders() {
		return null;
	}
}
