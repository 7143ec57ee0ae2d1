/*
 * Draws each table header cell as a toggle button that takes the header's colours and font, looks
 * pressed for selected columns, and shows an up or down arrow on the single sorted column.
 * Selection and sort state live in two boolean arrays indexed by model column, so setColumnCount
 * must size them before any cell is drawn or any column is flagged. Calling setColumnSorted(int)
 * on the already sorted column flips the order, and on any other column starts ascending.
 */
package com.ralrolin.cecilia.dbobj.fmea.util;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * a JTableHeader's renderer like JButton.
 */
public class ButtonTableCellRenderer extends JToggleButton
implements TableCellRenderer, Serializable {

	private static String __arrowDownPath = "arrowDown.gif"; //$NON-NLS-1$
	private static String __arrowUpPath = "arrowUp.gif"; //$NON-NLS-1$

	/**
	 * Both arrays stay null until setColumnCount runs, so rendering before then fails.
	 */
	protected boolean[] _selectedColumns = null;
	protected boolean[] _sortedColumns = null;
	protected boolean _ascendingOrder = true;

	public Component getTableCellRendererComponent(JTable table, 
			Object value, 
			boolean isSelected, boolean hasFocus, 
			int row, int column) {

		if (table != null) {
			// get header's properties
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}

			// The view index is converted to a model index so the flags stay with their column
			// after the user drags columns around.
			setSelected(_selectedColumns[table.convertColumnIndexToModel(column)]);
			
			// draw the right sorting arrow
			if (_sortedColumns[table.convertColumnIndexToModel(column)] == true) {
				String name = (_ascendingOrder ? __arrowUpPath : __arrowDownPath);
				// The image is looked up next to this class, so the arrow files must be packaged
				// beside it.
				Icon icon = new ImageIcon(getClass().getResource(name));
				setIcon(icon);
			}
			else
				setIcon(null);

		}

		setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
		setText( (value ==null) ? "" : value.toString() ); //$NON-NLS-1$
		return this;
	}
	
	/**
	 * Sets the number of columns in the column model.
	 */
	public void setColumnCount(int columnCount) {
		_selectedColumns = new boolean[columnCount];
		_sortedColumns = new boolean[columnCount];
		for (int col = 0 ; col < _selectedColumns.length ; col++) {
			_selectedColumns[col] = false;
			_sortedColumns[col] = false;
		}
	}

	/**
	 * Select a column.
	 */
	public void setColumnSelected(int column, boolean selected) {
		_selectedColumns[column] = selected;
	}

	/**
	 * Deselect all columns.
	 */
	public void deselectAllColumns() {
		for (int col = 0 ; col < _selectedColumns.length ; col++) {
			_selectedColumns[col] = false;
		}
	}
	
	/**
	 * set sorted column.
	 */
	public void setColumnSorted(int column) {
		boolean sorted = _sortedColumns[column];
		for (int col = 0 ; col < _sortedColumns.length ; col++) {
			_sortedColumns[col] = false;
		}
		_sortedColumns[column] = true;
		// Old column ascending gives descending, old column descending gives ascending, and a
		// newly sorted column always starts ascending.
		_ascendingOrder = !sorted || !_ascendingOrder;
	}

	/**
	 * set sorted column.
	 */
	public void setColumnSorted(int column, boolean ascendingOrder) {
		for (int col = 0 ; col < _sortedColumns.length ; col++) {
			_sortedColumns[col] = false;
		}
		_sortedColumns[column] = true;
		_ascendingOrder = ascendingOrder;
	}

	/**
	 * @return the ascending order
	 */
	public boolean getAscendingOrder() {
		return _ascendingOrder;
	}


	/**
	 * The UIResource marker lets Swing swap this renderer out when the look and feel changes.
	 */
	public static class UIResource 
	extends ButtonTableCellRenderer 
	implements javax.swing.plaf.UIResource {}
}
