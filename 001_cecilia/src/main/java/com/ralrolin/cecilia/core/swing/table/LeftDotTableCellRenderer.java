package com.ralrolin.cecilia.core.swing.table;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that cuts a text too long for its column at its beginning ("...end of the text"),
 * so the end of a path or a name stays visible. The whole text goes to the tooltip.
 */
public class LeftDotTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;
	private static final String _DOTS = "...";

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = value == null ? "" : value.toString();
		// A null tooltip avoids an empty tip box on empty cells.
		setToolTipText(text.isEmpty() ? null : text);

		Insets in = getInsets();
		// Room left for the text inside the cell.
		int width = table.getColumnModel().getColumn(column).getWidth() - in.left - in.right
			- table.getIntercellSpacing().width;
		FontMetrics fm = getFontMetrics(getFont());
		// A collapsed column (width 0 or less) shows the text uncut.
		if (width > 0 && fm.stringWidth(text) > width)
		{
			// Leading characters are dropped until the rest fits beside the dots. If nothing fits,
			// only the dots are shown.
			int avail = width - fm.stringWidth(_DOTS);
			int start = 0;
			while (start < text.length() && fm.stringWidth(text.substring(start)) > avail)
				start++;
			text = _DOTS + text.substring(start);
		}
		setText(text);
		return this;
	}
}
