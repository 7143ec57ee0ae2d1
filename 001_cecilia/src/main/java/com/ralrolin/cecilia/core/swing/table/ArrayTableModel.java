package com.ralrolin.cecilia.core.swing.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** Implements a generic list-based table using <code>ArrayList</code>.
 */
public abstract class ArrayTableModel<P> extends AbstractTableModel {

	ArrayList<P>       _array;

	public ArrayTableModel()
	{
		_array = new ArrayList<P>();
	}

	/**
	 * The list passed in is kept as is, so the caller and the model share it.
	 */
	public ArrayTableModel(ArrayList<P> array)
	{
		_array = array;
	}

    public List getData()
    {
    	return _array;
    }
    
	/**
	 * Copies the given list, so later changes to it do not reach the table.
	 */
	public void setData(List<P> data)
	{
		_array = new ArrayList<P>(data);

		fireTableDataChanged();
	}

	public int           getRowCount()        { return _array.size(); }
	public P             getItemAt(int rowIndex) { return _array.get(rowIndex); }

	protected boolean    _editable = true;
	public  void         setEditable(boolean b) { _editable = b; }
	public  boolean      isCellEditable(int r, int c) { return _editable; }

	public void addData(P obj)
	{
		int idx = _array.size();

		_array.add(obj);

		fireTableRowsInserted(idx, idx);
	}

	public void insertData(P obj, int idx)
	{
		_array.add(idx, obj);

		fireTableRowsInserted(idx, idx);
	}

	public void removeData(P obj)
	{
		int idx = _array.indexOf(obj);

		if (idx >= 0)
			removeData(idx);
	}

	/**
	 * The deleted event is fired after the element is removed, so listeners see the row count
	 * after the removal.
	 */
	public void removeData(int idx)
	{
		_array.remove(idx);

		fireTableRowsDeleted(idx, idx);
	}

	public void changeData(P obj)
	{
		int idx = _array.indexOf(obj);

		if (idx >= 0)
			fireTableRowsUpdated(idx, idx);
	}

	/**
	 * Moves the row one place towards index 0. The assert needs idx between 1 and size-1.
	 */
	public void down(int idx)
	{
		assert(idx > 0 && idx <= _array.size() - 1) : Integer.toString(idx);

		// Echanger le port avec le précédant dans List
		P obj = _array.remove(idx);
		_array.add(idx - 1, obj);

		// Mettre à jour
		fireTableRowsUpdated(idx - 1, idx);
	}

	/**
	 * Expects indices sorted ascending and rewrites them in place to their new positions. It works
	 * from the last index back, and a row next to one already moved stays put. For example, {2,3}
	 * in a list of 6 becomes {3,4}.
	 */
	public void down(int[] indices)
	{
		int first = indices[0];
		int last =  indices[indices.length - 1];

		// Parcourir dans le sens inverse (cas des selections multiples)
		if (indices[indices.length - 1] != _array.size() - 1) {
			P port = _array.remove(indices[indices.length - 1]);

			_array.add(indices[indices.length - 1] + 1, port);

			indices[indices.length - 1] = indices[indices.length - 1] + 1;
			last++;
		}

		for (int i = indices.length - 2; i >= 0; i--) {
			if (indices[i] + 1 != indices[i + 1]) {
				P port = _array.remove(indices[i]);

				_array.add(indices[i] + 1, port);

				indices[i] = indices[i] + 1;
			}
		}

		// Mettre à jour
		fireTableRowsUpdated(first, last);
	}

	/**
	 * Moves the row one place towards the end. The assert needs idx between 0 and size-2.
	 */
	public void up(int idx)
	{
		assert(idx >= 0 && idx < _array.size() - 1) : Integer.toString(idx);

		// Echanger le port avec le suivant dans List
		P obj = _array.remove(idx);

		_array.add(idx + 1, obj);

		// Mettre à jour
		fireTableRowsUpdated(idx, idx + 1);
	}

	/**
	 * This mirrors down(int[]). It expects sorted indices, works from first to last, and rewrites
	 * indices in place. For example, {2,3} becomes {1,2}.
	 */
	public void up(int[] indices)
	{
		int first = indices[0];
		int last  = indices[indices.length - 1];

		if (indices[0] != 0) {
			P obj = _array.remove(indices[0]);

			_array.add(indices[0] - 1, obj);

			indices[0] = indices[0] - 1;
			first--;
		}

		for (int i = 1; i < indices.length; i++) {
			if (indices[i] - 1 != indices[i - 1]) {
				P obj = _array.remove(indices[i]);

				_array.add(indices[i] - 1, obj);

				indices[i] = indices[i] - 1;
			}
		}

		// Mettre à jour
		fireTableRowsUpdated(first, last);
	}

}
