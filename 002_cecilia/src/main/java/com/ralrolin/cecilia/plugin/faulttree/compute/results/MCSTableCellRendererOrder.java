package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the order and cut count columns: centred values, and the total row (whose first
 * column holds a label instead of an order number) in bold.
 */
public class MCSTableCellRendererOrder extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		setHorizontalAlignment(CENTER);
		setText(value == null ? "" : value.toString());

		// The renderer is shared by every cell, so the font is set again for each one.
		Font font = table.getFont();
		// Column 0 is read at the view row. Anything there that is not a Number, null included,
		// marks the total row.
		if (!(table.getValueAt(row, 0) instanceof Number))
			setFont(font.deriveFont(Font.BOLD));
		else
			setFont(font);

		return this;
	}
}
