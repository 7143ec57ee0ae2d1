/*
 * Paints a JTable's header and a chosen range of rows onto any Graphics, such as a printer page,
 * without the table being shown. It draws the header and then shifts down. It shifts the rows up
 * so the first chosen row lands at the origin, then draws the grid lines and the cells through a
 * renderer pane. For FmeaTable instances, fused cells get their combined rectangle for painting.
 * With getShowLinesByGroup, the horizontal lines follow each fused cell's width. Every translation
 * is undone, so the caller's origin is unchanged afterwards.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Simple classe de rendu.
 **/

public class FmeaTableRenderer {
	private JTable _table;
	/**
	 * Inclusive row range to paint, in view indexes.
	 */
	private int _firstRow = -1;
	private int _lastRow = -1;
	/**
	 * For component painting
	 **/
	protected CellRendererPane rendererPane;

	FmeaTableRenderer(JTable table, int firstRow, int lastRow) {
		_table = table;
		_firstRow = firstRow;
		_lastRow = lastRow;
		rendererPane = new CellRendererPane();
		// Cell components are painted through this pane, which is added to the table.
		table.add(rendererPane);
	}

	/**
	 * Translates down by the header height and back again, so the graphics origin is the same
	 * after painting.
	 */
	public void paint(Graphics g) {
		paintTableHeader(g);
		g.translate(0, _table.getTableHeader().getHeight());
		paintTable(g);
		g.translate(0, -_table.getTableHeader().getHeight());
	}

	private void paintTableHeader(Graphics g) {
		JTableHeader header = _table.getTableHeader();
		header.paint(g);
		int h = header.getHeight();
		g.drawLine(0, 0, 0, h);
	}

	private void paintTable(Graphics g) {
		// A table with no rows or no columns gets only its header.
		if (_table.getRowCount() > 0 && _table.getColumnCount() > 0) {
			final int rMin = _firstRow;
			final int rMax = _lastRow;
			final int cMin = 0;
			final int cMax = _table.getColumnCount() - 1;

			Rectangle cell = _table.getCellRect(rMin, cMin, true);
			// Shifts up by the first row's y so that, for example, starting at row 40 draws that
			// row right under the header instead of 40 rows lower.
			g.translate(0, -cell.y);
			paintGrid(g, rMin, rMax, cMin, cMax);
			paintCells(g, rMin, rMax, cMin, cMax);
			g.translate(0, cell.y);
		}
	}

	/**
	 * Lines are drawn at y - 1 and x - 1, the last pixel row or column of each cell. Horizontal
	 * lines span the full area, or each cell's own width when lines follow groups. Vertical lines
	 * start at the outer edge and then follow each column's edge, from the right in right-to-left
	 * mode.
	 */
	private void paintGrid(Graphics g, int rMin, int rMax, int cMin, int cMax) {
		g.setColor(_table.getGridColor());

		Rectangle minCell = _table.getCellRect(rMin, cMin, true);
		Rectangle maxCell = _table.getCellRect(rMax, cMax, true);
		Rectangle area = minCell.union(maxCell);

		if (_table.getShowHorizontalLines()) {
			int tableWidth = area.x + area.width;
			int y = area.y;
			if (_table instanceof FmeaTable && ((FmeaTable) _table).getShowLinesByGroup()) {
				for (int row = rMin; row <= rMax; row++) {
					y += _table.getRowHeight(row);
					for (int col = cMin; col <= cMax; col++) {
						if (((FmeaTable) _table).isCellFusioned(row, col)) {
							//qq fois deux cellules avec la même valeur se suivent dans la ligne. les identifier
							Rectangle cell = ((FmeaTable) _table).getFusionedCellRect(row, col, true);
							// A fused cell uses its combined rectangle's x and width, so the line
							// under it matches the merged cell.
							g.drawLine(cell.x, y - 1, cell.x + cell.width - 1, y - 1);							
						} else {
							Rectangle cell = _table.getCellRect(row, col, true);
							g.drawLine(cell.x, y - 1, cell.x + cell.width - 1, y - 1);
						}
					}
				}

			} else {
				for (int row = rMin; row <= rMax; row++) {
					y += _table.getRowHeight(row);
					g.drawLine(area.x, y - 1, tableWidth - 1, y - 1);
				}
			}
		}

		if (_table.getShowVerticalLines()) {
			TableColumnModel cm = _table.getColumnModel();
			int tableHeight = area.y + area.height;
			if (_table.getComponentOrientation().isLeftToRight()) {
				int x = area.x;
				g.drawLine(x, area.y, x, tableHeight - 1);
				for (int column = cMin; column <= cMax; column++) {
					int w = cm.getColumn(column).getWidth();
					x += w;
					g.drawLine(x - 1, area.y, x - 1, tableHeight - 1);
				}
			} else {
				int x = area.x + area.width;
				g.drawLine(x, area.y, x, tableHeight - 1);
				for (int column = cMin; column < cMax; column++) {
					int w = cm.getColumn(column).getWidth();
					x -= w;
					g.drawLine(x - 1, area.y, x - 1, tableHeight - 1);
				}
				// Closes the leftmost column in right-to-left mode, which the loop above does not
				// reach.
				x -= cm.getColumn(cMax).getWidth();
				g.drawLine(x, area.y, x, tableHeight - 1);
			}
		}
	}

	private void paintCells(Graphics g, int rMin, int rMax, int cMin, int cMax) {
		TableColumnModel cm = _table.getColumnModel();
		int columnMargin = cm.getColumnMargin();

		if (_table.getComponentOrientation().isLeftToRight()) {
			for (int row = rMin; row <= rMax; row++) {
				Rectangle cellRect = _table.getCellRect(row, cMin, false);
				TableColumn aColumn;
				int columnWidth;
				for (int column = cMin; column <= cMax; column++) {
					aColumn = cm.getColumn(column);
					columnWidth = aColumn.getWidth();
					// The column margin is taken off each cell's width, the same way JTable sizes
					// a cell without its margin.
					cellRect.width = columnWidth - columnMargin;
					paintCell(g, cellRect, row, column);
					cellRect.x += columnWidth;
				}
			}
		} else {
			for (int row = rMin; row <= rMax; row++) {
				// In right-to-left mode the cMin cell is painted first. The remaining columns move
				// cellRect leftward and paint each cell.
				Rectangle cellRect = _table.getCellRect(row, cMin, false);
				TableColumn aColumn = cm.getColumn(cMin);
				int columnWidth = aColumn.getWidth();
				cellRect.width = columnWidth - columnMargin;
				paintCell(g, cellRect, row, cMin);
				for (int column = cMin + 1; column <= cMax; column++) {
					aColumn = cm.getColumn(column);
					columnWidth = aColumn.getWidth();
					cellRect.width = columnWidth - columnMargin;
					cellRect.x -= columnWidth;
					paintCell(g, cellRect, row, column);
				}
			}
		}
		// Detaches the renderer components after the cells are painted.
		rendererPane.removeAll();
	}

	private void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
		TableCellRenderer renderer = _table.getCellRenderer(row, column);
		Component component = _table.prepareRenderer(renderer, row, column);
		if (_table instanceof FmeaTable) {
			// A null result means the cell is not fused and keeps its normal rectangle.
			Rectangle fusionedRect = ((FmeaTable) _table).getFusionedCellRect(row, column, false);
			if (fusionedRect != null) {
				cellRect = fusionedRect;
			}
		}
		rendererPane.paintComponent(g, component, _table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
	}

}
