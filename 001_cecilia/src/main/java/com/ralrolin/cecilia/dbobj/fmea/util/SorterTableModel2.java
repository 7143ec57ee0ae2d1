package com.ralrolin.cecilia.dbobj.fmea.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Presents the wrapped model's rows through _indexes: view row i shows model row _indexes[i].
 * Columns are never remapped.
 */
public class SorterTableModel2 extends AbstractTableModel implements TableModelListener {

	protected TableModel _model;
	/**
	 * Holds a permutation of 0..rowCount-1, and its length must match the model's row count.
	 * checkModel only reports a mismatch.
	 */
	int[] _indexes;
	Vector _sortingColumns = new Vector();
	Vector _sortingOrders = new Vector();

	/**
	 * default constructor
	 */
	public SorterTableModel2() {
		_indexes = new int[] {};
	}

	/**
	 * Use this constructor to sort the table
	 */ 
	public SorterTableModel2(TableModel model)  {
		setModel(model);
	}

	public TableModel getModel() {
		return _model;
	}

	public void setModel(TableModel model) {
		_model = model;
		// Indexes start as the identity, so rows begin in model order.
		reallocateIndexes();
		model.addTableModelListener(this);
	}

	//---------------------------------------------------------------
	// Implementation of TableModel
	//---------------------------------------------------------------
	public Object getValueAt(int aRow, int aColumn) {
		checkModel();
		// aRow is a view row.
		return _model.getValueAt(_indexes[aRow], aColumn);
	}

	public void setValueAt(Object aValue, int aRow, int aColumn) {
		checkModel();
		_model.setValueAt(aValue, _indexes[aRow], aColumn);
	}

	public int getRowCount() {
		return (_model == null) ? 0 : _model.getRowCount();
	}

	public int getColumnCount() {
		return (_model == null) ? 0 : _model.getColumnCount();
	}

	public String getColumnName(int aColumn) {
		return _model.getColumnName(aColumn);
	}

	public Class getColumnClass(int aColumn) {
		return _model.getColumnClass(aColumn);
	}

	public boolean isCellEditable(int aRow, int aColumn) {
		return _model.isCellEditable(_indexes[aRow], aColumn);
	}

	//---------------------------------------------------------------
	// new public API
	//---------------------------------------------------------------
	public int convertRowIndexToModel(int aRow) {
		return _indexes[aRow];
	}

	public int convertRowIndexToView(int aRow) {
		// Linear search. It returns -1 when the model row is not present.
		for (int i=0; i<_indexes.length; i++) {
			if (_indexes[i] == aRow)
				return i;
		}
		return -1;
	}

	//---------------------------------------------------------------
	// Implementation of TableModelListener
	//---------------------------------------------------------------
	public void tableChanged(TableModelEvent e) {

		// reallocate  indexes if some change have been done on the data and not on the view
		// do not reallocate  indexes if column or order changes
		if (e != null && (e.getLastRow() == Integer.MAX_VALUE || e.getType() != TableModelEvent.UPDATE)){
			reallocateIndexes();	
			sort(this);
		}

		// Pass it on along the chain.
		fireTableChanged(e);
	}

	public void reallocateIndexes() {
		int rowCount = _model.getRowCount();
		_indexes = new int[rowCount];
		for (int row=0; row < rowCount; row++) {
			_indexes[row] = row;
		}
	}

	public void checkModel() {
		if (_indexes.length != _model.getRowCount()) {
			System.err.println("Sorter not informed of a change in model."); //$NON-NLS-1$
		}
	}

	//---------------------------------------------------------------
	// The sorting process
	//---------------------------------------------------------------
	public void sort(Object sender) {
		checkModel();

		// Check the sorting list is not empty
		if (_sortingColumns.isEmpty())
			return;

		// Allocate the comparator list
		Comparator [] comparator = new Comparator [_sortingColumns.size()];
		
		// fill it
		for (int c=0; c<comparator.length; c++) {
			// Check the sorting order to set up the comparator
			String ascending =  (String) _sortingOrders.get(c);
			// Any order string other than "ascending" sorts descending.
			final int way = (ascending.equals("ascending")) ? 1 : -1; //$NON-NLS-1$

			// Set up the comparator
			comparator[c] = new Comparator() {
				public int compare( Object o1, Object o2 ) {
					// Nulls come first ascending and last descending. Non-null values must be
					// mutually Comparable, and values comparing equal fall into the same map key.
					return (o1 == null)
							? (( o2 == null ) ? 0 : -1*way)
							: ((o2 == null) ? 1*way : ((Comparable) o1).compareTo(o2)*way);
				}
			};
		}
		
		//---------------------------------------------------------------
		// Sort the array by using cascaded tree maps structure
		//---------------------------------------------------------------
		// Create a common tree map with the first column to sort and the first comparator
		Map sortedRowsByColumns = new TreeMap(comparator[0]);
	
		// Then deploy the sorting process using the vector of sorting columns
		for (int row=0; row<_model.getRowCount(); row++ ){
			Map currentMap = sortedRowsByColumns;

			// Manage the case where there is several sorting columns
			for (int c=0; c < _sortingColumns.size()-1; c++){
				// Get the column to sort
				Integer column = (Integer)  _sortingColumns.get(c);

				int col = column.intValue();
				Object value = _model.getValueAt(row,col);

				// Check the presence of a next cascaded tree map, keyed by the next sorting column
				Map nextMap = (Map) currentMap.get(value);
				if( nextMap == null ){
					nextMap = new TreeMap(comparator[c + 1]);
					currentMap.put( value, nextMap );
				}
				currentMap = nextMap;
			}

			// Manage the last sorting column
			Integer column = (Integer) _sortingColumns.get(_sortingColumns.size()-1);

			int col = column.intValue();
			Object value = _model.getValueAt(row,col);

			// Check the presence of a next cascaded list of rows
			ArrayList sortedRows = (ArrayList) currentMap.get(value);
			if( sortedRows == null ){
				sortedRows = new ArrayList();
				currentMap.put( value, sortedRows );
			}
	                sortedRows.add( Integer.valueOf( row ) );
		}
		
		// Copy the sorting result into the indexes table
		int count = 0;
		Map currentMap = sortedRowsByColumns;
		Stack stack = new Stack();
		int currentColumn = 0;
		Iterator currentIterator = currentMap.values().iterator();
		// Depth-first walk. The stack holds the iterators of outer levels, and currentColumn is
		// the depth. At the last depth the values are row lists.
		for (;;) {
			if (currentIterator.hasNext()) {
				if (currentColumn == _sortingColumns.size()-1) {
					List list = (List) currentIterator.next();
					for (Iterator rows = list.iterator(); rows.hasNext(); ) {
						Integer row = (Integer) rows.next();
						_indexes[count++] = row.intValue();
					}
				}
				else {
					stack.push(currentIterator);
					Map map = (Map) currentIterator.next();
					currentIterator = map.values().iterator();
					currentColumn++;
				}
			}
			else {
				if (stack.isEmpty()) {
					break;
				}
				currentIterator = (Iterator) stack.pop();
				currentColumn--;
			}
		}
	}
	
	public void sort(int column) {
		sort(column, true);
	}
	
	public void sort(int column, boolean ascending) {
		// set the column
		Vector columns = new Vector();
		columns.add(Integer.valueOf(column));
		// Fill the orders
		Vector orders = new Vector();
		orders.add((ascending) ? "ascending" : "descending"); //$NON-NLS-1$ //$NON-NLS-2$
		sort(columns, orders);
	}
	
	public void sort(Vector columns, Vector orders) {
		// Passing the stored vector itself re-sorts with the current settings, since clearing it
		// first would also empty the argument.
		if (columns != _sortingColumns) {
			// set the column
			_sortingColumns.clear();
			_sortingColumns.addAll(columns);
			// Fill the orders
			_sortingOrders.clear();
			_sortingOrders.addAll(orders);
		}
		sort(this);
		// The event carries no row range, so listeners treat it as a change to every row.
		fireTableChanged(new TableModelEvent(this));
	}
	
	public Vector getSortingColumns() {
		return _sortingColumns;
	}
	public String getAscendingOrder() {
		// Fails when no sort has been applied yet.
		return (String) _sortingOrders.get(0);
	} 
}
