package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the text columns of the history of the simulation steps: the text, also as tooltip since the cells are often
 * too narrow; an empty cell when there is no value.
 */
public class TableRendererHstString extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// null shows an empty cell instead of the text "null".
		String text = (value == null) ? "" : value.toString();
		setText(text);
		// An empty text gives no tooltip. The tooltip is set on every call because the same
		// component paints every cell.
		setToolTipText(text.isEmpty() ? null : text);
		return this;
	}
}
