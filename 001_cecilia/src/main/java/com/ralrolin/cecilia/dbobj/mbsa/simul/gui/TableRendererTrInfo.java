/*
 * Renders cells of a transition table: the table returns the row's ViewTransition for column -1,
 * which selects a bold font when the transition is valid and a blue foreground when it changed and
 * change display is enabled, otherwise black; the cell text is the value's string.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TableRendererTrInfo extends DefaultTableCellRenderer {

	public TableRendererTrInfo() {
		this(true);
	}

	public TableRendererTrInfo(boolean displayChanged) {
		super();
		_displayChanged = displayChanged;
	}

	public Component getTableCellRendererComponent(
			JTable tab,
			Object value,
			boolean isSelect,
			boolean hasFocus,
			int row,
            int column) {

		super.getTableCellRendererComponent(
				tab,
				value,
				isSelect,
				hasFocus,
				row,
				column);

		// The plain font is captured from the first render and the bold one derived from it, so
		// later renders reuse both.
		if (plainFont == null) {
			plainFont = getFont();
			if (plainFont != null) {
				boldFont = plainFont.deriveFont(Font.BOLD);
			}
		}

		ViewTransition tr = (ViewTransition)tab.getValueAt(row, -1);
		setFont(tr.isValid() ? boldFont : plainFont);
		setForeground(_displayChanged && tr.isChanged() ? Color.blue : Color.black);

		// The value must not be null, since toString is called on it directly.
		setText(value.toString());
		return this;
	}

	private Font plainFont = null;
	private Font boldFont = null;
	boolean _displayChanged;
}
