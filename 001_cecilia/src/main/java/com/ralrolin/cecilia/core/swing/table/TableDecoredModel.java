/*
 * Backs a Swing table with a list of row items, one item per row. A prototype item given at
 * construction supplies the column count, names and classes, and copies of it become the blank
 * rows. Cell reads, writes, editability and error flags go to the row's own item. Each list change
 * fires the matching table event so views repaint. setDatum keeps the caller's list itself, so
 * later changes made through this model also change that list.
 */
package com.ralrolin.cecilia.core.swing.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TableDecoredModel <E extends TableDecoredItem> extends AbstractTableModel implements TableModelWithError
{
	protected List <E> _array 		= new ArrayList<E>();
	/**
	 * Prototype row: it is never shown as a row but is asked for column metadata and copied by
	 * createTarget.
	 */
	protected E _defTgt;
	
	public TableDecoredModel(E defTgt)
	{
		_defTgt = defTgt;
	}
	@Override
	public int getRowCount() 
	{
		return _array.size();
	}
	@Override
	public int getColumnCount() 
	{
		return _defTgt.getColumnCount();
	}
	@Override
	public Class<?> getColumnClass(int c) 
	{
		return _defTgt.getColumnClass(c);
	}
	@Override
	public String getColumnName(int c)
	{
		return _defTgt.getColumnName(c);
	}
	@Override
	public Object getValueAt(int r, int c) 
	{
		E tgt = getData(r);
		return tgt.getValueAt(c);
	}
	@Override
	public void setValueAt(Object item, int r, int c) 
	{
		E tgt = getData(r);
		// An update event fires only when the item reports that the value was accepted, so
		// rejected edits cause no repaint.
		if (tgt.setValueAt(item, c)) fireTableRowsUpdated(r,r);
	}
	boolean _editable = true;
	public void setEditable(boolean b) {
		_editable = b;
	}
	@Override
	public boolean isCellEditable(int r, int c)
	{
		// The panel-wide switch overrides every item, and the item is then not asked at all.
		if (!_editable)	return false;
		
		E tgt = getData(r);
		return tgt.isCellEditable(c);
	}
	
	@Override
	public boolean withError(int r, int c) 
	{
		E tgt = getData(r);
		return tgt.withError(c);
	}
	
	public boolean withError() 
	{
		// Passes column -1 to each item and stops at the first one that reports an error; an empty
		// list gives false.
		Iterator <E> i = _array.iterator();
		while (i.hasNext())
		{
			if (i.next().withError(-1)) return true;
		}
		return false;
	}
	
	protected E createTarget(E obj)
	{
		if (obj != null) return obj;
		// A null argument becomes a fresh copy of the prototype, which is how toolbar actions add
		// blank rows.
		return (E)_defTgt.getCopy();
	}
	
	
	public void setDatum(List <E> datum) 
	{
		_array = datum;
		fireTableDataChanged();
	}
	
	public E getData(int idx) 
	{
		return _array.get(idx);
	}
	
	public void addData(E obj)
	{
		obj = createTarget(obj);
		int idx = _array.size();
		_array.add(obj);
		fireTableRowsInserted(idx,idx);
	}
	
	public void insertData(E obj, int idx) 
	{
		obj = createTarget(obj);
		_array.add(idx, obj);
		fireTableRowsInserted(idx,idx);
	}
	
	public void removeData(int idx) 
	{
		// The deletion event goes out after the row is removed, so listeners that read the model
		// during the event see the new row count.
		_array.remove(idx);
		fireTableRowsDeleted(idx,idx);
	}
	
	public void changeData(E obj) 
	{
		// Finds the item with equals; an item not in the list fires nothing.
		int idx = _array.indexOf(obj);
		if (idx >= 0) fireTableRowsUpdated(idx, idx);
	}
	
	// Moves the row at idx one position towards the top (index idx-1)
	public void down(int idx) 
	{
		assert(idx > 0 && idx <= _array.size()-1) : "" + idx;
		
		// Example: idx 3 is removed and reinserted at 2, and one update event covers rows 2 to 3
		// because the row count is unchanged.
		E obj = _array.remove(idx);
		_array.add(idx-1, obj);
		fireTableRowsUpdated(idx-1, idx);
	}
	// Moves the row at idx one position towards the bottom (index idx+1)
	public void up(int idx) 
	{
		assert(idx >= 0 && idx < _array.size()-1) : "" + idx;
		
		// Example: idx 1 is removed and reinserted at 2, then rows 1 to 2 are repainted.
		E obj = _array.remove(idx);
		_array.add(idx+1, obj);
		fireTableRowsUpdated(idx, idx+1);
	}
}
