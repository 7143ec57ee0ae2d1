package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the index columns of the history of the simulation steps: the number, right aligned; an empty cell when there
 * is no value.
 */
public class TableRendererHstInteger extends DefaultTableCellRenderer {

	public TableRendererHstInteger() {
		// Alignment is set once here; the render call below does not reset it.
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Non-numeric values, including null, show an empty cell instead of their toString.
		setText((value instanceof Number) ? value.toString() : "");
		return this;
	}
}
