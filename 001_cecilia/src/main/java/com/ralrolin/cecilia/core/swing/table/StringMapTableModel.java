/*
 * An editable two-column table of string pairs, held in two parallel lists of keys and values
 * where the same index is the same row. Every change touches both lists at that index so they stay
 * aligned. getData turns the rows back into an ordered map.
 */
package com.ralrolin.cecilia.core.swing.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/** Table modele pour liste de <code>String</code>-<code>String</code>.
 */
public class StringMapTableModel extends AbstractTableModel
{
	/**
	 * Column 0 shows _keys; any other column index reads and writes _vals.
	 */
	protected ArrayList<String>  _keys = new ArrayList<String>();
	protected ArrayList<String>  _vals = new ArrayList<String>();

    public Map<String,String> getData()
    {
    	// A LinkedHashMap keeps row order. Keys that are blank after trimming are skipped. For
    	// duplicate keys the last row's value wins while the key keeps its first position, so rows
    	// (a,1),(a,2) give {a=2}.
    	Map<String, String> result =new LinkedHashMap<String, String>();
    	
    	for (int i=0; i<_keys.size(); i++) {
    		// On supprime les cles vides
    		if (_keys.get(i).trim().length() > 0) 
    			result.put(_keys.get(i), _vals.get(i));
    	}
    	
    	return result;
    }

	/**
	 * Returns the live list, so changes made through it raise no table events.
	 */
	public List<String> getKeys()
	{
		return _keys;
	}

	public List<String> getValues()
	{
		return _vals;
	}

	public void setData(Map<String, String> data)
	{
		_keys = new ArrayList<String>();
		_vals = new ArrayList<String>();

		for (Map.Entry<String, String> entry : data.entrySet()) {
			_keys.add(entry.getKey());
			_vals.add(entry.getValue());
		}

		fireTableDataChanged();
	}

	public int getColumnCount()
	{
		return 2;
	}

	public int	getRowCount()
	{
		return _keys.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (columnIndex == 0)
			return _keys.get(rowIndex);
		else
			return _vals.get(rowIndex);
	}

	public void setValueAt(Object item, int r, int c)
	{
		// The assertion is checked only when assertions are enabled; otherwise any value is stored
		// through toString.
		assert(item instanceof String);

		if (c == 0)
			_keys.set(r, item.toString());
		else
			_vals.set(r, item.toString());

		fireTableRowsUpdated(r, r);
	}

	boolean _editable = true;
	public  void         setEditable(boolean b) { _editable = b; }
	public  boolean      isCellEditable(int r, int c) { return _editable; }

	public void addData(String key, String val)
	{
		int idx = _keys.size();

		_keys.add(key);
		_vals.add(val);

		fireTableRowsInserted(idx, idx);
	}

	public void insertData(String key, String val, int idx)
	{
		_keys.add(idx, key);
		_vals.add(idx, val);

		fireTableRowsInserted(idx, idx);
	}

	public void removeData(String key)
	{
		// Only the first row with this key is removed; a missing key does nothing.
		int idx = _keys.indexOf(key);

		if (idx >= 0)
			removeData(idx);
	}

	/**
	 * Keys and values are removed at the same index to keep them aligned. The deleted event is
	 * fired after the removal.
	 */
	public void removeData(int idx)
	{
		_keys.remove(idx);
		_vals.remove(idx);

		fireTableRowsDeleted(idx, idx);
	}

	public void down(int idx)
	{
		// Moves the row one place toward index 0, so keys [a,b,c] with down(2) become [a,c,b]. idx
		// must lie between 1 and the last index.
		assert(idx > 0 && idx <= _keys.size() - 1) : Integer.toString(idx);

		// Intervertir cles
		String key = _keys.remove(idx);
		_keys.add(idx - 1, key);
		String val = _vals.remove(idx);
		_vals.add(idx - 1, val);

		// Mettre a jour
		fireTableRowsUpdated(idx - 1, idx);
	}

	public void up(int idx)
	{
		// Moves the row one place toward the end, the reverse of down, so idx must be below the
		// last index.
		assert(idx >= 0 && idx < _keys.size() - 1) : Integer.toString(idx);

		// Intervertir cles
		String key = _keys.remove(idx);
		_keys.add(idx + 1, key);
		String val = _vals.remove(idx);
		_vals.add(idx + 1, val);

		// Mettre a jour
		fireTableRowsUpdated(idx, idx + 1);
	}
}
