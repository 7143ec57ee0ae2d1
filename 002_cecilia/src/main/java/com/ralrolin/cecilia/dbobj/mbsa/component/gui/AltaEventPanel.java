/*
 * Shows the events of the current AltaComponent in a sortable Swing table, with add, edit and
 * delete actions, a name field for new events, in-place renaming in the name column and a dialog
 * that picks the optional columns. The table model reads the component's event list directly, so
 * every change first mutates that list, then calls refreshTable to fire a data change, and add,
 * delete and edit also mark the component modified and update its dependencies through the
 * application's DAO factory. Because the table has a row sorter, each row index passed between the
 * table and the event list is converted between view and model order. Construction order matters:
 * the actions are created before the table and popup that use them, and the table model before the
 * table that reads its columns. In reader mode the toolbar, name panel and popup menu are not
 * shown, and editing and deletion are refused.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsFactory;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractColumnsModel;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaEventListDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Reads events through _currentComponent and getAltaComponent(), neither of which is declared in
 * this class, so they come from AltaAbstractEventPanel.
 */
public class AltaEventPanel extends AltaAbstractEventPanel {
	/**
	 * Supplies the preferences that hold the column choice, the reader-mode flag, the DAO factory
	 * for dependency updates and the initialisation of new events.
	 */
	protected CeciliaAppl _appl;
	
	/**
	 * Event list.
	 */
	protected EventTable _ctrlTable;
	/**
	 * Must exist before _ctrlTable is built, because EventTable.createDefaultColumnsFromModel
	 * reads its column widths.
	 */
	protected EventTableModel _ctrlTableModel;

	/**
	 * Actions relative to the detailed event list.
	 */
    CeciliaAction _ctrlAdd, _ctrlDel, _ctrlEdit;

	/**
	 * Panel to ajust the selected events.
	 */
	protected JLabel _eventNameLabel;
	protected JTextField _eventName;
	
	/**
	 * A single text field shared as the name column's editor component; its own Enter and
	 * focus-loss handling commits the rename through validText.
	 */
	EventTableEditor _eventNameEditor = new EventTableEditor(); 

	/**
	 * View row index of the event being renamed in the table.
	 */
	int _editingRow = -1;

      /**
       * Cell renderer for the event preference.
       */
public class EventTableCellRenderer extends DefaultTableCellRenderer {

	public EventTableCellRenderer() {
		super();
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The superclass label keeps the text, colours and focus border; only the icon is chosen
		// here.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// The view row index is converted to model order before reading the component's event
		// list, so the icon follows its own event once the table is sorted.
		AltaEvent event = _currentComponent.getEvents().get(table.convertRowIndexToModel(row));
		
		// An event with neither an occurrence law nor a model law gets the empty icon; one with
		// either of them, for example only a model law, gets the properties icon.
		if (event.getOccurrence() == null && event.getModelLaw() == null)
			label.setIcon(ResIcoCore.getImageIcon("VIDE_PI"));
		else
			label.setIcon(ResIcoOcas.getImageIcon("EVENT_PROPERTIES"));
		return label;
	}
}
				

    /**
     * Event list.
     */
    public class EventTable extends AltaAbstractEventTable {

        /**
         * Gate read by EventTableModel.isCellEditable; only a left double click on the name column
         * sets it, and a mouse press, a stopped or cancelled edit and validText clear it, so a
         * single click never opens the editor.
         */
        public boolean _isEditable = false;

		public EventTable(AltaAbstractEventTableModel createTableModel) {
			super(createTableModel);
			setRowHeight(20);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Each press clears the editing flag, then copies the name of the single
					// selected row into the name field, or empties the field when several rows are
					// selected.
					_isEditable = false;
					if (_currentComponent == null)
						return;
					else {
						int[] indices = getSelectedRows();
						if (indices.length == 1) {
							int idxModel = convertRowIndexToModel(indices[0]);
							_eventName.setText(_currentComponent.getEvents().get(idxModel).getName());
						} else {
							_eventName.setText("");
						}
					}
				}
			});
		}

		@Override
		protected boolean withSorter() {
			// Turning the sorter on is why every row index passed between the table and the event
			// list is converted.
			return true;
		}

		@Override
		protected void doubleClickLeft (final MouseEvent e) {    	
            // Raised before editCellAt because editCellAt asks isCellEditable, which refuses
            // unless this flag is set.
            _isEditable = true;
            int colView = columnAtPoint(e.getPoint());
            int colModel = convertColumnIndexToModel(colView);
            if (colModel == 0){
                int rowView = rowAtPoint(e.getPoint());
                // The view row is kept so validText can find the edited event after the editor has
                // gone.
                _editingRow = rowView;
                editCellAt(rowView, colView);
                Component editor = getEditorComponent();
                if (editor != null) {
                    // Focus goes to the shared editor so typing reaches it, and so a later focus
                    // loss triggers validation.
                    editor.requestFocus();
                }
            }
            else {
                // A double click on any other column opens the edit dialog for the current
                // selection instead of editing in place.
                _isEditable = false;
                AltaEventPanel.this.doEditEvents();
            }
		}

        @Override
        public void editingCanceled(ChangeEvent e) {
            // Cleared before the default handling so the cell cannot be reopened without another
            // double click.
            _isEditable = false;
            super.editingCanceled(e);
        }

        @Override
        public void editingStopped(ChangeEvent e) {
            _isEditable = false;
            super.editingStopped(e);
        }

        /**
		 * @return the _editable
		 */
		public boolean isEditable() {
			return _isEditable;
		}

		/**
		 * @param editable the _editable to set
		 */
		public void setEditable(boolean editable) {
			_isEditable = editable;
		}


        @Override
        public void createDefaultColumnsFromModel() {
        	// Rebuilds the columns and then sets each width to the model field's Width info times
        	// 13 pixels, so the name field with width 10 becomes 130 pixels wide; the width uses
        	// the model index, while the editor and renderer go to view column 0.
        	super.createDefaultColumnsFromModel();        	
            TableColumnModel tableCols = getColumnModel();
            EventColumnsModel modelCols = _ctrlTableModel.getColumns();
        	for(int c = 0, s = getColumnCount(); c < s; c++){
        		TableColumn tableCol = tableCols.getColumn(c);
                int idxModel = convertColumnIndexToModel(c);
                int size = ((Number)modelCols.getColumnField(idxModel).getInfo("Width")).intValue();
                tableCol.setPreferredWidth(size * 13);
                if (c == 0){
                	tableCol.setCellEditor(new EventTableCellEditor());
                	tableCol.setCellRenderer(new EventTableCellRenderer());
                }
        	}
        }
        
        /**
         * Method called when the event selection is modified.
         * Then the event panel is updated accordingly.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
        	// Besides the default repaint, keeps the name field and the enabled state of edit and
        	// delete in step with the selection.
        	super.valueChanged(e);
			try{
				AltaEventPanel.this.selectEvent();
			}
			catch(NullPointerException nE){}
		}

    }

    
    public class EventTableEditor extends JTextField{
    	/**
    	 * Stops a second validation: Enter validates once, and the focus loss that follows must
    	 * not validate again.
    	 */
    	boolean enterHasBeenPressed = false;
    	EventTableEditor(){
    		super("");
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    	enterHasBeenPressed = true;
                    	validText();                     	
                    }
                }
            });        		
    	}
    	
        @Override
        public void processFocusEvent(FocusEvent e) {
            // The default focus handling runs first, so the field's normal focus behaviour is
            // kept.
            super.processFocusEvent(e);
            switch (e.getID()) {
            case FocusEvent.FOCUS_LOST: {
            	// Validate on focus loss unless Enter already did it
            	if (!enterHasBeenPressed){
            		validText();
            	}
                break;
            }
            case FocusEvent.FOCUS_GAINED:{
            	// Reset on focus gain so each editing session validates once, either by Enter or
            	// by losing focus.
            	enterHasBeenPressed = false;
            	break;
            }
            } 
        }
        
        public void validText(){
            // Commits the in-place rename: the stored view row is mapped to the model row, and
            // only a changed name is checked; if validateName returns null the event keeps its old
            // name, but the table is still refreshed.
            int rowModel = _ctrlTable.convertRowIndexToModel(_editingRow);
            AltaEvent event = _currentComponent.getEvents().get(rowModel);
            if (!event.getName().equals(getText())){
                String name = validateName(getText());
                if (name != null) {
                	_eventName.setText(name);
                	renameEvent(event, name);
                } 
                refreshTable();
                // The row is reselected through its model index because the new name can move it
                // under sorting, for example renaming the second of rows a, b, c to z moves it to
                // view row 2.
                int rowView = _ctrlTable.convertRowIndexToView(rowModel);
                _ctrlTable.setRowSelectionInterval(rowView, rowView);
            }
            if (_ctrlTable.getCellEditor() != null) {
            	// Stopping the editor ends the session, and editingStopped on the table clears the
            	// editing flag as well.
            	_ctrlTable.getCellEditor().stopCellEditing();
            }
            _ctrlTable.setEditable(false);
        }
    }

    /**
     * Renaming only sets the name and marks the component modified.
     */
    protected void renameEvent(AltaEvent event, String rename) {
    	event.setName(rename);
    	getAltaComponent().setModified(true);
    }

    @Override
	protected String validateName (String name) { 
        // The name no_event is refused with an error dialog; a null return is what callers read as
        // rejection, and any other name goes to the inherited rules.
        if (name.equals("no_event")){
            JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(this),
                    ResMsgOcas.msgFormat ("MODEL_EDIT_RESERVED_WORD", name),
                    ResMsgVoc.getString ("VOC_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        else
            return super.validateName(name);
    }
    
    /**
     * Custom cell editor that the event name, when selected again, shows the whole 
     * name in a running text field
     *
     */
    public class EventTableCellEditor extends DefaultCellEditor{

		EventTableCellEditor() {
			// Every instance wraps the same shared editor field, so a rename goes through its
			// Enter and focus handling.
			super(_eventNameEditor);
		}

		@Override
		public Component getTableCellEditorComponent(final JTable table, 
				Object value, boolean isSelected, int rowView, int colView) {
			// For the name column the editor text is taken from the event itself, found by its
			// model row, rather than from the cell value; any other column gets the default
			// editor.
			if (rowView != -1 && table.convertColumnIndexToModel(colView) == 0) {
				AltaEvent event = _currentComponent.getEvents().get(table.convertRowIndexToModel(rowView));
				_eventNameEditor.setText(event.getName());
				return _eventNameEditor;
			}
			return super.getTableCellEditorComponent(table, value, isSelected, rowView, colView);
		}
}
    
	
	/**
	 * Columns model.
	 */
    protected static class EventColumnsModel  extends ItemAbstractColumnsModel {
    	
    	/**
    	 * Model of the mandatory event field.
    	 */
        PrefFieldBoolean _nameItem = new PrefFieldBoolean (ResMsgVoc.getString("VOC_NAME"), FIELD_NAME, IDX_NAME, 10, "L");

        /**
         * Build a new event columns model.
         */
        public EventColumnsModel()
        {
            // init builds the fields, and the name field always comes first among the items.
            init();
        }

        @Override
        public List<PrefFieldBoolean> createOptionnalFields()
        {
            // The optional columns are the inherited createFields list.
            return createFields();
        }

        @Override
        public void setOptionnalFields(List<PrefFieldBoolean> optionnalFields)
        {
            // The item list is rebuilt with the name field first so it stays model column 0, which
            // the renderer, editor and isCellEditable rely on, followed by the optional fields in
            // order.
            this._optionnalFields = optionnalFields;
            this._items.clear();
            this._items.add(_nameItem);
            for(PrefFieldBoolean item : this._optionnalFields) {
                this._items.add(item);
            }

            // The filter indexes are recomputed after each rebuild so visible columns map onto the
            // new item list.
            resetFilterIndexes();
        }

    }
    

	/**
	 * Model of the event list.
	 */
    public class EventTableModel extends AltaAbstractEventTableModel{
        
        /**
    	 * Build a new event table model.
    	 */
        EventTableModel()
        {
        	
            // The column model is created first, because the optional fields read from the
            // preferences are set into it.
            _columnModel = createColumnsModel();

            // If no event-list preferences are registered, or the stored object has another type,
            // a new one is created, registered with the application and refreshed from its
            // plugable, so later lookups find it.
            PluginWithOptions _prefFairList = _appl.getPreferencies().getOptions(AltaEventListDisplayPreferencies.PREF_KEY);
            if ((_prefFairList == null) || !(_prefFairList instanceof AltaEventListDisplayPreferencies)){
                _prefFairList = new AltaEventListDisplayPreferencies();
                _appl.getPreferencies().addOptions(_prefFairList);
                _prefFairList.refreshOptions(_appl.getPlugable());
            }

            // The preference category's boolean fields, passed through PrefFieldsFactory.clone,
            // become the optional columns.
            List<PrefFieldBoolean> listPrefs = ((PrefFieldsCategory)_prefFairList).getBooleanFields();
            _columnModel.setOptionnalFields(PrefFieldsFactory.clone(listPrefs));
        }

        
        public EventColumnsModel getColumns(){
            // The cast holds because createColumnsModel always builds an EventColumnsModel.
            return (EventColumnsModel) _columnModel;
        }
    	
        /**
         * Return the event line count.
         */
        @Override
		public int getRowCount() {
            // Without a component the table shows no rows.
            if (getAltaComponent() == null)
                return 0;
            return getAltaComponent().getEvents().size();
        }

        public AltaEvent getAltaEvent(int i){
        	AltaComponent comp = getAltaComponent();
        	// An index outside the event list, or no component, gives null instead of an
        	// exception.
        	if (comp == null || i < 0 || i >= comp.getEvents().size()){
        		return null;
        	}
        	return AltaEventPanel.this.getAltaComponent().getEvents().get(i);          
        }
        
        /**
         * Return the value corresponding to the row and column index.
         */
        @Override
		public Object getValueAt(int row, int col) {
            if (getAltaComponent() == null) {
                return "null";
            } else {
            	// The column is matched by its field's index code, not its position, so hidden or
            	// reordered optional columns still show their own data: 1 is the name, 100 the
            	// label with line breaks escaped, 101 the model law, 103 and 104 the two flags.
            	switch(_columnModel.getColumnField(col).getIdxCode()){
                case 1: return AltaEventPanel.this.getAltaComponent().getEvents().get(row).getName();
                case 100: return StringUtilities.escapeCR(AltaEventPanel.this.getAltaComponent().getEvents().get(row).getLabel());
                case 101: {
                    AltaEvent event = AltaEventPanel.this.getAltaComponent().getEvents().get(row);
                    return event.getModelLaw();
                }
                case 102: {
                	AltaEvent event = AltaEventPanel.this.getAltaComponent().getEvents().get(row);
                	Law law = null;
                	// The law shown comes from the model law when that has one; otherwise it falls
                	// back to the event's occurrence, even when a model law exists but has no law.
                	DBModelLaw dbModelLaw = event.getModelLaw();
                	if (dbModelLaw != null){
                		law = dbModelLaw.getLaw();
                	}
                	if (law == null){
                		law = event.getOccurrence();
                	}
                	return law;
                 }
                case 103: {
                    AltaEvent event = AltaEventPanel.this.getAltaComponent().getEvents().get(row);
                    return event.getInspected();
                }
                case 104: {
                    AltaEvent event = AltaEventPanel.this.getAltaComponent().getEvents().get(row);
                    return event.getInflightTested();
                }
                case 110: {
                    AltaEvent event = AltaEventPanel.this.getAltaComponent().getEvents().get(row);
                    String attributes = event.getAttributesAsDisplayedString();
                    // A null or empty attribute string is shown as a dash.
                    return ((attributes == null) || (attributes.isEmpty()) ? "-" : attributes); //$NON-NLS-1$
                }
                case 111:{
                	AltaEvent event = AltaEventPanel.this.getAltaComponent().getEvents().get(row);
                	// The FMEA parameters are collected into a LinkedHashSet, which keeps their
                	// first-found order and drops repeats, before being turned into display text.
                	Set<Param> params = event.recupParams(new LinkedHashSet<Param>(), new FctParamSelect.FctParamFMEA());
                	return ParamFMEA.transcodeCollections(params);
                }
                // Unknown index codes show a single blank.
                default: return " ";
            	}
            			
            }
        }

        /**
         * Only the name column is editable, for a single selected row in edition mode.
         */
        @Override
		public boolean isCellEditable(int row, int col) {
            // Editing needs, in this order, a non-reader application, exactly one selected row,
            // the double-click flag, and the name column.
            if (_appl.isReader())
                return false;
        	if (_ctrlTable.getSelectedRows().length != 1)
    			return false;
            if (!_ctrlTable.isEditable())
                return false;
            return (col == 0);
        }

        /**
         * Not used.
         */
        @Override
		public void setValueAt(Object aValue, int row, int column) {
        }
    

		@Override
		protected ItemAbstractColumnsModel createColumnsModel() {
			// Called from the EventTableModel constructor, so the model's columns are always this
			// type.
			return new EventColumnsModel() ;
		}        
    	
	}

    /**
     * Build a new AltaEventPanel.
     * 
     * @param Appl The module application.
     */
    public AltaEventPanel(CeciliaAppl Appl) {
        // _appl must be set before doCreate, since the table model constructor reads the
        // preferences through it.
        _appl = Appl;
        doCreate();
    }

    /**
     * Create the event panel.
     */
    private void doCreate() {
    	JButton fieldsDlg = new JButton(ResMsgVoc.getString("VOC_FIELDS"));
        
        // Actions come first because the toolbar and the popup menu built below use them.
        createActions();

        JToolBar panelEventButton = new JToolBar();
    	JPanel panelEventValue = new JPanel();

        setLayout(new GridBagLayout());
        // The table takes both grid columns and all extra space; the fields button sits to the
        // right under it.
        add(createMainPanel(), new GridBagConstraints(0, 0, 2, 1,
                1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        
        add(fieldsDlg,     new GridBagConstraints (1, 1, 1, 1,
	            0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
	            new Insets (10, 10, 10, 10 ), 0, 0));
        
        //Not in reader mode
        if (!_appl.isReader()){
        	// In reader mode the toolbar and name panel are built but not added, so code that uses
        	// _eventName still works.
        	add(panelEventButton, new GridBagConstraints(0, 1, 1, 1,
        			1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        			new Insets(5, 5, 5, 5), 0, 0));
        	
        	add(panelEventValue, new GridBagConstraints(0, 2, 2, 1,
        			1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        			new Insets(5, 5, 5, 5), 0, 0));
        }
        
        // Glue on both sides centres the three buttons in the toolbar.
        panelEventButton.add(Box.createHorizontalGlue());
        panelEventButton.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelEventButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelEventButton.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelEventButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelEventButton.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelEventButton.add(Box.createHorizontalGlue());

        panelEventButton.setFloatable(false);

        _eventNameLabel = new JLabel(ResMsgVoc.getString("VOC_NAME"));
        _eventName = new JTextField("");
        // Enter in the name field adds an event with the typed name and keeps focus there for the
        // next one.
        _eventName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    addEvent();
                    _eventName.requestFocus();
                }
            }
        });

        panelEventValue.setLayout(new GridBagLayout());

        Border eventBorder = BorderFactory.createEtchedBorder();
        panelEventValue.setBorder(eventBorder);

        panelEventValue.add(_eventNameLabel, new GridBagConstraints(0, 0, 1, 1, 
                0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(5, 5, 5, 5), 0, 0));

        panelEventValue.add(_eventName, new GridBagConstraints(1, 0, 1, 1,
                1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        
        _eventNameLabel.setForeground(Color.black);
        
        // Called once at start, with nothing selected, so edit and delete begin disabled.
        selectEvent();

        // delete the current event with DEL key on event table
        _ctrlTable.getActionMap().put("DELETE", _ctrlDel);
        // The DEL key runs the delete action while the table has focus, in every mode, which is
        // why that action checks reader mode itself.
        _ctrlTable.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke("DELETE"), "DELETE");
        
    	fieldsDlg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog works on a copy, so cancelling leaves the columns untouched.
				List<PrefFieldBoolean> originItems = _ctrlTableModel.getColumns().getOptionnalFields();
				List<PrefFieldBoolean> copyItems = PrefFieldsFactory.clone(originItems);
				if (!PrefFieldsFactory.displayDlgChangeFields(_ctrlTable, copyItems))
					return;
				// The chosen fields are copied back only when copySelected reports a change.
				boolean change = PrefFieldsFactory.copySelected(copyItems,originItems);
				if (change){
					_ctrlTableModel.getColumns().resetFilterIndexes();
					// A HEADER_ROW event signals a structure change, which lets JTable rebuild its
					// columns through createDefaultColumnsFromModel and so reapply widths, editor
					// and renderer.
					_ctrlTableModel.fireTableChanged(
							new TableModelEvent(_ctrlTableModel, TableModelEvent.HEADER_ROW));
					_ctrlTable.updateSorter();
				}
			}		    					
		});
    }

    /**
     * Create the main panel.
     */
    protected JComponent createMainPanel() {
        // The model must exist before the table, whose column setup reads it.
        _ctrlTableModel = new EventTableModel();

        _ctrlTable = new EventTable(_ctrlTableModel);

        JScrollPane scrollTable = new JScrollPane(_ctrlTable);
        // The popup with edit and delete is only installed outside reader mode.
        if (!_appl.isReader()){
        	JPopupMenu popupMenu = new JPopupMenu();
        	popupMenu.add(_ctrlEdit);
        	popupMenu.add(_ctrlDel);
        	popupMenu.addPopupMenuListener(new PopupMenuListener() {
        		@Override
        		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        			// Refreshes the enabled state of edit and delete from the current selection
        			// before the menu shows.
        			selectEvent();
        		}
        		@Override
        		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
        		@Override
        		public void popupMenuCanceled(PopupMenuEvent e) {}
        	});
        	scrollTable.setComponentPopupMenu(popupMenu);
        }
        
        return scrollTable;
    }
    
    /**
     * One of the panel childs has been seclected during the control focus treatment call. 
     */
	@Override
	public void focusTreatment(){
    	// Focus goes to the panel first, then on to the name field.
    	requestFocus();
        _eventName.requestFocus();
	}

	/**
	 * Create the few actions relative to this panels add, del and edit detailed events. 
	 */
    private void createActions() {
        // action to add an event
        _ctrlAdd = new CeciliaAction(
                ResIcoCore.getImageIcon("BUT_ADD"),
                ResMsgVoc.getString("VOC_ADD")) {
            public void actionPerformed(ActionEvent e) {
                    // Uses the text of the name field as the new event's name.
                    addEvent();
                    _eventName.requestFocus();
            }
        }.setDesc(ResMsgOcas.getString("CMD_EVENT_ADD"));

        // action to delete an event
        _ctrlDel = new CeciliaAction(
                ResIcoCore.getImageIcon("BUT_DEL"),
                ResMsgVoc.getString("VOC_DELETE")) {
            public void actionPerformed(ActionEvent e) {
                // Needed because the DEL key binding reaches this action even in reader mode.
                if ( _appl.isReader()) return;
                deleteEvents();
            }
        }.setDesc(ResMsgOcas.getString("CMD_EVENT_DEL"));

        // action to edit the event
        _ctrlEdit = new CeciliaAction(
                ResIcoCore.getImageIcon("BUT_EDIT"),
                ResMsgVoc.getString("VOC_EDIT")) {
            public void actionPerformed(ActionEvent e) {
                // Without a component there are no events to edit.
                if (_currentComponent == null)
                    return;
                doEditEvents();
            }
        }.setDesc(ResMsgOcas.getString("CMD_EVENT_EDIT"));
    }

	/**
	 * Delete the selected events in the list. 
	 */
    protected List<AltaEvent> deleteEvents() {
        // Returns the removed events in the order removed, or an empty list when there is no
        // component or no selection.
        List<AltaEvent> deletedEvents = new ArrayList<AltaEvent>();

        if (_currentComponent == null)
            return deletedEvents;
        else {
            int[] viewIndices = _ctrlTable.getSelectedRows();
            if (viewIndices.length == 0)
                return deletedEvents;
            // View rows become model rows, are sorted ascending and are removed from the highest
            // down, so each removal leaves the indices still pending in place; for model rows 1
            // and 3, row 3 goes first, whereas removing 1 first would shift the old row 3 to 2.
            int[] modelIndices = new int[viewIndices.length];
            for (int i = viewIndices.length - 1; i >= 0; i--)
                modelIndices[i] = _ctrlTable.convertRowIndexToModel(viewIndices[i]);
            Arrays.sort(modelIndices);
            List<AltaEvent> events = getAltaComponent().getEvents();
            for (int i = modelIndices.length - 1; i >= 0; i--) {
                AltaEvent evt = events.remove (modelIndices[i]);
                if (evt != null) {
                	deletedEvents.add(evt);
                }
            }
            // The selection is cleared before the refresh so no selected view row points past the
            // shortened list.
            _ctrlTable.clearSelection();
            refreshTable();
            // Marks the component modified, then updates its dependencies from its working
            // relations.
            getAltaComponent().setModified(true);
            getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
            // The name field no longer refers to any selected event.
            _eventName.setText("");
        }
        return deletedEvents;
    }

    /**
     * Edit the selected events.
     */
    public void doEditEvents() {
        // Nothing is done without a selection.
        int[] viewIndices = _ctrlTable.getSelectedRows();
        if (viewIndices.length == 0)
            return;
        // The model indices are kept because the dialog may change values that decide the sort
        // order; after the refresh each one is converted back to its new view row and reselected.
        int[] modelIndices = new int[viewIndices.length];
        ArrayList<AltaEvent> selectEvents = new ArrayList<AltaEvent>(viewIndices.length);
        for (int i = 0; i < viewIndices.length; i++) {
            modelIndices[i] = _ctrlTable.convertRowIndexToModel(viewIndices[i]);
            selectEvents.add(_currentComponent.getEvents().get(modelIndices[i]));
        }
        // A false result from the dialog leaves the table and the component as they were.
        if (!displayDlgEventsEdit (selectEvents, _appl)) return;
        refreshTable();
        ListSelectionModel selectModel = _ctrlTable.getSelectionModel();
        // The adjusting flag groups clearing and reselecting into one final selection change for
        // listeners.
        selectModel.setValueIsAdjusting(true);
        selectModel.clearSelection();
        for (int i = 0; i < modelIndices.length; i++) {
            int rowView = _ctrlTable.convertRowIndexToView(modelIndices[i]);
            selectModel.addSelectionInterval(rowView, rowView);
        }
        selectModel.setValueIsAdjusting(false);
        getAltaComponent().setModified(true);
        getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
    }

    /**
     * Refresh the event table panel.
     */
    public void refreshTable() {
        ((AbstractTableModel) _ctrlTable.getModel()).fireTableDataChanged();
        // Keeps the 20-pixel row height also set in the EventTable constructor.
        _ctrlTable.setRowHeight(20);
    }

    /**
     * Return the model event corresponding to the sent name.
     * 
     * @param String
     *            name The event name.
     * @return AltaEvent The requested event in the model, null if not found.
     */
    protected AltaEvent getModelEvent(String name) {
                // In this class the lookup always finds nothing, so addEvent's copy branch runs
                // only when an override returns an event.
                return null;
    }

    /**
     * Add a specific event to the current event list.
     * 
     * @return AltaEvent The new event, null if not modified.
     */
    public AltaEvent addEvent() {
    	// Returns null without a component, when the demo event limit is reached, or when the name
    	// is rejected or empty.
    	if (_currentComponent == null)
            return null;  
    	// In the demo version, a component that already has the limit number of events gets an
    	// error dialog and no new event.
    	if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO){
            if (_currentComponent.getEvents().size() >= DemoLimits.Limit.COMPONENT_EVENTS.getLimit()){
            	JOptionPane.showMessageDialog(
                     JOptionCecilia.getTopContainerOf(_ctrlTable),
                    ResMsgOcas.getString ("DEMO_COMPONENT_EVENTS"),
                     JOptionCecilia.getTopTitleOf(_ctrlTable),
                    JOptionPane.ERROR_MESSAGE);
            	return null;
            }
    	}
        // The name is taken from the name field and checked, and a null or empty result adds
        // nothing.
        String name = _eventName.getText();
        name = validateName(name);
        if (name != null && !name.isEmpty()) {
            //On essaie de voir s'il existe un model
        	AltaEvent event = getModelEvent(name);
            if (event != null){
            	// A found model event is copied and given the new name rather than being added
            	// itself.
            	event = event.getCopy();
            	event.setName(name);
            }else{
            	event = new AltaEvent(name);
	            event.initialise(_appl);
            }
            _currentComponent.getEvents().add(event);
            // The new event is appended, so its model index is the last one; the sorter may place
            // it elsewhere, so it is converted to a view row before being selected and scrolled
            // into view.
            int idxModel = _currentComponent.getEvents().size() - 1;
            refreshTable();
            int idxView = _ctrlTable.convertRowIndexToView(idxModel);
            _ctrlTable.setRowSelectionInterval(idxView, idxView);
            // Scroll to the newly added event
            Rectangle rect = _ctrlTable.getCellRect(idxView, 0, true);
            _ctrlTable.scrollRectToVisible(rect);
            getAltaComponent().setModified(true);
            getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
            return event;
        }
        else{
        	return null;
        }
    }

   /**
     * Method called when the event selection is modified. Then the edition
     * panel is updated with the selection.
     */
    public void selectEvent() {
        // Any selection enables edit and delete; exactly one selected row puts its name in the
        // name field, several rows clear it, and with no selection the field keeps its text.
        int[] indices = _ctrlTable.getSelectedRows();
        if (  indices.length != 0 ) {
        	 _ctrlDel.setEnabled(true);  // The row is selected, so activate the toolbar button
        	 _ctrlEdit.setEnabled(true);
	        if (_currentComponent != null && indices.length == 1) {
	            int idx = _ctrlTable.convertRowIndexToModel(indices[0]);
	            _eventName.setText(_currentComponent.getEvents().get(idx).getName());
	        } else {
	            _eventName.setText("");
	        }
        }
        else{
            _ctrlEdit.setEnabled(false);
            _ctrlDel.setEnabled(false);
        }
    }

    /**
     * The component has changed in the component panel. So the event list shall 
     * be displayed again.
     */
    @Override
    public void setComponent(AltaComponent currentComponent) {
        // The table is refreshed so the rows show the new component's events.
        super.setComponent(currentComponent);
        refreshTable();
    }

    /**
     * Update the known languages in the event panel.
     */
    public void updateLangage() {
        // Re-reads the label and action texts, and refreshes the table so cells are repainted in
        // the new language.
        _eventNameLabel.setText(ResMsgVoc.getString("VOC_NAME"));
        refreshTable();
        _ctrlAdd.setName(ResMsgVoc.getString("VOC_ADD"));
        _ctrlDel.setName(ResMsgVoc.getString("VOC_DELETE"));
        _ctrlEdit.setName(ResMsgVoc.getString("VOC_EDIT"));
        _ctrlAdd.setDesc(ResMsgOcas.getString("CMD_EVENT_ADD"));
        _ctrlDel.setDesc(ResMsgOcas.getString("CMD_EVENT_DEL"));
        _ctrlEdit.setDesc(ResMsgOcas.getString("CMD_EVENT_EDIT"));
        
    }

    /**
     * @return the _ctrlEventName
     */
    public JTextField getCtrlEventName() {
        // Gives access to the same name field that addEvent reads.
        return _eventName;
    }

}
