/*
 * Renders batch table cells, switching to a bold font, an error icon and the item's error text as
 * tooltip when the item reports an error for the cell's model column. In the path column it shows
 * the icon and reference-path text of the item's database folder. It falls back to the error icon
 * when the item has no equation or its equation has no folder. Fonts and the error icon are
 * created on the first render and reused afterwards.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the table.
 */
@SuppressWarnings("serial")
public class BatchTableRenderer extends DefaultTableCellRenderer {
	
	private Font plainFont = null;
	private Font boldFont = null;
	
	private Icon _iconError = null;

	public BatchTableRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// The plain font comes from the first rendered cell, and the bold one is derived from it.
		if (plainFont == null) {
			plainFont = getFont();
			if (plainFont != null) {
				boldFont = plainFont.deriveFont(Font.BOLD);
			}
		}
		if (_iconError == null) {
			_iconError = ResIcoCore.getImageIcon("FOLDER_ERROR");
		}
		
		// Tables with any other model keep the default rendering.
		if (!(table.getModel() instanceof BatchTableModel)) {
			return this;
		}
		
		BatchTableModel model = (BatchTableModel) table.getModel();
		// The view row is converted to a model index, so a sorted table still reads the right
		// item.
		BatchItem item = model.getItem(table.convertRowIndexToModel(row));
		int colModel = table.convertColumnIndexToModel(column);
		
		boolean error = item.withError(colModel);
		
		setFont(error ? boldFont : plainFont);
		
		if (error) {
			setToolTipText(item.getError(colModel));
		}
		else {
			setToolTipText(null);
		}
		
		
		// The folder is null when the item has no equation.
		DBFolder folder = item.getFTEquation()!=null?item.getFTEquation().getDBFolder():null;

		if (error) {
			setIcon(_iconError);
		}
		else if (column == BatchTableModel.IDX_PATH) {
			if (folder != null)
				setIcon(DBFolderResources.getIcon(folder, true, true, false, false));
			else
				setIcon(_iconError);
		}
		else
			setIcon(null);
		
		// update text for folder if needed
		if (column == BatchTableModel.IDX_PATH && folder != null) {
			// Only a path cell with a folder has its text replaced by the folder's reference path.
			setText(FolderRenderer.convertFolderToText(folder, FolderRenderer.DBFolderName.REFPATH));
		}
		return this;
	}
}
