/*
 * Shows an editable two-column table of string keys and values, with a toolbar and popup menu to
 * add, remove and reorder rows, and hands the rows back as an insertion-ordered map. Rows live in
 * two parallel lists, _keys and _vals, which the inner table model reads and edits in place; _data
 * is only a snapshot rebuilt from those lists. setData loads a map into the lists and clears the
 * _change flag, every model edit sets it, and getData and verifyData only rebuild or check when it
 * is set. Every selection or model change calls refreshCtrl, which enables the remove and move
 * actions for the selected row.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * JPanel to display a map of String with String.
 * This panel simulates a panel with a selector but can be much more flexible and contains buttons to manage data.
 */
public class MapStringToStringPanel
extends JPanel
{
	/** Logger */
	private static final Logger __logger	= Logger.getLogger(MapStringToStringPanel.class.getPackage().getName());
	
	/** Set if modification occurred */
	boolean _change			= false;
	
	/** Data to display */
	List<String> _keys				= new ArrayList<>();
	/**
	 * Parallel to _keys: index i of both lists holds one row, so every insert, remove and move
	 * must change both lists at the same index.
	 */
	List<String> _vals				= new ArrayList<>();
	/**
	 * LinkedHashMap keeps the row order the user sees when getData rebuilds it.
	 */
	Map<String,String> _data		= new LinkedHashMap<String,String>();
	
	/** Title of the panel */
	String _title;
	
	/** Control elements */
	JTable				_ctrlTable;
	MapStringToStringModel		_modelTable;
	CeciliaAction	_ctrlAdd;
	CeciliaAction	_ctrlDel;
	CeciliaAction	_ctrlUp;
	CeciliaAction	_ctrlDown;
	JPopupMenu		_popupList;
	JLabel			_lblTitle;
	

	/**
	 * Constructor
	 * @param title the title of the panel
	 */
	public MapStringToStringPanel(String title)
	{
		// The title must be stored before initialise runs, because the toolbar label is only
		// created when the title is non-null.
		_title	= title;
		initialise();
	}
	
	/**
	 * Set the data of the panel.
	 * @param data - data to display
	 */
	public void setData(Map<String,String> data)
	{
		// The lists are refilled in the argument's iteration order, so a LinkedHashMap argument
		// keeps its order and other maps give their own.
		_data.clear();
		_keys.clear();
		_vals.clear();
		
		_data.putAll(data);
		for (Map.Entry<String, String> entry : _data.entrySet()) {
			_keys.add(entry.getKey());
			_vals.add(entry.getValue());
		}
		// Freshly loaded data counts as unchanged, so getData returns _data as is and verifyData
		// accepts it without checking.
		_change	= false;
		_modelTable.fireTableDataChanged();
	}
	
	/**
	 * Get the data (read only)
	 * @return the data in the panel
	 */
	public Map<String,String> getData()
	{
		// The map is rebuilt only after an edit; with duplicate keys the later value wins and the
		// key keeps its first position, e.g. keys [a, b, a] with values [1, 2, 3] give {a=3, b=2}.
		if (_change) {
			_data.clear();
			int size	= _keys.size();
			for (int i=0 ; i<size; i++)
				_data.put( _keys.get(i), _vals.get(i) );
			_change	= false;
		}
		// The result is a read-only view of _data rather than a copy, so it follows later setData
		// calls and rebuilds.
		return Collections.unmodifiableMap(_data);
	}
	
	
	/**
	 * Check if the data is correct
	 * @param acceptEmptyVal - flag to accept or not empty value
	 * @return false if the data is not correct
	 */
	public boolean verifyData(boolean acceptEmptyVal)
	{
		// Only edited data is checked; rows are scanned in order and the first bad row is
		// selected, focused and reported in an error dialog. This does not update _data, so
		// getData is still needed afterwards.
		if (_change) {
			Map<String,String> data	= new LinkedHashMap<>();
			int size	= _keys.size();
			for (int i=0 ; i<size; i++)
			{
				String val	= _vals.get(i);
				// The empty-value test runs before the duplicate-key test, so a row failing both
				// is reported as an empty value.
				if (! acceptEmptyVal && val.length()==0)
				{
					JOptionPane.showMessageDialog(
							JOptionCecilia.getTopContainerOf(_ctrlTable),
							ResTreatment.msgFormat("PANEL_MSTS_VAL_ERROR", _keys.get(i)),
							ResMsgVoc.getString("VOC_ERROR"),
							JOptionPane.ERROR_MESSAGE);
					_ctrlTable.setRowSelectionInterval(i, i);
					_ctrlTable.requestFocus();
					return false;
				}
				// Map.put returns the previous value, so a non-null result means the key already
				// appeared in an earlier row; with keys [a, b, a], row 2 is reported.
				String oldVal = data.put(_keys.get(i), val);
				if (oldVal!=null)
				{
					JOptionPane.showMessageDialog(
							JOptionCecilia.getTopContainerOf(_ctrlTable),
							ResTreatment.msgFormat("PANEL_MSTS_KEY_ERROR", _keys.get(i)),
							ResMsgVoc.getString("VOC_ERROR"),
							JOptionPane.ERROR_MESSAGE);
					_ctrlTable.setRowSelectionInterval(i, i);
					_ctrlTable.requestFocus();
					return false;
				}
			}
		}
		return true;
	}
	
	
	
	/************************************************** CLASS **************************************************/

	/**
	 * Model for the table
	 */
	class MapStringToStringModel	extends AbstractTableModel
	{
		/**
		 * Column 0 shows keys and column 1 values; any other index yields the literal "Error" in
		 * getColumnName and getValueAt.
		 */
		public int getColumnCount()	{return 2;}
		
		public String getColumnName(int column)
		{
			if (column==0)	return ResMsgVoc.getString("VOC_NAME");
			if (column==1)	return ResMsgVoc.getString("VOC_VALUE");
			return "Error";
		}
		
		public int getRowCount()
		{
			// The row count comes from _keys, relying on _vals having the same size.
			return MapStringToStringPanel.this._keys.size();
		}
		
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (columnIndex==0)
				return MapStringToStringPanel.this._keys.get(rowIndex);
			if (columnIndex==1)
				return MapStringToStringPanel.this._vals.get(rowIndex);
			return "Error";
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return true;
		}
		
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			if (columnIndex==0)
			{
				// The editor's value is cast to String; the edit marks _change but fires no model
				// event.
				MapStringToStringPanel.this._keys.set(rowIndex, (String)value);
				MapStringToStringPanel.this._change = true;
			}
			else if (columnIndex==1)
			{
				MapStringToStringPanel.this._vals.set(rowIndex, (String)value);
				MapStringToStringPanel.this._change = true;
			}
		}
		/**
		 * Insert data
		 * @param idx - Index where to add data.
		 * 	If -1, add at the end, otherwise insert at this index
		 */
		public void insertData(int idx)
		{
			// -1 means append: idx becomes the current size, e.g. 3 rows give index 3. Any other
			// index inserts before the row already there, which shifts down.
			if (idx==-1)
				idx	= MapStringToStringPanel.this._keys.size();
			
			// New rows get the placeholder key "key" and value "val", so adding twice without
			// renaming creates duplicate keys that verifyData rejects.
			MapStringToStringPanel.this._keys.add(idx, "key");
			MapStringToStringPanel.this._vals.add(idx, "val");
			MapStringToStringPanel.this._change = true;
			fireTableRowsInserted(idx, idx);
		}
		
		/**
		 * Remove data
		 * @param idx - Index where to remove data.
		 */
		public void removeData(int idx)
		{
			// The deletion event is fired after the lists shrink, so listeners that read the
			// model during the event see the new row count.
			MapStringToStringPanel.this._keys.remove(idx);
			MapStringToStringPanel.this._vals.remove(idx);
			fireTableRowsDeleted(idx, idx);
			MapStringToStringPanel.this._change = true;
		}
		
		/**
		 * Data move down
		 * @param idx - Index where to move down data. idx>0 to move down
		 */
		public void down(int idx)
		{assert(idx>0 && idx<=MapStringToStringPanel.this._keys.size()-1) : Integer.toString(idx);
		
			// Removing row idx and re-adding it at idx-1 swaps it with the row above: with idx 2
			// the row moves to 1, the old row 1 moves to 2, and rows 1 to 2 are reported as
			// updated. The assertion requires 0 < idx < row count.
			MapStringToStringPanel.this._keys.add(idx-1, MapStringToStringPanel.this._keys.remove(idx));
			MapStringToStringPanel.this._vals.add(idx-1, MapStringToStringPanel.this._vals.remove(idx));
			MapStringToStringPanel.this._change = true;
			fireTableRowsUpdated(idx-1, idx);
		}
		
		/**
		 * Data move up
		 * @param idx - Index where to move up data. idx<nrow-1 to move up
		 */
		public void up(int idx)
		{assert(idx>=0 && idx<MapStringToStringPanel.this._keys.size()-1) : Integer.toString(idx);
		
			// Mirror of down: row idx moves to idx+1 and the row below moves up, so idx must be
			// below the last row.
			MapStringToStringPanel.this._keys.add(idx+1, MapStringToStringPanel.this._keys.remove(idx));
			MapStringToStringPanel.this._vals.add(idx+1, MapStringToStringPanel.this._vals.remove(idx));
			MapStringToStringPanel.this._change = true;
			fireTableRowsUpdated(idx, idx+1);
		}
	}
	
	
	/************************************************* DISPLAY *************************************************/

	/**
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	boolean _enabled	= true;
	/**
	 * Does nothing when the state is unchanged. Add is toggled directly, while remove, up and down
	 * go through refreshCtrl, which combines _enabled with the selection.
	 */
	public void setEnabled(boolean b)
	{
		if (_enabled==b)	return;
		_enabled	= b;
		if (_lblTitle!=null)
			_lblTitle.setEnabled(b);
		_ctrlTable.setEnabled(b);
		_popupList.setEnabled(b);
		_ctrlAdd.setEnabled(b);
		refreshCtrl();
	}
	
	
	/**
	 * Display & actions
	 */
	protected void initialise()
	{
		// Inserts before the selected row, or appends when nothing is selected, then opens the key
		// cell of the new row for editing.
		_ctrlAdd	= new CeciliaAction(
				ResIcoCore.getImageIcon("BUT_ADD"),
				ResMsgVoc.getString("VOC_ADD"),
				ResMsgCore.getString("ACTION_ADD_TTIP"))
		{
			public void actionPerformed(ActionEvent e)
			{
    			int idx	= _ctrlTable.getSelectedRow();
    			if (idx==-1)
    			{
    				_modelTable.insertData(-1);
    				// After appending, the new row is the last one, so its index is the row count
    				// minus one.
    				idx	= _modelTable.getRowCount()-1;
    			}
    			else
    			{
    				_modelTable.insertData(idx);
    			}
    			_ctrlTable.editCellAt(idx, 0);
				refreshCtrl();
			}
		};
		_ctrlDel	= new CeciliaAction(
				ResIcoCore.getImageIcon("BUT_DEL"),
				ResMsgVoc.getString("VOC_REMOVE"),
				ResMsgCore.getString("ACTION_DEL_TTIP"))
		{
			public void actionPerformed(ActionEvent e)
			{
    			// Only the selected row is removed; with no selection the action just logs.
    			int idx	= _ctrlTable.getSelectedRow();
    			if (idx!=-1)
    			{
					_modelTable.removeData(idx);
					refreshCtrl();
				}
    			else
    				__logger.info("Bad index");
			}
		};
		_ctrlUp	= new CeciliaAction(
				ResIcoCore.getImageIcon("BUT_UP"),
				ResMsgVoc.getString("VOC_UP"),
				ResMsgCore.getString("ACTION_UP_TTIP"))
		{
			public void actionPerformed(ActionEvent e)
			{
    			int idx	= _ctrlTable.getSelectedRow();
    			if (idx!=-1 && idx>0)
    			{
    				// The Up action calls the model's down, which moves the row one place toward
    				// the top; the selection moves with it so repeated clicks keep moving the same
    				// row.
    				_modelTable.down(idx);
    				_ctrlTable.setRowSelectionInterval(idx-1, idx-1);
    				refreshCtrl();
    			}
    			else
    				__logger.info("Bad index");
			}
		};
		_ctrlDown	= new CeciliaAction(
				ResIcoCore.getImageIcon("BUT_DOWN"),
				ResMsgVoc.getString("VOC_DOWN"),
				ResMsgCore.getString("ACTION_DOWN_TTIP"))
		{
			public void actionPerformed(ActionEvent e)
			{
    			int idx	= _ctrlTable.getSelectedRow();
    			if (idx!=-1 && idx<_modelTable.getRowCount()-1)
    			{
    				// The Down action calls the model's up, moving the row one place toward the
    				// bottom; the selection follows it to idx+1.
    				_modelTable.up(idx);
    				_ctrlTable.setRowSelectionInterval(idx+1, idx+1);
    				refreshCtrl();
    			}
    			else
    				__logger.info("Bad index");
			}
		};
		
		// Mise en forme
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JToolBar toolBar	= new JToolBar();
		toolBar.setBorder(CeciliaAction.STANDARD_BORDER);
		toolBar.setFloatable(false);
		if (_title!=null)
		{
			_lblTitle	= new JLabel(_title);
			toolBar.add(_lblTitle);
		}
		toolBar.add(Box.createGlue());
		toolBar.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolBar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolBar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolBar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolBar.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolBar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolBar.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
		// The toolbar sits in grid row 0 and only stretches horizontally, while the table in row 1
		// takes all extra space in both directions.
		add(toolBar, new GridBagConstraints(0,0,1, 1, 10,0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));
		
		// Table
		_popupList	= new JPopupMenu();
		// The popup reuses the toolbar's action objects, so enabling or disabling an action
		// updates both places.
		_popupList.add(_ctrlAdd);
		_popupList.add(_ctrlDel);
		_popupList.addSeparator();
		_popupList.add(_ctrlUp);
		_popupList.add(_ctrlDown);
		
		_modelTable	= new MapStringToStringModel();
		_ctrlTable	= new CeciliaTable(_modelTable);
		// With this Swing client property off, typing on a focused cell does not start editing;
		// editing starts by other means such as a double click or the add action.
		_ctrlTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		
		JScrollPane scrollTable	= new JScrollPane(_ctrlTable);
		scrollTable.setComponentPopupMenu(_popupList);
		ListSelectionModel selMod	= _ctrlTable.getSelectionModel();
		selMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selMod.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				refreshCtrl();
			}
		});
		// Model events from insert, remove and move call refreshCtrl so the buttons match the new
		// row count.
		_modelTable.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				refreshCtrl();
			}
		});
		
		add(scrollTable, new GridBagConstraints(0,1, 1, 1, 10,10, GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
		Dimension dim	= _ctrlTable.getPreferredScrollableViewportSize();
		// Default visible table height of 200 pixels; setPreferredHeight changes it later.
		dim.height	= 200;
		_ctrlTable.setPreferredScrollableViewportSize(dim);
		
		// Init
		refreshCtrl();
	}
	
	
	/**
	 * Set the preferred height of the table
	 */
	public void setPreferredHeight(int height)
	{
		Dimension size	= _ctrlTable.getPreferredScrollableViewportSize();
		size.height	= height;
		_ctrlTable.setPreferredScrollableViewportSize(size);
	}
	
	/**
	 * Refresh selection button
	 */
	protected void refreshCtrl()
	{
		// Remove is enabled for any selected row, up only below the first row and down only above
		// the last; with 3 rows and row 2 selected, remove and up are on and down is off. All
		// three stay off while the panel is disabled.
		int idx	= _ctrlTable.getSelectedRow();
		int nbr	= _ctrlTable.getRowCount();
		_ctrlDel.setEnabled(_enabled && idx!=-1);
		_ctrlUp.setEnabled(_enabled && idx!=-1 && idx>0);
		_ctrlDown.setEnabled(_enabled && idx!=-1 && idx<nbr-1);
	}
}
