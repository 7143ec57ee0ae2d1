/*
 * Shows a project's criticity criteria in an editable table, with buttons to add and remove rows.
 * The table model reads and writes the project's criterion list directly. Each cell class gets its
 * own renderer and a validating editor. When an editor rejects a value, it shows an error dialog
 * and cancels the edit, so the old value stays. Only an admin can edit cells or add criteria, and
 * the delete button follows the table selection. build() creates the table before the buttons, and
 * each listener reads the other's fields only when it fires.
 */
package com.ralrolin.cecilia.dbobj.project.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.project.DBProject;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class ProjectCriticityPanel extends JPanel {
	
	/**
	 * Shared by the table, the delete action and addCriticity, so every change goes through the
	 * model and fires table events.
	 */
	private ProjectCriticityTableModel _model;
	private JTable _ctrlTable;
	private JButton _ctrlAdd;
	private JButton _ctrlDel;
	DBProject _dbProject;
	/**
	 * Controls cell editing in the model and the enabled state of both buttons.
	 */
	private boolean _isAdmin = false;
	
	public ProjectCriticityPanel(DBProject dbProject, boolean isAdmin){
		super(new GridBagLayout());
		_dbProject = dbProject;
		_isAdmin = isAdmin;
        build();
	}
	
	public void save(){
	}

    /**
     * The table row takes all extra vertical space (weighty 1) and fills both ways, while the
     * button row only stretches horizontally.
     */
    private void build(){
    	add(createTable(), new GridBagConstraints(0,0, 1,1, 1,1
    			, GridBagConstraints.CENTER, GridBagConstraints.BOTH
    			, new Insets(5,5,5,5), 0,0));
    	add(createButtons(), new GridBagConstraints(0,1, 1,1, 1,0
    			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
    			, new Insets(5,5,5,5), 0,0));
    }
    
    private Component createTable(){
    	_model = new ProjectCriticityTableModel(_dbProject, _isAdmin);
    	_ctrlTable = new JTable(_model);
    	// Fix column size
    	TableColumnModel modelcol = _ctrlTable.getColumnModel();  
    	// Min, max and preferred widths are all 80, so the name column is pinned and cannot be
    	// resized; the other columns share the rest.
    	int w = 80;
    	TableColumn tabCol0 = modelcol.getColumn(ProjectCriticityTableModel.IDX_NAME);  
    	tabCol0.setMinWidth(w);  
    	tabCol0.setMaxWidth(w);  
    	tabCol0.setPreferredWidth(w);  
    	// row height
    	_ctrlTable.setRowHeight(24);
    	// Renderer for name column
    	_ctrlTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer(){
    		@Override
    		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    			setHorizontalAlignment(SwingConstants.LEFT);
    			// A null or empty name is drawn as a dash rather than a blank cell.
    			if( value==null || ((String)value).isEmpty() ) {
    				setText("-");
    			}
    			return this;
    		}
    	});
    	// Editor for name column
    	_ctrlTable.setDefaultEditor(String.class, new CheckCellEditor(){
    		@Override
    		protected boolean check(String value) {
    			return checkName(value, _ctrlTable);
    		}
    	});
    	// Renderer for probability column
    	_ctrlTable.setDefaultRenderer(Double.class, new DefaultTableCellRenderer(){
    		@Override
    		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    			setHorizontalAlignment(SwingConstants.CENTER);
    			// A null or NaN value is drawn as a dash.
    			if( value==null ) setText("-");
    			else if( Double.isNaN( (Double)value ) ) {
    				setText("-");
    			}
    			return this;
    		}
    	});
    	// Editor for probability column
    	_ctrlTable.setDefaultEditor(Double.class, new CheckCellEditor(){
    		// Editors are chosen by column class, and the model declares the probability and both
    		// LSR columns as Double. So all three are checked as required probabilities, and an
    		// empty value is rejected in each.
    		@Override
    		protected boolean check(String value) {
    			return checkProbability(value, _ctrlTable, false);
    		}
    	});
    	// Renderer for order column
    	_ctrlTable.setDefaultRenderer(Integer.class, new DefaultTableCellRenderer(){
    		@Override
    		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    			setHorizontalAlignment(SwingConstants.CENTER);
    			if( value==null ) setText("-");
    			return this;
    		}
    	});
    	// Editor for order column
    	_ctrlTable.setDefaultEditor(Integer.class, new CheckCellEditor(){
    		@Override
    		protected boolean check(String value) {
    			return checkOrder(value, _ctrlTable);
    		}
    	});
    	// Delete is enabled only while something is selected and the user is an admin.
    	ListSelectionModel model = _ctrlTable.getSelectionModel();
    	model.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				// can delete when at least one row is selected
				_ctrlDel.setEnabled( _isAdmin && _ctrlTable.getSelectedRowCount()!=0 );
			}
    	});
    	return new JScrollPane(_ctrlTable);
    }
    
    private Component createButtons(){
    	_ctrlAdd = new JButton(ResMsgVoc.getString("VOC_ADD"));
    	_ctrlDel = new JButton(ResMsgVoc.getString("VOC_TAKEOUT"));
    	
    	JPanel panel = new JPanel(new GridBagLayout());
    	panel.add(_ctrlAdd, new GridBagConstraints(0, 0, 1, 1, 0, 0
    			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
    	panel.add(_ctrlDel, new GridBagConstraints(1, 0, 1, 1, 0, 0
    			, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

    	_ctrlAdd.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				addCriticity();
			}
    	});
    	_ctrlDel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int[] indexes = _ctrlTable.getSelectedRows();
				// Rows are removed from the highest selected index down, so a removal does not
				// shift the indices still to be deleted. For example, selecting rows 1 and 3
				// removes 3 and then 1.
				for( int i=indexes.length -1; i>=0; --i ){
					_model.del( indexes[i] );
				}
			}
    	});
    	// Stays disabled until the selection listener sees a selected row.
    	_ctrlDel.setEnabled(false);
    	_ctrlAdd.setEnabled(_isAdmin);
    	
    	return panel;
    }

	/**
	 * Returns false after an error dialog when the name is empty, when DBFactory.verifyName gives
	 * any non-zero result, or when it equals another row's name ignoring case. The table serves
	 * both as the dialog parent and as the source of existing names.
	 */
	private static boolean checkName(String value, JTable table) {
		// Test empty...
		if( value.isEmpty() ){
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(table),
					ResMsgCore.getString("MSG_ERR_TEXT_EMPTY"),
					ResMsgVoc.getString("VOC_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// valid name
		if( DBFactory.verifyName(value)!=0 ){
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(table),
					ResMsgObj.getString("MSG_ERR_VERIFY_NAME"),
					ResMsgVoc.getString("VOC_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// unique (case insensitive)
		for( int row=0; row<table.getRowCount(); ++row ){
			// The row being edited is skipped, so confirming a row with its own name, or a case
			// change of it, is accepted. From addCriticity nothing is being edited and
			// getEditingRow is -1, so every row is compared.
			if( row != table.getEditingRow() ){
				// The model column index is converted because the table's getValueAt takes view
				// columns.
				if( ((String)table.getValueAt(row, table.convertColumnIndexToView(ProjectCriticityTableModel.IDX_NAME))).equalsIgnoreCase(value) ){
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(table),
							ResMsgObj.getString("DLG_CRITICITY_ERR_ALREADY"),
							ResMsgVoc.getString("VOC_ERROR"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * With opt false, as the Double editor uses it, an empty or null value leaves dval at NaN and
	 * is rejected; with opt true, such a value is accepted without parsing. Out-of-range and
	 * unparsable input both become NaN, so one error path handles them: "0.25" passes, while "1.5"
	 * and "abc" fail.
	 */
	private static boolean checkProbability(String value, JTable table, boolean opt) {
		// Value must be a number between 0 and 1 (may be empty if optional)
		double dval = Double.NaN;
		if( (value != null && !value.isEmpty()) || !opt ){
			try{
				if( value != null && !value.isEmpty() ){
					dval = Double.parseDouble(value);
					if( dval<0 || dval>1 ) {
						dval = Double.NaN;
					}
				}
			} catch( NumberFormatException nfe ){}
			if( Double.isNaN(dval) ){
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(table),
						ResMsgCore.getString("MSG_ERR_BAD_FIELD"),
						ResMsgVoc.getString("VOC_ERROR"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The order must be a non-negative integer. Empty and unparsable input keep the sentinel -1
	 * and fail like "-2", while "0" and "7" pass.
	 */
	private static boolean checkOrder(String value, JTable table) {
		int dval = -1;
		try{
			if( value != null && !value.isEmpty() ){
				dval = Integer.parseInt(value);
			}
		} catch( NumberFormatException nfe ){
			
		}
		if( dval < 0 ){
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(table),
					ResMsgCore.getString("MSG_ERR_BAD_FIELD"),
					ResMsgVoc.getString("VOC_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Asks for a name in an input dialog and appends a new criterion with only that name set.
	 * Returns true when the user cancels or the row is added, and false when the name is rejected.
	 */
	private boolean addCriticity(){
		// name
		Object[] options = {ResMsgVoc.getString("VOC_VALIDATE"), ResMsgVoc.getString("VOC_CANCEL")};
		JOptionPane pane = new JOptionPane(
				ResMsgVoc.getString("VOC_CRITICITY"),
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		// wantsInput adds a text field whose text becomes the pane's input value.
		pane.setWantsInput(true);
		JDialog dlg = pane.createDialog(JOptionCecilia.getTopContainerOf(this), ResMsgObj.getString("DLG_CRITICITY_TITLE"));
		dlg.pack();
		dlg.setVisible(true);
		dlg.dispose();
		// Any answer other than the Validate option, including closing the window, leaves the list
		// unchanged.
		if( !options[0].equals(pane.getValue()) ) return true;

		String name = (String)pane.getInputValue();
		
		if( !checkName(name, _ctrlTable) ) return false;
		
		// Adding through the model marks the project modified and tells the table about the new
		// last row.
		_model.add(new CriticityCriterion()
			.setName(name));
		
		return true;
	}	

    /**
     * Text-field editor that runs check on the typed text before committing; subclasses supply
     * only check.
     */
    private abstract class CheckCellEditor extends DefaultCellEditor {
    	public CheckCellEditor(){
    		super(new JTextField());
    		// Editing starts on a double click, so a single click only selects.
    		super.setClickCountToStart(2);
    	}
    	
    	protected abstract boolean check(String value);
    	
    	public boolean stopCellEditing() {
    		String value = (String)super.getCellEditorValue();
            if( check(value) ) return super.stopCellEditing();
            else {
            	// A rejected value is discarded and the cell shows its previous value, and
            	// returning false tells the table that editing did not stop normally.
            	this.cancelCellEditing();
            	return false;
            }
        }
    	/**
    	 * Starting an edit does not change the row selection, so the delete button state stays as
    	 * it was.
    	 */
    	public boolean shouldSelectCell(EventObject anEvent) { return false; }
    }
}
