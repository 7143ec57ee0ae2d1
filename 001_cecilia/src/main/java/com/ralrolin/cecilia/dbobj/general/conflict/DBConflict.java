package com.ralrolin.cecilia.dbobj.general.conflict;

import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * What to do when an imported item already exists in the database: skip it, update the existing
 * one, or create a new version. Stored in the preferences through toString and read back with
 * readFrom.
 */
public enum DBConflict {
	/**
	 * The constant names are what toString writes to the preferences. Renaming one makes readFrom
	 * return the default for values already stored.
	 */
	NOTIMPORT(ResMsgObj.MSG_CONFLICT_CHOICE_NOTIMPORT),
	UPDATE(ResMsgObj.MSG_CONFLICT_CHOICE_UPDATE),
	NEWVERSION(ResMsgObj.MSG_CONFLICT_CHOICE_NEWVERSION);

	private final String _key;

	DBConflict(String key) {
		_key = key;
	}

	/** Translated label shown in combos and tables */
	public String getLabel() {
		// The label is looked up at each call and is never cached.
		return ResMsgObj.getString(_key);
	}

	/**
	 * Reads back a value written with toString; an empty, null or unknown value gives defValue.
	 */
	public static DBConflict readFrom(String value, DBConflict defValue) {
		if (value == null) {
			return defValue;
		}
		// The match ignores surrounding spaces and case, so " update " reads as UPDATE. An empty
		// string matches no constant.
		String trimmed = value.trim();
		for (DBConflict conflict : values()) {
			if (conflict.toString().equalsIgnoreCase(trimmed)) {
				return conflict;
			}
		}
		return defValue;
	}

	public static class ListDBConflictRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// super sets the selection colors and a default text; only DBConflict values have that
			// text replaced by their label.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof DBConflict)
				setText(((DBConflict) value).getLabel());
			return this;
		}
	}

	/**
	 * A single renderer instance is shared by every list that asks for one.
	 */
	private static ListCellRenderer _listCellRenderer = new ListDBConflictRenderer();

	public static ListCellRenderer getListCellRenderer() {
		return _listCellRenderer;
	}

	public static class TableDBConflictRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			if (value instanceof DBConflict)
				setText(((DBConflict) value).getLabel());
			return this;
		}
	}

	/**
	 * A single renderer instance is shared by every table that asks for one.
	 */
	private static TableCellRenderer _tableCellRenderer = new TableDBConflictRenderer();

	public static TableCellRenderer getTableCellRenderer() {
		return _tableCellRenderer;
	}
}
