/*
 * Renders DBFolder values in both lists and tables. The text is the folder name or its path up to
 * the system folder. System folders always show their resource name, and in tables it is italic.
 * The tooltip is the reference path, and the folder icon is shown if enabled. Both setters return
 * the renderer, so options can be chained.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

public class FolderRenderer extends DefaultTableCellRenderer implements ListCellRenderer {

	// DisplayPath
	boolean _withPath = false;

	public FolderRenderer setDisplayPath(boolean value) {
		_withPath = value;
		return this;
	}

	public boolean isDisplayPath() {
		return _withPath;
	}

	// DisplayIcon
	boolean _withIcon = true;

	public FolderRenderer setDisplayIcon(boolean value) {
		_withIcon = value;
		return this;
	}

	public boolean isDisplayIcon() {
		return _withIcon;
	}

	/**
	 * Every icon flag but the version flag is fixed here; only folder.isVersion() varies.
	 */
	protected Icon convertFolderToIcon(DBFolder folder) {
		if (_withIcon) {
			return DBFolderResources.getIcon(folder, true, folder.isVersion(), true, false);
		}
		return null;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The list renderer sets enabled state, colours and font itself, since it does not go
		// through a list renderer superclass.
		setEnabled(list.isEnabled());
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setFont(list.getFont());
		if (value != null) {
			if (value instanceof DBFolder) {
				DBFolder folder = (DBFolder) value;
				setText(convertFolderToText(folder));
				setToolTipText(convertFolderToTooltip(folder));
				Icon icon = convertFolderToIcon(folder);
				if (icon != null) {
					setIcon(icon);
				}
			} else {
				// Any non-null value that is not a DBFolder shows a bold error marker instead of
				// its text.
				setText("<html><b>Error...</b></html>");
			}
		} else {
			setText("");
		}
		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setEnabled(table.isEnabled());
		if (value instanceof DBFolder) {
			DBFolder folder = (DBFolder) value;
			String text = convertFolderToText(folder);
			if (folder.isSystem()) {
				StringBuffer sb = new StringBuffer();
				// Inside HTML, plain spaces could collapse or wrap; &nbsp; keeps the name on one
				// line with its spacing intact.
				sb.append("<html><i>").append(text.replaceAll(" ", "&nbsp;")).append("</i></html>");
				setText(sb.toString());
			} else {
				setText(text);
			}
			setToolTipText(convertFolderToTooltip(folder));
			Icon icon = convertFolderToIcon(folder);
			if (icon != null) {
				setIcon(icon);
			}

		} else {
			setText("");
		}
		return this;
	}

	protected String convertFolderToText(DBFolder folder) {
		return convertFolderToText(folder, _withPath ? DBFolderName.SYSTEMPATH : DBFolderName.NAME);
	}

	protected String convertFolderToTooltip(DBFolder folder) {
		// Folders with a negative ID get no tooltip, and an empty path gives null, so no empty
		// tooltip pops up.
		if (folder.getID() >= 0) {
			String tip = folder.getRefPath();
			if (tip != null && tip.isEmpty()) {
				return null;
			}
			return tip;
		}
		return null;
	}

	public static enum DBFolderName {
		NAME, REFPATH, SYSTEMPATH;
	}

	/**
	 * System folders ignore folderName and always use their resource name. A null folderName gives
	 * null. SYSTEMPATH has the folder fill a builder with its path up to the system folder.
	 */
	public static String convertFolderToText(DBFolder folder, DBFolderName folderName) {
		if (folder.isSystem()) {
			return DBFolderResources.getName(folder);
		}
		if (folderName == null) {
			return null;
		}
		switch (folderName) {
		case NAME:
			return folder.getName();
		case REFPATH:
			return folder.getRefPath();
		case SYSTEMPATH:
			StringBuilder sb = new StringBuilder();
			folder.getPathUntilSystem(sb);
			return sb.toString();
		}
		return null;
	}
}
