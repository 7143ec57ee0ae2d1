/*
 * Shows a law cell as its toString text, repeated as the tooltip; any other value gives a blank
 * cell.
 */
package com.ralrolin.cecilia.dbobj.general.law.gui;

import com.ralrolin.cecilia.dbobj.general.law.Law;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer of a law: its formatted text, also as tooltip.
 */
public class LawTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof Law) {
			String text = value.toString();
			setText(text);
			setToolTipText(text);
		} else {
			// One renderer instance paints every cell, so both are reset here, or the previous
			// law's tooltip would stay.
			setText("");
			setToolTipText(null);
		}
		return this;
	}
}
