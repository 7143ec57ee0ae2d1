/*
 * Renders an AltaType cell as the type's label, with its abstract as tooltip.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.gui;

import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer of an AltaRica type: its label, with its abstract as tooltip.
 */
public class AltaTypeTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Lets the default renderer apply the selection and focus colours and borders; the text it
		// sets is then replaced.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof AltaType) {
			AltaType type = (AltaType) value;
			setText(type.toLabel());
			setToolTipText(type.getAbstract());
		} else {
			// The renderer component is reused for every cell, so other values, including null,
			// clear both the text and the tooltip.
			setText("");
			setToolTipText(null);
		}
		return this;
	}
}
