/*
 * Shows the synchros of the current equipment in a sortable table, and lets the user add them by
 * name, rename them or change their type in place, delete them, and open dialogs to edit a synchro
 * or its event fields. The table model reads every row straight from
 * getAltaComponent().getSynchros(), so that list is the shared state. Each change mutates the
 * list, fires a table event, reselects the affected rows by converting model indices to view
 * indices, and marks the component modified. The constructor's order matters: _appl must be set
 * before createTable, because the model reads preferences. The actions must exist before the table
 * binds the DELETE key. The table must exist before make lays it out and calls selectEvent. The
 * columns are three fixed ones (name, type, events) followed by optional fields taken from the
 * event list display preferences.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsFactory;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractColumnsModel;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaAbstractEventPanel;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaEventListDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * Panel d'edition et de visualisation des synchros
 */
@SuppressWarnings({"serial", "StaticInitializerReferencesSubClass"})
public class AltaSynchroPanel extends AltaAbstractEventPanel 
{
    // Field codes for the two columns that only this panel adds; the name column reuses FIELD_NAME
    // and IDX_NAME from the parent panel.
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_EVTS = "events";
    
    // Index codes that the switches in the model and table match against, instead of column
    // positions. doubleClickLeft treats any code above IDX_EVTS as an optional event column, and
    // the optional cases in getValueAt use codes 100 to 111.
    public static final int IDX_TYPE = 10;
    public static final int IDX_EVTS = 11;
    
    //----------------------------------------------------------------------------------------
    private CeciliaAppl _appl;

    /* les gros composants */
    AltaSynchroTable _ctrlTable;
    // Model built by createTable before the table itself, because the table's column setup reads
    // it through this field.
    SynchroTableModel _ctrlTableModel;
    // Renderer for the events column, created in the AltaSynchroTable constructor and adjusted
    // later by changePreferencies.
    AltaSynchroTableCellRenderer _rendererSynchroTable;
    // The name label and text field live in the edit strip under the table; _ctrlName holds the
    // name that addEvent reads and shows the name of the single selected synchro.
    JLabel _ctrlNameLabel;
    JTextField _ctrlName;

    /* Les actions */
    protected CeciliaAction _ctrlAdd;
    // Bound to the DELETE key of the table and added to the popup menu and the toolbar.
    protected CeciliaAction _ctrlDel;
    protected CeciliaAction _ctrlEdit;
    
    //================= Creation de la table ==================
    /**
     * Spécialisation du modèle des colonnes 
     */
    protected static class SynchroColumnsModel extends ItemAbstractColumnsModel
    {
        /**
         * The number after the column code is the width in character units; a width of 10
         * becomes a preferred width of 130 pixels, see createDefaultColumnsFromModel.
         */
        PrefFieldBoolean _nameItem = new PrefFieldBoolean(ResMsgVoc.getString("VOC_NAME"), FIELD_NAME,
                IDX_NAME, 10,"L");
        /**
         * A width of 8 gives a preferred width of 8 × 13 = 104 pixels.
         */
        PrefFieldBoolean _typeItem = new PrefFieldBoolean(ResMsgVoc.getString("VOC_TYPE"), FIELD_TYPE,
                IDX_TYPE, 8,"L");
        /**
         * The events column is 14 units wide, so 182 pixels.
         */
        PrefFieldBoolean _evtsItem = new PrefFieldBoolean(ResMsgVoc.getString("VOC_EVENTS"), FIELD_EVTS,
                IDX_EVTS, 14,"C");
        
        public SynchroColumnsModel()
        {
            init();
        }
        
        @Override
        public List<PrefFieldBoolean> createOptionnalFields() 
        {
            // Builds the default optional list shared with the other event panels; the
            // SynchroTableModel constructor then replaces it through setOptionnalFields with
            // fields taken from the display preferences.
            return AltaAbstractEventPanel.createFields();
        }

        /** Ajout des paramètres optionnels + les trois obligatoires */
        @Override
        public void setOptionnalFields(List<PrefFieldBoolean> optionnalFields) 
        {
            _optionnalFields = optionnalFields;
            // The list is cleared first so that calling this again rebuilds the columns instead of
            // appending a second copy.
            _items.clear();
            
            /* On rajoute les 3 items obligatoires */
            _items.add(_nameItem);          
            _items.add(_typeItem);
            _items.add(_evtsItem);
            
            for (PrefFieldBoolean item : _optionnalFields) 
            {
                _items.add(item);
            }
              
            // The filter indexes are recomputed after the item list changes, so column lookups
            // match the new list.
            resetFilterIndexes();
        }        
    }
    
    //================================= Modele de la table des composants =========================
    public class SynchroTableModel extends AltaAbstractEventPanel.AltaAbstractEventTableModel 
    {
        /**
         * Runs inside createTable, so it relies on _appl already being set by the panel
         * constructor.
         */
        SynchroTableModel() 
        {
            super();

            /* on récupère le modele des colonnes */
            this._columnModel = createColumnsModel();

            /* et on charge les intitulés optionnels (et par defaut), au cas où... */
            PluginWithOptions prefs = _appl.getPreferencies().getOptions(AltaEventListDisplayPreferencies.PREF_KEY);
            // If the display preferences are missing or of another type, a fresh
            // AltaEventListDisplayPreferencies is registered with the application and refreshed
            // from the plugins, so the optional columns always have a source.
            if (prefs == null || !(prefs instanceof AltaEventListDisplayPreferencies)) 
            {
                prefs = new AltaEventListDisplayPreferencies();
                _appl.getPreferencies().addOptions(prefs);
                prefs.refreshOptions(_appl.getPlugable());
            }

            // The cast assumes the options object is also a PrefFieldsCategory, which supplies the
            // boolean column fields.
            List<PrefFieldBoolean> listPrefs = ((PrefFieldsCategory) prefs).getBooleanFields();
            // The table gets the result of PrefFieldsFactory.clone, not the preference list
            // itself.
            this._columnModel.setOptionnalFields(PrefFieldsFactory.clone(listPrefs));
        }

        public SynchroColumnsModel getColumns()
        {
            // The cast holds because createColumnsModel returns a SynchroColumnsModel.
            return (SynchroColumnsModel) _columnModel;
        }

        @Override
        public int getRowCount() 
        {
            // With no equipment loaded the table is empty, so getValueAt is not reached for real
            // rows.
            if (getAltaComponent() == null) return (0);
            return (getAltaComponent().getSynchros().size());
        }

        /** Modification du cas synchro */
        @Override
        public Object getValueAt(int row, int col) 
        {
            // The row index is a model index, used directly on the synchro list.
            if (getAltaComponent() == null) return ("null");

            // The switch is on the field's index code, not on the column position, so hidden or
            // reordered optional columns still resolve to the right value.
            switch (this._columnModel.getColumnField(col).getIdxCode()) 
            {
                case 1: return getAltaComponent().getSynchros().get(row).getName();
                case IDX_TYPE: return getAltaComponent().getSynchros().get(row).getType();
                // The events column returns the synchro object itself; the renderer registered for
                // AltaSynchro.class draws its events from it.
                case IDX_EVTS: return getAltaComponent().getSynchros().get(row);

                case 100: return (StringUtilities.escapeCR(getAltaComponent().getSynchros().get(row).getLabel()));
                case 101:
                {
                    // The shared event columns read each synchro as an AltaEvent.
                    AltaEvent event = (AltaEvent) getAltaComponent().getSynchros().get(row);
                    return (event.getModelLaw());
                }
                case 102:
                {
                    AltaEvent event = (AltaEvent) getAltaComponent().getSynchros().get(row);
                    // The law column prefers the law of the model law, falls back to the
                    // occurrence law, and may still return null.
                    Law law = null;
                    DBModelLaw dbMLaw = event.getModelLaw();    
                    if (dbMLaw!=null)
                        law = dbMLaw.getLaw();
                    if (law==null)
                        law = event.getOccurrence();
                    return (law);
                }
                /* Le traçage et l'inspection ... voient le jour */
                case 103:
                {
                    AltaEvent event = (AltaEvent) getAltaComponent().getSynchros().get(row);
                    return (event.getInspected());
                }
                case 104:
                {
                    AltaEvent event = (AltaEvent) getAltaComponent().getSynchros().get(row);
                    return (event.getInflightTested());
                }
                case 110:
                {
                    AltaEvent event = (AltaEvent) getAltaComponent().getSynchros().get(row);

                    String attributes = event.getAttributesAsDisplayedString();
                    // A null or empty attribute string is shown as "-" so the cell is never blank.
                    if ((attributes == null) || attributes.isEmpty()) return ("-");
                    return (attributes);
                }
                case 111:
                {
                    AltaEvent event = (AltaEvent) getAltaComponent().getSynchros().get(row);
                    // Parameters are gathered into a LinkedHashSet, which keeps the order in which
                    // recupParams adds them and drops duplicates, before they are turned into
                    // display form.
                    Set<Param> params = event.recupParams(new LinkedHashSet<Param>(),new FctParamSelect.FctParamFMEA());
                    return(ParamFMEA.transcodeCollections(params));
                }
            }
            // Unknown codes show a single space.
            return (" ");
        }

        @Override
        public Class getColumnClass(int col) 
        {
            switch (this._columnModel.getColumnField(col).getIdxCode()) 
            {
                // These classes pick the renderers that AltaSynchroTable registers: the type
                // renderer and the synchro events renderer.
                case IDX_TYPE: return (AltaSynchro.Type.class);
                case IDX_EVTS: return (AltaSynchro.class);
            }
            return (super.getColumnClass(col));
        }

        @Override
        public boolean isCellEditable(int row, int col) 
        {
            // In reader mode nothing can be edited.
            if (_appl.isReader()) return (false);

            /* Modification seulement si une unique synchro est sélectionnée */
            if (_ctrlTable.getSelectedRows().length != 1) return (false);
           
         
            // Only the name and type columns can be edited, and only when exactly one row is
            // selected.
            switch (this._columnModel.getColumnField(col).getIdxCode()) 
            {
                case 1:
                case IDX_TYPE: return (true);

            }
            return (false);
        }

        @Override
        public void setValueAt(Object aValue, int row, int col) 
        {
            switch (this._columnModel.getColumnField(col).getIdxCode()) 
            {
                case 1:
                {
                    // The row index here is a model index; the synchro is located through it and
                    // the view position is recomputed after refreshing.
                    String name = (String) aValue;
                    String oldName = getAltaComponent().getSynchros().get(row).getName();
                    // An unchanged name is not validated again and does not mark the equipment
                    // modified.
                    if (!oldName.equals(name)) 
                    {
                        // validateName returns null to reject a name, and it has already shown the
                        // error, so rejection just leaves the old name in place.
                        name = validateName(name);
                        if (name != null) 
                        {
                            getAltaComponent().getSynchros().get(row).setName(name);
                            // Refreshing re-sorts the rows, so the edited synchro may move; its
                            // view row is recomputed from the model index so the selection follows
                            // it.
                            AltaSynchroPanel.this.refreshTable();
                            int rowView = AltaSynchroPanel.this._ctrlTable.convertRowIndexToView(row);
                            AltaSynchroPanel.this._ctrlTable.setRowSelectionInterval(rowView, rowView);
                            getAltaComponent().setModified(true);
                        }
                    }
                   break;
                }

                case IDX_TYPE:
                {
                    AltaSynchro.Type oldType = getAltaComponent().getSynchros().get(row).getType();
                    // The same pattern applies to the type: it is updated only when it differs,
                    // then the table is refreshed, the row reselected and the equipment marked
                    // modified.
                    if (!oldType.equals(aValue)) 
                    {
                        getAltaComponent().getSynchros().get(row).setType((AltaSynchro.Type)aValue);
                        AltaSynchroPanel.this.refreshTable();
                        int rowView = AltaSynchroPanel.this._ctrlTable.convertRowIndexToView(row);
                        AltaSynchroPanel.this._ctrlTable.setRowSelectionInterval(rowView, rowView);
                        getAltaComponent().setModified(true);
                    }
                    break; 
                }
            }
        }
        @Override
        protected ItemAbstractColumnsModel createColumnsModel() 
        {
            // Called from the SynchroTableModel constructor to supply the fixed and optional
            // column definitions.
            return (new SynchroColumnsModel());
        }
    }

    //===================================== La table des composants ===============================
    private class AltaSynchroTable extends AltaAbstractEventPanel.AltaAbstractEventTable 
    {
        public AltaSynchroTable(AltaAbstractEventTableModel model)
        {
            // The superclass constructor builds the columns through the overridden
            // createDefaultColumnsFromModel, which reads _ctrlTableModel; createTable assigns that
            // field before creating this table.
            super(model);

            // The renderer is kept on the panel so changePreferencies can later change how many
            // events it shows.
            AltaSynchroPanel.this._rendererSynchroTable = new AltaSynchroTableCellRenderer();
            setDefaultRenderer(AltaSynchro.Type.class, new AltaSynchro.Type.SpecificTableCellRenderer());
            setDefaultRenderer(AltaSynchro.class, AltaSynchroPanel.this._rendererSynchroTable);

            /* Listener de la selection */
            getSelectionModel().addListSelectionListener(new ListSelectionListener() 
            {
                @Override
                public void valueChanged(ListSelectionEvent e) 
                {
                    // This listener keeps the name field in step with the selection: the name when
                    // exactly one row is selected, empty otherwise.
                    if (getAltaComponent() == null) return;
                    if (AltaSynchroPanel.this._ctrlTable.getSelectedRowCount() == 1) 
                    {
                        int[] indices = AltaSynchroPanel.this._ctrlTable.getSelectedRows();
                        AltaSynchroPanel.this._ctrlName.setText(
                            getAltaComponent().getSynchros().get(
                                AltaSynchroPanel.this._ctrlTable.convertRowIndexToModel(indices[0])).getName());
                    } 
                    else 
                    {
                        AltaSynchroPanel.this._ctrlName.setText("");
                    }
                }
            });

            // The DELETE key runs the same delete action as the button and the menu, so _ctrlDel
            // must already exist; the panel constructor calls createActions before createTable.
            getActionMap().put("DELETE", AltaSynchroPanel.this._ctrlDel);
            getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "DELETE");
        }

        @Override
        protected boolean withSorter() 
        {
            // Turns on row sorting, which is why every selection index is converted between view
            // and model before use.
            return (true);
        }

        @Override
        protected List<Integer> getUnsortableCols() 
        {
            // The events column holds whole AltaSynchro objects, so it is excluded from sorting.
            return (Arrays.asList(new Integer[]
                {
                        ((AltaAbstractEventTableModel) getModel()).getColumnIdxByCode(IDX_EVTS)
                }));
        }

        @Override
        public void createDefaultColumnsFromModel() 
        {
            // Runs again on every header change, for example after the fields dialog, so widths
            // and the type editor are reapplied to the rebuilt columns.
            super.createDefaultColumnsFromModel();

            TableColumnModel colModel = getColumnModel();
            SynchroColumnsModel syncColModel = AltaSynchroPanel.this._ctrlTableModel.getColumns();

            for (int c = 0; c < getColumnCount(); c++) 
            {
                // Width and index code are looked up by model index, because the user may have
                // reordered columns in the view.
                int idxModel = convertColumnIndexToModel(c);
                
                // Width is stored in character units and turned into pixels with a factor of 13; a
                // width of 10 gives 130 pixels.
                int size = ((Number) syncColModel.getColumnField(idxModel).getInfo("Width")).intValue();
                colModel.getColumn(c).setPreferredWidth(size * 13);

                // Un editeur pour la colonne du type
                if (IDX_TYPE == syncColModel.getColumnField(idxModel).getIdxCode()) 
                {
                    // The type column is edited through a combo box that offers the three types
                    // CCF, DIFF and MEC, shown with the type list renderer.
                    JComboBox ctrlEditType = new JComboBox();
                    ctrlEditType.addItem(AltaSynchro.Type.CCF);
                    ctrlEditType.addItem(AltaSynchro.Type.DIFF);
                    ctrlEditType.addItem(AltaSynchro.Type.MEC);
                    ctrlEditType.setRenderer(new AltaSynchro.Type.SpecificListCellRenderer());
                    colModel.getColumn(c).setCellEditor(new DefaultCellEditor(ctrlEditType));
                }
            }
        }

        @Override
        protected void doubleClickLeft(MouseEvent e) 
        {
            if (getAltaComponent() == null) return;
            // colonne sous le clic
            int columnView = AltaSynchroPanel.this._ctrlTable.columnAtPoint(e.getPoint());
            int columnDoc = AltaSynchroPanel.this._ctrlTable.convertColumnIndexToModel(columnView);
            int idxCol = AltaSynchroPanel.this._ctrlTableModel.getColumns().getColumnField(columnDoc).getIdxCode();

            // sur la colonne des evenements : boite d'edition synchro
            if (idxCol == IDX_EVTS) 
            {
                // Double-clicking the events column opens the synchro dialog; it acts only when
                // exactly one row is selected.
                AltaSynchroPanel.this.doEditSync();
            }
            // sur les colonnes optionnelles : edition des evenements
            else if (idxCol > IDX_EVTS) 
            {
                // Codes above IDX_EVTS are optional event columns, which open the multi-event
                // editor; name and type columns take no action here.
                AltaSynchroPanel.this.doEditEvents();
            }
        }

        @Override
        public String convertToString(Object obj, int row, int col) 
        {
            // The superclass gets the first chance to convert; any non-null result from it is used
            // as is.
            String superResult = super.convertToString(obj, row, col);
            if (superResult != null) return (superResult);

            // Row and column arrive as view indices and are converted to model indices before the
            // model and column model are read.
            row = convertRowIndexToModel(row);
            col = convertColumnIndexToModel(col);
            Object objCol = getModel().getValueAt(row, col);

            switch (getItemColumnModel().getColumnField(col).getIdxCode()) 
            {
                case IDX_TYPE:
                {
                    // A null type gives an empty string.
                    if (objCol == null) return ("");
                    return (objCol.toString());
                }
                case IDX_EVTS:
                {
                    // Each event is followed by a tab; events "a" and "b" give "a\tb\t".
                    final StringBuilder sb = new StringBuilder();
                    
                    if (obj == null) return ("");
                    AltaSynchro synchro = (AltaSynchro) obj;
                    
                    List<String> listEvents = synchro.getEvents();
                    for (String event : listEvents) 
                    {
                        sb.append(event).append("\t");
                    }
                    return (sb.toString());
                }
            }

            // Null means this table has no specific text for that column.
            return (null);
        }
    }

    // Edit and delete are put in this menu by createActions; it is attached to the table only
    // outside reader mode.
    JPopupMenu _popupMenu = new JPopupMenu();
    // Built on first use in doEditSync and reused afterwards.
    AltaSynchroEditDlg _dlgEdit;

    /**
     * Constructeur du panel
     */
    public AltaSynchroPanel(CeciliaAppl appl) 
    {
        // _appl must be assigned before createTable, because the SynchroTableModel constructor
        // reads the application preferences.
        super();
        this._appl = appl;

        /* les actions */
        createActions();
        /* les composants */
        createTable();
        /* le GUI */
        make();
    }

    @Override
    public AltaEquipment getAltaComponent() 
    {
        // The current component is cast to AltaEquipment, so setComponent must be given an
        // equipment or this throws ClassCastException.
        return ((AltaEquipment) this._currentComponent);
    }

    //============================= Creation des composants ================================
    private void createTable() 
    {
        // The model is assigned before the table is created, because the table's constructor
        // builds columns that read this field.
        this._ctrlTableModel = new SynchroTableModel();
        this._ctrlTable = new AltaSynchroTable(this._ctrlTableModel); 

        /* Listener de la selection */
        this._ctrlTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
        {
            // Second selection listener, updating the enabled state of the delete and edit actions
            // on every selection change.
            @Override
            public void valueChanged(ListSelectionEvent e) 
            {
                selectEvent();
            }
        });
    }

    /**
     * Creation des actions
     */
    private void createActions() 
    {
        this._ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD")) 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // After adding, the name field is cleared and focused so the next name can be
                // typed right away.
                addEvent();
                AltaSynchroPanel.this._ctrlName.setText("");
                AltaSynchroPanel.this._ctrlName.requestFocus();
            }
        }.setDesc(ResMsgOcas.getString("CMD_EVENT_ADD"));

        this._ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"),
                ResMsgVoc.getString("VOC_DELETE")) 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // Deletion is refused in reader mode or with no equipment, even when started by
                // the DELETE key.
                if (AltaSynchroPanel.this._appl.isReader()) return;
                if (getAltaComponent() == null) return;
                int[] viewIndices = AltaSynchroPanel.this._ctrlTable.getSelectedRows();
                if (viewIndices.length == 0) return;

                // View rows are converted to model rows first, since the sorter may order them
                // differently.
                int[] modelIndices = new int[viewIndices.length];
                for (int i = viewIndices.length - 1; i >= 0; i--) 
                {
                    modelIndices[i] = AltaSynchroPanel.this._ctrlTable.convertRowIndexToModel(viewIndices[i]);
                }

                // The model indices are sorted and removed from highest to lowest, so a removal
                // never shifts an index not yet removed; with rows 2 and 5, removing 5 first
                // leaves 2 where it was.
                Arrays.sort(modelIndices);
                List<AltaSynchro> events = getAltaComponent().getSynchros();
                for (int i = modelIndices.length - 1; i >= 0; i--) 
                {
                    // modelIndices[i] is an int, so this calls List.remove(int) and removes by
                    // position.
                    events.remove(modelIndices[i]);
                }
                // The selection is cleared before the refresh, so no index points at a removed
                // row.
                AltaSynchroPanel.this._ctrlTable.clearSelection();
                AltaSynchroPanel.this.refreshTable();
                getAltaComponent().setModified(true);
                AltaSynchroPanel.this._ctrlName.setText("");
            }
        }.setDesc(ResMsgOcas.getString("CMD_EVENT_DEL"));

        this._ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"),ResMsgVoc.getString("VOC_EDIT")) 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                if (getAltaComponent() == null) return;
                // Opens the multi-event editor on the current selection; allowed in reader mode
                // too.
                AltaSynchroPanel.this.doEditEvents();
            }
        }.setDesc(ResMsgOcas.getString("CMD_EVENT_EDIT"));

        // Popup menu offers edit and delete; add is only on the toolbar and the Enter key.
        this._popupMenu.add(this._ctrlEdit.createMenuItem());

        this._popupMenu.add(this._ctrlDel.createMenuItem());
    }

    /**
     * Fabrication
     */
    private void make() 
    {
        // boutons et zones d'edition additionnelles
        final JButton fieldsDlg = new JButton(ResMsgVoc.getString("VOC_FIELDS"));

        JToolBar panelEventButton = new JToolBar();
        JPanel panelEventValue = new JPanel();
        // The table fills row 0 across two columns; the fields button sits at column 1 of row 1;
        // the toolbar and the name strip are added only outside reader mode.
        setLayout(new java.awt.GridBagLayout());

        JScrollPane scrollTable = new JScrollPane(this._ctrlTable);
        add(scrollTable, new java.awt.GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new java.awt.Insets(5, 5,
                5, 5), 0, 0));
        add(fieldsDlg, new java.awt.GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new java.awt.Insets(10, 10, 10, 10), 0, 0));

        // In reader mode the popup menu, toolbar and name strip are left out, so only viewing and
        // choosing fields remain.
        if (!this._appl.isReader()) 
        {
            scrollTable.setComponentPopupMenu(this._popupMenu);

            add(panelEventButton, new java.awt.GridBagConstraints(0, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new java.awt.Insets(5, 5, 5, 5), 0, 0));

            add(panelEventValue, new java.awt.GridBagConstraints(0, 2, 2, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new java.awt.Insets(5, 5, 5, 5), 0, 0));
        }

        // Glue on both sides centers the three buttons in the toolbar.
        panelEventButton.add(Box.createGlue());
        panelEventButton.add(this._ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelEventButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelEventButton.add(this._ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelEventButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelEventButton.add(this._ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelEventButton.add(Box.createGlue());
        panelEventButton.setFloatable(false);

        fieldsDlg.addActionListener(new java.awt.event.ActionListener() 
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) 
            {
                // Recupere les elements d'origine 
                List<PrefFieldBoolean> originItems = AltaSynchroPanel.this._ctrlTableModel.getColumns().getOptionnalFields();
                // Deroule une copie pour modif
                List<PrefFieldBoolean> copyItems = PrefFieldsFactory.clone(originItems);
                // Dialogue d'edition des items
                if (!PrefFieldsFactory.displayDlgChangeFields(AltaSynchroPanel.this._ctrlTable, copyItems)) return;
                // synchronise 
                boolean change = PrefFieldsFactory.copySelected(copyItems, originItems);

                if (change) 
                {
                    // The filter indexes are rebuilt first, then a HEADER_ROW event makes the
                    // table recreate its columns, which reapplies widths and the type editor; the
                    // sorter is then updated to the new column set.
                    AltaSynchroPanel.this._ctrlTableModel.getColumns().resetFilterIndexes();
                    
                    // Recharge pour visualisation 
                    AltaSynchroPanel.this._ctrlTableModel.fireTableChanged(
                        new TableModelEvent(AltaSynchroPanel.this._ctrlTableModel,TableModelEvent.HEADER_ROW));
                    
                    // rafraichit 
                    AltaSynchroPanel.this._ctrlTable.updateSorter();
                }           
            }
        });

        /* panel des evenements : le nom */
        this._ctrlNameLabel = new JLabel(ResMsgVoc.getString("VOC_NAME"));
        // The label and text field are created here, after the table listeners that use _ctrlName,
        // but those listeners only run on a selection change, after construction.
        this._ctrlNameLabel.setForeground(Color.black);
        this._ctrlName = new JTextField("");

        /* Ajout sur la touche Entree */
        this._ctrlName.addKeyListener(new KeyAdapter() 
        {
            @Override
            public void keyPressed(KeyEvent e) 
            {
                // Enter in the name field adds a synchro, the same as the add button.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) 
                {
                    AltaSynchroPanel.this.addEvent();
                    AltaSynchroPanel.this._ctrlName.setText("");
                    AltaSynchroPanel.this._ctrlName.requestFocus();
                }
            }
        });

        panelEventValue.setLayout(new java.awt.GridBagLayout());
        panelEventValue.setBorder(BorderFactory.createEtchedBorder());

        panelEventValue.add(this._ctrlNameLabel, new java.awt.GridBagConstraints(0, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new java.awt.Insets(5, 5, 5, 5), 0, 0));

        panelEventValue.add(this._ctrlName, new java.awt.GridBagConstraints(1, 0, 1, 1, 1.0,
            0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new java.awt.Insets(5, 5, 5, 5), 0, 0));

        // With nothing selected yet, this starts the panel with delete and edit disabled.
        selectEvent();
    }

    /**
     * Verification du nom
     */
    @Override
    protected String validateName(String name) 
    {
        /* on ne supporte pas le mot "no_event" comme nom d'événement */
        if (name.equals("no_event")) 
        {
            // "no_event" is refused with an error dialog; returning null tells every caller to
            // drop the name.
            JOptionPane.showMessageDialog(
                JOptionCecilia.getTopContainerOf(AltaSynchroPanel.this), 
                ResMsgOcas.msgFormat("MODEL_EDIT_RESERVED_WORD",name), 
                ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        // Other checks are left to the parent panel, which may also return null.
        return (super.validateName(name));
    }

    /**
     * Update du modele de table
     */
    public void refreshTable() 
    {
        // A full data change is fired because rows may have been added, removed or renamed, and
        // the sorter re-sorts.
        this._ctrlTableModel.fireTableDataChanged();
    }

    @Override
    public void focusTreatment() 
    {
        // Focus goes to the panel first and then to the name field, so typing can start at once.
        requestFocus();
        this._ctrlName.requestFocus();
    }

    //================================ DB manager ===================================================
    /**
     * Method editSync.
     */
    protected void doEditSync() 
    {
        // The synchro dialog handles exactly one synchro; any other selection count does nothing.
        int[] indices = this._ctrlTable.getSelectedRows();
        if (indices.length != 1) return;

        if (this._dlgEdit == null) 
        {
            // The dialog is created only on first use, owned by the window that holds this panel
            // at that time.
            AltaSynchroEditDlg dlg = new AltaSynchroEditDlg(SwingUtilities.getWindowAncestor(AltaSynchroPanel.this));
            if (this._dlgEdit == null) this._dlgEdit = dlg;
        }

        // In reader mode the dialog opens read-only.
        this._dlgEdit.setEditable((_appl.isReader()) ? false : true);
        int idxModel = this._ctrlTable.convertRowIndexToModel(indices[0]);
        List<AltaSynchro> allSynchro = getAltaComponent().getSynchros();
        // The dialog is given the chosen synchro, the whole synchro list and the equipment.
        this._dlgEdit.setSynchro(allSynchro.get(idxModel),allSynchro, getAltaComponent());
        this._dlgEdit.setVisible(true);

        // When the dialog result is true, its name, label and events are copied onto the same
        // synchro by model index; fireTableRowsUpdated takes model indices, so idxModel is passed
        // unconverted.
        if (this._dlgEdit.getResult()) 
        {
            AltaSynchro select = allSynchro.get(idxModel);
            select.setName(this._dlgEdit.getName());
            select.setLabel(this._dlgEdit.getLabel());
            select.setEvents(this._dlgEdit.getEvents());
            this._ctrlTableModel.fireTableRowsUpdated(idxModel, idxModel);
            getAltaComponent().setModified(true);
        }
    }

    protected void doEditEvents() 
    {
        // With nothing selected there is nothing to edit.
        int[] viewIndices = this._ctrlTable.getSelectedRows();
        if (viewIndices.length == 0) return;

        int[] modelIndices = new int[viewIndices.length];
        ArrayList<AltaEvent> selectEvents = new ArrayList<AltaEvent>(viewIndices.length);
        
        for (int i = 0; i < viewIndices.length; i++) 
        {
            // Model indices are stored so that the same synchros can be reselected after the
            // refresh moves them.
            modelIndices[i] = this._ctrlTable.convertRowIndexToModel(viewIndices[i]);
            selectEvents.add((AltaEvent) getAltaComponent().getSynchros().get(modelIndices[i]));
        }

        // If the dialog returns false, the table and the modified flag are left as they were.
        if (!displayDlgEventsEdit(selectEvents, this._appl)) return;
        refreshTable();

        ListSelectionModel selectModel = this._ctrlTable.getSelectionModel();
        // The clear and re-add steps are grouped into one adjusting sequence, closed when the flag
        // is set back to false.
        selectModel.setValueIsAdjusting(true);
        selectModel.clearSelection();

        for (int i = 0; i < modelIndices.length; i++) 
        {
            // Each saved model index is mapped to its new view row, since refreshing may have
            // re-sorted the table.
            int rowView = this._ctrlTable.convertRowIndexToView(modelIndices[i]);
            selectModel.addSelectionInterval(rowView, rowView);
        }

        selectModel.setValueIsAdjusting(false);
        getAltaComponent().setModified(true);
    }

    /**
     * Ajout d'un Synchro
     */
    public void addEvent() 
    {
        if (getAltaComponent() == null) return;

        // In the demo version an equipment cannot hold more synchros than the EQUIPMENT_SYNCS
        // limit; at the limit an error is shown and nothing is added.
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) 
        {
            if (getAltaComponent().getSynchros().size() >= 
                DemoLimits.Limit.EQUIPMENT_SYNCS.getLimit()) 
            {
                JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(AltaSynchroPanel.this._ctrlTable),
                    ResMsgOcas.getString("DEMO_EQUIPMENT_SYNCS"),
                    JOptionCecilia.getTopTitleOf(AltaSynchroPanel.this._ctrlTable),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Verification du nom saisi
        String name = this._ctrlName.getText();
        // The name comes from the name field; null from validation or an empty name adds nothing.
        name = validateName(name);

        if (name == null || name.isEmpty()) return;

        // The new synchro is initialised with the application before it goes into the equipment's
        // list.
        AltaSynchro event = new AltaSynchro(name);
        event.initialise(this._appl);
        getAltaComponent().getSynchros().add(event);

        // The new synchro is the last model row; its view row is looked up after the refresh
        // re-sorts, then selected.
        int idxModel = getAltaComponent().getSynchros().size() - 1;
        refreshTable();

        int idxView = this._ctrlTable.convertRowIndexToView(idxModel);
        this._ctrlTable.setRowSelectionInterval(idxView, idxView);
        getAltaComponent().setModified(true);
    }

    /**
     * Selection d'un évènement
     */
    public void selectEvent() 
    {
        int[] indices = this._ctrlTable.getSelectedRows();
        if (indices.length != 0) 
        {
            // Delete is enabled outside reader mode only; edit stays enabled for readers, who get
            // the dialogs read-only.
            this._ctrlDel.setEnabled(_appl.isReader() ? false : true);
            this._ctrlEdit.setEnabled(true);
            // The name field shows a name only for a single selection; multiple selections clear
            // it.
            if ((getAltaComponent() != null) && (indices.length == 1)) 
            {
                this._ctrlName.setText(getAltaComponent().getSynchros().get(
                    this._ctrlTable.convertRowIndexToModel(indices[0])).getName());
            } 
            else
            {
                this._ctrlName.setText("");
            }
        } 
        else 
        {
            // With no selection both actions are disabled and the name field is left as it is, so
            // a name being typed is kept.
            this._ctrlDel.setEnabled(false);
            this._ctrlEdit.setEnabled(false);
        }
    }

    /**
     * Method setComponent.
     */
    @Override
    public void setComponent(AltaComponent currentComponent) 
    {
        // The table is refreshed because every row count and value comes from the new component.
        super.setComponent(currentComponent);
        refreshTable();
    }

    public void updateLangage() 
    {
        // Relabels for the current language; the table refresh redraws the cells with the new
        // texts.
        this._ctrlNameLabel.setText(ResMsgVoc.getString("VOC_NAME"));
        refreshTable();
        this._ctrlDel.setName(ResMsgVoc.getString("VOC_DELETE"));
        this._ctrlDel.setDesc(ResMsgOcas.getString("CMD_EVENT_DEL"));
        
        this._ctrlEdit.setName(ResMsgVoc.getString("VOC_EDIT"));
        this._ctrlEdit.setDesc(ResMsgOcas.getString("CMD_EVENT_EDIT"));
        this._ctrlAdd.setDesc(ResMsgOcas.getString("CMD_EVENT_ADD"));
    }

    /**
     * Changement d'option 
     */
    public void changePreferencies(Preferencies prefs) 
    {
        // Only the number of events shown per synchro is taken from the preferences here.
        boolean refreshTable = false;

        PluginWithOptions opts = prefs.getOptions(AltaEventListDisplayPreferencies.PREF_KEY);
        if (opts != null && opts instanceof AltaEventListDisplayPreferencies) 
        {
            int maxNbr = this._rendererSynchroTable.getMaxNbr();
            int nbrEvt = ((AltaEventListDisplayPreferencies) opts).getNbrEvents();

            // A count of zero or less is ignored, as is an unchanged one; with the renderer at 3
            // and the preference at 5, the renderer switches to 5 and the table is redrawn.
            if (nbrEvt > 0 && nbrEvt != maxNbr) 
            {
                this._rendererSynchroTable.setMaxNbr(nbrEvt);
                refreshTable = true;
            }
        }

        if (refreshTable) 
        {
            // A data-changed event makes every events cell render again with the new count.
            this._ctrlTableModel.fireTableDataChanged();
        }
    }
}
