/*
 * Supplies the table control for AbstractCollectionPanel by building a single-selection JTable
 * over the given model, with error-marking String rendering. Selection changes call refreshCtrl
 * and model changes call callRefreshCtrl. When a window is given, any edit in progress is stopped
 * as the window closes; editing also ends when the table loses focus. Constructor flags choose
 * whether initialise and createPanel run during construction.
 */
package com.ralrolin.cecilia.core.swing.table;

import com.ralrolin.cecilia.core.swing.other.AbstractCollectionPanel;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public abstract class TablePanel extends AbstractCollectionPanel
{
	private final Window	_window;

	TableModel _modelTable;
	protected JTable _ctrlTable;
	
	public TablePanel(final Window window, TableModel model, boolean bInit, boolean bCreate)
	{
		super(false);
		_window = window;
		_modelTable = model;
		if (bInit)			{ initialise();
		}
		if (bCreate)		{		createPanel();
		}
	}
	public TablePanel(final Window window, TableModel model, boolean bInit)
	{
		// Uses one flag for both steps, so either both run or neither does.
		this(window, model, bInit, bInit);
	}
	
	protected TableModel getTableModel()
	{
		return _modelTable;
	}

	@Override
	protected JTable createCtrlCollection()
	{
		_ctrlTable = createTable(_modelTable);

		// Typing on a cell does not start editing by itself.
		_ctrlTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		TableDecoredRenderer rendered = new TableDecoredRenderer();

		_ctrlTable.setDefaultRenderer(String.class, rendered);
		_ctrlTable.setPreferredScrollableViewportSize(getPreferredScrollableViewportSize());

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

		_modelTable.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				callRefreshCtrl();
			}
		});
		
		// Leaving the table with the keyboard or mouse ends the current edit instead of keeping
		// the editor open.
		_ctrlTable.putClientProperty("terminateEditOnFocusLost", true);
		
		if (_window != null)
		{
			_window.addWindowListener(new WindowAdapter() 
			{
				@Override
				public void windowClosing(WindowEvent e)
				{
					// Stops the active edit so a typed value is handed to the model before the
					// window goes away.
					if (_ctrlTable.isEditing())			_ctrlTable.getCellEditor().stopCellEditing();
				}
			});
		}
		return _ctrlTable;
	}
	
	
	@Override
	protected int getSelectedRow() 
	{
		return _ctrlTable.getSelectedRow();
	}
	@Override
	protected int getSelectedRowCount() 
	{
		return _ctrlTable.getSelectedRowCount();
	}
	@Override
	protected int[] getSelectedRows() 
	{
		return _ctrlTable.getSelectedRows();
	}
	@Override
	protected void initialise()
	{
		// The superclass setup runs first, then the panel is built.
		super.initialise();
		createPanel();
	}
	
	protected CeciliaTable createTable(TableModel model)
	{
		return new CeciliaTable(_modelTable);
	}

	protected Dimension getPreferredScrollableViewportSize()
	{
		return new Dimension(400,100);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Forwards the enabled state so the table stops accepting selection and edits along with
		// the panel.
		_ctrlTable.setEnabled(enabled);
	}
}
