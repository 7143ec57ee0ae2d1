/*
 * Column model that keeps allColumns, every added column in display order including hidden ones,
 * next to the base class's visible tableColumns. Hiding a column removes it only from
 * tableColumns. Showing it again puts it back after however many visible columns come before it in
 * allColumns. moveColumn keeps allColumns in the same order as visible moves, so a hidden column
 * reappears in a sensible place.
 */
package com.ralrolin.cecilia.dbobj.fmea.util;

import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.util.Vector;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class TableColumnVisibilitySelectableModel extends DefaultTableColumnModel {

	protected Vector allColumns = new Vector();
	
	public void addColumn(TableColumn aColumn) {
		super.addColumn(aColumn);
		allColumns.add(aColumn);
	}
	
	public void removeColumn(TableColumn column) {
		super.removeColumn(column);
		allColumns.remove(column);
	}
	
	public void moveColumn(int columnIndex, int newIndex) {
		super.moveColumn(columnIndex, newIndex);
		if (columnIndex == newIndex)
			return;
		// After super.moveColumn, the moved column sits at newIndex among the visible columns.
		Object column = tableColumns.get(newIndex);
		int index = allColumns.indexOf(column);
		if (newIndex == 0) {
			// Moved to the front, so it goes just before the column now second. Example:
			// allColumns [A,H,B,C], visible C moved to 0 gives index 3, nextIndex 0, result
			// [C,A,H,B].
			Object nextColumn = tableColumns.get(1);
			int nextIndex = allColumns.indexOf(nextColumn);
			allColumns.remove(index);
			// insert just before the next visible column
			if (index > nextIndex)
				allColumns.insertElementAt(column, nextIndex);
			else
				allColumns.insertElementAt(column, nextIndex-1);
		}
		else {
			Object previousColumn = tableColumns.get(newIndex-1);
			// Otherwise it goes right after the visible column before it. Example: allColumns
			// [A,H,B,C], A moved to 2 gives index 0, indexAfter 4, and removal shifts the slot to
			// 3, giving [H,B,C,A].
			int indexAfter = allColumns.indexOf(previousColumn) +1;
			allColumns.remove(index);
			if (index >= indexAfter)
				allColumns.insertElementAt(column, indexAfter);
			else 
				allColumns.insertElementAt(column, indexAfter-1);
		}
	}
	
	public void setColumnVisible(Object identifier, boolean visible, boolean notify) {
		int index = -1;
		try {
			// The base lookup throws for an identifier that is not visible, leaving index at -1.
			index = super.getColumnIndex(identifier);
		}
		catch (IllegalArgumentException exception) { }
		if (visible) {
			if (index == -1) {
				TableColumn column = null;
				
				int ind = 0;
				boolean found = false;
				// ind counts the visible columns that come before the match. Example: allColumns
				// [A,H,B], visible [A,B], showing H gives ind 1.
				for (int i=0; i<allColumns.size(); i++) {
					column = (TableColumn) allColumns.get(i);
					if (column.getIdentifier().equals(identifier)) {
						found = true;
						break;
					}
					else if (tableColumns.contains(column)) {
						ind++;
					}
				}

				if (found) {
					if (column == null)
						throw new IllegalArgumentException(Messages.getString("TableColumnVisibilitySelectableModel.1")); //$NON-NLS-1$
					else {
						tableColumns.insertElementAt(column, ind);
						// Register for property change notification
						column.addPropertyChangeListener(this);
			
						// Reset the total column width
						totalColumnWidth      = -1;
			
						// Post columns added event notification
						if (notify)
							fireColumnAdded(new TableColumnModelEvent(this, 0, getColumnCount() - 1));
					}
				}
				else {
					// The identifier is neither visible nor known to allColumns.
					throw new IllegalArgumentException(Messages.getString("TableColumnVisibilitySelectableModel.0")); //$NON-NLS-1$
				}
			}
		}
		else {
			// The column stays in allColumns so it can be shown again. With notify false, no
			// listener is told.
			if (index != -1) {
				// First remove any selections which contain the affected column
				if (selectionModel != null) {
					selectionModel.removeIndexInterval(index, index);
				}
				
				// Get column
				TableColumn column = tableColumns.get(index);
				
				// Unregister for property change notification
				column.removePropertyChangeListener(this);
				
				// Remove the column
				tableColumns.removeElementAt(index);
				
				// Reset the total column width
				totalColumnWidth  = -1;
				
				// Post columns removed event notification
				if (notify)
					fireColumnRemoved(new TableColumnModelEvent(this, index, 0));
			}
		}
	}
}
