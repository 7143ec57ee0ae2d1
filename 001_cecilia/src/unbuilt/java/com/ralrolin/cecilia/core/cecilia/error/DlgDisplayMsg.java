/*
 * Shows a collection of plain Msg records in a one-column read-only table, drawing each row as its
 * text with the icon of its severity. The constructor builds the whole dialog, choosing either a
 * close panel or the standard button panel. setMsgs then copies the messages into the list that
 * the inner model reads on every call. The table subclass implements
 * JTableTransfertHandler.HelperConvert so that Msg cells turn into their message text.
 */
package com.ralrolin.cecilia.core.cecilia.error;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Dialogue d'affichage des messages
 * 
 *
 */
public class DlgDisplayMsg extends JDialogCecilia 
{

	/**
	 * Holds the copy made by setMsgs; it is null until then, which the model shows as zero rows.
	 */
	List<Msg> _msgs ;
	ErrorsTable _ctrlTable ;
	
	////////////////////////////////////////////////////////////////////////
	//
	//			Constructors
	// 
	////////////////////////////////////////////////////////////////////////
    /**
     * Dialogue d'affichage des messages, avec un bouton de fermeture
     * @param owner
     */
    public DlgDisplayMsg(Window owner)
    {
        // Defaults to the simple close panel.
        this(owner, true);
    }

    /**
     * Dialogue d'affichage des messages
     * @param owner
     * @param closeDlg true pour un simple bouton de fermeture, false pour le panneau de boutons standard
     */
    public DlgDisplayMsg(Window owner, boolean closeDlg)
    {
        super(owner);
        create(closeDlg);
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
			// A null list reads as zero rows, so the dialog can be built before setMsgs.
			if(_msgs==null)
				return 0 ;
			return _msgs.size();
		}

		@Override
		public int getColumnCount() 
		{
			return 1;
		}

		@Override
		public String getColumnName(int columnIndex) 
		{
			if( columnIndex==0 )
				return ResMsgVoc.getString("VOC_MESSAGE");
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) 
		{
			// Declaring Msg as the column class makes the renderer registered for Msg.class in
			// create() draw every cell.
			if( columnIndex==0 )
				return Msg.class;
			return null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			// The whole Msg is returned rather than its text, so the renderer can read both the
			// message and its type.
			if( columnIndex==0 )
				return _msgs.get(rowIndex);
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
	//			class ErrorsTable
	// 
	////////////////////////////////////////////////////////////////////////
	public class ErrorsTable extends CeciliaTable implements JTableTransfertHandler.HelperConvert
	{
		public ErrorsTable(TableModel model)
		{
			super(model);
			// Each table installs its own transfer handler.
			this.setTransferHandler(new JTableTransfertHandler());
		}

		@Override
		public String convertToString(Object obj, int row, int col) 
		{
			if( obj instanceof Msg )
				return ((Msg)obj).getMsg();
			// Anything that is not a Msg falls back to String.valueOf, so a null cell gives
			// "null".
			return String.valueOf(obj);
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
	private void create(boolean closeDlg)
	{
		
		init();

		TableModel model = new ErrorsTableModel();
		_ctrlTable = new ErrorsTable(model);
		// Only one message can be selected at a time.
		_ctrlTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_ctrlTable.setPreferredScrollableViewportSize(new Dimension(500, 200));

		_ctrlTable.setDefaultRenderer(Msg.class, new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column)
			{
				// The super call sets colours and the selected look; a Msg cell then shows its
				// text alongside its type's icon.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if( value instanceof Msg )
				{
					Msg msg = (Msg) value;
					setText(msg.getMsg());
					setIcon(msg.getType().getIcon());
				}
				return this;
			}
		});

		
		JScrollPane scroll = new JScrollPane(_ctrlTable);
		scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll,BorderLayout.CENTER);
        // closeDlg true gives the close panel; false gives the standard button panel.
        if( closeDlg )
        	getContentPane().add(createButPanelClose(),BorderLayout.SOUTH);
        else
        	getContentPane().add(createButPanel(),BorderLayout.SOUTH);

		pack();		
	}
	

	public DlgDisplayMsg setMsgs(Collection<Msg> msgs)
	{
		// Copies the collection, so later changes by the caller do not reach the table; a null
		// argument throws NullPointerException from the ArrayList constructor.
		_msgs = new ArrayList<Msg>(msgs);
		return this ;
	}
	
	////////////////////////////////////////////////////////////////////////
	//
	//			Interface
	// 
	////////////////////////////////////////////////////////////////////////

	

	@Override
	protected boolean verifyParameters()
	{
		// The dialog has no input fields, so this check always passes.
		return true;
	}

}
