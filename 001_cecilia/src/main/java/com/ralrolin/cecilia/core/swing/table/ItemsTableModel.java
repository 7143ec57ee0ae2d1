/*
 * Holds the rows of a read-only table as a list of items, one item per row. Subclasses supply the
 * columns and cell values, and setItems replaces the whole content and notifies listeners.
 */
package com.ralrolin.cecilia.core.swing.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** Implémente un table-model pour liste d'items
 */
public abstract class ItemsTableModel<T> extends AbstractTableModel {

	List<T> _dataList = null;

	public ItemsTableModel()
	{
		_dataList = new ArrayList<T>(10);
	}

	public ItemsTableModel(ArrayList<T> items)
	{
		// The given list is stored as is, not copied, so later changes made through it reach the
		// table without any event.
		_dataList = items;
	}

	//////////////////////////////////////////////////////
	// Mode Debug
	//////////////////////////////////////////////////////

	protected boolean _isDebugMode = false;

	public boolean isDebugMode()
	{
		return _isDebugMode;
	}

	public void setDebugMode(final boolean debug)
	{
		_isDebugMode = debug;
	}

	public void setItems(Collection<T> items)
	{
		// Copying before clear keeps the content when items is the very list held here, which
		// clear would otherwise empty first.
		List<T> copy = new ArrayList<T>(items);

		_dataList.clear();

		_dataList.addAll(copy);

		fireTableDataChanged();
	}

	public T getItem(int idx)
	{
		return _dataList.get(idx);
	}

	 
	
	@Override
	public int getRowCount()
	{
		if (_dataList != null) {
			return _dataList.size();
		}

		// Si la 'data' n'est pas rafraichit
		return 0;
	}

	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	
	@Override
	public void setValueAt(Object aValue, int row, int col)
	{

	}
}
