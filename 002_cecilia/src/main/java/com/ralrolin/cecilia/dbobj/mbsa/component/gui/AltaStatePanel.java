/*
 * Edits the list of states of the current component, which the superclass holds as
 * _currentComponent. A sorted three-column table (name, type, value) reads the state list
 * directly, and the form below it shows the selection: selectState fills the form from
 * getCommunStateSelectedRows. From that form, addState appends a new state, allocateState rewrites
 * every selected row, and the delete action removes rows. Both addState and allocateState build
 * their type through getSelectedType. In-place editing of the name and value cells is allowed only
 * after a double-click on one of them, and StateTableEditor or _listValueListener writes the
 * result back. Every change marks the component modified, and a change that involves a DBType also
 * asks the component to update its dependency timestamps.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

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
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaDefaultTableCellRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBound;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.mbsa.type.gui.AltaTypeTableCellRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.type.gui.TypeDlgChooser;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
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

/** <b>Composant graphique d'un état d'un composant Cecilia.</b><br/>
 * Cette classe affiche un tableau comportant le nom et le type de chaque état d'un composant Cecilia.
 * <ul><li>
 * Elle permet d'ajouter des états ( <code>addState()</code> )
 * </li><li>
 * Affecter des types ( <code>allocateState()</code> )  aux états du composant que l'on édite
 * </li></ul><b>Spécificités :</b><br/><br/>
 * Une <code>StateTable</code> est contrôlée par <code>CeciliaAction</code> <br/>
 * dont les commutations sont : <code>_ctrlAdd</code> <code>_ctrlDel</code> <code>_ctrlEdit</code>
 * <br/><br/><b>Usage :</b>
 * <code>
 * AltaStatePanel statePanel = new AltaStatePanel( appl );<br/>
 * </code>
 */
public class AltaStatePanel extends AltaEditPanel
{
	/**
	 * Source of the reader flag, the DAO factory and the folder trees; in reader mode the
	 * constructor leaves out the buttons, the form and the popup menu.
	 */
	private CeciliaAppl _appl;
// controlleur
	StateTable _ctrlTable;
// modèle
	StateTableModel _ctrlTableModel;
// champs de saisie et actions
	JLabel _stateNameLabel = new JLabel(ResMsgVoc.getString("VOC_NAME"));
	/**
	 * Shows the name of the single selected state, or nothing when several rows are selected;
	 * pressing Enter here adds a state, wired in defineActions.
	 */
	JTextField _stateName = new JTextField("");
	JLabel _stateTypeLabel = new JLabel(ResMsgVoc.getString("VOC_TYPE"));
	/**
	 * Items are in the order bool, enum, interval, predefined, int, float; getSelectedType,
	 * selectState and the action listener in defineActions switch on these indices 0 to 5, and
	 * updateLangage rebuilds the items in the same order.
	 */
	JComboBox _stateTypeSelector = new JComboBox();
	/**
	 * Created by createActions before any layout, because the constructor builds the toolbar
	 * buttons from these actions.
	 */
	CeciliaAction _ctrlAdd;
	CeciliaAction _ctrlDel;
	CeciliaAction _ctrlEdit;
	/**
	 * Calls allocateState, which applies the form's type and value to every selected row.
	 */
	JButton _allocateStateTypeButton = new JButton(ResMsgVoc.getString("VOC_AFFECT"));
	/**
	 * Holds edit and delete; the constructor attaches it to the scroll pane only outside reader
	 * mode.
	 */
	JPopupMenu _popupMenu = new JPopupMenu();
// panel pour les TypeState
	JPanel _emptyPanel = new JPanel();
	JPanel _intFloatPanel = new JPanel();
	JPanel _boolPanel = new JPanel();
	/**
	 * updateWithNewValues may replace this combo with a new instance, so code must read the field
	 * each time instead of keeping a reference.
	 */
	JComboBox _stateEnumSelector = new JComboBox();
	JComboBox _stateBoolSelector = new JComboBox();
	/**
	 * Replaced in the same way as _stateEnumSelector when a predefined type's values change.
	 */
	JComboBox _statePredefineSelector = new JComboBox();
	/**
	 * Holds either an enum value list or a type name; its text is validated when focus leaves it,
	 * and getSelectedType reads it again.
	 */
	JTextField _valueEnumTypeState = new JTextField("");
	JPanel _predefinePanel = new JPanel();
	/**
	 * Holds the reference path of the predefined type, either typed by the user or filled from the
	 * chooser dialog.
	 */
	JTextField _predefineType = new JTextField("");
	JButton _selectPredefineType = new JButton("..."); 

	/**
	 * A single chooser shared by every panel; it is built with the window passed by the first
	 * caller, and later calls get the same dialog whatever window they pass.
	 */
	private static TypeDlgChooser _typeChooser = null;
	private static Object _LockerDlgChooser = new Object();
	// Sélecteur de type, utilisé pour édition des types
	static TypeDlgChooser getDlgChooser(Window win, CeciliaAppl appl)
	{
		// The first null test avoids taking the lock once the dialog exists; the test is repeated
		// under the lock so that only one dialog is created and published. setOnlyEnum(true)
		// limits the chooser to enumerations, which matches the predefined case of getSelectedType
		// accepting only DBEnum.
		if( _typeChooser == null )
		{
			TypeDlgChooser dlg = null;
			synchronized( _LockerDlgChooser )
			{
				if( _typeChooser == null )
				{
					dlg = new TypeDlgChooser(win, appl);
					dlg.setOnlyEnum( true );
				}
				
				// Publishes the dialog built just above; if another thread set the field first,
				// dlg is null and the existing dialog is kept.
				if( _typeChooser == null )
				{
					_typeChooser = dlg;
				}
			}
		}

		return _typeChooser;
	}
	
	/**
	 * Holds the min, max and default value fields used by the interval case of getSelectedType.
	 */
	JPanel _intervalPanel = new JPanel();
	JPanel _enumPanel = new JPanel();
	JLabel _minLabel = new JLabel("Min");
	JLabel _maxLabel = new JLabel("Max");
	JTextField _minValue = new JTextField("");
	JTextField _maxValue = new JTextField("");
	JTextField _defaultValue = new JTextField();
	/**
	 * Editor of the value cell for every type except int and float; StateTableCellEditor fills it
	 * with the state type's values, and _listValueListener writes the chosen one back.
	 */
	JComboBox _listValueCombo = new JComboBox();
	/**
	 * One text editor shared by the name column and the int or float value cells;
	 * StateTableCellEditor prefills it for each edit.
	 */
	StateTableEditor _stateNameEditor = new StateTableEditor();
	JTextField _intFloatValue = new JTextField("");
	/**
	 * Model coordinates of the cell being edited, set in doubleClickLeft and read by validText;
	 * while they are -1, validText matches no case and does nothing.
	 */
	int _editingRow = -1;
	int _editingColumn = -1;
	/**
	 * Created in defineActions; StateTableCellEditor detaches it while it preselects the current
	 * value, so that preselection is not written back as a change.
	 */
	ItemListener _listValueListener;
// état commun aux lignes sélectionnées
	AltaState _currentState = null;
// valeurs communes d'un type quand un interval est utilisé
	String _maxCommun = "";
	String _minCommun = "";
// mode lecture seule
	boolean _forReadOnly = false;
	
	public void forReadOnly(boolean readOnly)
	{
		_forReadOnly = readOnly;
	}

////////////////////////////////////////////////////////////////////////////////
// StateTable
//
// Classe de gestion du tableau des états +
	public class StateTable
	extends CeciliaTable
	{
		/**
		 * Gate read by StateTableModel.isCellEditable; it is true only between a double-click on a
		 * name or value cell and the end or cancel of that edit.
		 */
		public boolean _isEditable = false;

		public StateTable( StateTableModel model )
		{
			super( model );
			// Any mouse press clears the flag, so a single click never opens an editor; only
			// doubleClickLeft sets it again.
			addMouseListener(new MouseAdapter()
			{
				@Override
                public void mousePressed(MouseEvent e)
				{
					_isEditable=false;
				}
		    });
		}

		@Override
		public StateTableModel getModel()
		{
			// Narrows the return type to the model class that the constructor passes to super.
			return (StateTableModel)super.getModel();
		}

		@Override
        protected boolean withSorter() { return true; }

		@Override
		protected void doubleClickLeft(MouseEvent e)
		{
			// The column is converted to model coordinates so the tests below still hold when the
			// user reorders the columns.
			int colView = columnAtPoint( e.getPoint());
			int colModel = convertColumnIndexToModel(colView);
			// A double-click on the type column opens the type editor; this test comes before the
			// reader check, so it also works in reader mode.
			if (colModel == 1)
			{
				doEditType();
			}
			else if (!_appl.isReader())
			{
				_isEditable=true;
				int rowView = rowAtPoint( e.getPoint());
				int rowModel = convertRowIndexToModel(rowView);
				// For the name or value column, the model cell is recorded for validText, and the
				// flag set just above lets isCellEditable accept the editCellAt call. Focus goes
				// to the editor so keystrokes reach it.
				if (( colModel==0 ) || ( colModel==2 ))
				{
					_editingRow = rowModel;
					_editingColumn = colModel;

					// editCellAt takes view coordinates, whereas _editingRow and _editingColumn
					// hold model coordinates.
					editCellAt(rowView, colView);
					Component editor = getEditorComponent();
					if (editor != null)
						editor.requestFocus();
				}
				else
				{
					_isEditable=false;
				}
			}
		}

	/** Fin d'edition.
	 * Retour d'arret d'edition sur la table. L'arret peut etre du à la fin d'edition ou à un annulation.
	 * En cas d'annulation, le tableau revient en mode editable=false (i.e. non editable)
	 */		@Override
	    public void editingCanceled(ChangeEvent e)
	    {
			// After a cancel the table goes back to read-only cells until the next double-click.
			_isEditable=false;
			super.editingCanceled(e);
	    }
		
	/** Fin d'edition.
	 * Retour d'arret d'edition sur la table. L'arret peut etre du à la fin d'edition ou à un annulation.
	 * Lors d'une fin d'edition, le tableau revient en mode editable=false (i.e. non editable)
	 */		@Override
	    public void editingStopped(ChangeEvent e)
	    {
			// Same reset after a normal stop, so the next single click cannot edit.
			_isEditable=false;
			super.editingStopped(e);
	    }
		
	/** Modèle editable ? Retourne un pseudo-booléen indiquant d'une table est editable
	 */		public boolean isEditable()
		{
			return _isEditable;
		}
		
	/** Spécifie si la table est editable.
	 */		public void setEditable(boolean editable)
		{
			_isEditable=editable;
		}
		
	/** Méthode appellée lorsque la sélection de la table change.
	 */	    @Override
	    public void valueChanged(ListSelectionEvent e)
	    {
	    	// The superclass runs first so the selection model is current before selectState reads
	    	// the selected rows.
	    	super.valueChanged(e);
	    	// nouvelle sélection : mise à jour des champs de l'état
	    	selectState();
	    }
	}

////////////////////////////////////////////////////////////////////////////////
// StateTableEditor
//
// editeur du nom ou de la valeur d'un état
	public class StateTableEditor
	extends JTextField
	implements KeyListener
	{
		/**
		 * Set by Enter so that the focus loss that follows does not run validText a second time.
		 */
		boolean enterHasBeenPressed = false;
		
		StateTableEditor()
		{
			super("");
			this.addKeyListener( this );
		}

		@Override
		public void keyTyped( KeyEvent e )
		{
		}

		@Override
		public void keyReleased( KeyEvent e )
		{
		}

		@Override
		public void processFocusEvent(FocusEvent e)
		{
			// On FOCUS_LOST the text is validated unless Enter already did it. The case then falls
			// through into FOCUS_GAINED, so the flag is cleared on every focus change.
			super.processFocusEvent(e);
			switch( e.getID() )
			{
				case FocusEvent.FOCUS_LOST:
					if( !enterHasBeenPressed )
					{
						validText();
					}
				case FocusEvent.FOCUS_GAINED:
					enterHasBeenPressed = false;
					break;
			}
		}
		
		@Override
		public void keyPressed(KeyEvent e)
		{
			// Enter validates immediately; the flag stops the later focus loss from repeating the
			// work.
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				enterHasBeenPressed = true;
				validText();
			}
		}
		
		/**
		 * met à jour la valeur d'un état dans la table ou dans le modèle actuelle
		 */
		public void validText()
		{
            AltaState state;

			int colView;
			// Dispatches on the model column saved by doubleClickLeft: 0 for a name, 2 for a
			// value; any other value does nothing.
			switch(_editingColumn)
			{
				// A rename runs only when the text differs from the current name. validateName
				// returns the name to store, or null to reject it. On null the name stays
				// unchanged, but the table is still refreshed and the row reselected. Renaming "a"
				// to "a" skips all of this and only stops the editor.
				case 0:
					// met à jour le modèle
					state = _currentComponent.getStates().get(_editingRow);
					String name = this.getText();
					if (!state.getName().equals(name))
					{
						name = validateName(name);
						if(name != null)
						{
							// change nom de l'état
							state.setName(name);
							_stateName.setText(name);
							getAltaComponent().setModified(true);
						}
						
						// update table
						refreshTable();
						// refreshTable fires a full data change; the edited row is then found
						// again through its view index so it stays selected.
						int rowView = _ctrlTable.convertRowIndexToView(_editingRow);
						_ctrlTable.setRowSelectionInterval(rowView,rowView);
					}

					// The editor may still be active when validText is reached through Enter, so
					// it is stopped here and the table goes back to read-only cells.
					if ( _ctrlTable.getCellEditor( ) != null ) 
						_ctrlTable.getCellEditor().stopCellEditing();
					
					_ctrlTable.setEditable(false);
					break;
	
				// The value is parsed only as a format check; the original text is what gets
				// stored, so "007" stays "007" in an int state. On a parse error the table is
				// refreshed and the row reselected before the message, so the cell shows the
				// previous value again.
				case 2:
					// met à jour le modèle
					state = _currentComponent.getStates().get(_editingRow);
					if (state.getType() instanceof AltaTypeInt)
					{
						try
						{
							Integer.parseInt(this.getText());
							state.setDefaultValue(this.getText());
				            // update table
							refreshTable();
							colView = _ctrlTable.convertRowIndexToView(_editingRow);
							_ctrlTable.setRowSelectionInterval(colView,colView);
				            getAltaComponent().setModified(true);
						}
						catch(NumberFormatException ex)
						{
							refreshTable();
							colView = _ctrlTable.convertRowIndexToView(_editingRow);
							_ctrlTable.setRowSelectionInterval(colView,colView);
							JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgVoc.msgFormat("MSG_PARSE_INT",this.getText()), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
						}
					}
					// This is a separate test rather than an else, but a state's type cannot be
					// both int and float, so at most one branch runs; other types are edited
					// through the combo instead.
					if (state.getType() instanceof AltaTypeFloat)
					{
						try
						{
							Float.parseFloat(this.getText());
							state.setDefaultValue(this.getText());
				            // update table
							refreshTable();
							colView = _ctrlTable.convertRowIndexToView(_editingRow);
							_ctrlTable.setRowSelectionInterval(colView,colView);
				            getAltaComponent().setModified(true);
						}
						catch(NumberFormatException ex)
						{
							refreshTable();
							colView = _ctrlTable.convertRowIndexToView(_editingRow);
							_ctrlTable.setRowSelectionInterval(colView,colView);
							JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgVoc.msgFormat("MSG_PARSE_FLOAT",this.getText()),ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
						}
					}
					break;
			}
		}
	}
	
////////////////////////////////////////////////////////////////////////////////
// StateTableCellEditor
//
	public class StateTableCellEditor
	extends DefaultCellEditor
	{
// valeurs enumérées possibles
		JComboBox _combo;

		/**
		 * The superclass gets its own fresh combo, used only by the fallback at the end; the
		 * shared combo passed in is what this editor returns for value cells whose type is not int
		 * or float.
		 */
		StateTableCellEditor( JComboBox combo )
		{
			super( new JComboBox() );
			_combo = combo;
		}

		@Override
		public Component getTableCellEditorComponent( JTable table,
													Object value,
													boolean isSelected,
													int row,
													int column )
		{
			// With row -1 there is no state to look up, so the fallback editor is returned.
			if(row != -1)
			{
				switch( table.convertColumnIndexToModel(column) )
				{
// recherche le nom de l'état
					case 0:
						// The row is converted to a model index, and the shared text editor is
						// prefilled with the state's current name.
						AltaState state = _currentComponent.getStates().get(table.convertRowIndexToModel(row));
						_stateNameEditor.setText(state.getName());
						return _stateNameEditor;

					case 2:
// recherche les valeurs de l'état
						state = _currentComponent.getStates().get( table.convertRowIndexToModel(row) );
// si état est entier ou réel
						if (( state.getType() instanceof AltaTypeInt)||
							( state.getType() instanceof AltaTypeFloat)	)
						{
							_stateNameEditor.setText(state.getDefaultValue());
							return _stateNameEditor;
						}
// ajoute les valeurs de l'énuméré dans _combo
						else
						{
							// Puts the edited state's name into the form's name field.
							_stateName.setText(state.getName());
							_combo.removeAllItems();
							AltaType type = state.getType();
							for( int idx=0; idx<type.getValueCount(); idx++ )
							{
								_combo.addItem(type.getValueAt(idx));
							}
							// The listener is detached while the current default is preselected
							// and attached again afterwards, so opening the editor does not count
							// as a change.
							_combo.removeItemListener(_listValueListener);
							_combo.setSelectedItem(state.getDefaultValue());
							_combo.addItemListener(_listValueListener);
							return _combo;
						}

					// The type column and any other column clear the combo and use the fallback
					// editor; type cells are normally not editable anyway.
					default:
						_combo.removeAllItems();
						break;
				}
			}

// appel de la méthode de DefaultCellEditor
			return super.getTableCellEditorComponent(table,value,isSelected,row,column);
		}
	}

////////////////////////////////////////////////////////////////////////////////
// StateTableModel
//
// Classe de modèle pour le tableau des états
	public class StateTableModel extends AbstractTableModel
	{

		@Override
        public int getColumnCount()
		{
			// Columns 0 and 2 report String.class so they get StateTableCellEditor and
			// AltaDefaultTableCellRenderer, while column 1 reports AltaType.class for the type
			// renderer.
			return 3;
		}

		@Override
        public int getRowCount()
		{
			// With no component loaded the table is empty, and getValueAt returns "" for any cell.
			if( _currentComponent == null )
				return 0;

			return _currentComponent.getStates().size();
		}

		@Override
        public String getColumnName(int column)
		{
			switch(column){
				case 0:
// "Nom"
					return ResMsgVoc.getString("VOC_NAME");

				case 1:
// "Type"
					return ResMsgVoc.getString("VOC_TYPE");

				case 2:
// "Valeur"
					return ResMsgVoc.getString("VOC_VALUE");

				default:
					return "";
			}
		}

		@Override
        public Class getColumnClass(int col)
		{
			switch(col)
			{
				case 0:
					return String.class;
				case 1:
					return AltaType.class;
				case 2:
					return String.class;
				default:
					return String.class;
			}
		}

		@Override
        public Object getValueAt(int row, int col)
		{
			if( _currentComponent == null )
				return "";

			switch(col){
				case 0:
					// Values are read straight from the component's state list on each call; row
					// is a model index, because the sorter converts indices before it reaches the
					// model.
					return _currentComponent.getStates().get(row).getName();
				case 1:
					return _currentComponent.getStates().get(row).getType();
				case 2:
					return _currentComponent.getStates().get(row).getDefaultValue();
				default:
					return "";
			}
		}

		@Override
        public boolean isCellEditable(int row, int col)
		{
			// All four conditions must hold: not in reader mode, editing armed by a double-click,
			// exactly one selected row, and the name or value column. For example, a double-click
			// while three rows are selected opens nothing.
			if( _appl.isReader() )
			{
				return false;
			}
			if( !_ctrlTable.isEditable() )
			{
				return false;
			}
			if( _ctrlTable.getSelectedRowCount() != 1 )
			{
				return false;
			}
			return (col==0) || (col==2);
		}

		@Override
        public void setValueAt(Object aValue, int row, int column){}


		StateTableModel(){}
	}
	
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

// INTERFACE
//
// constructeur

	public AltaStatePanel(CeciliaAppl appl)
	{
		// The actions exist before the toolbar uses them. Listeners are attached last in
		// defineActions, so the first selectState call does not run the type selector listener,
		// and _listValueListener stays null until then.
		_appl = appl;

// création des CeciliaAction du controlleur
		createActions();
		
// Zone d'update des states
		JToolBar panelStateButton = new JToolBar();
		panelStateButton.add(Box.createGlue());
		panelStateButton.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelStateButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelStateButton.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelStateButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelStateButton.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelStateButton.add(Box.createGlue());
		panelStateButton.setFloatable(false);

// panel nom et type pour un état
		JPanel panelStateType = new JPanel();
		panelStateType.setLayout(new GridBagLayout());
		panelStateType.setBorder(BorderFactory.createEtchedBorder());
		
		// The six type sub-panels share grid cell (2,1); the type selector listener keeps exactly
		// one of them visible.
		panelStateType.add(_stateNameLabel, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
		panelStateType.add(_stateName, new GridBagConstraints(1,0,3,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		panelStateType.add(_stateTypeLabel, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
		panelStateType.add(_stateTypeSelector, new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
		panelStateType.add(_enumPanel, new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		panelStateType.add(_predefinePanel, new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		panelStateType.add(_intervalPanel, new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		panelStateType.add(_intFloatPanel, new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		panelStateType.add(_boolPanel, new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		panelStateType.add(_emptyPanel, new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
		panelStateType.add(_allocateStateTypeButton, new GridBagConstraints(3,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));

		_predefinePanel.setLayout(new GridBagLayout());
		_predefinePanel.add(_predefineType, new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,2),0,0));
		_predefinePanel.add(_selectPredefineType, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,2,0,5),0,0));
		_predefinePanel.add(new JLabel(ResMsgVoc.getString("VOC_VALUE")), new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,2),0,0));
		_predefinePanel.add(_statePredefineSelector, new GridBagConstraints(3,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,2),0,0));

		_intervalPanel.setLayout(new GridBagLayout());
		_intervalPanel.add(_minLabel, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,5),0,0));
		_intervalPanel.add(_minValue, new GridBagConstraints(1,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),0,0));
		_intervalPanel.add(_maxLabel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,5),0,0));
		_intervalPanel.add(_maxValue, new GridBagConstraints(3,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,0,5),0,0));
		_intervalPanel.add(new JLabel(ResMsgVoc.getString("VOC_VALUE")), new GridBagConstraints(4,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,5),0,0));
		_intervalPanel.add(_defaultValue, new GridBagConstraints(5,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),0,0));

		_intFloatPanel.setLayout(new GridBagLayout());
		_intFloatPanel.add(new JLabel(ResMsgVoc.getString("VOC_VALUE")), new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,5),0,0));
		_intFloatPanel.add( _intFloatValue, new GridBagConstraints(1,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),0,0));

		_boolPanel.setLayout(new GridBagLayout());
		_boolPanel.add(new JLabel(ResMsgVoc.getString("VOC_VALUE")), new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,5),0,0));
		_boolPanel.add( _stateBoolSelector, new GridBagConstraints(1,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),0,0));

		_enumPanel.setLayout(new GridBagLayout());
		_enumPanel.add(_valueEnumTypeState, new GridBagConstraints(0,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),0,0));
		_enumPanel.add(new JLabel(ResMsgVoc.getString("VOC_VALUE")), new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,5),0,0));
		_enumPanel.add(_stateEnumSelector, new GridBagConstraints(2,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),0,0));

// valeurs par défaut
		_stateNameLabel.setForeground(Color.black);
		_stateTypeLabel.setForeground(Color.black);
		_minLabel.setForeground(Color.black);
		_maxLabel.setForeground(Color.black);
		
		// This insertion order fixes the index-to-type mapping that every switch on the selector
		// uses.
		_stateTypeSelector.addItem("bool");
		_stateTypeSelector.addItem("enum");
		_stateTypeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL"));
		_stateTypeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE"));
		_stateTypeSelector.addItem("int");
		_stateTypeSelector.addItem("float");
		_stateBoolSelector.addItem("true");
		_stateBoolSelector.addItem("false");
		
		// At start only the bool and empty panels are left visible in the shared cell.
		_predefinePanel.setVisible(false);
		_intervalPanel.setVisible(false);
		_intFloatPanel.setVisible(false);
		_enumPanel.setVisible(false);

// création du modèle
		_ctrlTableModel = new StateTableModel();

// table nom-type
		_ctrlTable = new StateTable( _ctrlTableModel );
		// Multiple selection lets delete and allocateState act on several rows, and makes
		// selectState show only what the rows have in common.
		_ctrlTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		_ctrlTable.setRowHeight( 20 );
		// Applies to the columns whose class is String, that is name and value.
		_ctrlTable.setDefaultEditor(String.class, new StateTableCellEditor( _listValueCombo ));
		_ctrlTable.setDefaultRenderer(String.class, new AltaDefaultTableCellRenderer());
		_ctrlTable.setDefaultRenderer( AltaType.class, new AltaTypeTableCellRenderer());

		_popupMenu.add(_ctrlEdit);
		_popupMenu.addSeparator();
		_popupMenu.add(_ctrlDel);

		// Refreshes the enabled state of edit and delete from the current selection before the
		// menu appears.
		_popupMenu.addPopupMenuListener(new PopupMenuListener()
		{
			@Override
            public void	popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				selectState();
			}
			@Override
            public void	popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}
			@Override
            public void	popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});

  		setLayout( new GridBagLayout() );
		JScrollPane scrollTable = new JScrollPane( _ctrlTable );
		add(scrollTable, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(5,5,2,5),0,0));
		// In reader mode the panel shows only the table: no buttons, no form and no popup menu.
		if( !_appl.isReader() )
		{
			add(panelStateButton, new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(2,5,2,5),0,0));
			add(panelStateType, new GridBagConstraints(0,2,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(2,5,5,5),0,0));
			scrollTable.setComponentPopupMenu( _popupMenu );
		}

		// With nothing selected yet, this puts the form in its empty bool/false state and disables
		// edit and delete.
		selectState();
		defineActions();
	}

	@Override
	public void focusTreatment()
	{
		// Sends focus to the name field once the superclass has done its own focus handling.
		super.focusTreatment();

		_stateName.requestFocus();
	}

	
// création des CeciliaAction du controlleur
	private void createActions()
	{
// "Ajouter un état au composant"
		_ctrlAdd = new CeciliaAction( ResIcoCore.getImageIcon( "BUT_ADD" ), ResMsgVoc.getString("VOC_ADD") )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Same path as Enter in the name field.
				addState();
			}
		}.setDesc(ResMsgOcas.getString("CMD_STATE_ADD"));

// "Supprimer le ou les états sélectionnés de composant"
		_ctrlDel = new CeciliaAction( ResIcoCore.getImageIcon( "BUT_DEL" ), ResMsgVoc.getString("VOC_DELETE") )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Guarded here as well as in the layout, because the DELETE key binding also
				// reaches this action in reader mode.
				if(_appl.isReader())
					return;

				if( _currentComponent != null )
				{
					int [] viewIndices = _ctrlTable.getSelectedRows();
					if( viewIndices.length != 0 ) {
// Indices en coordonnées modèles, triés dans l'ordre croissant
						int [] modelIndices = new int[viewIndices.length];
						for(int i = viewIndices.length - 1; i >= 0; --i)
							modelIndices[i] = _ctrlTable.convertRowIndexToModel(viewIndices[i]);
						Arrays.sort(modelIndices);

						// Any open editor is dropped first so it cannot write into a row index
						// that no longer exists.
						if( _ctrlTable.isEditing() ) {
							_ctrlTable.removeEditor();
						}

						List<AltaState> states = getAltaComponent().getStates();

						boolean withDBType = false;
						// Suppression une à une en utilisant les indices en coordonnées modèle
						// (nécessaire dans le cas où le tri de la table est actif)
						for(int i = modelIndices.length - 1; i >= 0; --i) {
							AltaState st = states.remove(modelIndices[i]);
							// Remembers whether any removed state had a DBType, so the dependency
							// update below runs only when needed and only once.
							if(st.getType() instanceof DBType) {
								withDBType = true;
							}
						}
						_ctrlTable.clearSelection();
						refreshTable();
						getAltaComponent().setModified( true );
						//Si un DBType a été supprimé, on demande la mise à jour du timeUpdt du composant
						if(withDBType) {
							getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
						}

					}
				}
			}
		}.setDesc(ResMsgOcas.getString("CMD_STATE_DEL"));

// "Editer le type de cet état"
		_ctrlEdit = new CeciliaAction( ResIcoCore.getImageIcon( "BUT_EDIT" ), ResMsgVoc.getString("VOC_EDIT") )
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Same behaviour as a double-click on the type column.
				doEditType();
			}
		}.setDesc(ResMsgOcas.getString("CMD_TYPE_EDIT"));
	}

// définition des actions
	private void defineActions()
	{
// la touche ENTREE dans le champ nom ajoute un état
		_stateName.addKeyListener(new KeyAdapter()
		{
			@Override
            public void keyPressed(KeyEvent e)
			{
				// Enter in the name field adds a state using the current form, just like the add
				// button.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					addState();
				}
			}
		});
		// écoute les sélections
		_listValueListener = new ItemListener()
		{
			@Override
            public void itemStateChanged(ItemEvent e)
			{
				AltaState state;
				// Uses the first selected row. The combo's current item becomes that state's
				// default value, then the listener detaches itself. StateTableCellEditor attaches
				// it again the next time it opens, so each editor session writes at most one
				// change.
				int viewIndex = _ctrlTable.getSelectedRow();
				if (viewIndex != -1)
				{
					int modelIndex = _ctrlTable.convertRowIndexToModel( viewIndex );
					state = _currentComponent.getStates().get(modelIndex);
					if(_listValueCombo.getSelectedItem() != null)
					{
						state.setDefaultValue((String)_listValueCombo.getSelectedItem());
					}

					_listValueCombo.removeItemListener(_listValueListener);

					// Refreshes the table and selects the same state again through its model
					// index, since sorting may move it.
					refreshTable();
					viewIndex = _ctrlTable.convertRowIndexToView(modelIndex);
					_ctrlTable.setRowSelectionInterval(viewIndex, viewIndex);
					getAltaComponent().setModified(true);
				}
			}
		};
		
//		validation d'un texte dans la saisie de type énuméré
		_valueEnumTypeState.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Temporary focus losses, such as switching windows, do not trigger validation.
				if(e.isTemporary())
					return;
				
				// No validation runs when focus goes nowhere or to the frame's close button, so
				// closing the frame does not pop up errors.
				if(e.getOppositeComponent() == null || e.getOppositeComponent() == ((DBInternalFrame)SwingUtilities.getAncestorOfClass(DBInternalFrame.class, AltaStatePanel.this)).getCloseButton()) {
					return;
				}
				
				// Passes whether focus moved to the enum combo, so that a rebuilt combo opens its
				// popup as if the click had reached it.
				updateStateEnumSelector(e.getOppositeComponent() == _stateEnumSelector);
			}
		});
		
		_predefineType.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(e.isTemporary())
					return;
				
				if(e.getOppositeComponent() == null || e.getOppositeComponent() == ((DBInternalFrame)SwingUtilities.getAncestorOfClass(DBInternalFrame.class, AltaStatePanel.this)).getCloseButton()) {
					return;
				}
				
				// Same rules as the enum field: the typed path is checked and the predefined combo
				// rebuilt, opening its popup if the user was clicking it.
				updateStatePredefineSelector(_predefineType.getText(), e.getOppositeComponent() == _statePredefineSelector);
			}
		});
				
		_stateTypeSelector.addActionListener(new ActionListener()
		{
			@Override
            public void actionPerformed(ActionEvent e)
			{
				// Each case shows one sub-panel and clears its fields. Because of this,
				// selectState sets the index before it fills those fields; the opposite order
				// would wipe the values it just wrote.
				int idx = _stateTypeSelector.getSelectedIndex();
				switch (idx) {
				case 0: //boolean
					_intFloatPanel.setVisible(false);
					_intervalPanel.setVisible(false);
					_predefinePanel.setVisible(false);
					_boolPanel.setVisible(true);
					_enumPanel.setVisible(false);
					_emptyPanel.setVisible(false);
					
					// A new bool state defaults to "false".
					_stateBoolSelector.setSelectedItem("false");
					break;
					
				case 1: //enum
					_intFloatPanel.setVisible(false);
					_intervalPanel.setVisible(false);
					_predefinePanel.setVisible(false);
					_boolPanel.setVisible(false);
					_enumPanel.setVisible(true);
					_emptyPanel.setVisible(false);
					
					_valueEnumTypeState.setText("");
					_stateEnumSelector.removeAllItems();
					break;
					
				case 2: //interval
					_intFloatPanel.setVisible(false);
					_intervalPanel.setVisible(true);
					_predefinePanel.setVisible(false);
					_boolPanel.setVisible(false);
					_enumPanel.setVisible(false);
					_emptyPanel.setVisible(false);
					
					_minValue.setText("");
					_maxValue.setText("");
					_defaultValue.setText("");
					break;
					
				case 3: //prédéfini
					_intFloatPanel.setVisible(false);
					_intervalPanel.setVisible(false);
					_predefinePanel.setVisible(true);
					_boolPanel.setVisible(false);
					_enumPanel.setVisible(false);
					_emptyPanel.setVisible(false);
					
					_predefineType.setText("");
					_statePredefineSelector.removeAllItems();
					break;
					
				// Int and float share one panel and one value field; getSelectedType tells them
				// apart by index.
				case 4: //int
				case 5: //float
					_intFloatPanel.setVisible(true);
					_intervalPanel.setVisible(false);
					_predefinePanel.setVisible(false);
					_boolPanel.setVisible(false);
					_enumPanel.setVisible(false);
					_emptyPanel.setVisible(false);
					
					_intFloatValue.setText("");
					break;

				// Index -1 (mixed selection) or any other index shows only the empty panel.
				default: //autre cas
					_intFloatPanel.setVisible(false);
					_intervalPanel.setVisible(false);
					_predefinePanel.setVisible(false);
					_boolPanel.setVisible(false);
					_enumPanel.setVisible(false);
					_emptyPanel.setVisible(true);
				}
			}
		});
		_allocateStateTypeButton.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e)
			{
				allocateState();
			}
		});

		// The DELETE key runs the delete action while the table has focus.
		_ctrlTable.getActionMap().put( "DELETE", _ctrlDel );
		_ctrlTable.getInputMap( JTable.WHEN_FOCUSED).put( KeyStroke.getKeyStroke( "DELETE" ), "DELETE" );
		
		_selectPredefineType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The shared chooser is opened on the folder whose path matches the current text,
				// if one exists. If the user confirms and a folder is chosen, its reference path
				// is written to the field, and the combo refresh is posted to run after the events
				// already queued.
				TypeDlgChooser dlg = getDlgChooser( SwingUtilities.getWindowAncestor(_selectPredefineType), _appl);
				// Ouvre le dernier type sélectionné 
				DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
				DBFolder dbFolder = daoFolder.findFolder("TYPE_FAMILIES", _predefineType.getText());
				if(dbFolder!=null)
					dlg.setSelectFolder(dbFolder);
				dlg.setVisible( true );
				if (dlg.getResult()) {
					dbFolder = dlg.getSelectFolder();
					if(dbFolder!=null) {
						// charge le type choisi
						final DBFolder foldToWrite = dbFolder;
						_predefineType.setText(dbFolder.getRefPath());
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								updateStatePredefineSelector(foldToWrite.getRefPath(), false);
							}
						});
					}
				}		
			}
		});
	}

	/** Editer le type de cet élément (et le faire connaître)
	 */
	protected void doEditType()
	{
		// Returns silently when there is no selection, no component, a type that is not a DBType,
		// or a DBType without a folder; otherwise it opens the first selected row's type folder in
		// the type tree for editing.
		if( _ctrlTable.getSelectedRow() == -1 )
			return;
		if( getAltaComponent() == null )
			return;

		// sélectionne le TypeFolder correspondant au type actuel
		int rowView = _ctrlTable.getSelectedRow( );
		AltaType type = getAltaComponent().getStates().get( _ctrlTable.convertRowIndexToModel(rowView)).getType();
		if(!(type instanceof DBType))
			return;
		if(((DBType)type).getDBFolder()==null)
			return;
		DBFolderTreeEditable tree = _appl.getTopWindow().getFolders().getTree( DBFolder.Family.TYPE );
		if( tree != null ) {
			tree.edit(((DBType)type).getDBFolder(), false);
		}
	}


	/** Rafraichit les données du tableau
	 */
	public void refreshTable()
	{
		// Fires a full data change; callers that need a selection kept select it again afterwards.
		_ctrlTableModel.fireTableDataChanged();
	}


	/** Cherche puis met à jour ( avec une boite de dialogue ) le type contenu dans
	 * le type structuré ( s'il existe ) et affecte la liste à _statePredefineSelector.
	 * S'il n'y a pas de type structuré avec ce nom-là ou si le type n'est pas une
	 * énumération, un message d'erreur est affiché et l'appel à la fonction affectation
	 * est ignorée.
	 */
	public void updateStatePredefineSelector(String text, boolean isClickOnCB)
	{
		// Parses the text into a type through the DAO factory and accepts only a DBEnum; in every
		// other case it sends focus back to the path field and shows an error.
		AltaType defaultType = AltaTypeParser.getType(text, _appl.getDAOFactory());
		if (defaultType != null)
		{
			if (defaultType instanceof DBEnum)
			{
				updateWithNewValues(false,defaultType, isClickOnCB);
			}
			else
			{
				_predefineType.requestFocusInWindow();
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_predefineType), ResMsgOcas.getString("INFO_MODEL_TYPE_STRUCT_NOT_GOOD_FOR_STATE"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			_predefineType.requestFocusInWindow();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf( _predefineType ), ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/** Cherche puis met à jour ( avec une boite de dialogue ) le type contenu dans
	 * le type énuméré ( s'il existe ) et affecte la liste à _stateEnumSelector.
	 * S'il n'y a pas de type énuméré avec ce nom-là, un message s'affiche et l'appel
	 * à la fonction affectation est ignorée.
	 */
	public void updateStateEnumSelector(boolean isClickOnEnumCB)
	{
		// The text must be non-empty and contain no space. It is first looked up as an existing
		// type and, only if none is found, converted as a value list and wrapped in braces.
		// getSelectedType tries the two steps in the reverse order.
		String text = _valueEnumTypeState.getText();
		if(text.isEmpty())
		{
			_valueEnumTypeState.requestFocusInWindow();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_valueEnumTypeState), ResMsgOcas.getString("MODEL_EDIT_ERROR_NO_ENUM"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(text.indexOf(" ")!= -1)
		{
			_valueEnumTypeState.requestFocusInWindow();
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_valueEnumTypeState), ResMsgOcas.getString("MODEL_EDIT_ERROR_SPACE"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		AltaType dbType = AltaTypeParser.getType(text, _appl.getDAOFactory());
		if(dbType == null)
		{
			String s = AltaTypeEnum.convertInEnumType(text);
			if(s == null)
			{
				_valueEnumTypeState.requestFocusInWindow();
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf( _valueEnumTypeState), ResMsgOcas.getString("TYPE_SPECIFY_ERROR"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				dbType = new AltaTypeEnum("{"+ s +"}");
			}
		}

		if(dbType != null)
		{			
			updateWithNewValues(true,dbType, isClickOnEnumCB);
		}
	}
	
	/** Met à jour le JComboBox contenant les valeurs possibles du type énuméré en fonction
	 * de celles dans le type énuméré puis lui réaffecte l'ancienne valeur sélectionnée si celle-ci
	 * existe encore.
	 * @param isForEnum true si c'est pour la mettre à jour le JComboBox dans la zone de type enum sinon
	 * c'est la mise à jour du JComboBox dans la zone de type "Prédéfini"
	 */
	private void updateWithNewValues(boolean isForEnum,AltaType dbType, boolean isClickOnCB)
	{
		// valSelect keeps the previous choice so it can be selected again in the rebuilt combo.
		String valSelect = "";
		String newValues[] = new String[dbType.getValueCount()];
	
		JComboBox box = (isForEnum)?_stateEnumSelector:_statePredefineSelector;
		JComponent parent = (isForEnum)?_enumPanel:_predefinePanel;
		// The grid columns 2 and 3 match where the constructor placed each combo in its panel.
		int posXOnParent = (isForEnum)?2:3;
		
		if(box.getSelectedItem() != null)
		{
			valSelect = (String)box.getSelectedItem();
		}
		
		DefaultComboBoxModel<String> oldModel = (DefaultComboBoxModel<String>)box.getModel();
		// The comparison goes on only while counts and items match. Old [a,b] against new [a,b]
		// returns below with nothing changed, while new [b,a] forces a rebuild.
		boolean sameValues = (dbType.getValueCount() == box.getModel().getSize());
		for(int i = 0; i< dbType.getValueCount();i++)
		{
			String newValue = dbType.getValueAt(i);
			newValues[i] = newValue;
			if(sameValues)
			{
				String oldVal = oldModel.getElementAt(i);
				sameValues &= oldVal.equals(newValue);
			}
		}
		if(sameValues)
			return;
		
		// A model built from an array starts with its first item selected, and a non-editable
		// combo ignores setSelectedItem for a missing item. So with old choice "c" and new values
		// [a,b], "a" ends up selected.
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(newValues);
		parent.remove(box);
		box = new JComboBox<String>(model);
		box.setSelectedItem(valSelect);		
	
		parent.add(box, new GridBagConstraints(posXOnParent,0,1,1,0.5,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),0,0));
		parent.validate();
		parent.repaint();
		box.repaint();
		parent.requestFocus();
		
		// The field is repointed because getSelectedType, selectState and the focus listeners all
		// read it and must see the combo that is now displayed.
		if(isForEnum)
			_stateEnumSelector = box;
		else
			_statePredefineSelector = box;
		
		final JComboBox finalBox = box;
		// When the user was clicking the old combo, it no longer exists, so the popup of its
		// replacement is opened on a later event.
		if(isClickOnCB)
		{
			EventQueue.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					finalBox.showPopup();
					finalBox.setPopupVisible(true);
				}
			});
		}
	}
	
	/**
	 * Pairs the type built from the form with the default value as text.
	 */
	private static class SelectedType
	{
		AltaType _type;
		String _default;
		
		SelectedType(AltaType type, String def)
		{
			_type = type;
			_default = def;
		}
	}

	/**
	 * Builds the type and default value from the form according to the selector index. On any
	 * invalid input it shows an error and returns null, and both callers then stop without
	 * changing anything.
	 */
	SelectedType getSelectedType()
	{
		switch( _stateTypeSelector.getSelectedIndex() )
		{
// bool pour les états
			case 0:
				// Uses "false" when no bool value is selected, as after a mixed multi-selection
				// left the combo at -1.
				String defValue = null;
				if(_stateBoolSelector.getSelectedItem() != null)
				{
					defValue = ""+_stateBoolSelector.getSelectedItem();
				}
				else
				{
					defValue = "false";
				}
				return new SelectedType(AltaTypeBool.getInstance(),defValue);
			// Enum: the text is first converted as a value list, then looked up as a type name. A
			// selected default must belong to the type, for example "x" with values {a,b} is
			// rejected; with no selection the type's own default is used.
			case 1:
// enum pour les états
				if(_valueEnumTypeState.getText().equals(""))
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_NO_ENUM"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				else if(_valueEnumTypeState.getText().indexOf(" ")!= -1)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_SPACE"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					String s = AltaTypeEnum.convertInEnumType(_valueEnumTypeState.getText());
					AltaType defaultType = null;
					if(s != null)
					{
						defaultType = new AltaTypeEnum("{"+s+"}");
					}
					else
					{
						defaultType = AltaTypeParser.getType(_valueEnumTypeState.getText(), _appl.getDAOFactory());

						if(defaultType == null)
						{
							JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
						}
					}

					if(defaultType != null)
					{
						if(_stateEnumSelector.getSelectedItem() != null)
						{
							defValue = (String)_stateEnumSelector.getSelectedItem();
							if(defaultType.valueExist(defValue))
							{
								return new SelectedType(defaultType, defValue);
							}
							else
							{
								JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_DEFAULT_VALUE"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
							}
						}
						else
						{
							// pas de valeur sélectionnée : valeur par défaut du type
							defValue = defaultType.getDefaultValue();
							return new SelectedType(defaultType, defValue);
						}					
					}
				}
				break;
// interval pour les états
			case 2:
				// Integer.MIN_VALUE marks a field that failed to parse, because a parse error
				// skips the remaining assignments and is ignored. With min "2" and max "x", max
				// stays MIN_VALUE and the max error appears. An empty default takes min, so min 0,
				// max 5 gives bound(0,5) with "0". Min 3, max 3 is rejected, and so is a default
				// of 7 in [0,5].
				int minValue = Integer.MIN_VALUE;
				int maxValue = Integer.MIN_VALUE;
				int defaultValue = Integer.MIN_VALUE;

				try
				{
					minValue = Integer.parseInt( _minValue.getText() );
					maxValue = Integer.parseInt( _maxValue.getText() );
					if(_defaultValue.getText().isEmpty())
					{
						defaultValue = minValue; 
					}
					else
					{
						defaultValue = Integer.parseInt(_defaultValue.getText());
					}
					
				}
				catch( NumberFormatException ex ) { }
				if(minValue<0)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_MIN"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				else if(maxValue<0)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_MAX"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				else if(minValue >= maxValue)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_MAXMIN_2"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				else if(defaultValue<0)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_DEFAULT_VALUE"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				else if(defaultValue < minValue || defaultValue > maxValue)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_MAXMIN_DEFAULT_VALUE"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					return new SelectedType(new AltaTypeBound( minValue, maxValue ), Integer.toString(defaultValue));
				}
				break;
// type prédéfini
			case 3:
				// Predefined: only a DBEnum is accepted; the default comes from the combo and must
				// exist in the type, or else the type's own default is used.
				AltaType defaultType = AltaTypeParser.getType(_predefineType.getText(), _appl.getDAOFactory());

				if(defaultType == null)
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				else if(defaultType instanceof DBEnum)
				{
					if(_statePredefineSelector.getSelectedItem() != null)
					{
						defValue = (String)_statePredefineSelector.getSelectedItem();
						if(defaultType.valueExist(defValue))
						{
							return new SelectedType(defaultType, defValue);
						}
						else
						{
							JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_ERROR_DEFAULT_VALUE"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						// pas de valeur sélectionnée : valeur par défaut du type
						defValue = defaultType.getDefaultValue();
						return new SelectedType(defaultType, defValue);
					}					
				}
				else
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("INFO_MODEL_TYPE_STRUCT_NOT_GOOD_FOR_STATE"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
				}
				break;
// int pour les états
			case 4:
				// Int: an empty field gives "0". Otherwise the value is normalized through parse
				// and toString, so "007" is stored as "7" and "+7" as "7".
				if(_intFloatValue.getText().isEmpty())
				{
					return new SelectedType(AltaTypeInt.getInstance(),"0");
				}
				else
				{
					try
					{
						int def = Integer.parseInt(_intFloatValue.getText());
						return new SelectedType(AltaTypeInt.getInstance(), Integer.toString(def));
					}
					catch(NumberFormatException ex)
					{
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgVoc.msgFormat("MSG_PARSE_INT",_intFloatValue.getText()),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
					}
				}
				break;
			// Float: an empty field gives "0.0". Otherwise the value is normalized, so "1" is
			// stored as "1.0".
			case 5:
// float pour les états
				if(_intFloatValue.getText().equals(""))
				{
					return new SelectedType(AltaTypeFloat.getInstance(),"0.0");
				}
				else
				{
					try
					{
						float def = Float.parseFloat(_intFloatValue.getText());
						return new SelectedType(AltaTypeFloat.getInstance(), Float.toString(def));
					}
					catch(NumberFormatException ex)
					{
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgVoc.msgFormat("MSG_PARSE_FLOAT",_intFloatValue.getText()),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
					}
				}
				break;
			// Index -1 means no type is chosen, so nothing can be built.
			default:
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_TYPE_EMPTY"),ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

/**
 * Ajoute un état au composant, à partir des données dans le panel
 */
	public void addState(){
		// Pas de composant
		if(_currentComponent == null)
			return;
		
// nombre d'états limité en version DEMO
		if( ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO )
			if(_currentComponent.getStates().size() >= DemoLimits.Limit.COMPONENT_STATES.getLimit())
			{
				// In the demo version, no state is added once the component reaches the state
				// limit.
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable),
						ResMsgOcas.getString("DEMO_COMPONENT_STATES"),
						JOptionCecilia.getTopTitleOf(_ctrlTable),
						JOptionPane.ERROR_MESSAGE);
				return;
			}

		// Vérification du Nom
		if(_stateName.getText().isEmpty()){
			// An empty name is rejected before the name and type are validated.
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("MODEL_EDIT_STATE_EMPTY"), ResMsgVoc.getString("VOC_ERROR"),JOptionPane.ERROR_MESSAGE);
			return;
		}
        
        
		// Any open cell editor is removed before the state list grows, so it cannot write into the
		// wrong row.
		if( _ctrlTable.isEditing() ) {
			_ctrlTable.removeEditor();
		}

		// Vérification du nom de l'état
		String name = _stateName.getText();
		// validateName may return a different name to use, or null to refuse this one.
		name = validateName(name);
		if (name == null)
			return;
		
		// Lecture du Type à partir des champs de création de l'état
		SelectedType selectType = getSelectedType();
		if(selectType== null)
			return;

		// The new state goes at the end of the list, so its model index is size minus one.
		AltaState state = new AltaState(name, selectType._type, selectType._default);
		_currentComponent.getStates().add(state);                      
		
		// Mise à jour panel
		int idx = _currentComponent.getStates().size() - 1;
		refreshTable();
		// Because sorting may show the new row anywhere, its model index is converted before
		// selecting it.
		idx = _ctrlTable.convertRowIndexToView(idx);
		_ctrlTable.setRowSelectionInterval(idx, idx);
        
		getAltaComponent().setModified( true );
		//Si le type ajouté est un DBType, on demande la mise à jour du timeUpdt du composant 
		if(state.getType() instanceof DBType)
			getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
	}

	/** Affecte le type saisi aux états sélectionnés
	 */
	protected void allocateState()
	{
		// Does nothing without a component or without selected rows.
		if(_currentComponent == null)
			return;
        
		int [] viewIndices = _ctrlTable.getSelectedRows();
		if( viewIndices == null || viewIndices.length == 0 )
			return;

		if( _ctrlTable.isEditing() )
		{
			_ctrlTable.removeEditor();
		}

		// Lecture du Type à partir des champs de création de l'état
		SelectedType selectType = getSelectedType();
		if(selectType== null)
			return;

		boolean changeWithDBType = false;
		int [] modelIndices = new int[viewIndices.length];
		for(int i = 0; i < viewIndices.length; ++i)
		{
			modelIndices[i] = _ctrlTable.convertRowIndexToModel(viewIndices[i]);
			AltaState state = _currentComponent.getStates().get(modelIndices[i]);
			// The type is replaced only when it differs, but the default is always overwritten.
			// With two bool rows and one int row and a form of bool "true", the int row becomes
			// bool and all three get "true".
			if(!state.getType().equals(selectType._type))
			{
				//Si le nouveau type ou l'ancien type est un DBType, on modifie la date
				if(state.getType() instanceof DBType || selectType._type instanceof DBType)
					changeWithDBType = true;
				state.setType(selectType._type);
				state.setDefaultValue(selectType._default);
			}
			else
			{	
				state.setDefaultValue(selectType._default);
			}
		}
		
		// Mise à jour panel
		refreshTable();
		// refreshTable can change the selection, so the selected rows are rebuilt from model
		// indices inside one adjusting sequence that ends with a single non-adjusting event.
		ListSelectionModel selectModel = _ctrlTable.getSelectionModel();
		selectModel.setValueIsAdjusting(true);
		selectModel.clearSelection();
		for (int i = 0; i < modelIndices.length; ++i) {
			int rowView = _ctrlTable.convertRowIndexToView(modelIndices[i]);
			selectModel.addSelectionInterval(rowView, rowView);
		}
		selectModel.setValueIsAdjusting(false);
        
		getAltaComponent().setModified( true );
		if(changeWithDBType)
			getAltaComponent().updateDependTimeUpdt(_appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
	}
	
	
/**
 * met à jour les valeurs minimum et maximum communes aux entiers sélectionnés dans la table.
 * Si les valeurs minimum (ou maximum) diffèrent, elles seront affectées à "".
 * @return l'état contenant les valeurs communes aux plages d'un type entier.
 */
	public AltaState getCommunStateSelectedRows()
	{
		// Pas de composant
		if(_currentComponent == null)
			return null;
		
		// The interval bounds are reset before each computation, so an old value never carries
		// over to a new selection.
		_minCommun = "";
		_maxCommun = "";
        
		int [] viewIndices = _ctrlTable.getSelectedRows();
		//Aucune sélection
		if( viewIndices == null || viewIndices.length == 0 )
		{
			return null;
		}
		else if(viewIndices.length > 1)
		{ 
			 // Several rows: the first row's state is copied and its name cleared. Each flag
			 // starts from the first type and is ANDed with every later row, so it stays true only
			 // if all rows share that kind of type.
			 AltaState communState = _currentComponent.getStates().get(_ctrlTable.convertRowIndexToModel(viewIndices[0])).getCopy();
			 // nom vide en cas de sélection multiple
			 communState.setName("");

			AltaType type = communState.getType();
			boolean isBoolType = type instanceof AltaTypeBool;
			boolean isBoundType = type instanceof AltaTypeBound;
			boolean isIntType = type instanceof AltaTypeInt;
			boolean isFloatType = type instanceof AltaTypeFloat;
			boolean isEnumType = type instanceof AltaTypeEnum;
			boolean isPredefineType = type instanceof DBEnum;
			
			boolean identDefaultValue = true;
			//initialisation des valeurs de min et max de la sélection de type interval (bornes)
			if(isBoundType)
			{
				_minCommun = Integer.toString(((AltaTypeBound)type).getMin());
				_maxCommun = Integer.toString(((AltaTypeBound)type).getMax());
			}

			AltaState curState;
			AltaType curType;
			for (int i = 1; i < viewIndices.length; ++i)
			{
				curState =  _currentComponent.getStates().get(_ctrlTable.convertRowIndexToModel(viewIndices[i]));
				curType = curState.getType();
				isBoolType = isBoolType && (curType instanceof AltaTypeBool);
				isBoundType = isBoundType && (curType instanceof AltaTypeBound);
				isIntType = isIntType && (curType instanceof AltaTypeInt);
				isFloatType = isFloatType && (curType instanceof AltaTypeFloat);
				isEnumType = isEnumType && (curType instanceof AltaTypeEnum);
				isPredefineType = isPredefineType && (curType instanceof DBEnum);

				// For bool, int and float, a differing default clears the common default.
				if(isBoolType || isIntType || isFloatType)
				{
					if(!communState.getDefaultValue().equals(curState.getDefaultValue()))
					{
						communState.setDefaultValue("");
					}
				}
				else if(isBoundType)
				{
					// Each bound is kept only while it is equal in every row: [0,5] and [0,9] give
					// min "0" and max "".
					AltaType oldType = curState.getType();
					if(! Integer.toString(((AltaTypeBound)oldType).getMin()).equals(_minCommun))
					{
						_minCommun = "";
					}
					if(! Integer.toString(((AltaTypeBound)oldType).getMax()).equals(_maxCommun))
					{
						_maxCommun = "";
					}
				}
				else if(isEnumType)
				{
					// The copy's enum values are narrowed to those every row has: {a,b,c} with
					// {b,c,d} leaves {b,c}.
					List<String> enumValues = new ArrayList<String>();
					AltaType communType = communState.getType();
					AltaType oldType = curState.getType();
					for(int idx = 0 ; idx <communType.getValueCount();idx++)
					{
						String elem = communType.getValueAt(idx);
						if(oldType.valueExist(elem))
							enumValues.add(elem);
					}
					((AltaTypeEnum)communType).setValues(enumValues);
				}
				else if(isPredefineType)
				{
					// Predefined types must match exactly; otherwise the common type becomes null.
					if(!communState.compareType(curState))
					{
						communState.setType(null);
					}
				}
				else
				{
					// Mixed kinds, such as bool with int, leave no common type; selectState then
					// sets the type selector to -1.
					communState.setType(null);
				}
				
				// Once one row's default differs, the common default stays "" and no further rows
				// are compared.
				if(identDefaultValue)
				{
					identDefaultValue = communState.compareDefaultValue(curState);
					if(!identDefaultValue)
					{
						communState.setDefaultValue("");
					}
				}
			}
			
			return communState;
		}
		else //un seul état sélectionné
		{
			// A single row returns the live state itself, not a copy, after recording its interval
			// bounds if it has them.
			AltaState communState = _currentComponent.getStates().get( _ctrlTable.convertRowIndexToModel(viewIndices[0]) );
			//initialisation des valeurs de min et max de la sélection de type interval (bornes)
			if((communState.getType() instanceof AltaTypeBound))
			{
				_minCommun = Integer.toString(((AltaTypeBound)communState.getType()).getMin());
				_maxCommun = Integer.toString(((AltaTypeBound)communState.getType()).getMax());
			}
			return communState;
		}
	}
	
	
/**
 * met à jour les valeurs des composants associés à l'état sélectionné dans la table.
 * Ie : le nom et la valeur de l'état dans le JTextField, le type et sa valeur dans le
 * JComboBox, le type et sa valeur dans le JTExtField propre au type sélectionné, la valeur
 * par défaut dans le composant propre au type.
 */
	public void selectState()
	{
		if(_ctrlTable.getSelectedRowCount()!= 0)
		{
			// Delete is enabled for any selection unless the application is in reader mode.
			_ctrlDel.setEnabled( !_appl.isReader() );

			if(_currentComponent != null)
			{
				// This is never null here, since a component exists and at least one row is
				// selected.
				_currentState = getCommunStateSelectedRows();
	            //Le composant état
				_stateName.setText(_currentState.getName());
				
				AltaType curType = _currentState.getType();
				if(curType != null)
				{
					// Edit is enabled only for a predefined type, the only kind that doEditType
					// can open.
					boolean enableEditType = curType instanceof DBEnum;
					_ctrlEdit.setEnabled(enableEditType);

					if(curType instanceof AltaTypeBool)
					{
						_stateTypeSelector.setSelectedIndex(0);
						if(_currentState.getDefaultValue().isEmpty())
						{
							_stateBoolSelector.setSelectedIndex(-1);
						}
						else
						{
							_stateBoolSelector.setSelectedItem(_currentState.getDefaultValue());
						}
					}	
					else if(curType instanceof AltaTypeEnum)
					{
						AltaTypeEnum enumType = (AltaTypeEnum)curType;
						_stateTypeSelector.setSelectedIndex(1);
						// Removes the first and last characters when a brace is present, so
						// "{on,off}" is shown as "on,off".
						String enumeration = curType.getValue();
						if(enumeration.indexOf("{") != -1)
						{
							enumeration = enumeration.substring(1,enumeration.length()-1);
						}
						_valueEnumTypeState.setText(enumeration);
						_stateEnumSelector.removeAllItems();
							
						for(int i = 0 ; i< enumType.getValueCount(); i++)
						{
							_stateEnumSelector.addItem(enumType.getValueAt(i));
						}
						
						// An empty default, as left by a mixed selection, leaves the combo with
						// nothing selected.
						if(_currentState.getDefaultValue().isEmpty())
						{
							_stateEnumSelector.setSelectedIndex(-1);
						}
						else
						{
							_stateEnumSelector.setSelectedItem(_currentState.getDefaultValue());
						}
					}
					else if(curType instanceof AltaTypeBound)
					{
						// The bounds come from the shared values computed by
						// getCommunStateSelectedRows, so disagreeing bounds show as empty fields.
						_stateTypeSelector.setSelectedIndex(2);
						_minValue.setText(_minCommun);
						_maxValue.setText(_maxCommun);
						_defaultValue.setText(_currentState.getDefaultValue());
					}
					else if(curType instanceof DBEnum)
					{
						DBEnum dbEnum = (DBEnum)curType;
						_stateTypeSelector.setSelectedIndex(3);
						_predefineType.setText(dbEnum.getRefPath());
						
						_statePredefineSelector.removeAllItems();							
						for(int i = 0 ; i< dbEnum.getValueCount(); i++)
						{
							_statePredefineSelector.addItem(dbEnum.getValueAt(i));
						}
						
						if(_currentState.getDefaultValue().isEmpty())
						{
							_statePredefineSelector.setSelectedIndex(-1);
						}
						else
						{
							_statePredefineSelector.setSelectedItem(_currentState.getDefaultValue());
						}
					}
					else if(curType instanceof AltaTypeInt)
					{
						_stateTypeSelector.setSelectedIndex(4);
						_intFloatValue.setText(_currentState.getDefaultValue());
					}
					else if(curType instanceof AltaTypeFloat)
					{
						_stateTypeSelector.setSelectedIndex(5);
						_intFloatValue.setText(_currentState.getDefaultValue());
					}
				}
				else
				{
					// With no common type, index -1 makes the listener show only the empty panel.
					_ctrlEdit.setEnabled(false);
					_stateTypeSelector.setSelectedIndex(-1);
				}
			}
			else
			{
				_ctrlEdit.setEnabled(false);
				_stateName.setText("");
				_stateTypeSelector.setSelectedIndex(-1);
			}
		}
		else
		{
			// With nothing selected, the form resets to a blank bool/false state ready for adding
			// a new state.
			_ctrlDel.setEnabled(false);
			_ctrlEdit.setEnabled(false);
			_stateName.setText("");
			_stateTypeSelector.setSelectedIndex(0);
			_stateBoolSelector.setSelectedItem("false");
			_intFloatValue.setText("");
			_valueEnumTypeState.setText("");
			_stateEnumSelector.removeAllItems();

			_minValue.setText("");
			_maxValue.setText("");
			_defaultValue.setText("");
			
			_predefineType.setText("");
			
			_statePredefineSelector.removeAllItems();
		}
	}

	@Override
	public void setComponent( AltaComponent currentComponent )
	{
		// The table is refreshed after the superclass stores the new component, so the row count
		// and cells come from it.
		super.setComponent( currentComponent );
		refreshTable();
	}
	
	public void updateLangage()
	{
		_allocateStateTypeButton.setText(ResMsgVoc.getString("VOC_AFFECT"));
		_stateNameLabel.setText(ResMsgVoc.getString("VOC_NAME"));
		_stateTypeLabel.setText(ResMsgVoc.getString("VOC_TYPE"));
		refreshTable();

		_ctrlEdit.setName(ResMsgOcas.getString("CMD_TYPE_EDIT"));
		_ctrlDel.setName(ResMsgVoc.getString("VOC_DELETE"));
		_ctrlAdd.setDesc(ResMsgOcas.getString("CMD_STATE_ADD"));
		_ctrlEdit.setDesc(ResMsgOcas.getString("CMD_TYPE_EDIT"));
		_ctrlDel.setDesc(ResMsgOcas.getString("CMD_STATE_DEL"));
		
		// The type entries include two localized labels, so the list is rebuilt in the same order
		// and the previous index is restored afterwards.
		int type = _stateTypeSelector.getSelectedIndex();
		_stateTypeSelector.removeAllItems();
		_stateTypeSelector.addItem("bool");
		_stateTypeSelector.addItem("enum");
		_stateTypeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL"));
		_stateTypeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE"));
		_stateTypeSelector.addItem("int");
		_stateTypeSelector.addItem("float");
		_stateTypeSelector.setSelectedIndex(type);
		
		_selectPredefineType.setText("...");
	}

}
