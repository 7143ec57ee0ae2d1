/*
 * Sets up a tree-table of folder nodes. The tree column shows its root, uses the folder tree
 * renderer, and each row is one icon tall. The other columns get renderers by value type: integers
 * as hex, access rights without text, dates in short date-time form, groups, and users without
 * icons. Preferred widths come from each column's ID. The TIME_UPT column holds raw millisecond
 * values, so getCellRenderer picks its renderer per cell rather than by type.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.core.cecilia.access.AccessRightRenderer;
import com.ralrolin.cecilia.core.cecilia.user.GroupRenderer;
import com.ralrolin.cecilia.core.cecilia.user.UserRenderer;
import com.ralrolin.cecilia.core.swing.tree.TreeTable;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.IGroup;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FolderTreeTable extends TreeTable<DBFolderTreeNode> {

	/**
	 * Kept because the Date renderer, the column-width loop and getCellRenderer all ask it for
	 * debug mode and for the mapping from column index to column ID.
	 */
	FolderTreeTableModel _treeTableModel;
	/**
	 * One short date-time format, shared by the Date renderer and the TIME_UPT renderer.
	 */
	DateFormat _frmDate;
	/**
	 * Not registered by type; getCellRenderer returns it for the TIME_UPT column only.
	 */
	TableCellRenderer _timeUpdateRenderer;

	public FolderTreeTable(FolderTreeTableModel treeTableModel) {
		super(treeTableModel);
		_treeTableModel = treeTableModel;
		// Must run after the model field is set, because make() reads it for the column widths and
		// the renderers use it later.
		make();
	}

	private void make() {
		setFillsViewportHeight(true);

		getTree().setRootVisible(true);
		getTree().setCellRenderer(new DBFolderTreeRenderer());
		setRowHeight(ResIcoAbstract.getIconSize());

		_frmDate = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		_timeUpdateRenderer = new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// The value must be a non-null Long, since it is unboxed to build the Date.
				Long val = (Long) value;
				setText(_frmDate.format(new Date(val)));
				// The raw millisecond count is always shown as the tooltip, unlike the Date
				// renderer, which adds it only in debug mode.
				setToolTipText(Long.toString(val));
				return this;
			}

		};
		setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				Integer val = (Integer) value;
				// Zero-padded eight-digit upper-case hex; for example 255 gives "0x000000FF" and
				// -1 gives "0xFFFFFFFF".
				setText(String.format("0x%1$08X", val));
				setHorizontalAlignment(SwingConstants.RIGHT);
				return this;
			}
		});
		setDefaultRenderer(DBAccess.Right.class, new AccessRightRenderer().setWithText(false));
		setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				Date val = (Date) value;
				setText(_frmDate.format(val));
				if (_treeTableModel.isDebugMode()) {
					setToolTipText(Long.toString(val.getTime()));
				}
				return this;
			}
		});
		setDefaultRenderer(IGroup.class, new GroupRenderer());
		setDefaultRenderer(IUser.class, new UserRenderer().setWithIcon(false));
		TableColumnModel colModel = getColumnModel();
		for (int i = 0; i < colModel.getColumnCount(); i++) {
			TableColumn tcol = colModel.getColumn(i);
			tcol.setPreferredWidth(definePreferredWidth(_treeTableModel.convertColIndexToColID(i)));
		}
	}

	/**
	 * Widths are in pixels. The name column is widest, the access columns narrowest, and any ID
	 * not listed falls back to 100.
	 */
	protected int definePreferredWidth(FolderTreeTableModel.IDCol colID) {
		switch (colID) {
		case NAME:
			return 300;
		case DESC:
			return 100;
		case CREATE:
			return 100;
		case MODIF:
			return 100;
		case LAST_USER:
			return 100;
		case OWNER:
			return 100;
		case GROUP:
			return 100;
		case ACCESS_GROUP:
			return 75;
		case ACCESS_OTHER:
			return 75;
		case FLAGS:
			return 125;
		case ID:
			return 50;
		case TIME_UPT:
			return 150;
		}
		return 100;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// The view column is converted to a model index first, so the TIME_UPT column keeps its
		// renderer after the user drags columns around.
		if (_treeTableModel.convertColIndexToColID(convertColumnIndexToModel(column)) == FolderTreeTableModel.IDCol.TIME_UPT) {
			return _timeUpdateRenderer;
		}
		return super.getCellRenderer(row, column);
	}
}
