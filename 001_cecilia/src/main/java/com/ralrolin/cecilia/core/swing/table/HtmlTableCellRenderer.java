/*
 * Renders a cell's text as HTML, showing at most four of its lines in the cell, followed by "..."
 * when there are more, while the tooltip holds every line. On each render it also works out the
 * height the row needs, taking into account every other cell in the same row whose renderer is of
 * this class. It schedules that height on the table when it differs from the current one.
 */
package com.ralrolin.cecilia.core.swing.table;

import com.ralrolin.cecilia.lib.util.format.HtmlConverter;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class HtmlTableCellRenderer extends DefaultTableCellRenderer
{

	public HtmlTableCellRenderer()
	{
	}

	/**
	 * -1 means no minimum, because the computed height is always at least one table row height.
	 */
	int _minimalHeight = -1;


	public HtmlTableCellRenderer(int minimalHeight)
	{
		_minimalHeight = minimalHeight;
	}

	public Component getTableCellRendererComponent(JTable component, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(component, value, isSelected, hasFocus, row, column);

		final String msg = (value == null) ? "" : value.toString();

		int nbrLine = 0;

		final HtmlConverter htmlConverter = new HtmlConverter();
		// The initial capacity is 120% of the raw text length; for example, 50 characters gives
		// 60.
		StringBuilder bufferText = new StringBuilder(msg.length() * 12 / 10);
		StringBuilder bufferToolTip = new StringBuilder(msg.length() * 12 / 10);

		bufferText.append("<html>\n");
		bufferToolTip.append("<html>\n");

		// Consecutive newlines count as a single delimiter, so blank lines are neither shown nor
		// counted.
		final StringTokenizer tok = new StringTokenizer(msg, "\n");
		while (tok.hasMoreElements()) {
			String str = tok.nextToken();
			nbrLine ++;
			if (nbrLine <= 4) {
				htmlConverter.toHTML(bufferText, str).append("<br />\n");
			}
			htmlConverter.toHTML(bufferToolTip, str).append("<br />\n");
		}
		if (nbrLine > 4) {
			bufferText.append("...");
		}
		bufferText.append("</html>");
		bufferToolTip.append("</html>");

		setText(bufferText.toString());
		setToolTipText(bufferToolTip.toString());

		// Calculer le nouveau row
		// The row takes the tallest height needed by any cell of the row that uses this renderer
		int rowHeight = Math.max(_minimalHeight, component.getRowHeight() * Math.min(5, Math.max(1, nbrLine)));
		// With a table row height of 16, a 3-line cell needs 48 and a 7-line cell is capped at 5 ×
		// 16 = 80. An empty cell still needs 16.
		for (int c = 0; c < component.getColumnCount(); c++) {
			if (c != column && component.getCellRenderer(row, c) instanceof HtmlTableCellRenderer) {
				final HtmlTableCellRenderer other = (HtmlTableCellRenderer) component.getCellRenderer(row, c);
				final int otherLines = countLines(component.getValueAt(row, c));
				rowHeight = Math.max(rowHeight, Math.max(other._minimalHeight, component.getRowHeight() * Math.min(5, Math.max(1, otherLines))));
			}
		}
		final int height = rowHeight;

		// The comparison stops an endless loop: setting a row height repaints the row, which calls
		// this renderer again. invokeLater defers the change until the current rendering pass has
		// ended.
		if ((height != component.getRowHeight(row))) {
			EventQueue.invokeLater(
					new Runnable() {
						public void run() {
							component.setRowHeight(row, height);
						}
					}
			);
		}

		return this;
	}

	private int countLines(Object value)
	{
		return (value == null) ? 0 : new StringTokenizer(value.toString(), "\n").countTokens();
	}
}
