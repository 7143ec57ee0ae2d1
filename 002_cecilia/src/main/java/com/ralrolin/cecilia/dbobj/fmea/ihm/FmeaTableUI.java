/*
 * Paints the FMEA table cell by cell within the clip, drawing each merged cell once over its whole
 * span, then draws the grid on top. paint picks the clipped row and column range, asks
 * getFusionedCell whether a cell belongs to a span, and hands each cell to paintCell. paintCell
 * either lays the active editor over the cell or renders it. paintGrid then skips horizontal lines
 * inside spans, so a span reads as one cell.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

/**
 * Table UI of the FMEA table: a merged (fusioned) cell is painted once over all the rows it spans,
 * without the horizontal grid lines inside the span.
 */
public class FmeaTableUI extends BasicTableUI
{
	@Override
	public void paint(Graphics g, JComponent c)
	{
		Rectangle clip = g.getClipBounds();
		// With no rows, no columns or no clip there is nothing to paint.
		if (table.getRowCount() <= 0 || table.getColumnCount() <= 0 || clip == null)
		{
			return;
		}
		Point upperLeft = clip.getLocation();
		Point lowerRight = new Point(clip.x + clip.width - 1, clip.y + clip.height - 1);
		int rMin = table.rowAtPoint(upperLeft);
		int rMax = table.rowAtPoint(lowerRight);
		int cMin = table.columnAtPoint(upperLeft);
		int cMax = table.columnAtPoint(lowerRight);
		// rowAtPoint and columnAtPoint give -1 outside the table, for example when the clip
		// reaches below the last row, so the range then runs to the table edge.
		if (rMin == -1)
			rMin = 0;
		if (rMax == -1)
			rMax = table.getRowCount() - 1;
		if (cMin == -1)
			cMin = 0;
		if (cMax == -1)
			cMax = table.getColumnCount() - 1;

		for (int row = rMin; row <= rMax; row++)
		{
			for (int col = cMin; col <= cMax; col++)
			{
				FmeaTable.FusionedCell cell = getFusionedCell(row, col);
				Rectangle rect;
				int paintRow = row;
				// For a span over rows 3 to 6 with rMin 5, only row 5 paints it, using the span's
				// rectangle and row 3 for the renderer; rows 6 and later skip it.
				if (cell != null)
				{
					// A merged cell is painted from its first visible row only
					if (row != Math.max(cell._rStart, rMin))
						continue;
					rect = cell.getCellRect(false);
					paintRow = cell._rStart;
				}
				else
				{
					rect = table.getCellRect(row, col, false);
				}
				paintCell(g, rect, paintRow, col, cell);
			}
		}
		// Drawn after the cells so the lines stay over the rendered content.
		paintGrid(g, rMin, rMax, cMin, cMax);
		// Drops the renderer components that the painting left in rendererPane.
		rendererPane.removeAll();
	}

	private FmeaTable.FusionedCell getFusionedCell(int row, int col)
	{
		// Any other table has no merged cells, so each cell is painted alone.
		if (!(table instanceof FmeaTable))
			return null;
		try
		{
			return ((FmeaTable) table).getFusionedCell(row, col);
		}
		catch (IndexOutOfBoundsException e)
		{
			// The merged cells are not computed yet for this row
			return null;
		}
	}

	private void paintCell(Graphics g, Rectangle rect, int row, int col, FmeaTable.FusionedCell cell)
	{
		// An edited row anywhere inside the span counts, since the span is painted under its start
		// row; the editor is then stretched over the span instead of rendering it.
		if (table.isEditing() && table.getEditingColumn() == col
				&& (table.getEditingRow() == row || (cell != null && table.getEditingRow() >= cell._rStart && table.getEditingRow() <= cell._rEnd)))
		{
			Component editor = table.getEditorComponent();
			if (editor != null)
			{
				editor.setBounds(rect);
				editor.validate();
			}
			return;
		}
		TableCellRenderer renderer = table.getCellRenderer(row, col);
		Component comp = table.prepareRenderer(renderer, row, col);
		rendererPane.paintComponent(g, comp, table, rect.x, rect.y, rect.width, rect.height, true);
	}

	private void paintGrid(Graphics g, int rMin, int rMax, int cMin, int cMax)
	{
		Color gridColor = table.getGridColor();
		g.setColor(gridColor);
		if (table.getShowHorizontalLines())
		{
			for (int row = rMin; row <= rMax; row++)
			{
				for (int col = cMin; col <= cMax; col++)
				{
					FmeaTable.FusionedCell cell = getFusionedCell(row, col);
					// No line between the rows of a merged cell
					if (cell != null && row < cell._rEnd)
						continue;
					Rectangle rect = table.getCellRect(row, col, true);
					int y = rect.y + rect.height - 1;
					g.drawLine(rect.x, y, rect.x + rect.width - 1, y);
				}
			}
		}
		if (table.getShowVerticalLines())
		{
			// Vertical lines take the height of the painted rows from column cMin and sit on the
			// right edge of each column.
			Rectangle top = table.getCellRect(rMin, cMin, true);
			Rectangle bottom = table.getCellRect(rMax, cMin, true);
			int y0 = top.y;
			int y1 = bottom.y + bottom.height - 1;
			for (int col = cMin; col <= cMax; col++)
			{
				Rectangle rect = table.getCellRect(rMin, col, true);
				int x = rect.x + rect.width - 1;
				g.drawLine(x, y0, x, y1);
			}
		}
	}

	/** @return the table painted by this UI */
	protected JTable getTable()
	{
		return table;
	}
}
