/*
 * Edits the operands of one AltaOperator in a two-column Swing table. Row 0 shows the operator's
 * own name and type, and rows 1..n show its flows, so table row r maps to flow index r-1.
 * Selecting a row runs selectOperande, which copies that row's name and type into the form below
 * and enables only the actions that fit that row. The add, delete, move, type-assign and
 * inline-rename paths change the operator's flow list directly, then call OperTableModel.refresh
 * to redraw, and each sets _isModified for the owner to read. The model keeps no copy of the data;
 * every getter reads _currentOperator.
 */
package com.ralrolin.cecilia.dbobj.mbsa.operator.gui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaReservedWord;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBound;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.mbsa.type.gui.TypeDlgChooser;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AltaOperandePanel extends JPanel {
	
	private CeciliaAppl	_appl;
	/**
	 * Operator being edited; while it is null the table has no rows and selectOperande disables
	 * every action.
	 */
	private AltaOperator _currentOperator = null;
	/**
	 * Set by each edit in this panel and cleared only through setModified; the owner polls it with
	 * isModified.
	 */
	private boolean _isModified = false;
	OperTable _operTable;
	JLabel _operNameLabel = new JLabel(ResMsgVoc.getString("VOC_NAME"));
	JTextField _operName = new JTextField("");
	JLabel _operTypeLabel = new JLabel(ResMsgVoc.getString("VOC_TYPE"));
	/**
	 * Its item index picks both the detail component shown beside it and the kind of type
	 * getCurrentType builds.
	 */
	JComboBox _operTypeSelector = new JComboBox();
	CeciliaAction	_ctrlAdd, _ctrlDel, _ctrlEdit, _ctrlUp, _ctrlDown;
	JButton _allocateOperTypeButton = new JButton(ResMsgVoc.getString("VOC_AFFECT"));
	JPopupMenu		_popupMenu = new JPopupMenu();
	/**
	 * The empty panel, enum field, predefined panel and interval panel all share grid cell (2,1)
	 * of the type form; the selector listener keeps exactly one of them visible.
	 */
	JPanel _emptyPanel = new JPanel();
	JTextField _valueEnumTypeOper = new JTextField("");
	JPanel _predefinePanel = new JPanel();
	JTextField _predefineType = new JTextField("");
	/**
	 * One dialog shared by every instance of this panel; _LockerDlgChooser guards its creation.
	 */
	private static TypeDlgChooser _typeChooser = null;
	private static Object _LockerDlgChooser = new Object();
	/**
	 * Returns the shared type chooser dialog, created on first use.
	 */
	static TypeDlgChooser getDlgChooser(Window win, CeciliaAppl appl)
	{
	    // The unlocked check skips the lock once the dialog exists; the window and application
	    // from the first call are the ones the dialog keeps.
	    if (_typeChooser == null)
	    {
	        TypeDlgChooser dlg = null;
	        synchronized (_LockerDlgChooser)
	        {
	            // Checked again under the lock so two callers racing past the first check do not
	            // both install a dialog.
	            if (_typeChooser == null)
	            {
	                dlg = new TypeDlgChooser(win, appl);
	            }
	            if (_typeChooser == null)
	                _typeChooser = dlg;
	        }
	    }
	    return _typeChooser;
	}
   	JButton _selectPredefineType = new JButton("...");
	JPanel _intervalPanel = new JPanel();
	JLabel  _minLabel = new JLabel("Min");
	JLabel  _maxLabel= new JLabel("Max");
	JTextField	_minValue = new JTextField("");
	JTextField	_maxValue = new JTextField("");
	JComboBox	_listValueCombo = new JComboBox();
	/**
	 * One name editor reused by OperTableCellEditor for every flow-name cell.
	 */
	OperTableEditor _operNameEditor = new OperTableEditor();	
	ItemListener _listValueListener;
	/**
	 * Starts as the name field, which is also the only field given the focus listener in
	 * defineActions.
	 */
	JTextField _lastFocusField = _operName;
	boolean _forReadOnly = false;
	
	public void forReadOnly(boolean ro){
		_forReadOnly = ro;
	}
	
	/**
	 * Table whose cells become editable only through a double click. _isEditable gates
	 * OperTableModel.isCellEditable: doubleClickLeft sets it, and every mouse press, stop or
	 * cancel of editing clears it, so single clicks and key presses only select rows.
	 */
	public class OperTable extends CeciliaTable {
		public boolean _isEditable = false;
		
		@Override
		protected void doubleClickLeft(MouseEvent e) {
			// The flag must be set before isCellEditable is asked below, or every cell would
			// report read-only.
			_isEditable = true;
			int row = rowAtPoint(e.getPoint());
			int column = columnAtPoint(e.getPoint());
			if (((OperTableModel)getModel()).isCellEditable(row, column)) {
				editCellAt(row, column);
				getEditorComponent().requestFocus();				
			}
			else {
				// Row 0 and the type column are not edited inline; a double click there opens the
				// row's type folder instead, when it has one.
				_isEditable = false;
				doEditType();
			}
		}
		
		public OperTable() {
			// Every press clears the flag, so cells stay read-only unless doubleClickLeft sets it
			// again.
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					_isEditable = false;
				}
			});
		}		
		
		@Override
		public void editingCanceled(ChangeEvent e) {
			_isEditable = false;
			super.editingCanceled(e);
		}

		@Override
		public void editingStopped(ChangeEvent e) {
			_isEditable = false;
			super.editingStopped(e);
		}

		public boolean isEditable() {
			return _isEditable;
		}
		

		public void setEditable(boolean _isEditable) {
			this._isEditable = _isEditable;
		}
		
		@Override
		public void valueChanged(ListSelectionEvent e) {
			super.valueChanged(e);
            // Keeps the form and the action states in step with the selected row; a
            // NullPointerException raised while filling them is swallowed so the selection change
            // itself still completes.
            try
            {
                selectOperande();
            }
            catch (NullPointerException e1)
            {   // nothing to do
            }

		}	
	}
	
	/**
	 * Text editor for flow names that commits through validText, not through the table model,
	 * whose setValueAt does nothing.
	 */
	public class OperTableEditor extends JTextField implements KeyListener{
		/**
		 * Set on Enter so the focus loss that follows does not run validText a second time; reset
		 * on each focus gain.
		 */
		boolean enterHasBeenPressed = false;
		/**
		 * Table row captured when the editor gains focus; validText renames flow index row-1 from
		 * it, whatever the selection is by then.
		 */
		int _indexWhenFocusGained;
		OperTableEditor() {
			super("");
			addKeyListener(this);
		}
		
		public void keyTyped(KeyEvent e) {
		}
		
		public void keyReleased(KeyEvent e) {
		}

		public void processFocusEvent(FocusEvent e) { 
			super.processFocusEvent(e);
			if (e.getID() == FocusEvent.FOCUS_LOST) {
				if (!enterHasBeenPressed) 
					validText();
			}
			else
			if (e.getID() == FocusEvent.FOCUS_GAINED) {
				enterHasBeenPressed = false;
				_indexWhenFocusGained = _operTable.getSelectedRow();
			}
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				enterHasBeenPressed = true;
				validText();
			}
		}
		
		public void validText() {
			int index = _indexWhenFocusGained;
			// Row 0 is the operator and -1 means no row was selected, so neither renames a flow.
			if (index<=0)
				return;
			AltaFlow operande = _currentOperator.getFlows().get(index-1);
			// Only a changed name is validated, because validateName would reject the flow's own
			// current name as a duplicate.
			if (!operande.getName().equals(getText())) {			
				String name = validateName(getText());
				// A rejected name leaves the flow unchanged; validateName has already shown the
				// error dialog.
				if (name != null) {
					operande.setName(getText());
					// Keeps the form's name field matching the renamed row.
					_operName.setText(getText());
					((OperTableModel) _operTable.getModel()).refresh(false);
					_isModified = true;		
				}
			}
			else
				((OperTableModel) _operTable.getModel()).refresh(false);
			// Editing is stopped in every case and the double-click flag cleared, so the cell goes
			// back to display mode.
			if (_operTable.getCellEditor() != null)
				_operTable.getCellEditor().stopCellEditing();
			_operTable.setEditable(false);
		}
	}
	
	/**
	 * Draws column text for row 0, the operator itself, in red and for flow rows in black.
	 */
	public class OperTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer{
		public OperTableCellRenderer() {
			super();
			setOpaque(true);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
	        Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
	        comp.setForeground(row==0?Color.red:Color.black);
	        return comp;
		}		
	}

	/**
	 * Editor installed on both columns. A flow-name cell (row above 0, column 0) gets the shared
	 * _operNameEditor preloaded with the flow's current name; any other cell falls back to
	 * DefaultCellEditor's combo box, which isCellEditable never lets open.
	 */
	public class OperTableCellEditor extends DefaultCellEditor{
		OperTableCellEditor(){
			super(new JComboBox());
		}
		
	    public Component getTableCellEditorComponent(JTable table, Object value,
	            boolean isSelected, int row, int column) {
			if (row>0 && column ==0) {
				AltaFlow operande = _currentOperator.getFlows().get(row-1);
				_operNameEditor.setText(operande.getName());
				return _operNameEditor;
			}		
	    	return super.getTableCellEditorComponent(table, value, isSelected, row, column);	    	
	    }
	}
	
	/**
	 * Read-only view over _currentOperator: one row for the operator plus one per flow, column 0
	 * the name and column 1 the type text.
	 */
	public class OperTableModel extends AbstractTableModel
	{
		private JTable	_table;

		OperTableModel(JTable table)
		{
			_table = table;
		}
		
		/**
		 * Redraws after the flow list changes. fireTableChanged(null) makes JTable treat the event
		 * as a structure change, which rebuilds the columns and clears the selection. The method
		 * therefore saves column widths and selected rows first, and afterwards restores them
		 * together with column 0's editor and renderer.
		 */
		public void refresh(boolean columnChanged)
		{
			List<Integer>			tabColumnWidth = new ArrayList<Integer>();
			int						nbColumn = 0;
			TableColumnModel		headerColumnModel = _table.getTableHeader().getColumnModel();
			int[] 					selectedRows = _table.getSelectedRows();
			
			// Widths are saved only when the column set stays the same, so they can be put back
			// one by one.
			if (!columnChanged)
			{
				nbColumn = getColumnCount();
				for (int c = 0; c < nbColumn; c++)
					tabColumnWidth.add(headerColumnModel.getColumn(c).getWidth());
			}
			fireTableChanged(null);
			if (columnChanged)
			{
				// With two columns nbColumn is 1, so the loop does not run and only column 1 is
				// set, to tableWidth - 2; a 300-pixel table gives 298. Every call in this panel
				// passes false and takes the other branch.
				int tableWidth = _table.getSize().width;
				nbColumn = getColumnCount()-1;
				int columnWidth = tableWidth / nbColumn;	
				for (int c = 1; c < nbColumn; c++)
				{
					headerColumnModel.getColumn(c).setWidth(columnWidth);
				}
				columnWidth = tableWidth - columnWidth * (nbColumn-1) - (nbColumn+1);
				headerColumnModel.getColumn(nbColumn).setWidth(columnWidth);					
			}
			else
			{
				// Saved widths go back as preferred widths so the rebuilt columns keep the user's
				// sizing.
				for (int c = 0; c < nbColumn; c++)
				{
					headerColumnModel.getColumn(c).setPreferredWidth(tabColumnWidth.get(c));
				}
			}	
			_table.setRowHeight(20);
			TableColumnModel tableColumnModel = _operTable.getColumnModel();
			TableColumn valueColumn=tableColumnModel.getColumn(0);
			// The rebuilt columns have lost the custom editor and renderer, so column 0 gets fresh
			// ones here.
			valueColumn.setCellEditor(new OperTableCellEditor());	
			valueColumn.setCellRenderer(new OperTableCellRenderer());
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			renderer.setOpaque(true);
			// The header's column model is the table's own, so this gives column 1 a plain
			// renderer; only column 0 draws row 0 in red.
			headerColumnModel.getColumn(1).setCellRenderer(renderer);
			// Selection comes back only if the last saved row still exists. Deleting the last of 3
			// flows saves row 3 while only rows 0..2 remain, so nothing is reselected.
			if (selectedRows.length != 0 && selectedRows[selectedRows.length-1] < _table.getRowCount())
			{
				for (int i = 0; i < selectedRows.length; i++)
				{
					_table.addRowSelectionInterval(selectedRows[i], selectedRows[i]);
				}
			}
		}
		
		public int getColumnCount() {
			return 2;
		}

		/**
		 * 3 flows give 4 rows: the operator in row 0 and the flows in rows 1..3.
		 */
		public int getRowCount() {
			if (_currentOperator == null)
				return 0;
			return _currentOperator.getFlows().size()+1;
		}

		public Object getValueAt(int row, int col) {
			if (_currentOperator != null) {
				if (row == 0) {
					if (col == 0) {
						return _currentOperator.getName();
					} 
					else {
						AltaType type = _currentOperator.getType();
						// A type backed by a folder shows the folder's reference path; any other
						// type shows its own value text.
						if (type instanceof DBType && ((DBType)type).getDBFolder() != null)
							return ((DBType)type).getDBFolder().getRefPath();
						return type.getValue();
					}
				}
				else {
					if (col == 0) {
						return _currentOperator.getFlows().get(row-1).getName();
					} 
					else {
						AltaType type = _currentOperator.getFlows().get(row-1).getType();
						if (type instanceof DBType && ((DBType)type).getDBFolder() != null)
							return ((DBType)type).getDBFolder().getRefPath();
						return type.getValue();
					}
				}
			}
			return "";
		}
		
		public String getColumnName(int column) {
			switch (column){
			case 0:
				return ResMsgVoc.getString("VOC_NAME");
			case 1:
				return ResMsgVoc.getString("VOC_TYPE"); 
			default:
				return "";
			}
		}
		
		public Class getColumnClass(int c) {
			return String.class;
		}
		
		/**
		 * Only during a double-click edit, and only a flow's name: column 0 of row 1 or later.
		 */
		public boolean isCellEditable(int row, int col)	{
			if (!_operTable.isEditable())
				return false;
			return col==0 && row != 0;
		}
		
		/**
		 * Names are written by OperTableEditor.validText, so edits passed to the model are
		 * ignored.
		 */
		public void setValueAt(Object aValue, int row, int column) {
		}
	}
	
	/**
	 * Builds the layout, table and popup. createActions must run before the toolbar buttons are
	 * made from the actions. defineActions runs last, because it binds the Delete key to _ctrlDel
	 * and listens on the form widgets.
	 */
	public AltaOperandePanel(AltaOperator dbOperator, CeciliaAppl appl){
		super(new GridBagLayout());
		_currentOperator = dbOperator;
		_appl = appl;
		
		createActions();
		
		_operTable = new OperTable();
		JToolBar panelOperButton = new JToolBar();
		JPanel panelOperType = new JPanel();
		JScrollPane scrollTable = new JScrollPane(_operTable);
		
		// Grid row 0 holds the table, the only part that grows vertically; rows 1 and 2 hold the
		// toolbar and the type form.
		add(scrollTable,new GridBagConstraints(0,0,1,1,1.,1.
					,GridBagConstraints.WEST,GridBagConstraints.BOTH
					,new Insets(5,5,2,5),0,0));
		add(panelOperButton,new GridBagConstraints(0,1,1,1,1.,0.
				,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
				,new Insets(2,5,2,5),0,0));
		add(panelOperType,new GridBagConstraints(0,2,1,1,1.,0.
				,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
				,new Insets(2,5,5,5),0,0));
		
		panelOperButton.add(Box.createHorizontalGlue());
		panelOperButton.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelOperButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelOperButton.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelOperButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelOperButton.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelOperButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelOperButton.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));	
		panelOperButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelOperButton.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));	
		panelOperButton.add(Box.createHorizontalGlue());
		panelOperButton.setFloatable(false);
		
		panelOperType.setLayout(new GridBagLayout());
		panelOperType.setBorder(BorderFactory.createEtchedBorder());
		panelOperType.add(_operNameLabel
				,new GridBagConstraints(0,0,1,1,0.,0.
						,GridBagConstraints.WEST,GridBagConstraints.NONE
						,new Insets(5,5,5,5),0,0));
		panelOperType.add(_operName
				,new GridBagConstraints(1,0,3,1,1,0.
						,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
						,new Insets(5,5,5,5),0,0));
		panelOperType.add(_operTypeLabel
				,new GridBagConstraints(0,1,1,1,0.,0.
						,GridBagConstraints.WEST,GridBagConstraints.NONE
						,new Insets(5,5,5,5),0,0));
		panelOperType.add(_operTypeSelector
				,new GridBagConstraints(1,1,1,1,0.,0.
						,GridBagConstraints.WEST,GridBagConstraints.NONE
						,new Insets(5,5,5,5),0,0));
		// This field and the three panels added after it sit in the same cell (2,1); visibility
		// decides which one shows.
		panelOperType.add(_valueEnumTypeOper
				,new GridBagConstraints(2,1,1,1,1.,0.
						,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
						,new Insets(5,5,5,5),0,0));
		panelOperType.add(_predefinePanel
				,new GridBagConstraints(2,1,1,1,1.,0.
						,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
						,new Insets(5,5,5,5),0,0));
		panelOperType.add(_intervalPanel
				,new GridBagConstraints(2,1,1,1,1.,0.
						,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
						,new Insets(5,5,5,5),0,0));
		panelOperType.add(_emptyPanel
				,new GridBagConstraints(2,1,1,1,1.,0.
						,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
						,new Insets(5,5,5,5),0,0));			
		panelOperType.add(_allocateOperTypeButton
				,new GridBagConstraints(3,1,1,1,0.,0.
						,GridBagConstraints.WEST,GridBagConstraints.NONE
						,new Insets(5,5,5,5),0,0));
		_predefinePanel.setLayout(new GridBagLayout());	
		_predefinePanel.add(_predefineType
				,new GridBagConstraints(0,0,1,1,1.,0.
						,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
						,new Insets(0,5,0,2),0,0)); 
		_predefinePanel.add(_selectPredefineType
				,new GridBagConstraints(1,0,1,1,0.,0.
						,GridBagConstraints.WEST,GridBagConstraints.NONE
						,new Insets(0,2,0,5),0,0));
		_intervalPanel.setLayout(new GridBagLayout());	
		_intervalPanel.add(_minLabel
				,new GridBagConstraints(0,0,1,1,0.,0.
						,GridBagConstraints.WEST,GridBagConstraints.NONE
						,new Insets(0,5,0,5),0,0));
		_intervalPanel.add(_minValue
				,new GridBagConstraints(1,0,1,1,0.5,0.
						,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
						,new Insets(0,5,0,5),0,0)); 
		_intervalPanel.add(_maxLabel
				,new GridBagConstraints(2,0,1,1,0.,0.
						,GridBagConstraints.WEST,GridBagConstraints.NONE
						,new Insets(0,5,0,5),0,0));
		_intervalPanel.add(_maxValue
				,new GridBagConstraints(3,0,1,1,0.5,0.
						,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL
						,new Insets(0,5,0,5),0,0)); 
		_operNameLabel.setForeground(Color.black);
		_operTypeLabel.setForeground(Color.black);
		_minLabel.setForeground(Color.black);
		_maxLabel.setForeground(Color.black);
		// This item order is the index order read by the selector listener, getCurrentType,
		// selectOperande and updateLangage; adding or moving an entry means changing all four.
		_operTypeSelector.addItem("bool"); 
		_operTypeSelector.addItem("enum"); 
		_operTypeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL")); 
		_operTypeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE")); 
		_operTypeSelector.addItem("int"); 
		_operTypeSelector.addItem("float"); 
		// Only _emptyPanel stays visible, matching bool, the first item, which the combo box
		// selects when it is added.
		_valueEnumTypeOper.setVisible(false);
		_predefinePanel.setVisible(false);
		_intervalPanel.setVisible(false);

			
		// The model keeps the table so refresh can read and restore its column widths and
		// selection.
		_operTable.setModel(new OperTableModel(_operTable));
		_operTable.doLayout();
		_operTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_operTable.setRowHeight(20);
		TableColumnModel tableColumnModel = _operTable.getColumnModel();
		TableColumn valueColumn=tableColumnModel.getColumn(0);
		valueColumn.setCellEditor(new OperTableCellEditor());	
		valueColumn.setCellRenderer(new OperTableCellRenderer());	
		// Column 1's renderer set here is replaced by the plain renderer a few lines below.
		valueColumn=tableColumnModel.getColumn(1);
		valueColumn.setCellEditor(new OperTableCellEditor());	
		valueColumn.setCellRenderer(new OperTableCellRenderer());	
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setOpaque(true);
		_operTable.getTableHeader().getColumnModel().getColumn(1).setCellRenderer(renderer);

		_popupMenu.add(_ctrlEdit);
		_popupMenu.addSeparator();
		_popupMenu.add(_ctrlDel);
		_popupMenu.add(_ctrlUp);
		_popupMenu.add(_ctrlDown);
		_popupMenu.addPopupMenuListener(new PopupMenuListener(){

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Updates the enabled state of the menu's actions for the current row before the
				// menu appears.
				selectOperande();
			}
			
		});
		scrollTable.setComponentPopupMenu(_popupMenu);
		defineActions();
	}

	/**
	 * Redraws the table only; unlike refresh, it leaves the form and action states as they are.
	 */
	public void refreshTable() {
		((OperTableModel) _operTable.getModel()).refresh(false);
	}
	
	public void refresh() {
		((OperTableModel) _operTable.getModel()).refresh(false);
		// The form and actions follow the selection that refresh restored.
		selectOperande();
	}
	
	private void createActions() 
	{
		_ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), 
				ResMsgVoc.getString("VOC_ADD"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addOperande();
			}
		}.setDesc(ResMsgOcas.getString("OPERATOR_EDIT_ADD_OPERANDE"));

		_ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), 
				ResMsgVoc.getString("VOC_DELETE"))
		{
			public void actionPerformed(ActionEvent e)
			{
			   // Users for whom isReader is true cannot delete flows through this action.
			   if (_appl.isReader())
                    return;
				if (_currentOperator != null) {
					int index = _operTable.getSelectedRow();
					// Row 0 is the operator itself and is never deleted; row r removes flow r-1.
					if (index>0) {
						// Any open name editor is removed, without going through the table's
						// commit, before the list changes.
						if (_operTable.isEditing()) {
							_operTable.removeEditor();
						}
						_currentOperator.getFlows().remove(index-1);
						((OperTableModel) _operTable.getModel()).refresh(false);
						_isModified = true;
					}
				}
			}
		}.setDesc(ResMsgOcas.getString("OPERATOR_EDIT_DEL_OPERANDE"));			

		_ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), 
				ResMsgVoc.getString("VOC_EDIT"))
		{
			public void actionPerformed(ActionEvent e)
			{
				doEditType();
			}
		}.setDesc(ResMsgOcas.getString("CMD_TYPE_EDIT"));	

		_ctrlUp = new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"), 
				ResMsgVoc.getString("CMD_MOVE_UP"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (_currentOperator != null)
				{
					int index = _operTable.getSelectedRow();
					// Row 1 is the first flow and cannot move above the operator row.
					if (index>1)
					{
						if (_operTable.isEditing())
						{
							_operTable.removeEditor();
						}
						// Row 3 (flow index 2) is moved to list index 1 and so shows as row 2,
						// which is selected next.
						AltaFlow operande =  _currentOperator.getFlows().remove(index-1);
						_currentOperator.getFlows().add(index-2,operande);
						// The selection is set before refresh, which saves and restores it, so the
						// moved flow stays selected.
						_operTable.setRowSelectionInterval(index-1,index-1);
						((OperTableModel) _operTable.getModel()).refresh(false);
						selectOperande();
						_isModified = true;
					}
				}
			}
		}.setDesc(ResMsgVoc.getString("CMD_MOVE_UP"));	
		
		_ctrlDown = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"), 
				ResMsgVoc.getString("CMD_MOVE_DOWN"))
		{
			public void actionPerformed(ActionEvent e)
			{
				if (_currentOperator != null)
				{
					int index = _operTable.getSelectedRow();
					// Only row 0 is rejected here; selectOperande disables this action when the
					// last row is selected.
					if (index>0)
					{
						if (_operTable.isEditing())
						{
							_operTable.removeEditor();
						}
						// Row 2 (flow index 1) moves to list index 2, shown as row 3, which is
						// then selected.
						AltaFlow operande =  _currentOperator.getFlows().remove(index-1);
						_currentOperator.getFlows().add(index,operande);
						_operTable.setRowSelectionInterval(index+1,index+1);
						((OperTableModel) _operTable.getModel()).refresh(false);
						selectOperande();
						_isModified = true;
					}
				}
			}
		}.setDesc(ResMsgVoc.getString("CMD_MOVE_DOWN"));
	}
	
	private void defineActions()
	{
		_selectPredefineType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The dialog is shared by all panels and preselects the folder named by the
				// current text, looked up in the TYPE_FAMILIES family.
				TypeDlgChooser dlg = getDlgChooser(SwingUtilities.getWindowAncestor(_selectPredefineType),_appl);
				DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
				DBFolder dbFolder = daoFolder.findFolder("TYPE_FAMILIES",_predefineType.getText());
				if(dbFolder!= null)
					dlg.setSelectFolder(dbFolder);
				dlg.setVisible(true);
				// Only a confirmed choice that has a folder replaces the text; cancelling keeps
				// it.
				if (dlg.getResult()) {
					dbFolder = dlg.getSelectFolder();
					if (dbFolder != null) 
						_predefineType.setText(dbFolder.getRefPath());
				}
			}
		});		
	
		_operTypeSelector.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Index 1 shows the enum field, 2 the min/max fields and 3 the predefined type
				// picker; bool, int and float need no detail and show the empty panel.
				switch(_operTypeSelector.getSelectedIndex()){
					case 0 :{
						_emptyPanel.setVisible(true);
						_valueEnumTypeOper.setVisible(false);
						_intervalPanel.setVisible(false);
						_predefinePanel.setVisible(false);
						break;
					}	
					case 1 :{
						_emptyPanel.setVisible(false);
						_valueEnumTypeOper.setVisible(true);
						_intervalPanel.setVisible(false);
						_predefinePanel.setVisible(false);
						break;
					}
					case 2 :{
						_emptyPanel.setVisible(false);
						_valueEnumTypeOper.setVisible(false);			
						_intervalPanel.setVisible(true);
						_predefinePanel.setVisible(false);
						break;
					}
					case 3 :{
						_emptyPanel.setVisible(false);
						_valueEnumTypeOper.setVisible(false);			
						_intervalPanel.setVisible(false);
						_predefinePanel.setVisible(true);
						break;
					}
					case 4 :{
						_emptyPanel.setVisible(true);
						_valueEnumTypeOper.setVisible(false);
						_intervalPanel.setVisible(false);
						_predefinePanel.setVisible(false);
						break;
					}
					case 5 :{
						_emptyPanel.setVisible(true);
						_valueEnumTypeOper.setVisible(false);
						_intervalPanel.setVisible(false);		
						_predefinePanel.setVisible(false);	
						break;
					}
				}
			}	
		});
		_allocateOperTypeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (_currentOperator == null)
					return;
				int index = _operTable.getSelectedRow();
				// With no row selected nothing is assigned.
				if (index==-1)
					return;
								
				// A null result means getCurrentType rejected the form and has already shown why.
				AltaType newType = getCurrentType();
				if (newType == null)
					return;
				// Row 0 assigns the operator's own type; any other row assigns the type of flow
				// row-1.
				if (index ==0 )
					_currentOperator.setType(newType);
				else{						
					AltaFlow oldOperande = _currentOperator.getFlows().get(index-1);
					oldOperande.setType(newType);
				}
				((OperTableModel) _operTable.getModel()).refresh(false);
				_isModified = true;
			}
		});
		
		// The Delete key on the focused table runs the same delete action as the toolbar button.
		_operTable.getActionMap().put("DELETE",_ctrlDel);
		_operTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"),"DELETE");
		_operName.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter in the name field adds a flow built from the form, then empties the field
				// and keeps focus there for the next name.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					addOperande();
					_operName.setText("");
					_operName.requestFocus();
				}
			}
		});
		FocusListener focusListener = new FocusAdapter(){
			@Override
			public void focusGained(FocusEvent e) {
				setLastFocusField((JTextField) e.getSource());
			}			
		};
		_operName.addFocusListener(focusListener);
	}
	
	/**
	 * Opens the selected row's type for editing in the type folder tree. Nothing happens unless
	 * the type is a DBType backed by a folder and a tree for the TYPE family exists.
	 */
	protected void doEditType() {
		if (_operTable.getSelectedRow() == -1) return;
		if (_currentOperator == null) return;
		int index = _operTable.getSelectedRow();
		AltaType type = _currentOperator.getType();
		if (index > 0) {
			AltaFlow operande = _currentOperator.getFlows().get(index-1);
			type = operande.getType();
		}
		
		if (!(type instanceof DBType)) return;
		if (((DBType)type).getDBFolder() == null) return;
		DBFolderTreeEditable tree = _appl.getTopWindow().getFolders().getTree(DBFolder.Family.TYPE);
		if (tree != null)
			tree.edit(((DBType)type).getDBFolder(),false);
	}

	/**
	 * Builds a type from the form according to the selector index. On bad input it shows an error
	 * dialog and returns null, which callers treat as an abort.
	 */
	protected AltaType getCurrentType(){
		switch(_operTypeSelector.getSelectedIndex()){
		case 0 :
			return AltaTypeBool.getInstance();
		case 1 :
		{
			// An enum entry must be non-empty and contain no spaces.
			if (_valueEnumTypeOper.getText().equals("")) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
						ResMsgOcas.getString("MODEL_EDIT_ERROR_NO_ENUM"),
						ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
			else 
			if (_valueEnumTypeOper.getText().indexOf(" ") != -1){
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
						ResMsgOcas.getString("MODEL_EDIT_ERROR_SPACE"),
						ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
			// Text accepted by convertInEnumType becomes an enum wrapped in braces; otherwise the
			// text is tried as the name of an existing type.
			String convertEnumType = AltaTypeEnum.convertInEnumType(_valueEnumTypeOper.getText());
			if(convertEnumType!=null)
				return new AltaTypeEnum("{"+convertEnumType+"}");
			AltaType defaultType = AltaTypeParser.getType(_valueEnumTypeOper.getText(), _appl.getDAOFactory());
			if(defaultType!=null)
				return defaultType;
			else
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
						ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"),
						ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		case 2 :
		{
			// Both bounds start at Integer.MIN_VALUE so unparsable text fails the negative checks.
			// With min "a" parsing stops at once, both stay at the minimum and the min error
			// shows; with min "2" and max "x" the max error shows.
			int minValue = Integer.MIN_VALUE;
			int maxValue = Integer.MIN_VALUE;
			try{
				minValue = Integer.parseInt(_minValue.getText());
				maxValue = Integer.parseInt(_maxValue.getText());
			}
			catch(NumberFormatException e){}
			if (minValue<0) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
						ResMsgOcas.getString("MODEL_EDIT_ERROR_MIN"),
						ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
			else 
			if (maxValue<0){
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
						ResMsgOcas.getString("MODEL_EDIT_ERROR_MAX"),
						ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
				return null;				
			}
			else 
			if (minValue>=maxValue) {{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
						ResMsgOcas.getString("MODEL_EDIT_ERROR_MAXMIN_2"),
						ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
				return null;
			}}
			return new AltaTypeBound(minValue, maxValue);
		}
		case 3 :
		{
			// The text, filled in by hand or from the chooser, must name a type the parser can
			// resolve.
			AltaType defaultType = AltaTypeParser.getType(_predefineType.getText(), _appl.getDAOFactory());
			if(defaultType==null){
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
						ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"),
						ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
			return defaultType;
		}
		case 4 :
			return AltaTypeInt.getInstance();
		case 5 :
			return AltaTypeFloat.getInstance();
		// An index of -1 (no item selected) returns null without any dialog.
		default :
			return null;
		}			
	}
	
	
	/**
	 * Checks a proposed name in order: reserved word, invalid character (controlName returns the
	 * offending one), then a clash with the operator's name or any flow's. The first failure shows
	 * its own dialog and yields null; a good name is returned unchanged.
	 */
	protected String validateName(String name) {
		String character = "";
		if (isReservedWord(name)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
			ResMsgOcas.msgFormat("MODEL_EDIT_RESERVED_WORD", name),
					ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
		else 
		if ((character = UtilOcas.controlName(name)) != null) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
			ResMsgOcas.msgFormat("INFO_INVALID_CHARACTERE", character), 
					ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
		else 
		if (operandeExist(name)){
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
					ResMsgOcas.getString("OPERATOR_EDIT_OPERANDE_EXIST"),
					ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
		else
			return name;
		return null;
	}

	protected String getCurrentName() {
		String name = _operName.getText();
		// An empty name is refused before the other checks run.
		if (name.isEmpty()) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
					ResMsgOcas.getString("OPERATOR_EDIT_NAME_OPERANDE_EMTPY"),
					ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		else 
			return validateName(name);
	}

	/**
	 * Adds a flow built from the form's name and type, placed relative to the selected row.
	 */
	public void addOperande() {
		if (_currentOperator == null)
			return;
		// Demo builds cap the number of flows per operator.
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO &&
			_currentOperator.getFlows().size() >= DemoLimits.Limit.OPERATOR_FLOWS.getLimit()) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_operTable), 
					ResMsgOcas.getString("DEMO_OPERATOR_FLOWS"), 
					JOptionCecilia.getTopTitleOf(_operTable), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (_operTable.isEditing()) {
			_operTable.removeEditor();
		}
		// The name is checked before the type, so at most one error dialog appears per attempt.
		String name = getCurrentName();
		if (name == null)
			return;
		AltaType newType = getCurrentType();
		if (newType == null)
			return;
		
		AltaFlow newOperande = new AltaFlow(name, newType);
		// No selection appends. With row 0 selected and flows present, the new flow goes first and
		// row 1 is selected. With no flows yet, the selection is cleared and the flow appended.
		// With row r selected, the new flow goes just before flow r-1 and takes row r: selecting
		// row 2 puts it at list index 1, and the old flow moves to row 3.
		int index = _operTable.getSelectedRow();
		if (index != -1){
			if (index == 0){
				if (_operTable.getRowCount()>1){
					_currentOperator.getFlows().add(index, newOperande);
					_operTable.setRowSelectionInterval(index+1,index+1);
				}
				else{
					_operTable.removeRowSelectionInterval(0,0);
					_currentOperator.getFlows().add(newOperande);
				}
			}
			else{
				_currentOperator.getFlows().add(index-1, newOperande);
				_operTable.setRowSelectionInterval(index,index);
			}
		}
		else
			_currentOperator.getFlows().add(newOperande);
		((OperTableModel) _operTable.getModel()).refresh(false);
		_isModified = true;
	}
	
	/**
	 * Mirrors the selected row into the form and sets which toolbar and menu actions are enabled.
	 */
	public void selectOperande(){
		if (_currentOperator != null) {
			int index = _operTable.getSelectedRow();
			if (index != -1){
				if (index == 0) { 
					_ctrlDel.setEnabled(false);
					_ctrlUp.setEnabled(false);
					_ctrlDown.setEnabled(false);
				}
				else {
					// Row 1 cannot move up and the last row cannot move down; with flows in rows
					// 1..3, row 3 has Up enabled and Down disabled.
					_ctrlUp.setEnabled(index!=1);
					_ctrlDown.setEnabled(index!=_operTable.getRowCount()-1);
					_ctrlDel.setEnabled(true);
				}
				
				// Edit stays disabled unless the row's type is a DBType, which re-enables it
				// below.
				_ctrlEdit.setEnabled(false);
				AltaType oldType = _currentOperator.getType();
				if (index > 0) {
					AltaFlow oldOperande = _currentOperator.getFlows().get(index-1);
					oldType = oldOperande.getType();
					_operName.setText(oldOperande.getName());
				}
				else
					_operName.setText(_currentOperator.getName());
				// Setting the selector index fires its listener, which shows the matching detail
				// component.
				if (oldType instanceof AltaTypeBool){
					_operTypeSelector.setSelectedIndex(0);
				}
				else if (oldType instanceof AltaTypeEnum){
					_operTypeSelector.setSelectedIndex(1);
					String enumeration = oldType.getValue();
					// Braces around the enum values are stripped: "{a,b}" shows as "a,b".
					if (enumeration.indexOf("{")!=-1)
						enumeration = enumeration.substring(1, enumeration.length()-1);
					_valueEnumTypeOper.setText(enumeration);
				}
				else if (oldType instanceof AltaTypeBound){
					_operTypeSelector.setSelectedIndex(2);
					_minValue.setText(Integer.toString(((AltaTypeBound)oldType).getMin()));
					_maxValue.setText(Integer.toString(((AltaTypeBound)oldType).getMax()));
				}
				else if (oldType instanceof DBType){
					_operTypeSelector.setSelectedIndex(3);
					_ctrlEdit.setEnabled(true);
					// Without a backing folder the type's value is shown, as in getValueAt.
					DBFolder typeFolder = ((DBType)oldType).getDBFolder();
					_predefineType.setText(typeFolder != null ? typeFolder.getRefPath() : oldType.getValue());
				}
				else if (oldType instanceof AltaTypeInt){
					_operTypeSelector.setSelectedIndex(4);
				}
				else if (oldType instanceof AltaTypeFloat){
					_operTypeSelector.setSelectedIndex(5);
				}
			}
			else {
				// With no row selected the form goes back to an empty name and bool.
				_operName.setText("");
				_operTypeSelector.setSelectedIndex(0);
				_ctrlDel.setEnabled(false);				
				_ctrlUp.setEnabled(false);
				_ctrlDown.setEnabled(false);		
				_ctrlEdit.setEnabled(false);
			}
		}
		else {
			_ctrlDel.setEnabled(false);				
			_ctrlUp.setEnabled(false);
			_ctrlDown.setEnabled(false);				
			_ctrlEdit.setEnabled(false);
		}
	}

	public boolean isReservedWord(String word) {
		return AltaReservedWord.isReservedWord(word);
	}

	
	/**
	 * Only replaces the reference; the table and form change on the next call to refresh().
	 */
	public void setCurrentOperator(AltaOperator currentOperator) {
		this._currentOperator = currentOperator;
	}

	public boolean isModified() {
		return _isModified;
	}


	public void setModified(boolean isModified) {
		this._isModified = isModified;
	}
	
	public void setLastFocusField(JTextField textField) {
		_lastFocusField = textField;
	}
	
	public JTextField getLastFocusField() {
		return _lastFocusField;
	}
	
	/**
	 * Reloads every label, action name and description from the resource bundles, then rebuilds
	 * the type selector in its fixed order.
	 */
	public void updateLangage() {
		_allocateOperTypeButton.setText(ResMsgVoc.getString("VOC_AFFECT"));
		_operNameLabel.setText(ResMsgVoc.getString("VOC_NAME"));
		_operTypeLabel.setText(ResMsgVoc.getString("VOC_TYPE"));
		((OperTableModel) _operTable.getModel()).refresh(false);
		_ctrlAdd.setName(ResMsgVoc.getString("VOC_ADD"));
		_ctrlEdit.setName(ResMsgOcas.getString("CMD_TYPE_EDIT"));
		_ctrlDel.setName(ResMsgVoc.getString("VOC_DELETE"));
		_ctrlUp.setName(ResMsgVoc.getString("CMD_MOVE_UP"));
		_ctrlDown.setName(ResMsgVoc.getString("CMD_MOVE_DOWN"));

		
		_ctrlAdd.setDesc(ResMsgOcas.getString("OPERATOR_EDIT_ADD_OPERANDE"));
		_ctrlDel.setDesc(ResMsgOcas.getString("OPERATOR_EDIT_DEL_OPERANDE"));		
		_ctrlEdit.setDesc(ResMsgOcas.getString("CMD_TYPE_EDIT"));		
		_ctrlUp.setDesc(ResMsgVoc.getString("CMD_MOVE_UP"));		
		_ctrlDown.setDesc(ResMsgVoc.getString("CMD_MOVE_DOWN"));
		
		// The index is saved because removeAllItems clears the selection; setSelectedIndex then
		// brings back the same entry and its detail component.
		int type = _operTypeSelector.getSelectedIndex();
		_operTypeSelector.removeAllItems();
		_operTypeSelector.addItem("bool"); 
		_operTypeSelector.addItem("enum"); 
		_operTypeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL")); 
		_operTypeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE")); 
		_operTypeSelector.addItem("int"); 
		_operTypeSelector.addItem("float"); 
		_operTypeSelector.setSelectedIndex(type);
		_selectPredefineType.setText("...");
	}
	
	/**
	 * Exact, case-sensitive comparison; the operator's own name counts as taken.
	 */
	private boolean operandeExist(String name){
		if (_currentOperator.getName().equals(name))
			return true;
		List<AltaFlow> operandes = _currentOperator.getFlows();
		for (int i=0;i<operandes.size();i++){
			if (operandes.get(i).getName().equals(name))
				return true;
		}
		return false;
	}
}
