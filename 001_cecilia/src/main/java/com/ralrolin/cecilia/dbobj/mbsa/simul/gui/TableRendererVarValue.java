/*
 * Renders variable table cells in the plain font, blue when the row's ViewVariable (returned by
 * the table for column -1) is changed and black otherwise, keeping the default renderer's text.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TableRendererVarValue extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(
			JTable tab,
			Object value,
			boolean isSelect,
			boolean hasFocus,
			int row,
            int column) {

		super.getTableCellRendererComponent(tab,
				value,
				isSelect,
				hasFocus,
				row,
				column);

		if (_plainFont == null) {
			_plainFont = getFont();
			if (_plainFont != null) {
				_italicFont = _plainFont.deriveFont(Font.ITALIC);
			}
		}
		// The plain font is reapplied on each call so this shared component drops any font left
		// from an earlier render.
		setFont(_plainFont);
		ViewVariable var = (ViewVariable)tab.getValueAt(row, -1);
		setForeground(var.isChanged()?Color.blue:Color.black);
		return this;
	}

	protected Font _plainFont = null;
	protected Font _italicFont = null;
}
