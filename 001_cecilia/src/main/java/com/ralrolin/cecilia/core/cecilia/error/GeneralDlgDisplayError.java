/*
 * Shows a list of GeneralError records in a read-only dialog table with three columns: a type
 * icon, the source and the message. The source type is left open, and a subclass supplies that
 * column's header, class and renderer through the abstract hooks. The constructor builds the whole
 * interface through create(), so these hooks run before any subclass field initializer. The inner
 * model keeps no copy: it reads whatever list setErrors last stored on every call. A left
 * double-click passes the row's source to doSelect, and getSelectedItems maps every selected view
 * row back to its source.
 */
package com.ralrolin.cecilia.core.cecilia.error;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.table.HtmlTableCellRenderer;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Dialogue d'affichage des messages
 * Template <T> correspond à l'objet source, affiché dans une colonne
 * indiquée par getSourceName()
 * 
 * Un double click sur une ligne appelle doSelect() ; la classe peut etre derivée
 * avec createNorthComponent() et createSouthComponent()
 * 
 *
 */
public abstract class GeneralDlgDisplayError<T> extends JDialogCecilia 
{
	/**
	 * The list is shared by reference with the caller of setErrors; null is shown as an empty
	 * table.
	 */
	List<GeneralError<T>> _errors ;
	/**
	 * getSelectedItems and the double-click handler convert this table's view rows to model rows
	 * before indexing _errors.
	 */
	JTable _ctrlTable ;
	
	////////////////////////////////////////////////////////////////////////
	//
	//			Constructors
	// 
	////////////////////////////////////////////////////////////////////////
    /**
     * Dialogue d'affichage des erreurs
     * @param owner
     */
    public GeneralDlgDisplayError(Window owner)
    {
        super(owner);
        // create() runs inside the constructor, so overrides of getSourceClass, getSourceName,
        // getSourceRenderer and the north/south hooks cannot rely on subclass fields.
        create();
    }
    


	////////////////////////////////////////////////////////////////////////
	//
	//			class ErrorsTableModel
	// 
	////////////////////////////////////////////////////////////////////////

	class ErrorsTableModel implements TableModel
	{
		@Override
		public int getRowCount() 
		{
			// A null list reads as zero rows, so the table can be built before setErrors is
			// called.
			if(_errors==null)
				return 0 ;
			return _errors.size();
		}

		@Override
		public int getColumnCount() 
		{
			return 3;
		}

		@Override
		public String getColumnName(int columnIndex) 
		{
			switch(columnIndex)
			{
			case 0: return ResMsgVoc.getString("VOC_TYPE");
			// Only the header of column 1 comes from the subclass; an index outside 0 to 2 yields
			// null.
			case 1: return getSourceName();
			case 2: return ResMsgVoc.getString("VOC_MESSAGE");
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) 
		{
			switch(columnIndex)
			{
			// These classes choose the renderers: column 0 matches the MsgType renderer and column
			// 1 the renderer registered for getSourceClass() in create().
			case 0: return MsgType.class;
			case 1: return getSourceClass();
			case 2: return String.class;
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			// Every cell is read-only, which is why setValueAt ignores its input.
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			switch(columnIndex)
			{
			// Rows are model indices into _errors; the list is never null here because getRowCount
			// reports zero rows in that case.
			case 0: return _errors.get(rowIndex).getType();
			case 1: return _errors.get(rowIndex).getSource();
			case 2: return _errors.get(rowIndex).getMsg();
			}
			return null;
		}

		/**
		 * Listeners are held without duplicates; nothing in this class sends events to them.
		 */
		ArrayList<TableModelListener> _listener = new ArrayList<TableModelListener>();
		@Override
		public void addTableModelListener(TableModelListener l) 
		{
			if( !_listener.contains(l) )
				_listener.add(l);
		}

		@Override
		public void removeTableModelListener(TableModelListener l) 
		{
			_listener.remove(l);
		}

	}
	

	
	////////////////////////////////////////////////////////////////////////
	//
	//			GUI
	// 
	////////////////////////////////////////////////////////////////////////
	/**
	 * Contruction de l'interface
	 */
	private void create()
	{
		
		// init() runs before any component is placed in the content pane.
		init();

		TableModel model = new ErrorsTableModel();
		_ctrlTable = new JTable(model);
		// Multiple interval selection is what lets getSelectedItems return several sources at
		// once.
		_ctrlTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		
		TableColumn column = null;
		for (int i = 0; i < model.getColumnCount(); i++) 
		{
			column = _ctrlTable.getColumnModel().getColumn(i);
			// Only the three model columns exist, so the switch covers every index; the preferred
			// widths are 60, 200 and 500 pixels.
			switch (i) 
			{
				case 0:
					column.setPreferredWidth(60);
					break;
					
				case 1:
					column.setPreferredWidth(200);
					break;
					
				case 2:
					column.setPreferredWidth(500);
					break;
				}
		}
		

		_ctrlTable.setPreferredScrollableViewportSize(new Dimension(700, 250));
		_ctrlTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        
		// Columns 0 and 1 are rendered by class through getColumnClass, while column 2 gets its
		// renderer on the column itself because its class, String, is too general to key on.
		_ctrlTable.setDefaultRenderer(MsgType.class, new MsgType.MsgTypeTableCellRenderer());
		_ctrlTable.setDefaultRenderer(getSourceClass(), getSourceRenderer());
		_ctrlTable.getColumnModel().getColumn(2).setCellRenderer(new HtmlTableCellRenderer(30));
		
		_ctrlTable.setTransferHandler(new JTableTransfertHandler());
		
		_ctrlTable.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				// Only a left double-click acts. getSelectedRow gives -1 when nothing is selected,
				// convertRowIndexToModel keeps the index right if the view is sorted, and null
				// sources are skipped.
				if(e.getClickCount()==2 && SwingUtilities.isLeftMouseButton(e))
				{
					int tableIdx = _ctrlTable.getSelectedRow();
					if( tableIdx>=0 )
					{
						int modelIdx = _ctrlTable.convertRowIndexToModel(tableIdx);
						T source = _errors.get(modelIdx).getSource();
						if( source!=null )
							doSelect(source);
					}					
				}
			}
		});
		_ctrlTable.setRowHeight(20);
		
        JScrollPane scroll = new JScrollPane(_ctrlTable);
        
        scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().setLayout(new BorderLayout());
        
		// A null north component is simply left out; the south side defaults to the close panel,
		// and a subclass may return null to drop it.
		Component north = createNorthComponent();
		if( north!=null )
			getContentPane().add(north,BorderLayout.NORTH);
		getContentPane().add(scroll,BorderLayout.CENTER);
		Component south = createSouthComponent();
		if( south!=null )
			getContentPane().add(south,BorderLayout.SOUTH);
		

		pack();		
	}
	
	protected Component createNorthComponent()
	{
		return null;
	}
	
	protected Component createSouthComponent()
	{
		return createButPanelClose(false);
	}
	
	public GeneralDlgDisplayError setErrors(List<GeneralError<T>> errors)
	{
		// Stores the caller's list itself and returns this, so the call can be chained right after
		// the constructor.
		_errors = errors;
		return this ;
	}
	
	////////////////////////////////////////////////////////////////////////
	//
	//			Interface
	// 
	////////////////////////////////////////////////////////////////////////

	protected abstract Class<?> getSourceClass();
	protected abstract String getSourceName();
	protected abstract TableCellRenderer getSourceRenderer();
	
	/**
	 * The default does nothing; subclasses override it to react to a double-clicked source.
	 */
	protected void doSelect(T source)
	{
		
	}
	
	public List<T> getSelectedItems()
	{
		// With rows 0 and 2 selected, this returns two sources in view order, which may include
		// nulls. With no selection it returns the immutable empty list.
		int idxs[] = _ctrlTable.getSelectedRows();
		if( idxs==null || idxs.length==0 )
			return Collections.emptyList();
		else
		{
			ArrayList<T> result = new ArrayList<T>(idxs.length);
			for(int i=0;i<idxs.length;i++)
			{
				int idxDoc = _ctrlTable.convertRowIndexToModel(idxs[i]);
				result.add(_errors.get(idxDoc).getSource() );
			}
			return result;
		}
	}
}
