/*
 * Wraps a TableDecoredModel in a panel with a toolbar and a right-click menu that add, delete and
 * move the single selected row. initialise builds the four actions first, because the toolbar and
 * the popup are filled from them. It then creates the table and applies the editors and widths
 * that the model's prototype item gives for each column. Selection changes and every model event
 * call refreshCtrl, which enables each action only when the panel is enabled and the selection
 * permits it. Subclasses can swap the table, viewport size and toolbar layout through the
 * protected factory methods.
 */
package com.ralrolin.cecilia.core.swing.table;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableDecoredPanel <E extends TableDecoredItem> extends JPanel 
{
	TableDecoredModel <E> _modelTable;
	protected CeciliaTable _ctrlTable;
	CeciliaAction _ctrlAdd;
	CeciliaAction _ctrlDel;
	CeciliaAction _ctrlUp;
	CeciliaAction _ctrlDown;
	
	JPopupMenu _popupList;
	
	public TableDecoredPanel(TableDecoredModel <E> model) 
	{
		super(new BorderLayout());
		_modelTable = model;
		initialise();
	}
	
	
	protected void initialise() 
	{
    	_ctrlAdd = new CeciliaAction
    			(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"), ResMsgCore.getString("ACTION_ADD_TTIP")) 
    	{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						int idx = _ctrlTable.getSelectedRow(); 
						// With no selection a blank row is appended at the end; otherwise it is
						// inserted at the selected index, pushing the selected row down by one.
						if (idx == -1)
						{
							_modelTable.addData(null);
							// After an append the new row is the last one, e.g. row 4 of 5.
							idx = _modelTable.getRowCount()-1;
						}
						else
						{
							_modelTable.insertData(null, idx);
						}
						// Opens the editor on column 0 of the new row so the user can type
						// straight away.
						_ctrlTable.editCellAt(idx, 0);
						refreshCtrl();
					}
    	}; 
    	   	
    	_ctrlDel = new CeciliaAction
    			(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE"), ResMsgCore.getString("ACTION_DEL_TTIP") ) 
    	{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						int idx = _ctrlTable.getSelectedRow();
						if (idx != -1)
						{
							// The model fires a delete event, which also triggers refreshCtrl
							// through the model listener.
							_modelTable.removeData(idx);
							refreshCtrl();
						}
						else
						{
							LogUtility.logStackTrace(LogUtility.getLog(TableDecoredPanel.class), Level.FINER, "Idx no correct");
						}
					}
    	}; 
    	
    	_ctrlUp = new CeciliaAction
    			(ResIcoCore.getImageIcon("BUT_UP"), ResMsgVoc.getString("VOC_UP"), ResMsgCore.getString("ACTION_UP_TTIP") ) 
    	{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						int idx = _ctrlTable.getSelectedRow();
						if (idx != -1 && idx > 0)
						{
							// The model's down moves the row to idx-1, so the selection is moved
							// there too to keep the same item selected.
							_modelTable.down(idx);
							_ctrlTable.setRowSelectionInterval(idx-1,idx-1);
							refreshCtrl();
						}
						else
						{
							LogUtility.logStackTrace(LogUtility.getLog(TableDecoredPanel.class), Level.FINER, "Idx no correct");
						}
					}
    	}; 
    	_ctrlDown = new CeciliaAction
    			(ResIcoCore.getImageIcon("BUT_DOWN"), ResMsgVoc.getString("VOC_DOWN"), ResMsgCore.getString("ACTION_DOWN_TTIP")) 
    	{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						int idx = _ctrlTable.getSelectedRow();
						// The last row cannot move further, e.g. with 3 rows only indexes 0 and 1
						// qualify.
						if (idx != -1 && idx < _modelTable.getRowCount() -1)
						{
							// up moves the row to idx+1, and the selection follows it.
							_modelTable.up(idx);
							_ctrlTable.setRowSelectionInterval(idx+1,idx+1);
							refreshCtrl();
						}
						else
						{
							LogUtility.logStackTrace(LogUtility.getLog(TableDecoredPanel.class), Level.FINER, "Idx no correct");
						}
					}
    	}; 
    	
    	JToolBar toolbar = new JToolBar();
    	toolbar.setBorder(CeciliaAction.STANDARD_BORDER);
    	createBoxActions(toolbar);
    	toolbar.setFloatable(false);
    	add(toolbar, BorderLayout.NORTH);
    	
    	_popupList	= createMenuActions();
    	
    	// The table is created after the actions; the actions read _ctrlTable only when they run.
    	_ctrlTable = createTable( _modelTable);
		// Typing on a cell does not start editing by itself.
		_ctrlTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		TableDecoredRenderer rendered = new TableDecoredRenderer();
		
		// Only String columns get the error-marking renderer; other column classes keep the
		// table's defaults.
		_ctrlTable.setDefaultRenderer(String.class, rendered);
		_ctrlTable.setPreferredScrollableViewportSize(getPreferredScrollableViewportSize());
		
		JScrollPane scrTable = new JScrollPane(_ctrlTable);
		scrTable.setComponentPopupMenu(_popupList);
		
    	ListSelectionModel selMod =_ctrlTable.getSelectionModel();
    	selMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	selMod.addListSelectionListener(new ListSelectionListener() 
    	{
    		@Override
    		public void valueChanged(ListSelectionEvent e) 
    		{
    			refreshCtrl();
    		}
    	});
    	
    	TableColumnModel colModel = _ctrlTable.getColumnModel();
    	// A null editor or a width of 0 or less leaves the table's default for that column.
    	for (int i=0;i<_modelTable.getColumnCount();i++)
		{
			TableColumn column = colModel.getColumn(i);
			TableCellEditor edit = _modelTable._defTgt.getEditor(i);
			if (edit != null) column.setCellEditor(edit);
			
			int width = _modelTable._defTgt.getDefaultWidth(i);
			if (width >0)  column.setPreferredWidth(width);

		}
    	
		// Keeps the buttons in step after any data change, including setDatum and row moves.
		_modelTable.addTableModelListener(new TableModelListener() 
		{
			@Override
			public void tableChanged(TableModelEvent e) 
			{
				refreshCtrl();
			}
		});
    	
		add(scrTable, BorderLayout.CENTER);
		// Sets the button states once for the initial empty selection.
		refreshCtrl();
	}

	protected CeciliaTable createTable(TableModel model) 
	{
		return new CeciliaTable(model);
	}
	private JPopupMenu createMenuActions() 
	{
		JPopupMenu popupList	= new JPopupMenu();
		popupList.add(_ctrlAdd);
		popupList.add(_ctrlDel); 
		popupList.add(_ctrlUp); 
		popupList.add(_ctrlDown);
		return popupList;
	}

	/**
	 * Default size of the scroll viewport, which subclasses may override.
	 */
	protected Dimension getPreferredScrollableViewportSize() 
	{
		return new Dimension(400,100);
	}


	protected void createBoxActions(final Container aPanel) 
	{
		aPanel.add(Box.createGlue());
    	
    	aPanel.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
    	aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
    	
    	aPanel.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
    	aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
    	
    	aPanel.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
    	aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
    	
    	aPanel.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
	}
	
	protected void refreshCtrl() 
	{
		// Every action is disabled while the panel itself is disabled.
		boolean isEnabled	= isEnabled();
		
		int idx = _ctrlTable.getSelectedRow();
		int nbr = _ctrlTable.getRowCount();

  	_ctrlAdd.setEnabled(isEnabled);
    _ctrlDel.setEnabled(isEnabled && idx != -1);
    _ctrlUp.setEnabled(isEnabled && idx != -1 && idx > 0);
    // Example: with 3 rows and row 2 selected, delete and up are enabled and down is disabled.
    _ctrlDown.setEnabled(isEnabled && idx != -1 && idx < nbr- 1);
	}
	
	@Override
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		// The table is disabled along with the panel, and the buttons are recomputed to match.
		_ctrlTable.setEnabled(enabled);
		refreshCtrl();
	}
}
