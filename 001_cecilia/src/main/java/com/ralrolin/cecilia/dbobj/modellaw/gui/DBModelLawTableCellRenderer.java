/*
 * Swing renderer that lets the default renderer apply colours and borders, then shows a law's
 * reference path as the cell text.
 */
package com.ralrolin.cecilia.dbobj.modellaw.gui;

import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer of a model law: its reference path, also as tooltip.
 */
public class DBModelLawTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Applies the selection colours and focus border; the text it sets from the value is
		// replaced just below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof DBModelLaw) {
			String text = ((DBModelLaw) value).getRefPath();
			setText(text);
			setToolTipText(text);
		} else {
			// The one component is reused for every cell, so a tooltip left from an earlier law
			// row must be cleared here.
			setText("");
			setToolTipText(null);
		}
		return this;
	}
}
