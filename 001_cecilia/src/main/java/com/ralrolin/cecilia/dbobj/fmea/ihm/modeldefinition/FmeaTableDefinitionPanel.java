/*
 * A Swing panel that lists the column definitions of a table model in a JTable and lets the user
 * add, edit, remove, reorder and sort them, and open a dictionary manager. Rows come from the
 * owning FmeaModelDefinitionPanel's _fmeaData array. Each structural change goes to the model's
 * table definition, then _fmeaData is re-fetched and the table model fires a data change. Full
 * edits run in EditFmeaPanel inside a modal EditDialog, on a copy that is applied back only when
 * the dialog is not cancelled. A nested EditFormula dialog shows the numeric columns as $n
 * operands and checks a formula's operands against them. The _enabled flag gates every button and
 * every cell edit.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import com.ralrolin.cecilia.core.cecilia.CApplInit;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.ihm.dialog.DictionnaryManagerPanel;
import com.ralrolin.cecilia.dbobj.fmea.ihm.dialog.SortDlg;
import com.ralrolin.cecilia.dbobj.fmea.model.DictionnaryManager;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.Formula;
import com.ralrolin.cecilia.dbobj.fmea.model.SortData;
import com.ralrolin.cecilia.dbobj.fmea.util.Util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Holds no column list of its own: it reads and replaces the owning panel's _fmeaData, _entityData
 * and _fmea fields directly, so every refresh goes through those fields.
 */
class FmeaTableDefinitionPanel extends JPanel
{
	/**
	 * Owner whose shared fields supply the rows, the entity list and the model that changes are
	 * written to.
	 */
	private final FmeaModelDefinitionPanel	_definitionPanel;
	/**
	 * Its rows index straight into _definitionPanel._fmeaData, so it must fire a change whenever
	 * that array is replaced.
	 */
	private FmeaTableModel		_tFmeaModel;
	private JTable				_table;
	private JScrollPane			_scpane;
	private JButton	_bAdd = new JButton(Messages.getString("FmeaTableDefinitionPanel.0"));
	private JButton	_bEdit = new JButton(Messages.getString("FmeaTableDefinitionPanel.17"));
	private JButton	_bRemove = new JButton(Messages.getString("FmeaTableDefinitionPanel.1"));
	private JButton	_bMoveUp = new JButton(Messages.getString("FmeaTableDefinitionPanel.2"));
	private JButton	_bMoveDown = new JButton(Messages.getString("FmeaTableDefinitionPanel.3"));
	private JButton	_bSort = new JButton(Messages.getString("FmeaTableDefinitionPanel.39"));
	private JButton	_bDico = new JButton(Messages.getString("FmeaTableDefinitionPanel.41"));

	/**
	 * _combo1 is the editor for the entity column (2) and _combo2 for the attribute column (3);
	 * _combo2's item list is reloaded for each row in prepareEditor.
	 */
	private JComboBox	_combo1;
	private JComboBox	_combo2;
	/**
	 * When false, updateButtonStates disables every button and the JTable override refuses every
	 * cell edit; set through setPanelEnabled.
	 */
	private boolean		_enabled = true;
    

	
    FmeaTableDefinitionPanel(FmeaModelDefinitionPanel panel)
    {
        super(new GridBagLayout());

        _definitionPanel = panel;
        _tFmeaModel = new FmeaTableModel();
    	_table = new JTable(_tFmeaModel)
    	{
            public boolean isCellEditable(int row, int col)
            {
            	// Combines the panel-wide switch with the model's per-cell rules, so disabling the
            	// panel needs no change to FmeaTableModel.
            	return _enabled && super.isCellEditable(row, col);
            }
 
    		public Component prepareEditor(TableCellEditor editor, int row, int column)
    		{
    			// The attribute editor lists the attributes of the row's entity
        		if (column==3)
        		{
        			// No row sorter is installed, so the view row is also the index into
        			// _fmeaData.
        			FmeaColumnDefinition def = (FmeaColumnDefinition) _definitionPanel._fmeaData[row];
        			// Null attribute data when the row has no entity; the model's isCellEditable
        			// already refuses column 3 in that case.
        			Object[] attributeData = (def.getEntityDefinition()==null ? null : def.getEntityDefinition().getAttributeDefinitions());
        			((AttributeDefinitionComboBoxModel) _combo2.getModel()).setAttributeData( attributeData );
        		}    		
        		// Called only after _combo2's model has been reset, so the editor opens on the
        		// current row's attributes rather than those of the previously edited row.
        		return super.prepareEditor(editor, row, column);
    		}
        };
        _scpane = new JScrollPane(_table);
        _combo1 = new JComboBox( new EntityDefinitionComboBoxModel(_definitionPanel) );
        _combo2 = new JComboBox( new AttributeDefinitionComboBoxModel() );

        _table.setPreferredScrollableViewportSize(new Dimension(700, 300));
        // Fixed column order keeps view indexes equal to model indexes, which the column==3 test
        // and the editors installed on columns 2 and 3 depend on.
        _table.getTableHeader().setReorderingAllowed(false);

        JPanel bPanel = new JPanel(new GridBagLayout());
        bPanel.add(_bAdd,      new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0)); 
        bPanel.add(_bEdit,     new GridBagConstraints(0,1, 1,1, 0,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));  
        bPanel.add(_bRemove,   new GridBagConstraints(0,2, 1,1, 0,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));  
        bPanel.add(_bMoveUp,   new GridBagConstraints(0,3, 1,1, 0,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
        bPanel.add(_bMoveDown, new GridBagConstraints(0,4, 1,1, 0,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
        bPanel.add(_bSort,     new GridBagConstraints(0,5, 1,1, 0,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
        // Weighty 1 on the last button takes the spare height, so the button stack stays at the
        // top.
        bPanel.add(_bDico,     new GridBagConstraints(0,6, 1,1, 0,1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
        
        add(_scpane, new GridBagConstraints(0,0, 1,1, 1,1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));
        // The table takes all extra width (weightx 1) while the button column keeps its preferred
        // width.
        add( bPanel, new GridBagConstraints(1,0, 1,1, 0,1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));

        // Column 0 shows only the row position, so it is kept narrow and fixed.
        _table.getColumnModel().getColumn(0).setMaxWidth(30);
        _table.getColumnModel().getColumn(0).setResizable(false);
        
        DefaultCellEditor cellEditor;
        cellEditor = new DefaultCellEditor( _combo1 );
		// A double click is needed to open the combo editor, so a single click only selects the
		// row.
		cellEditor.setClickCountToStart(2);

		_table.getColumnModel().getColumn(2).setCellEditor(cellEditor);
        cellEditor = new DefaultCellEditor( _combo2 );
		cellEditor.setClickCountToStart(2);
		_table.getColumnModel().getColumn(3).setCellEditor(cellEditor);

		_bAdd.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Without entity definitions nothing can be added; updateButtonStates also
				// disables the button in that case.
				if (_definitionPanel._entityData.length==0)
					return;
				
				// Starts with all four values null; validateFields in the edit panel fills it in
				// when the user confirms.
				FmeaColumnDefinition	def = new FmeaColumnDefinition(null,null,null, null);
        		final EditFmeaPanel		editPanel = new EditFmeaPanel(def);
        		Window 					window = SwingUtilities.getWindowAncestor(_definitionPanel);
                EditDialog dlg = null;
        		// EditDialog needs a Frame or Dialog owner; any ancestor that is not a Frame takes
        		// the Dialog branch.
        		if ( window instanceof Frame )
        			dlg = new EditDialog( (Frame)window, Messages.getString("FmeaTableDefinitionPanel.4"), true, editPanel, 3)
                    {
                        // Returns validateFields, which both checks the form and, on success,
                        // writes the values into def.
                        protected boolean closeEnabled() 
                        {
            		        return( editPanel.validateFields() );
                        }
                    };
                else
        			dlg = new EditDialog( (Dialog)window, Messages.getString("FmeaTableDefinitionPanel.4"), true, editPanel, 3)
                    {
                        protected boolean closeEnabled() 
                        {
            		        return( editPanel.validateFields() );
                        }
                    };
                    
                dlg.setVisible(true);
                dlg.dispose();
                // On cancel def is dropped and the table definition stays unchanged.
                if (dlg.isCanceled())
                	return;
				// The definition is added to the model first, then _fmeaData is re-fetched so the
				// row count and the indexes follow the table definition.
				_definitionPanel._fmea.getModel().getTableDefinition().addColumnDefinition(def);
				_definitionPanel._fmeaData = _definitionPanel._fmea.getModel().getTableDefinition().getColumnDefinitions();

				_tFmeaModel.fireTableDataChanged();
			}
		});
		
		_bEdit.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				int		row = _table.getSelectedRow();
				if ( row == -1 )
	    			return;

				FmeaColumnDefinition	colDef = (FmeaColumnDefinition) _definitionPanel._fmeaData[row];
				// Editing works on a copy so that a cancelled dialog leaves the live definition
				// untouched, even though validateFields writes into the object it was given.
				FmeaColumnDefinition	copy = colDef.getCopy();
        		final EditFmeaPanel		editPanel = new EditFmeaPanel(copy);
        		Window 					window = SwingUtilities.getWindowAncestor(_definitionPanel);
                EditDialog 				dlg = null;
                if ( window instanceof Frame)
                	dlg = new EditDialog( (Frame)window, Messages.getString("FmeaTableDefinitionPanel.4"), true, editPanel, 3)
                    {
                        protected boolean closeEnabled() 
                        {
            		        return( editPanel.validateFields() );
                        }
                    };
                else
                	dlg = new EditDialog( (Dialog)window, Messages.getString("FmeaTableDefinitionPanel.37"), true, editPanel, 3)
                    {
                        protected boolean closeEnabled() 
                        {
            		        return( editPanel.validateFields() );
                        }
                    };

                dlg.setVisible(true);
                dlg.dispose();
                if (dlg.isCanceled())
                	return;

				// Pulls the accepted values into the existing object, so the same instance stays
				// in _fmeaData and no re-fetch is needed.
				colDef.copy(copy);
				
				_tFmeaModel.fireTableDataChanged();
			}
		});
		
		_bRemove.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The model removes every selected row and refreshes _fmeaData itself.
				_tFmeaModel.removeRows( _table.getSelectedRows() );
			}
		});
		
		_bMoveUp.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				if ( _table.getSelectedRowCount() == 0 )
	    			return;
	    		// getSelectedRow gives the first selected row; row 0 cannot move up.
	    		if ( _table.getSelectedRow() == 0 )
	    			return;

	    		int row = _table.getSelectedRow();
				// Example: with row 3 selected the definition moves to position 2, _fmeaData is
				// re-fetched, and the selection is set to row 2 so it follows the moved column
				// after the full data change.
				_definitionPanel._fmea.getModel().getTableDefinition().changeColumnPosition(row, row-1);

				_definitionPanel._fmeaData = _definitionPanel._fmea.getModel().getTableDefinition().getColumnDefinitions();
				_tFmeaModel.fireTableDataChanged();
				_table.setRowSelectionInterval(row-1, row-1);
			}
		});
		
		_bMoveDown.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				if ( _table.getSelectedRowCount() == 0 )
	    			return;
	    		// The last row cannot move down.
	    		if ( _table.getSelectedRow() == _table.getRowCount()-1 )
	    			return;

		  		int row = _table.getSelectedRow();
				_definitionPanel._fmea.getModel().getTableDefinition().changeColumnPosition(row, row+1);
				
				_definitionPanel._fmeaData = _definitionPanel._fmea.getModel().getTableDefinition().getColumnDefinitions();
				_tFmeaModel.fireTableDataChanged();
				_table.setRowSelectionInterval(row+1, row+1);
			}
		});

		_bSort.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				Window window = SwingUtilities.getWindowAncestor(_definitionPanel);
				SortDlg dlg = null;
				// The sort dialog opens only under a Frame or Dialog ancestor; otherwise the
				// handler returns without showing anything.
				if ( window instanceof java.awt.Frame )
					dlg = new SortDlg((java.awt.Frame)window, Messages.getString("FmeaTableDefinitionPanel.40"));
				else if ( window instanceof java.awt.Dialog )
					dlg = new SortDlg((java.awt.Dialog)window, Messages.getString("FmeaTableDefinitionPanel.40"));
				
				if ( null == dlg )
				{
					return;
				}

				// columns receives every definition; numericColumns receives only those whose
				// column class is exactly FmeaAttributeDefinition.Integer or
				// FmeaAttributeDefinition.Double.
				Vector      columns = new Vector();
				Vector      numericColumns = new Vector();
				for ( int i = 0; i < _definitionPanel._fmeaData.length; i++ )
				{
					FmeaColumnDefinition colDef = (FmeaColumnDefinition) _definitionPanel._fmeaData[i];
					columns.add( colDef );
					if (colDef.getColumnClass()==FmeaAttributeDefinition.Integer.class || colDef.getColumnClass()==FmeaAttributeDefinition.Double.class)
						numericColumns.add( colDef );
				}

				// The dialog edits a copy of the current SortData, or a new SortData(false) when
				// none exists, so a cancel leaves the model's sort settings as they were.
				SortData sortData = (_definitionPanel._fmea.getModel().getSortData() == null) ? new SortData(false) : _definitionPanel._fmea.getModel().getSortData().copy();
				
				dlg.setData( columns, numericColumns, sortData );
				dlg.setVisible( true );
				dlg.dispose();
				if ( dlg.canceled() )
					return;
			
				// The model's sort settings are replaced only after a confirmed dialog.
				_definitionPanel._fmea.getModel().setSortData(dlg.getData());
			}
		} );
		
		_bDico.addActionListener( new ActionListener()
    	{
            public void actionPerformed( ActionEvent e )
            {
                CApplInit               appli;
                DictionnaryManager 		dicoMgr;
                
                appli = CApplInit.getInstance();
                dicoMgr = _definitionPanel._fmea.getModel().getDicoMgr();

            	// The dictionary dialog is owned by the application's top window, not by this
            	// panel's ancestor.
            	DictionnaryManagerPanel	dicoMgrDlg = new DictionnaryManagerPanel(appli.getTopWindow(), Messages.getString("FmeaTableDefinitionPanel.42"));
                dicoMgrDlg.setDictionnaries(dicoMgr.getDictionnaries());
                dicoMgrDlg.setWriteAccess(true);
                
            	dicoMgrDlg.setVisible(true);
                if ( dicoMgrDlg.canceled() )
                	return;
                // Dictionaries are written back to the model's manager only when the dialog was
                // not cancelled.
                dicoMgr.setDictionnaries(dicoMgrDlg.getDictionnaries());
            }
        });

        _table.getSelectionModel().addListSelectionListener( new  ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                 // Any selection change re-evaluates the button rules, since most of them depend
                 // on how many rows are selected.
                 updateButtonStates();
            }
        } );
	}

	/**
	 * Example: with two rows selected, Edit, Move Up and Move Down are off and Remove is on; Add
	 * needs at least one entity definition, Sort needs at least one row, and _enabled false turns
	 * every button off.
	 */
	void updateButtonStates()
	{
		_bAdd.setEnabled(_enabled && _definitionPanel._entityData.length!=0);
		_bEdit.setEnabled(_enabled && _table.getSelectedRowCount()==1);
		_bRemove.setEnabled(_enabled && _table.getSelectedRowCount()!=0);
		_bMoveUp.setEnabled(_enabled && _table.getSelectedRowCount()==1);
		_bMoveDown.setEnabled(_enabled && _table.getSelectedRowCount()==1);
		_bSort.setEnabled(_enabled && _table.getRowCount()!=0);
		_bDico.setEnabled(_enabled);
		
	}
	/**
	 * Refreshes the rows from _fmeaData and then the buttons, since Add and Sort depend on the
	 * owner's arrays as well as on the selection.
	 */
	public void updateContent()
	{
		_tFmeaModel.fireTableDataChanged();
		updateButtonStates();
	}

	/**
	 * Stores the flag and refreshes the buttons; cell editing reads _enabled on each edit, so it
	 * needs no refresh.
	 */
	public void setPanelEnabled(boolean enabled)
	{
		_enabled = enabled;
		updateButtonStates();
	}

    /**
     * Five columns: row position, name, entity, attribute and formula text, all read live from
     * _definitionPanel._fmeaData.
     */
    private class FmeaTableModel extends AbstractTableModel
    {
        private String[] columnNames =
        {
        	Messages.getString("FmeaTableDefinitionPanel.6"),
            Messages.getString("FmeaTableDefinitionPanel.7"),
            Messages.getString("FmeaTableDefinitionPanel.8"),
            Messages.getString("FmeaTableDefinitionPanel.9"),
            Messages.getString("FmeaTableDefinitionPanel.19")
        };

        public String getColumnName(int col) 
        {
        	return columnNames[col]; 
        }
        
    	public int getColumnCount()
    	{
  			return columnNames.length;
  		}

  		public int getRowCount() 
  		{
  			return _definitionPanel._fmeaData.length;
  		}

  		/**
  		 * The position and formula columns are never editable and the name always is; entity and
  		 * attribute are editable only when the row already has an entity, so a formula column
  		 * cannot be turned into a link from the table.
  		 */
  		public boolean isCellEditable(int row, int col) 
  		{ 
  			if (col==0)
  				return false;
  			if (col==1)
  				return true;
  			if (col==2 || col==3)
  			{
  				FmeaColumnDefinition colDef = (FmeaColumnDefinition) _definitionPanel._fmeaData[row];
  				if ( colDef.getEntityDefinition()==null )
  					return false;
  			}
  			if (col==4)
  				return false;
  			return true; 
  		}
  		
  		public Class getColumnClass(int col)
  		{
      		switch(col)
      		{
      			// Integer for column 0 lets the default renderer show the position as a number.
      			case 0: return Integer.class;
      			case 1: return String.class;
      			case 2: return String.class;
      			case 3: return String.class;
      			case 4: return String.class;
      		}
      		return null;
      	}
      	
  		public Object getValueAt(int row, int col) 
  		{
  			FmeaColumnDefinition	def = (FmeaColumnDefinition) _definitionPanel._fmeaData[row];
      		switch(col)
      		{
      			// The 0-based position in the table definition, boxed as an Integer.
      			case 0: return row;
      			case 1: return def.getName();
      			case 2: return def.getEntityDefinition();
      			case 3: return def.getAttributeDefinition();
      			// Linked columns show nothing in the formula column; the others show their formula
      			// text.
      			case 4: return def.isLinkedToAttribute() ? null : def.getFormula().getText();
      		}
      		return null;
  		}
  		
  		public void setValueAt(Object value, int row, int col) 
  		{
  			FmeaColumnDefinition	def = (FmeaColumnDefinition) _definitionPanel._fmeaData[row];
  			
  			switch( col )
      		{
      			case 1:
  						// An unchanged name returns at once, so keeping a column's own name never
  						// trips the duplicate check below.
  						if ( value.equals(def.getName()) )
  	  						return;
  	  					// An empty name is refused with a message and the old name is kept.
  	  					if ( value==null || value.toString().length()==0 )
  	  					{
  		  					String msg = Messages.getString("FmeaTableDefinitionPanel.16");
  		            		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(FmeaTableDefinitionPanel.this), msg, Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE);
  		  					return;
  	  					}
  	  					// Any other column already using the name causes a refusal; the lookup
  	  					// goes through the table definition, not through _fmeaData.
  	  					if ( _definitionPanel._fmea.getModel().getTableDefinition().getColumnDefinitionWithName((String)value)!=null )
  	  					{
  		  					String msg = Messages.getString("FmeaTableDefinitionPanel.10");
  		            		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(FmeaTableDefinitionPanel.this), msg, Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE);
  		            		return;
  	  					}
  				
  	  					def.setName((String)value);  						
  	  					break;

      			case 2: 
      					FmeaEntityDefinition entityDef = (FmeaEntityDefinition) value;
      					// The same entity (by reference) leaves the row as it was, keeping the
      					// chosen attribute.
      					if (entityDef==def.getEntityDefinition())
      						return;
      					def.setEntityDefinition(entityDef);
      					// A new entity resets the attribute to that entity's first attribute so
      					// the pair stays consistent; for example, switching from entity A to
      					// entity B sets the attribute to element 0 of B's list.
      					def.setAttributeDefinition((FmeaAttributeDefinition) entityDef.getAttributeDefinitions()[0]);
  						// Column 3 is repainted as well, since its value changed along with the
  						// entity.
  						super.fireTableCellUpdated(row, 3);
  						break;
      							
      			case 3: 
      					// The value comes from _combo2, whose list prepareEditor loaded from this
      					// row's entity.
      					def.setAttributeDefinition((FmeaAttributeDefinition)value); 
  				  		break;
      		}
  		}
        
  		/**
  		 * Removes each selected definition from the table definition, and from the sort settings
  		 * when they exist so they drop it too; _fmeaData is re-fetched once, after the loop.
  		 */
  		public void removeRows(int[] rows)
		{
    		for( int i = rows.length-1; i >= 0; i-- )
	    	{
    			FmeaColumnDefinition colDef = (FmeaColumnDefinition) _definitionPanel._fmeaData[rows[i]];
	        	_definitionPanel._fmea.getModel().getTableDefinition().removeColumnDefinition(colDef);
	        	
	        	if ( _definitionPanel._fmea.getModel().getSortData()!=null )
	        		_definitionPanel._fmea.getModel().getSortData().removeColumn(colDef);
	    	}
    		_definitionPanel._fmeaData = _definitionPanel._fmea.getModel().getTableDefinition().getColumnDefinitions();
	    	super.fireTableDataChanged();
		}
    }

    /**
     * Form for one column definition: a name plus either a link to an entity attribute (rb1) or a
     * formula (rb2). The definition is written only in validateFields.
     */
    class EditFmeaPanel extends JPanel
    {
    	/**
    	 * The object validateFields writes into: a new definition for Add, a copy of the live one
    	 * for Edit.
    	 */
    	private FmeaColumnDefinition columnDefinition;
	
		private JLabel			label1 = new JLabel(Messages.getString("FmeaTableDefinitionPanel.11"));
		private JLabel			label2 = new JLabel(Messages.getString("FmeaTableDefinitionPanel.12"));
		private JLabel			label3 = new JLabel(Messages.getString("FmeaTableDefinitionPanel.13"));
    	private JTextField		field1 = new JTextField( 20 );
        /**
         * The form's own combos, separate from the table's _combo1 and _combo2.
         */
        private JComboBox		combo1 = new JComboBox( new EntityDefinitionComboBoxModel(_definitionPanel) );
        private JComboBox		combo2 = new JComboBox( new AttributeDefinitionComboBoxModel() );
		private JRadioButton 	rb1 = new JRadioButton(Messages.getString("FmeaTableDefinitionPanel.18"));
		private JRadioButton 	rb2 = new JRadioButton( Messages.getString("FmeaTableDefinitionPanel.19") );
		/**
		 * Shows the formula read-only; its text changes only through the formula dialog opened by
		 * bEdit.
		 */
		private JTextArea		ta = new JTextArea();
		private JButton			bEdit = new JButton(Messages.getString("FmeaTableDefinitionPanel.20"));
        
		public EditFmeaPanel(FmeaColumnDefinition colDef)
		{
			super( new GridBagLayout() );

			columnDefinition = colDef;

	        rb1.setFocusPainted(false);
	        rb2.setFocusPainted(false);
	        
    		
	        add(label1, new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets(5,5,5,20), 0,0)); 
	        add(field1, new GridBagConstraints(1,0, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
	        	        
	        JPanel p = new JPanel( new GridBagLayout() );
	        p.add(rb1, new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
	        p.add(new JSeparator(), new GridBagConstraints(1,0, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,0), 0,0));
	        add(p, new GridBagConstraints(0,1, 2,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));

	        add(label2, new GridBagConstraints(0,2, 1,1, 0,0, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets(5,5,5,20),0,0));
	        add(label3, new GridBagConstraints(0,3, 1,1, 0,0, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets(5,5,5,20), 0,0)); 
	        add(combo1, new GridBagConstraints(1,2, 1,1, 1,0, GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
		
	        add(combo2, new GridBagConstraints(1,3, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));

	        p = new JPanel( new GridBagLayout() );
	        p.add(rb2, new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
	        p.add(new JSeparator(), new GridBagConstraints(1,0, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,0), 0,0));
	        add(p, new GridBagConstraints(0,4, 2,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));

	        JScrollPane scpane = new JScrollPane(ta);
	        add(scpane, new GridBagConstraints(0,5, 2,1, 1,1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));

	        add(bEdit, new GridBagConstraints(0,6, 1,1, 0,0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
	        
	        ta.setOpaque(false);
	        ta.setEditable(false);

	        // Width 0 leaves the width to the layout's fill; the height is held at 50.
	        scpane.setPreferredSize(new Dimension(0,50));
	        
	        // The group makes rb1 and rb2 exclusive; rb1 is preselected, so a new definition
	        // starts in link mode.
	        ButtonGroup group = new ButtonGroup();
	        group.add(rb1);
	        group.add(rb2);
	        rb1.setSelected(true);

	        // init runs before the listeners exist, so its combo changes do not trigger them;
	        // updateComponentStates then aligns the widgets with the radio that init chose.
	        init( colDef );
	        updateComponentStates();
	        defineListeners();
		}

		/**
		 * For a linked column the entity is selected, the attribute list is reloaded from it, and
		 * only then is the attribute selected, so it is chosen from that entity's own list.
		 */
		protected void init( FmeaColumnDefinition colDef )
		{
			field1.setText(colDef.getName());
			ta.setText(colDef.getFormula()==null ? "" : colDef.getFormula().getText());
			
			if ( colDef.isLinkedToAttribute() )
			{
				rb1.setSelected(true);
				combo1.setSelectedItem(colDef.getEntityDefinition());
				updateAttributeComboBox();
				combo2.setSelectedItem(colDef.getAttributeDefinition());
			}
			else if ( colDef.getFormula()!=null )
			{
				rb2.setSelected(true);
			}
			// With no entity (a new definition or a formula column) combo2 is still filled from
			// combo1's current item, if any.
			if (colDef.getEntityDefinition()==null)
				updateAttributeComboBox();
		}

		protected void defineListeners()
		{
			ItemListener itemListener = new ItemListener()
			{
				public void itemStateChanged( ItemEvent e )
				{
					updateComponentStates();
				}
			};
			rb1.addItemListener( itemListener );
			rb2.addItemListener( itemListener );
	       	
	       	combo1.addItemListener( new ItemListener()
	       	{
				public void itemStateChanged(ItemEvent e) 
				{
	      			// An ItemEvent arrives for both the deselected and the newly selected item;
	      			// each call reads combo1's current selection.
	      			updateAttributeComboBox();
				}   			
	       	});

	       	bEdit.addActionListener( new ActionListener()
	       	{
				public void actionPerformed(ActionEvent e) 
				{
					// The formula dialog starts from the shown text; ta is updated only when the
					// dialog is confirmed.
					EditFormula editor = new EditFormula(ta.getText());
					if ( !editFormula( editor ) )
						return;
	    			ta.setText(editor.getFormula());
				}
	       	});
		}
		
		/**
		 * Link mode enables both combos and disables the formula area and its button; formula mode
		 * does the opposite. Focus follows the area's enabled state.
		 */
		protected void updateComponentStates()
		{
			if ( rb1.isSelected() )
	        {
				combo1.setEnabled(true);
				combo2.setEnabled(true);
				bEdit.setEnabled(false);
				ta.setEnabled(false);
				ta.setFocusable(false);
			}
	        else if ( rb2.isSelected() )
	        {
	        	combo1.setEnabled(false);
	        	combo2.setEnabled(false);
				bEdit.setEnabled(true);
				ta.setEnabled(true);
				ta.setFocusable(true);
			}
		}

		protected void updateAttributeComboBox()
		{
	 			
  			// A null selection leaves combo2's list unchanged.
  			FmeaEntityDefinition entityDef =  (FmeaEntityDefinition)combo1.getSelectedItem();
  			if ( entityDef!=null )
  				((AttributeDefinitionComboBoxModel) combo2.getModel()).setAttributeData( entityDef.getAttributeDefinitions() );
		}

        /**
         * Checks run in order: non-empty name, name unique among the other rows, and a formula
         * present in formula mode. After that the text is parsed and everything is written into
         * columnDefinition; returning false writes no more.
         */
        public boolean validateFields()
    	{
        	String name = field1.getText();
        	if ( name.length() == 0 )
        	{
 	            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("FmeaTableDefinitionPanel.14"), Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE );
	            return false;
	        }
        	
        	// Example: editing column "Cost" while keeping the name skips the loop; renaming it to
        	// a name another row already has shows a message and returns false.
        	if ( !name.equals(columnDefinition.getName()) )
        	{
                for( int i = 0; i < _definitionPanel._fmeaData.length; i++ )
                {
                	FmeaColumnDefinition colDef = (FmeaColumnDefinition) _definitionPanel._fmeaData[i];
                	if ( name.equals(colDef.getName()) )
                	{
            	        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("FmeaTableDefinitionPanel.15"), Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE );
            	        return false;
            	    }
                }        		
        	}
        	
        	if ( rb2.isSelected() && ta.getText().length()==0 )  
        	{
	            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("FmeaTableDefinitionPanel.38"), Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE );
	            return false;
        	}
        	
      		try
    		{
    			// The text is parsed in both modes; on a parse error the trace is printed and
    			// false is returned with nothing written.
    			Formula formula = new Formula(ta.getText());
    			columnDefinition.setFormula(formula);
      		}
  			catch ( Formula.InvalidExpressionException ex ) 
      		{  				
    			ex.printStackTrace();
    			return false;
      		}
    		columnDefinition.setName(name);
        	// Link mode stores the chosen entity and attribute; formula mode clears both, so
        	// getValueAt then shows the formula text.
        	if ( rb1.isSelected() )
        	{
        		columnDefinition.setLinkToAttribute(true);
    			columnDefinition.setEntityDefinition((FmeaEntityDefinition) combo1.getSelectedItem());
    			columnDefinition.setAttributeDefinition((FmeaAttributeDefinition)combo2.getSelectedItem());
        	}
        	else if ( rb2.isSelected() )
        	{
        		columnDefinition.setLinkToAttribute(false);
    			columnDefinition.setEntityDefinition(null);
    			columnDefinition.setAttributeDefinition(null);
        	}
        	
    		return true;
    	}
        
        /**
         * This getter and the ones below read the widgets as they are, without validation; only
         * validateFields writes into columnDefinition.
         */
        public String getSelectedName()
        {
        	return( field1.getText() );
        }

        public FmeaEntityDefinition getSelectedRelatedEntityDefinition()
        {
        	return( (FmeaEntityDefinition)combo1.getSelectedItem() );
        }

        public FmeaAttributeDefinition getSelectedRelatedAttributeDefinition()
        {
        	return( (FmeaAttributeDefinition)combo2.getSelectedItem() );
        }

        public boolean isLink()
        {
        	return(rb1.isSelected());
        }
        
        public boolean isFormula()
        {
        	return(rb2.isSelected());
        }

        public String getFormula()
        {
        	return(ta.getText());
        }
        
        /**
         * Opens EditFormula in a modal EditDialog whose close check is isValidFormula, and returns
         * false only when the dialog was cancelled. pack applies the preferred sizes set in
         * EditFormula.
         */
        public boolean editFormula(final EditFormula editor)
        {
    		Window 		window = SwingUtilities.getWindowAncestor(_definitionPanel);
            EditDialog 	dlg = null;
    		String		title = Messages.getString("FmeaTableDefinitionPanel.21");
    		if ( window instanceof Frame )
    			dlg = new EditDialog( (Frame)window, title, true, editor, 3)
                {
                    protected boolean closeEnabled() 
                    {
                        return( editor.isValidFormula() );
                    }
                };
            else
    			dlg = new EditDialog( (Dialog)window, title, true, editor, 3)
                {
                    protected boolean closeEnabled() 
                    {
                        return( editor.isValidFormula() );
                    }
                };
            dlg.pack();
            dlg.setVisible(true);
            dlg.dispose();
            if (dlg.isCanceled())
            	return false;
            return true;
        }
        
    	/**
    	 * Dialog body with three parts: help text (lab), the editable formula (ta1) and a
    	 * read-only list of operands (ta2).
    	 */
    	private class EditFormula extends JPanel
    	{
    		private JTextArea	lab = new JTextArea();
    		private JTextArea	ta1 = new JTextArea();
    		private JLabel		lab2 = new JLabel(Messages.getString("FmeaTableDefinitionPanel.22"));
    		private JTextArea	ta2 = new JTextArea();
    		
    		public EditFormula(String formula)
    		{
    			super( new GridBagLayout() );
    			
    			// The help text is three message strings joined.
    			String label = "";
    			label += Messages.getString("FmeaTableDefinitionPanel.24");
    			label += Messages.getString("FmeaTableDefinitionPanel.25");
    			label += Messages.getString("FmeaTableDefinitionPanel.26");

    			add(lab, new GridBagConstraints(0,0, 1,1, 1,0, GridBagConstraints.NORTH,  GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),  0,0));
    	        JScrollPane scpane = new JScrollPane(ta1);
    	        add(scpane, new GridBagConstraints(0,1, 1,1, 1,1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));
    	        add(lab2, new GridBagConstraints(0,2, 1,1, 0,0, GridBagConstraints.WEST,  GridBagConstraints.NONE, new Insets(5,5,5,5),  0,0));
    	        JScrollPane scpane2 = new JScrollPane(ta2);
    	        add(scpane2, new GridBagConstraints(0,3, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
    	        
    	        lab.setText(label);
    	        lab.setCaretPosition(0);
		        lab.setLineWrap(true);
		        lab.setWrapStyleWord(true);
		        lab.setOpaque(false);
		        // The read-only text area borrows a JLabel's font so it reads like a label while
		        // still wrapping.
		        lab.setFont(new JLabel().getFont());
		        lab.setEditable(false);
		        lab.setFocusable(false);
    			ta1.setText(formula);
    			ta1.setCaretPosition(0);
    			scpane.setMinimumSize(new Dimension(200, 50));
    			scpane.setPreferredSize(new Dimension(200, 50));

    			// The edited column is found from the table's selected row; with no selection
    			// curColDef stays null and no column is left out.
    			int row = _table.getSelectedRow();
    			FmeaColumnDefinition curColDef = null;
    			if ( row!=-1 )
    				curColDef = (FmeaColumnDefinition) _definitionPanel._fmeaData[row];
    			FmeaTableDefinition tableDef = _definitionPanel._fmea.getModel().getTableDefinition();
    			// List the numeric columns, other than the edited one, usable as $n operands
            	String content = "";
            	// count advances with i for every column, so each $n matches the column's position
            	// even where columns are skipped; for example, with a text column at 0, numeric
            	// columns at 1 and 3, and the edited column at 2, the list shows $1 and $3.
            	for ( int i=0, count=0; i < tableDef.getColumnCount(); i++, count++ )
				{
				    FmeaColumnDefinition colDef = tableDef.getColumnDefinition(i);
    				if (colDef!=curColDef && colDef.getColumnType() instanceof FmeaAttributeDefinition.Number)
    					content += "$" + count + " = " + colDef.getName() + "\n";
				}
            	ta2.setText( content );
            	ta2.setCaretPosition(0);
		        ta2.setOpaque(false);
		        ta2.setEditable(false);
		        ta2.setFont(new JLabel().getFont());
		        
    	        scpane2.setBorder(null);
    			scpane2.setMinimumSize(new Dimension(200, 60));
    			scpane2.setPreferredSize(new Dimension(200, 60));
    		}

            public String getFormula()
            {
            	return( ta1.getText() );
            }
            
            public boolean isValidFormula()
            {
            	try 
            	{
            		// An empty formula passes here; validateFields refuses it separately in
            		// formula mode.
            		if ( ta1.getText().length()==0 )
            			return true;
            		
					Formula formula = new Formula(ta1.getText());
					
	    			int row = _table.getSelectedRow();
	    			FmeaColumnDefinition curColDef = null;
	    			if ( row!=-1 )
	    				curColDef = (FmeaColumnDefinition) _definitionPanel._fmeaData[row];
	    			FmeaTableDefinition tableDef = _definitionPanel._fmea.getModel().getTableDefinition();
	    			// Reject operands referring to the edited column or to a non-numeric column
	            	for ( int i=0, count=0; i < tableDef.getColumnCount(); i++, count++ )
					{
					    FmeaColumnDefinition colDef = tableDef.getColumnDefinition(i);
	    				// Example: a formula using $0 when column 0 is a text column shows the
	    				// error naming "$0" and returns false, which keeps the dialog from
	    				// accepting.
	    				if (formula.containsOperand(count) && (colDef==curColDef || !(colDef.getColumnType() instanceof FmeaAttributeDefinition.Number)))
	    				{
	    					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),  Util.FormatString(Messages.getString("FmeaTableDefinitionPanel.36"),"$"+count), Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE );
		        	        return false;
	    				}
					}
            	} 
            	catch (Formula.InvalidExpressionException e) 
            	{
            		e.printStackTrace();
            		// A parse failure shows the parser's own message, so the user sees why the
            		// text was refused.
            		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),  e.getMessage(), Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE );
            		return false;
				}
            	return true;
            }
    	}
    }    
}
