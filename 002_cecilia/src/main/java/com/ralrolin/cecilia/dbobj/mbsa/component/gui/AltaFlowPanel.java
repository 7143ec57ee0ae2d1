package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaFlowEquipPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaDefaultTableCellRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBound;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.mbsa.type.gui.AltaTypeTableCellRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.type.gui.TypeDlgChooser;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panneau d'edition des flux
 * <br/>
 * Ce panneau permet d'afficher et d'editer le contenu graphique des flux d'un composant. Il permet de les
 * deplacer a la souris, ou a l'aide du clavier, de les supprimer, de modifier leur type et de les ajouter.
 */
@SuppressWarnings("unchecked")
public class AltaFlowPanel
        extends AltaEditWithZoomPanel
{
    /**   TypeDlgChooser ayant le role de singleton. */
    static private TypeDlgChooser _typeChooser = null;
    /**   Donnee privee permetant de verouiller la creation du TypeDlgChooser. */
    static private Object _LockerDlgChooser = new Object();

    /**
     * Cree et retourne une instance de la fenetre de selection de DBType. Il s'agit d'une
     * instance unique (sigleton).
     */
    static TypeDlgChooser getDlgChooser(Window win, CeciliaAppl appl) {
        // Double-checked creation of the shared chooser. The dialog is built inside the lock, and
        // the first window and application passed in are kept for every later caller.
        if (_typeChooser == null) {
            TypeDlgChooser dlg = null;
            synchronized (_LockerDlgChooser) {
                if (_typeChooser == null) {
                    dlg = new TypeDlgChooser(win, appl);
                }
                if (_typeChooser == null) {
                    _typeChooser = dlg;
                }
            }
        }
        return _typeChooser;
    }

    /** Application donneuse d'ordre */
    private CeciliaAppl                _appl;
    // actions du panneau
    CeciliaAction _ctrlAdd, _ctrlDel, _ctrlEdit,
                  _ctrlNorth, _ctrlSouth, _ctrlWest, _ctrlEast, _ctrlRepartition,
                  _ctrlTextPositionTop, _ctrlTextPositionBottom, _ctrlTextPositionRight,
                  _ctrlTextPositionLeft, _ctrlTextPositionCenter, _ctrlTextPositionNone;
    /** Menu local du panneau */
    private JPopupMenu                 _popupMenu     = new JPopupMenu();
    private JPopupMenu                 _leftPopupMenu = new JPopupMenu();
    /** Table de l'ensemble des flux du model **/
    private PortTable                  _ctrlTable;
    /** Modele de table */
    private PortTableModel             _ctrlTableModel;
    /** Panneau de flux */
    private JPanel                     _panelPort        = new JPanel();
    private JLabel                     _portNameLabel    = new JLabel(ResMsgVoc.getString("VOC_NAME"));
    /** Zone pour editer la nom d'un flux **/
    private JTextField                 _portName         = new JTextField("");
    private JLabel                     _portTypeLabel    = new JLabel(ResMsgVoc.getString("VOC_TYPE"));
    private JComboBox                  _portTypeSelector = new JComboBox();
    private JLabel                     _portSensLabel    = new JLabel(ResMsgVoc.getString("VOC_SENS"));
    private JComboBox                  _portSensSelector = new JComboBox();

    private JButton                    _allocatePortTypeButton = new JButton(ResMsgVoc.getString("VOC_AFFECT"));
    /**   Section du panel permettant la declaration d'un type enumeration. */
    private JPanel                     _enumPanel          = new JPanel();
    /**   Champ texte permettant la valeur du type enumeration. */
    private JTextField                 _valueEnumTypePort  = new JTextField("");

    /**   Section du panel permettant la declaration d'un type predefini. */
    private JPanel                     _predefinePanel     = new JPanel();
    /**   Champ texte permettant le path du type predefini. */
    private JTextField                 _predefineType      = new JTextField("");
    /**   Bouton permettant de parcourir les DBTypes disponible dans la base. */
    private JButton                    _selectPredefineType= new JButton("...");

    /**   Section du panel permettant la declaration des informations du XY. */
    private JPanel                     _xyPanel            = new JPanel();
    /**   Label pour l'abscisse. */
    private JLabel                     _xLabel             = new JLabel("X");
    /**   Label pour l'ordonnee. */
    private JLabel                     _yLabel             = new JLabel("Y");
    /**   Saisie d'une abscisse. */
    private JTextField                 _xValue             = new JTextField("");
    /**   Saisie d'une ordonnee. */
    private JTextField                 _yValue             = new JTextField("");

    private JPanel                     _intervalPanel      = new JPanel();
    private JLabel                     _minLabel           = new JLabel("Min");
    private JLabel                     _maxLabel           = new JLabel("Max");
    private JTextField                 _minValue           = new JTextField("");
    private JTextField                 _maxValue           = new JTextField("");

    /** Commande permettant le choix du type d'affichage des labels dans l'espace graphique */
    private JLabel                     _labels             = new JLabel(ResMsgVoc.getString("VOC_DISPLAY"));
    private JComboBox                  _displayMode = new JComboBox();

    /** Liste des flux selectionnes */
    private List<AltaFlow>                 _selectionFlows = new ArrayList<AltaFlow>();

    /** Sous-composant d'affichage du panneau */
    AltaSub                   _instanceComponent;
    /** composant d'affichage du panneau */
    EditPanel                          _editor;
    /** separateur permettant de separer la zone d'affichage du composant et la table de flux */
    JSplitPane                         _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    /** Bornes d'intervalles valides pour tous les flux selectionnes, chaine vide si invalide */
    String                             _maxCommun = "", _minCommun = "";
    /** Mode d'edition du panneau */
    int                                _mode;

    /** Combo pour choix du sens du flux */
    JComboBox                          _listDirectionCombo = new JComboBox();
    /** Listener lie au combo  d'edition du sens */
    ItemListener                       _listDirectionListener;
    /** editeur permettant de modifier la table pour la premier colonne */
    PortTableEditor                    _portNameEditor     = new PortTableEditor();
    /** Stockera le numero de la cellule editee */
    int _editingPortRow   = -1;
    /** Stockera le numero de la colonne de la cellule editee */
    int _editingPortColumn= -1;

    /**
     * Decides whether the display instance is built in equipment mode.
     */
    boolean isEquipmentFlowPanel() {
        return this instanceof AltaFlowEquipPanel;
    }


    /**
     * Editeur permettant de modifier le nom d'un port directement dans la table.
     */
    public class PortTableEditor
                   extends JTextField
    {
        /** Vrai si ENTER a etet press */
        boolean enterHasBeenPressed = false;

        /**
         * Construction
         */
        PortTableEditor() {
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

        /* (non-Javadoc)
         * @see javax.swing.JComponent#processFocusEvent(java.awt.event.FocusEvent)
         */
        public void processFocusEvent(FocusEvent e) {
            super.processFocusEvent(e);
            switch (e.getID()) {
                // FOCUS_LOST falls through to FOCUS_GAINED, so the Enter flag is always reset. A
                // commit by Enter is not repeated when focus then leaves.
                case FocusEvent.FOCUS_LOST:
                    if (!enterHasBeenPressed) {
                        validText();
                    }
                case FocusEvent.FOCUS_GAINED:
                    enterHasBeenPressed = false;
            }
        }

        /**
         * Methode permettant d'effectuer la validation du contenu de la zone en cours d'edition.
         */
        public void validText() {
            // The edited column was recorded by doubleClickLeft. Column 0 is the name and columns
            // 3 and 4 are x and y; other columns commit nothing here.
            switch (AltaFlowPanel.this._editingPortColumn) {
                case 0:
                    int selectedRow = AltaFlowPanel.this._editingPortRow;
                    String name      = getText();
                    AltaFlow     port      = AltaFlowPanel.this._currentComponent.getFlows().get(selectedRow);

                    if (AltaFlowPanel.this._ctrlTable.getCellEditor() != null) {
                        AltaFlowPanel.this._ctrlTable.getCellEditor().stopCellEditing();
                    }
                    // Editing mode is switched off before the model changes, so the refresh cannot
                    // reopen an editor.
                    AltaFlowPanel.this._ctrlTable.setEditable(false);

                    if (!port.getName().equals(name)) {
                        name = validateName(name);
                        if (name != null) {
                            modifyPorts(Collections.singletonList(new PortModifier(port).setName(name)),  AltaFlowPanel.this._portName);
                            AltaFlowPanel.this._portName.setText(name);
                            refreshTable();
                            // The row is converted back to the view because sorting may have moved
                            // the renamed flow.
                            selectedRow = AltaFlowPanel.this._ctrlTable.convertRowIndexToView(selectedRow);
                            AltaFlowPanel.this._ctrlTable.setRowSelectionInterval(selectedRow, selectedRow);
                        }
                    }
                    break;
                case 3:
                case 4:
                    try {
                        selectedRow = AltaFlowPanel.this._editingPortRow;
                        port = AltaFlowPanel.this._currentComponent.getFlows().get(selectedRow);
                        // Parses once up front, so bad text reaches the error branch before any
                        // change.
                        Integer.parseInt(getText());
                        Point p;
                        if (AltaFlowPanel.this._editingPortColumn == 3) {
                            // A typed coordinate is snapped onto the border, so the other axis may
                            // change too.
                            p = portOnDrawBorder(Integer.parseInt(getText()), port.getY());
                        } else {
                            p = portOnDrawBorder(port.getX(), Integer.parseInt(getText()));
                        }
                        PortModifier modify = new PortModifier(port);
                        modify.setLocation(p);
                        modifyPorts(Collections.singletonList(modify), AltaFlowPanel.this._ctrlTable);

                        AltaFlowPanel.this._editor.updateUI();
                        refreshTable();
                        selectedRow = AltaFlowPanel.this._ctrlTable.convertRowIndexToView(selectedRow);
                        AltaFlowPanel.this._ctrlTable.setRowSelectionInterval(selectedRow, selectedRow);
                        break;
                    }
                    catch (NumberFormatException ex) {
                        // The table is restored from the model before the error dialog, so the
                        // invalid text is dropped.
                        refreshTable();
                        selectedRow = AltaFlowPanel.this._ctrlTable.convertRowIndexToView(AltaFlowPanel.this._editingPortRow);
                        AltaFlowPanel.this._ctrlTable.setRowSelectionInterval(selectedRow, selectedRow);
                        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(AltaFlowPanel.this._ctrlTable),
                                ResMsgVoc.msgFormat("MSG_PARSE_FLOAT", getText()),
                                ResMsgVoc.getString("VOC_ERROR"),
                                JOptionPane.ERROR_MESSAGE);
                    }
            }
        }
    }

    /**
     * Editeur de type DefaultCellEditor permettant l'edition de port
     */
    public class PortTableCellEditor
                   extends DefaultCellEditor
    {
        JComboBox _combo;

        PortTableCellEditor(JComboBox combo) {
            // The base editor gets its own combo. Columns 0, 2, 3 and 4 return the shared panel
            // editors instead.
            super(new JComboBox());
            _combo = combo;
            setClickCountToStart(2);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            AltaFlow port;
            if (row != -1) {
                switch (column) {
                    case 0:
                        port = AltaFlowPanel.this._currentComponent.getFlows().get(table.convertRowIndexToModel(row));
                        AltaFlowPanel.this._portNameEditor.setText(port.getName());
                        return AltaFlowPanel.this._portNameEditor;

                    case 2:
                        port = AltaFlowPanel.this._currentComponent.getFlows().get(table.convertRowIndexToModel(row));
                        // The listener is detached while the current value is loaded, so loading
                        // does not count as a user change.
                        _combo.removeItemListener(AltaFlowPanel.this._listDirectionListener);
                        _combo.setSelectedItem(port.getOrientation());
                        _combo.addItemListener(AltaFlowPanel.this._listDirectionListener);
                        return _combo;

                    case 3:
                        port = AltaFlowPanel.this._currentComponent.getFlows().get(table.convertRowIndexToModel(row));
                        AltaFlowPanel.this._portNameEditor.setText(port.getX() + "");
                        return AltaFlowPanel.this._portNameEditor;

                    case 4:
                        port = AltaFlowPanel.this._currentComponent.getFlows().get(table.convertRowIndexToModel(row));
                        AltaFlowPanel.this._portNameEditor.setText(port.getY() + "");
                        return AltaFlowPanel.this._portNameEditor;
                }
            }

            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    /**
     * CeciliaTable permettant l'affichage des types de DBType.
     */
    protected class PortTable
            extends CeciliaTable
    {
        /** Vrai si la table est en cours d'edition */
        public boolean _isEditable = false;

        /**
         * Construction
         */
        PortTable(PortTableModel model) {
            super(model);
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Any mouse press leaves edit mode. Only doubleClickLeft turns it back on.
                    _isEditable = false;
                }
            });
        }

        @Override
        public void createDefaultColumnsFromModel() {
            super.createDefaultColumnsFromModel();

            TableColumnModel tableCols = getColumnModel();
            for (int c = 0; c < getColumnCount(); c++) {
                TableColumn tableCol = tableCols.getColumn(c);
                int         idxModel = convertColumnIndexToModel(c);
                //  Fixe la taille des colonnes.
                int         width    = -1;
                switch (idxModel) {
                    case 2:
                        // Direction, X and Y columns get a fixed width. Name and type share the
                        // rest.
                        width = 80;
                        break;

                    case 3:
                        width = 40;
                        break;

                    case 4:
                        width = 40;
                        break;
                }
                if (width > 0) {
                    tableCol.setPreferredWidth(width);
                    tableCol.setMinWidth(width);
                    tableCol.setMaxWidth(width);
                    tableCol.setResizable(false);
                }
            }
        }

        protected void doubleClickLeft(MouseEvent e) {
            int colView  = columnAtPoint(e.getPoint());
            int colModel = convertColumnIndexToModel(colView);
            // Double-clicking the type column opens the database type editor instead of editing in
            // place.
            if (colModel == 1) {
                doEditType();
            } else {
                //  Lance l'edition de la ligne
                this._isEditable = true;
                int rowView  = rowAtPoint(e.getPoint());
                int rowModel = convertRowIndexToModel(rowView);
                // isCellEditable needs _isEditable to be set first, which is why the flag is
                // raised just before this check.
                if (getModel().isCellEditable(rowModel, colModel)) {
                    AltaFlowPanel.this._editingPortRow    = rowModel;
                    AltaFlowPanel.this._editingPortColumn = colModel;
                    editCellAt(rowView, colView);
                    getEditorComponent().requestFocus();
                } else {
                    this._isEditable = false;
                }
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.JTable#editingCanceled(javax.swing.event.ChangeEvent)
         */
        public void editingCanceled(ChangeEvent e) {
            this._isEditable = false;
            super.editingCanceled(e);
        }

        /* (non-Javadoc)
         * @see javax.swing.JTable#editingStopped(javax.swing.event.ChangeEvent)
         */
        public void editingStopped(ChangeEvent e) {
            this._isEditable = false;
            super.editingStopped(e);
        }

        /**
         * Indique si la table est en cours d'edition
         *
         * @return Vrai si la table est en cours d'edition.
         */
        public boolean isEditable() {
            return _isEditable;
        }

        /**
         * Fixe l'etat d'edition de la table
         *
         * @param editable Vrai si la table est en edition
         */
        public void setEditable(boolean editable) {
            this._isEditable = editable;
        }

        /* (non-Javadoc)
         * @see javax.swing.JTable#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            refreshEditCtrlAfterSelection();
        }

        protected boolean withSorter() {
            return true;
        }

        /**
         * Selectionne la ligne du flux donnee dans la table.
         *
         * @param port Le flux doit etre selectionne
         */
        public void selectPort(AltaFlow port) {
            for (int r = 0; r < getRowCount(); r++) {
                // Matches by displayed name and selects the first row with an equal name.
                String selectedPortName = (String)getValueAt(r, 0);
                if (selectedPortName.equals(port.getName())) {
                    setRowSelectionInterval(r, r);
                    break;
                }
            }
        }
    }

    /**
     * Modeles de table permettant d'afficher les flux des modeles.
     */
    public class PortTableModel
            extends AbstractTableModel
    {
        PortTableModel() {
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return 5;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            if (AltaFlowPanel.this._currentComponent == null) {
                return 0;
            }
            return AltaFlowPanel.this._currentComponent.getFlows().size();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int row, int col) {
            if (AltaFlowPanel.this._currentComponent == null) {
                return " ";
            }
            switch (col) {
                case 0: // port Name
                    return AltaFlowPanel.this._currentComponent.getFlows().get(row).getName();

                case 1: // port Type
                    final AltaType type = AltaFlowPanel.this._currentComponent.getFlows().get(row).getType();
                    if ((type instanceof DBType)  &&  ((DBType)type).getDBFolder() != null) {
                        return ((DBType)type).getDBFolder().getRefPath();
                    } else {
                        return type.getValue();
                    }

                case 2: // port orientation
                    return AltaFlowPanel.this._currentComponent.getFlows().get(row).getOrientation();

                case 3: // port x
                    return AltaFlowPanel.this._currentComponent.getFlows().get(row).getX();

                case 4: // port y
                    return AltaFlowPanel.this._currentComponent.getFlows().get(row).getY();
            }
            return "";
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return ResMsgVoc.getString("VOC_NAME");

                case 1:
                    return ResMsgVoc.getString("VOC_TYPE");

                case 2:
                    return ResMsgVoc.getString("VOC_SENS");

                case 3:
                    return ResMsgVoc.getString("VOC_X");

                case 4:
                    return ResMsgVoc.getString("VOC_Y");
            }
            return "";
        }

        /* (non-Javadoc)
         * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
         */
        public Class                             getColumnClass(int c) {
            switch (c) {
                case 0:
                    return String.class;

                case 1:
                    return AltaType.class;

                case 2:
                    return AltaFlow.Orientation.class;

                case 3:
                    return Integer.class;

                case 4:
                    return Integer.class;
            }
            return String.class;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int row, int col) {
            //  Aucune edition en mode lecteur
            if (AltaFlowPanel.this._appl.isReader()) {
                return false;
            }

            //  La table doit etre en mode edition
            if (!AltaFlowPanel.this._ctrlTable.isEditable()) {
                return false;
            }

            //  La colonne type n'est pas editable dans la table, une seule ligne selectionnee.
            return  col != 1  &&  AltaFlowPanel.this._ctrlTable.getSelectedRowCount() == 1;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object aValue, int row, int column) {
        }
    }

    // ============================ Section de gestion des zooms ============================
    /** Factor de zoom */
    double _zoom = 1;

    /** Sens de recherche d'une place libre pour un nouveau flux */
    private static final int ID_MOVE_UP    = 0;
    private static final int ID_MOVE_LEFT  = 1;
    private static final int ID_MOVE_DOWN  = 2;
    private static final int ID_MOVE_RIGHT = 3;

    @Override
    public double getZoom() {
        return this._zoom;
    }

    @Override
    public void setZoom(double value) {
        this._zoom = value;
    }

    /**
     * Composant d'edition du panneau
     */
    private class EditPanel
                  extends JPanel
                  implements MouseListener,
                             MouseMotionListener
    {
        /** le x du point de depart de selection */
        private int        _clicX = 0;
        /** le y du point de depart de selection */
        private int        _clicY = 0;
        /** anciennes positions des flux selectionnes */
        private List<Integer> _listOldValues = new ArrayList<Integer>();
        private List<Integer> _listRefPoint = new ArrayList<Integer>();

        /**
         * Construction du composant
         */
        EditPanel() {
            setBackground(Color.white);
            addMouseListener(this);
            addActions();
            addKeyListener(new KeyListener() {
                List<PortModifier>  _listPortModifier = new ArrayList<PortModifier>();
                /* (non-Javadoc)
                 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
                 */
                public void keyTyped(KeyEvent e) {
                }

                /* (non-Javadoc)
                 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
                 */
                public void keyReleased(KeyEvent e) {
                    if (AltaFlowPanel.this._appl.isReader() || _listPortModifier.isEmpty()) {
                        return;
                    }
                    // Arrow keys move flows live on each press. The modifiers gathered are
                    // committed once the key is released.
                    modifyPorts(_listPortModifier,  AltaFlowPanel.this);
                    refreshTable();
                    refreshSelection(_listPortModifier);
                    updateUI();
                }

                /* (non-Javadoc)
                 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
                 */
                public void keyPressed(KeyEvent e) {
                    if (AltaFlowPanel.this._appl.isReader()) {
                        return;
                    }
                    int codeKey = e.getKeyCode();
                    // The pending list is cleared on every press, so a release only commits the
                    // last step.
                    _listPortModifier.clear();
                    if (codeKey == KeyEvent.VK_LEFT  ||  codeKey == KeyEvent.VK_RIGHT  ||  codeKey == KeyEvent.VK_UP  ||  codeKey == KeyEvent.VK_DOWN) {
                        actionMovePort(codeKey);
                    }
                }

                /**
                 * Action permettant de deplacer les flux selectionnes en fonction de la touche enfoncee.
                 *
                 * @param moveID Code de deplacement correspond a un code de touche
                 */
                public void actionMovePort(int moveID) {
                    int[] viewIndices = AltaFlowPanel.this._ctrlTable.getSelectedRows();

                    if (viewIndices.length == 0) {
                        return;
                    }

                    for (int i = 0; i < viewIndices.length; i++) {
                        // Selected view rows are converted to model indices because the table can
                        // be sorted.
                        AltaFlow port = AltaFlowPanel.this._currentComponent.getFlows().get(AltaFlowPanel.this._ctrlTable.convertRowIndexToModel(viewIndices[i]));

                        Point newPoint;
                        switch (moveID) {
                            case KeyEvent.VK_LEFT:
                                newPoint = portOnDrawBorder(port.getX() - 1, port.getY());
                                break;

                            case KeyEvent.VK_RIGHT:
                                newPoint = portOnDrawBorder(port.getX() + 1, port.getY());
                                break;

                            case KeyEvent.VK_UP:
                                newPoint = portOnDrawBorder(port.getX(), port.getY() - 1);
                                break;

                            case KeyEvent.VK_DOWN:
                                newPoint = portOnDrawBorder(port.getX(), port.getY() + 1);
                                break;
                            default :
                                newPoint = null;
                                break;
                        }
                        assert (newPoint != null);
                        _listPortModifier.add(new PortModifier(port).setLocation(newPoint));
                        port.setLocation(newPoint);
                    }

                    updateUI();
                }
            });
        }

        private void addActions() {
            if (!AltaFlowPanel.this._appl.isReader()) {
                getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "delete");

                getActionMap().put("delete", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (AltaFlowPanel.this._selectionFlows != null && !AltaFlowPanel.this._selectionFlows.isEmpty()) {
                            doRemoveAction();
                        }
                    }
                });
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
         */
        public void mouseMoved(MouseEvent e) {
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(MouseEvent e) {
            //  Lance le menu local du panneau
            if (e.getButton() == java.awt.event.MouseEvent.BUTTON3 && ! AltaFlowPanel.this._appl.isReader()) {
                AltaFlowPanel.this._leftPopupMenu.show(this, e.getX(), e.getY());
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
         */
        public void mouseEntered(MouseEvent e) {
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        public void mouseExited(MouseEvent e) {
        }

        /**   Mémorise la position en X de départ lors d'une sélection de plusieurs flux. */
        private int _clickedAtX = -1;
        /**   Mémorise la position en Y de départ lors d'une sélection de plusieurs flux. */
        private int _clickedAtY = -1;

        /**   Mémorise la position en X lors d'un déplacement à la souris. */
        private int _oldDraggedX = -1;
        /**   Mémorise la position en Y lors d'un déplacement à la souris. */
        private int _oldDraggedY = -1;

        public static final int MARGIN = 20;

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            requestFocus();

            // Mouse coordinates are unzoomed and then made relative to the drawn component, giving
            // the same frame as flow x/y.
            _clicX = (int)(e.getX() / getZoom() - AltaFlowPanel.this._instanceComponent.getX());
            _clicY = (int)(e.getY() / getZoom() - AltaFlowPanel.this._instanceComponent.getY());

            AltaFlow currentPort = null;
            int[]                  viewIndices = AltaFlowPanel.this._ctrlTable.getSelectedRows();

            //  Recherche si une ligne a été selectionnee
            if (viewIndices.length == 1) {
                AltaFlow selectedFlowTable = AltaFlowPanel.this._currentComponent.getFlows().get(AltaFlowPanel.this._ctrlTable.convertRowIndexToModel(viewIndices[0]));

                // Gives a 3-unit tolerance around the flow selected in the table, so it wins over
                // other flows that overlap at the same spot.
                if (_clicX > selectedFlowTable.getX() - 3 && _clicX < selectedFlowTable.getX() + 3 && _clicY > selectedFlowTable.getY() - 3 && _clicY < selectedFlowTable.getY() + 3) {
                    currentPort = selectedFlowTable;
                }
            }

            if (currentPort == null) {
                currentPort = AltaFlowPanel.this._currentComponent.getFlowAtLocation(_clicX, _clicY);
            }

            //  Si le flux n'est pas deja selectionne - la selection doit redemarrer
            if ((currentPort == null || (currentPort != null && !AltaFlowPanel.this._selectionFlows.isEmpty() && !AltaFlowPanel.this._selectionFlows.contains(currentPort))) && !e.isShiftDown()) {
                for (AltaFlow port : AltaFlowPanel.this._selectionFlows) {
                    port.setSelected(false);
                }
                AltaFlowPanel.this._selectionFlows.clear();
            }

            List<AltaFlow> setFlows = new ArrayList<AltaFlow>();

            if (viewIndices.length != 0) {
                for (int i = 0; i < viewIndices.length; i++) {
                    setFlows.add(AltaFlowPanel.this._currentComponent.getFlows().get(AltaFlowPanel.this._ctrlTable.convertRowIndexToModel(viewIndices[i])));
                }

                if (!setFlows.contains(currentPort) && !e.isShiftDown()) {
                    for (AltaFlow port : setFlows) {
                        port.setSelected(false);
                        int indexOfPort = AltaFlowPanel.this._currentComponent.getFlows().indexOf(port);
                        indexOfPort = AltaFlowPanel.this._ctrlTable.convertRowIndexToView(indexOfPort);
                        AltaFlowPanel.this._ctrlTable.removeRowSelectionInterval(indexOfPort, indexOfPort);
                    }
                }
            }

            if (currentPort != null && !AltaFlowPanel.this._selectionFlows.contains(currentPort)) {
                AltaFlowPanel.this._selectionFlows.add(currentPort);
            }

            if (!AltaFlowPanel.this._selectionFlows.isEmpty() && !e.isShiftDown()) {
                _listOldValues.clear();
                _listRefPoint.clear();
                // currentPort is the drag anchor. Every selected flow stores its clockwise border
                // offset from it, and the old x/y pairs are kept so the release can restore them
                // before committing.
                int initialPosX = currentPort.getX();
                int initialPosY = currentPort.getY();
                for (AltaFlow flow : AltaFlowPanel.this._selectionFlows) {
                    int flowX = flow.getX();
                    int flowY = flow.getY();
                    _listOldValues.add(flowX);
                    _listOldValues.add(flowY);
                    // Index i here matches index i of _selectionFlows in mouseDragged and
                    // mouseReleased. The list must not change between press and release.
                    _listRefPoint.add(getRelativeDistance(initialPosX, initialPosY, flowX, flowY));
                }

                if (AltaFlowPanel.this._selectionFlows.size() == 1) {
                    AltaFlowPanel.this._ctrlTable.selectPort(AltaFlowPanel.this._selectionFlows.get(0));
                }
            }

            _clickedAtX = (int)(e.getX() / getZoom());
            _clickedAtY = (int)(e.getY() / getZoom());

            _oldDraggedX = -1;
            _oldDraggedY = -1;

            // Force le déclenchement du MouseDragged
            addMouseMotionListener(this);
            updateUI();
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
         */
        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            if (AltaFlowPanel.this._appl.isReader()) {
                return;
            }

            int currentPosX = (int)(e.getX() / getZoom());
            int currentPosY = (int)(e.getY() / getZoom());

            if (AltaFlowPanel.this._selectionFlows != null && !AltaFlowPanel.this._selectionFlows.isEmpty() && !e.isShiftDown()) {
                for (int i = 0; i < AltaFlowPanel.this._selectionFlows.size(); i++) {
                     AltaFlow flow = AltaFlowPanel.this._selectionFlows.get(i);
                     int posX = currentPosX - AltaFlowPanel.this._instanceComponent.getX();
                     int posY = currentPosY - AltaFlowPanel.this._instanceComponent.getY();
                     // Every selected flow is placed by replaying its stored perimeter offset from
                     // the cursor's nearest border point. The group moves around corners together.
                     Point p = setNewPos(posX, posY, this._listRefPoint.get(i));
                     // The flows are moved live for display only. The real change goes through
                     // modifyPorts on release.
                     flow.setLocation(p);
                }
            }
            else {
                _oldDraggedX = currentPosX;
                _oldDraggedY = currentPosY;
            }

            AltaFlowPanel.this._editor.updateUI();
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            if (AltaFlowPanel.this._appl.isReader()) {
                return;
            }

            if (AltaFlowPanel.this._selectionFlows != null && !AltaFlowPanel.this._selectionFlows.isEmpty() && !e.isShiftDown()) {
                List<PortModifier> listPortModifier = new ArrayList<PortModifier>();

                for (int i = 0; i < AltaFlowPanel.this._selectionFlows.size(); i++) {
                    AltaFlow currentPort = AltaFlowPanel.this._selectionFlows.get(i);
                    Point newPt = new Point(currentPort.getX(), currentPort.getY());
                    // Restores the pre-drag position and records the dragged one in a
                    // PortModifier. modifyPorts then applies it, so the change is marked as a
                    // modification of the component.
                    currentPort.setX(this._listOldValues.get(2 * i)).setY(this._listOldValues.get(2 * i + 1));
                    listPortModifier.add(new PortModifier(currentPort).setLocation(newPt));
                }

                // On valide le tout à la fin, seulement !
                modifyPorts(listPortModifier, this);
                refreshTable();
                refreshSelection(listPortModifier);
            } else {
                // A rubber-band selection needs both a press point and at least one drag point. A
                // plain click without a drag selects nothing here.
                if (_clickedAtX == -1 || _clickedAtY == -1 || _oldDraggedX == -1 || _oldDraggedY == -1) {
                    return;
                }

                // Détermine les zones qui délimitent la selection
                int minX, minY, maxX, maxY;

                minX = (_clickedAtX < _oldDraggedX) ? _clickedAtX : _oldDraggedX;
                minY = (_clickedAtY < _oldDraggedY) ? _clickedAtY : _oldDraggedY;
                maxX = (_clickedAtX < _oldDraggedX) ? _oldDraggedX : _clickedAtX;
                maxY = (_clickedAtY < _oldDraggedY) ? _oldDraggedY : _clickedAtY;

                // Selectionne tous les ports compris à l'intérieur de cette zone
                ListSelectionModel selectModel = AltaFlowPanel.this._ctrlTable.getSelectionModel();
                // Selection events are batched so refreshEditCtrlAfterSelection runs once, not
                // once per added row.
                selectModel.setValueIsAdjusting(true);

                if (!e.isShiftDown()) {
                    selectModel.clearSelection();
                }

                for (int idx = 0; idx < AltaFlowPanel.this._currentComponent.getFlows().size(); idx++) {
                    AltaFlow  flow = AltaFlowPanel.this._currentComponent.getFlows().get(idx);

                    // Flow coordinates are relative to the component. The instance offset is added
                    // so they can be compared with the unzoomed rectangle in panel space.
                    int    x    = flow.getX() + AltaFlowPanel.this._instanceComponent.getX();
                    int    y    = flow.getY() + AltaFlowPanel.this._instanceComponent.getY();

                    // Strict bounds, so a flow lying exactly on the rectangle's edge is not
                    // selected.
                    if (x > minX && x < maxX && y > minY && y < maxY) {
                        int viewIdx = AltaFlowPanel.this._ctrlTable.convertRowIndexToView(idx);
                        selectModel.addSelectionInterval(viewIdx, viewIdx);
                    }
                }
                selectModel.setValueIsAdjusting(false);

                _clickedAtX = -1;
                _clickedAtY = -1;

                updateUI();
            }
            _listOldValues.clear();
            removeMouseMotionListener(this);
        }

        /**
         * Renvoie le bord du cadre sur lequel se situe la porte dont les coordonnees sont passees en parametre.
         *
         * @param x
         *            coordonnee en abscisse d'une porte se situant sur les limites de la box.
         * @param y
         *            coordonnee en ordonnee d'une porte se situant sur les limites de la box.
         * @return La position de cette porte dans le dessin (Nord, sud, west...).
         */
        private final PositionFlow getPosFromCoord(int x, int y) {
            // Corner (0,0) counts as NORTH, and any other point with x equal to 0 counts as WEST.
            // A point that matches none of the other tests is taken as SOUTH, so the caller must
            // pass a point already on the border.
            if (x == 0 && y != 0) {
                return PositionFlow.WEST;
            }
            if (y == 0) {
                return PositionFlow.NORTH;
            }
            if (x == AltaFlowPanel.this._instanceComponent.getNode().getWidth()) {
                return PositionFlow.EAST;
            }
            return PositionFlow.SOUTH;
        }

        /**
         * Calcule le nouveau point en fonction d'un ancien pt et un entier correspondant à la longueur
         * a ajouter sur le curseur de la position du bord du cadre le plus proche.
         * @param currentX premiere coordonnee du point initial.
         * @param currentY seconde coordonnee du point initial.
         * @param length correspond à la longueur relative a appliquer.
         * @returns le nouveau point correspond au point se situant sur le bord du cadre le plus proche.
         */
        private final Point setNewPos(int currentX, int currentY, int length) {
            //  Commence toujours par se placer sur le bord le plus proche,
            //  puis parcourt le cadre dans le sens horaire sur la longueur donnee.
            Point p = portOnDrawBorder(currentX, currentY);
            int wantedX = (int)p.getX(), wantedY = (int)p.getY();
            int width  = AltaFlowPanel.this._instanceComponent.getNode().getWidth();
            int height = AltaFlowPanel.this._instanceComponent.getNode().getHeight();

            PositionFlow posFlow = getPosFromCoord((int)p.getX(), (int)p.getY());

            //  Une distance negative est convertie en distance positive sur le perimetre
            if (length < 0) {
                // A negative perimeter offset wraps to its positive equivalent. For a 100 by 50
                // box the perimeter is 300, so -20 becomes 280 clockwise steps.
                length = 2 * width + 2 * height + length;
            }

            //  Relance à chaque fois afin de prendre en compte les résultats
            while (length != 0) {
                switch (posFlow) {
                    //  On est en haut donc va vers la droite ?
                    case NORTH:
                        //  Depasse le coin droit
                        if (length > width - wantedX) {
                            length  -= width - wantedX;
                            wantedX = width;
                            posFlow = getNextEdge(posFlow);
                        } else {
                            wantedX += length;
                            length = 0;
                        }
                        break;

                    //  On est à droite donc va vers le bas ?
                    case EAST:
                        //  Depasse le coin bas
                        if (length > height - wantedY) {
                            length  -= height - wantedY;
                            wantedY = height;
                            posFlow = getNextEdge(posFlow);
                        } else {
                            wantedY += length;
                            length = 0;
                        }
                        break;

                    //  On est en bas donc va à gauche ?
                    case SOUTH:
                        //  Sort le curseur par la gauche
                        if (length > width - (width - wantedX)) {
                            length  -= width - (width - wantedX);
                            wantedX = 0;
                            posFlow = getNextEdge(posFlow);
                        } else {
                            wantedX -= length;
                            length = 0;
                        }
                        break;

                    //  On est à gauche donc va en haut ?
                    case WEST:
                        //  Depasse le coin haut
                        if (length > height - (height - wantedY)) {
                            length  -= height - (height - wantedY);
                            wantedY = 0;
                            posFlow = getNextEdge(posFlow);
                        } else {
                            wantedY -= length;
                            length = 0;
                        }
                        break;
                }
            }
            return new Point(wantedX, wantedY);
        }

        /**
         * Calcule la distance relative entre deux points à la cesure du cadre.
         * @param xInitial correspond à la position absolue.
         * @param yInitial correspond à la position absolue.
         * @param xWanted correspond à la position voulue.
         * @param yWanted correspond à la position voulue.
         * @return correspond à la distance relative. On fonction du nombre de côté.
         */
        private final int getRelativeDistance(int xInitial, int yInitial, int xWanted, int yWanted) {
            //  NORT / EST / SUD / OUEST
            PositionFlow    posInitial = getPosFromCoord(xInitial, yInitial);
            PositionFlow    posWanted  = getPosFromCoord(xWanted, yWanted);
            Point           initial = new Point(xInitial, yInitial);
            Point           wanted = new Point(xWanted, yWanted);
            int             distance = 0;
            // Adds up the clockwise distance from the start point to each following corner until
            // the start reaches the target's edge. The target edge's own offset is added
            // afterwards. The initial Point is moved to each corner along the way.
            while (posInitial != posWanted) {
                distance   += getDistanceToNextEdge(posInitial, initial);
                posInitial  = getNextEdge(posInitial);
            }

            // The result is the clockwise offset of the wanted point from the initial one.
            // setNewPos later replays it from the dragged anchor, so every selected flow keeps its
            // spacing along the perimeter.
            distance += getDistanceSameEdge(posInitial, initial, wanted);

            return distance;
        }

        /**
         * Calcule la distance par rapport à la position initiale dans le cas où les 2 pts appartiennent
         * à la même cesure du cadre.
         * @param flow correspond à la position de la cesure du cadre.
         * @param initial correspond à la position initiale.
         * @param wanted correspond à la position voulue.
         * @return correspond à la distance entre les deux points.
         * @NOTE Cette méthode tient compte du fait que l'on pourrait choisir une distance voulue
         *       située avant la position initiale de la porte dans le même sens. Auquel cas, on aboutirait
         *       à une distance négative. Le tout est géré en fonction de la position de référence.
         */
        private final int getDistanceSameEdge(PositionFlow flow, Point initial, Point wanted) {
            assert (flow != null);
            switch (flow) {
                case NORTH:
                case SOUTH:
                    // North runs left to right and south runs right to left in clockwise order, so
                    // the south difference is negated. East and west are handled the same way on
                    // y.
                    int result = wanted.x - initial.x;
                    return (flow == PositionFlow.NORTH)?result:-result;
                case EAST:
                case WEST:
                    result = wanted.y - initial.y;
                    return (flow == PositionFlow.EAST)?result:-result;
                default :
                    return -1;
            }
        }

        /**
         * Renvoie vers la prochaine cesure du cadre entre 4 cesures..
         * @param posFlow
         * @return Le suivant de la position.
         */
        private final PositionFlow getNextEdge(PositionFlow posFlow) {
            assert (posFlow != null);
            switch (posFlow) {
                case NORTH:
                    return PositionFlow.EAST;
                case EAST:
                    return PositionFlow.SOUTH;
                case SOUTH:
                    return PositionFlow.WEST;
                case WEST:
                    return PositionFlow.NORTH;
                default :
                    return null;
            }
        }

        /**
         * calcule la distance à appliquer au  point donné à la cesure du cadre.
         * @param pos correspond à la position de la porte.
         * @param initial correspond au point à calculer geler à la cesure suivant le cadre.
         * @return Distance à appliquer au point en fonction d'une cesure suivant le même cadre.
         */
        private final int getDistanceToNextEdge(PositionFlow pos, Point initial) {
            assert (pos != null);
            int result;
            switch (pos) {
                case NORTH:
                    // Moves initial onto the corner it reaches, so the next call measures from
                    // that corner.
                    int width = AltaFlowPanel.this._instanceComponent.getNode().getWidth();
                    result = width - initial.x;
                    initial.x = width;
                    break;
                case EAST:
                    int height = AltaFlowPanel.this._instanceComponent.getNode().getHeight();
                    result = height - initial.y;
                    initial.y = height;
                    break;
                case SOUTH:
                    result = initial.x;
                    initial.x = 0;
                    break;
                case WEST:
                    result    = initial.y;
                    initial.y = 0;
                    break;
                default:
                    result = -1;
                    break;
            }
            return result;
        }

        /* (non-Javadoc)
         * @see javax.swing.JComponent#getPreferredSize()
         */
        public Dimension getPreferredSize() {
            if (AltaFlowPanel.this._currentComponent == null) {
                return getParent().getSize();
            }

            int  zoomedCompWidth  = (int)(getZoom() * AltaFlowPanel.this._currentComponent.getWidth());
            int  zoomedCompHeight = (int)(getZoom() * AltaFlowPanel.this._currentComponent.getHeight());

            int  viewPortWidth  = getParent().getSize().width;
            int  viewPortHeight = getParent().getSize().height;

            //  Calcule la position centree du composant dans la vue
            int x = (viewPortWidth - (int)(zoomedCompWidth + (MARGIN * getZoom()))) / 2; //  Avec la marge
            // Keeps at least a 20-unit (zoomed) margin. At zoom 2, x never drops below 40.
            if (x < MARGIN * getZoom()) {
                x = (int)(MARGIN * getZoom());
            }

            int y = (viewPortHeight - (int)(zoomedCompHeight + (MARGIN * getZoom()))) / 2; //  Avec la marge
            if (y < MARGIN * getZoom()) {
                y = (int)(MARGIN * getZoom());
            }

            // When the zoomed component and its margins fit, the view just fills the viewport, so
            // no scrollbars appear.
            if (zoomedCompHeight + y * 2 <= viewPortHeight && zoomedCompWidth + x * 2 <= viewPortWidth) {
                return getParent().getSize();
            } else {
                return new Dimension(zoomedCompWidth + 2 * x, zoomedCompHeight + 2 * y);
            }
        }

        /**
         * Recalcule la position du composant de références.
         */
        public void computeComponentLocation() {
            if (AltaFlowPanel.this._currentComponent != null) {
                int viewPortWidth     = getParent().getSize().width;
                int viewPortHeight    = getParent().getSize().height;

                int currentZoomedWidth   = (int)(AltaFlowPanel.this._currentComponent.getWidth() * getZoom());
                int currentZoomedHeight  = (int)(AltaFlowPanel.this._currentComponent.getHeight() * getZoom());

                // The centred offset is computed in unzoomed units because paint scales everything
                // afterwards. For example, a viewport 600 wide, a component 200 wide and zoom 2
                // give (600-400)/2/2 = 50.
                int x = (int)((viewPortWidth - currentZoomedWidth) / 2 / getZoom());
                if (x < MARGIN) {
                    x = MARGIN;
                }
                int y = (int)((viewPortHeight - currentZoomedHeight) / 2 / getZoom());
                if (y < MARGIN) {
                    y = MARGIN;
                }
                AltaFlowPanel.this._instanceComponent.setX(x).setY(y);
            }
        }

        /* (non-Javadoc)
         * @see java.awt.Container#paint(java.awt.Graphics)
         */
        public void paint(Graphics g) {
            // computeComponentLocation runs on each paint, so the component stays centred as the
            // viewport or zoom changes. The scale is applied after the border so only the content
            // is zoomed.
            paintComponent(g);
            paintBorder(g);
            computeComponentLocation();

            ((Graphics2D)g).scale(AltaFlowPanel.this._zoom, AltaFlowPanel.this._zoom);

            // Positionne la police principale et mémorise l'actuelle
            Font oldFont = g.getFont();

            try {
                PluginWithOptions opts = AltaFlowPanel.this._appl.getPreferencies().getOptions(GeneralTextPreferencies.PREF_KEY);
                if (opts != null && opts instanceof GeneralTextPreferencies) {
                    final GeneralTextPreferencies gpref = (GeneralTextPreferencies)opts;
                    g.setFont(new Font(gpref.getFontType().toString(), Font.PLAIN, gpref.getFontSize()));
                }

                AltaFlowPanel.this._instanceComponent.paint(g);
            }
            finally {
                //  Repositionne l'ancienne police
                g.setFont(oldFont);
            }

            // The selection rectangle is drawn only while a rubber-band drag is in progress.
            if (_clickedAtX == -1 || _clickedAtY == -1 || _oldDraggedX == -1 || _oldDraggedY == -1) {
                return;
            }

            int minX = (_clickedAtX < _oldDraggedX) ? _clickedAtX : _oldDraggedX;
            int minY = (_clickedAtY < _oldDraggedY) ? _clickedAtY : _oldDraggedY;
            int maxX = (_clickedAtX < _oldDraggedX) ? _oldDraggedX : _clickedAtX;
            int maxY = (_clickedAtY < _oldDraggedY) ? _oldDraggedY : _clickedAtY;

            ((Graphics2D)g).drawRect(minX, minY, maxX - minX, maxY - minY);
        }
    }

    /**
     * Positions que peut avoir une porte.
     *
     */
    private static enum PositionFlow
    {
        /**   Nord. */
        NORTH,
        /**   Est. */
        EAST,
        /**   Sud. */
        SOUTH,
        /**   Ouest. */
        WEST;
    }

    /**
     * Creation
     *
     * @param appl L'application demandeur de la panel
     */
    public AltaFlowPanel(CeciliaAppl appl) {
        super(appl);
        this._appl = appl;

        createActions();
        createTable();
        make();
        defineActions();
    }

    /**
     * creer l'ihm du panneau
     */
    private void make() {
        JPanel portInfoPanel = new JPanel();
        setLayout(new GridBagLayout());

        // Splitpane : 2 parties, sur la gauche le graphique, sur la droite les infos complementaires
        add(_splitPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 10, 2, 10), 0, 0));

        if (!this._appl.isReader()) {
            add(portInfoPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 5, 10), 0, 0));
        }

        // Construit la barre d'outils correspondant au panneau de droite
        JToolBar panelIcon = new JToolBar();
        panelIcon.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelIcon.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelIcon.add(_ctrlNorth.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelIcon.add(_ctrlSouth.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelIcon.add(_ctrlWest.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelIcon.add(_ctrlEast.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelIcon.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelIcon.add(_ctrlRepartition.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelIcon.setFloatable(false);
        _ctrlAdd.setEnabled(true);
        _ctrlNorth.setEnabled(false);
        _ctrlSouth.setEnabled(false);
        _ctrlWest.setEnabled(false);
        _ctrlEast.setEnabled(false);
        _ctrlEdit.setEnabled(false);
        _ctrlRepartition.setEnabled(false);

        // Sous-panneau contenant deux parties, des graphismes et une table de description
        this._scrollView = _zoomDecorator.createScrollPane();

        // Local panneau of the editor
        JToolBar leftPanelIcon = new JToolBar();
        leftPanelIcon.add(_ctrlTextPositionTop.createButton(CeciliaAction.BorderStyle.LIGHT));
        leftPanelIcon.add(_ctrlTextPositionBottom.createButton(CeciliaAction.BorderStyle.LIGHT));
        leftPanelIcon.add(_ctrlTextPositionLeft.createButton(CeciliaAction.BorderStyle.LIGHT));
        leftPanelIcon.add(_ctrlTextPositionRight.createButton(CeciliaAction.BorderStyle.LIGHT));
        leftPanelIcon.add(_ctrlTextPositionCenter.createButton(CeciliaAction.BorderStyle.LIGHT));
        // The "no text" position is offered only when this system property is not set to true.
        if (!Boolean.getBoolean("cecilia.BackwardCompatibility.62x")) {
            leftPanelIcon.add(_ctrlTextPositionNone.createButton(CeciliaAction.BorderStyle.LIGHT));
        }

        leftPanelIcon.setFloatable(false);
        JPanel leftPanel = new JPanel(new GridBagLayout());

        leftPanel.add(this._scrollView, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        if (!this._appl.isReader()) {
            leftPanel.add(leftPanelIcon, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
            this._scrollView.setComponentPopupMenu(_leftPopupMenu);
        }

        // Ajoute le sous-panneau à la zone de gauche du split
        _splitPane.setLeftComponent(leftPanel);

        // Ajoute le sous-panneau à la zone de droite du split
        _splitPane.setRightComponent(_panelPort);
        _panelPort.setLayout(new GridBagLayout());

        // Scroller qui comporte la table des flux
        JScrollPane scrollTable = new JScrollPane(_ctrlTable);
        _panelPort.add (scrollTable, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        if (!this._appl.isReader()) {
            scrollTable.setComponentPopupMenu(_popupMenu);

            _panelPort.add(panelIcon, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
        }

        // Panneau du bas permettant d'editer les caracteristiques des flux
        portInfoPanel.setLayout(new GridBagLayout());
        portInfoPanel.setBorder(BorderFactory.createEtchedBorder());
        portInfoPanel.add(_portNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        portInfoPanel.add(_portName, new GridBagConstraints(1, 0, 6, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        portInfoPanel.add(_portTypeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        portInfoPanel.add(_portTypeSelector, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        portInfoPanel.add(_predefinePanel, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        portInfoPanel.add(_enumPanel, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        portInfoPanel.add(_intervalPanel, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        portInfoPanel.add(_xyPanel, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        portInfoPanel.add(_portSensLabel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        portInfoPanel.add(_portSensSelector, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        portInfoPanel.add(_allocatePortTypeButton, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        _enumPanel.setLayout(new GridBagLayout());

        _enumPanel.add(_valueEnumTypePort, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        _predefinePanel.setLayout(new GridBagLayout());

        _predefinePanel.add(_predefineType, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 2), 0, 0));
        _predefinePanel.add(_selectPredefineType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));

        _intervalPanel.setLayout(new GridBagLayout());

        _intervalPanel.add(_minLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        _intervalPanel.add(_minValue, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        _intervalPanel.add(_maxLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        _intervalPanel.add(_maxValue, new GridBagConstraints(3, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        _xyPanel.setLayout(new GridBagLayout());

        _xyPanel.add(_xLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        _xyPanel.add(_xValue, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        _xyPanel.add(_yLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        _xyPanel.add(_yValue, new GridBagConstraints(3, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        _portNameLabel.setForeground(Color.black);
        _portTypeLabel.setForeground(Color.black);
        _minLabel.setForeground(Color.black);
        _maxLabel.setForeground(Color.black);
        // panneaux enum, predefine et interval non visibles par defaut
        _enumPanel.setVisible(false);
        _predefinePanel.setVisible(false);
        _intervalPanel.setVisible(false);

        // Type de l'entré sortie
        _portTypeSelector.addItem("bool");
        _portTypeSelector.addItem("enum");
        _portTypeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL"));
        _portTypeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE"));
        _portTypeSelector.addItem("int");
        _portTypeSelector.addItem("float");
        // Sens du flux ( Local, en entrée ou en sortie
        _listDirectionCombo.addItem(AltaFlow.Orientation.IN);
        _listDirectionCombo.addItem(AltaFlow.Orientation.OUT);
        _listDirectionCombo.addItem(AltaFlow.Orientation.LOCAL);

        _portSensSelector.addItem(AltaFlow.Orientation.IN);
        _portSensSelector.addItem(AltaFlow.Orientation.OUT);
        _portSensSelector.addItem(AltaFlow.Orientation.LOCAL);

        // Renderer qui permet d'afficher les libelles des sens de flux
        ListCellRenderer renderer = new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof AltaFlow.Orientation) {
                    this.setText(((AltaFlow.Orientation)value).getLabel());
                }
                return this;
            }
        };
        _listDirectionCombo.setRenderer(renderer);
        _portSensSelector.setRenderer(renderer);
    }

    /**
     * Creation du panneau contenant les informations sur les flux
     */
    private void createTable() {
        this._editor       = new EditPanel();
        this._ctrlTableModel = new PortTableModel();
        this._ctrlTable      = new PortTable(this._ctrlTableModel);
        this._ctrlTable.getTableHeader().setReorderingAllowed(false);
        this._ctrlTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this._ctrlTable.setRowHeight(20);

        this._ctrlTable.setDefaultRenderer(String.class, new AltaDefaultTableCellRenderer());
        this._ctrlTable.setDefaultRenderer(AltaType.class, new AltaTypeTableCellRenderer());
        this._ctrlTable.setDefaultRenderer(AltaFlow.Orientation.class, new AltaFlow.Orientation.SpecificTableCellRenderer());
        this._ctrlTable.setDefaultRenderer(Integer.class, new AltaDefaultTableCellRenderer(SwingConstants.CENTER));

        PortTableCellEditor defaultEditor = new PortTableCellEditor(this._listDirectionCombo);

        this._ctrlTable.setDefaultEditor(String.class, defaultEditor);
        this._ctrlTable.setDefaultEditor(AltaFlow.Orientation.class, defaultEditor);
        this._ctrlTable.setDefaultEditor(Integer.class, defaultEditor);
    }

    /**
     * Falls back to the panel when the event comes from something other than a component.
     */
    private Component getSourceComponent(ActionEvent e) {
        Object src = e.getSource();
        if (src != null && src instanceof Component) {
            return (Component)src;
        }
        return this;
    }

    /**
     * Creation des actions.
     */
    private void createActions() {
        // Bouton pour ajouter un port
        _ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD")) {
            public void actionPerformed(ActionEvent e) {
                addIO();
                _portName.requestFocus();
                getAltaComponent().setModified(true);
            }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_ADD_FLOW"));

        // Bouton pour supprimer un port
        _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE")) {
            public void actionPerformed(ActionEvent e) {
                doRemoveAction();
            }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_DEL_FLOW"));

        // Edition des types
        this._ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT")) {
            public void actionPerformed(ActionEvent e) {
                if (AltaFlowPanel.this._ctrlTable.getSelectedRowCount() == 0) {
                    return;
                }

                if (AltaFlowPanel.this._selectionFlows != null && AltaFlowPanel.this._selectionFlows.size() == 1) {
                    AltaType type = AltaFlowPanel.this._selectionFlows.get(0).getType();

                    if (!(type instanceof DBType)) {
                        return;
                    }

                    if (((DBType)type).getDBFolder() == null) {
                        return;
                    }

                    DBFolderTreeEditable tree = AltaFlowPanel.this._appl.getTopWindow().getFolders().getTree(DBFolder.Family.TYPE);
                    if (tree != null) {
                        tree.edit(((DBType)type).getDBFolder(), false);
                    }
                    return;
                }
            }
        }.setDesc(ResMsgOcas.getString("CMD_TYPE_EDIT"));

        // Positionnement d'un flux au nord du composant
        this._ctrlNorth = new CeciliaAction(ResIcoOcas.getImageIcon("IO_PORT_NORTH"), ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_NORST")) {
            public void actionPerformed(ActionEvent e) {
                moveFlowsToPosition(getSourceComponent(e), PositionFlow.NORTH);
            }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_NORST"));

        // Positionnement d'un flux au sud du composant
        this._ctrlSouth = new CeciliaAction(ResIcoOcas.getImageIcon("IO_PORT_SOUTH"), ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_SOUTH")) {
            public void actionPerformed(ActionEvent e) {
                moveFlowsToPosition(getSourceComponent(e), PositionFlow.SOUTH);
            }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_SOUTH"));

        // Positionnement d'un flux au west du composant
        this._ctrlWest = new CeciliaAction(ResIcoOcas.getImageIcon("IO_PORT_WEST"), ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_WEST")) {
            public void actionPerformed(ActionEvent e) {
                moveFlowsToPosition(getSourceComponent(e), PositionFlow.WEST);
            }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_WEST"));

        // Positionnement d'un flux au east du composant
        this._ctrlEast = new CeciliaAction(ResIcoOcas.getImageIcon("IO_PORT_EAST"), ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_EAST")) {
            public void actionPerformed(ActionEvent e) {
                moveFlowsToPosition(getSourceComponent(e), PositionFlow.EAST);
            }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_EAST"));

        // Effectue l'auto placement des flux
        _ctrlRepartition = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_EQUIDIST"), ResMsgOcas.getString("MODEL_EDIT_FLOW_DISTRIB")) {
            public void actionPerformed(ActionEvent e) {
                createRepartition();
                getSourceComponent(e).requestFocus();
            }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_AUTO_MOVA"));

        // Place le nom du composant en haut
        _ctrlTextPositionTop = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_T"), ResMsgOcas.getString("TEXT_POSITION_TOP")) {
            public void actionPerformed(ActionEvent e) {
                changeLabelOrientationPosition(NamePosition.TOP);
            }
        }.setDesc(ResMsgOcas.getString("TEXT_POSITION_TOP"));
        // Place le nom du composant en bas
        _ctrlTextPositionBottom = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_B"), ResMsgOcas.getString("TEXT_POSITION_BOTTOM")) {
            public void actionPerformed(ActionEvent e) {
                changeLabelOrientationPosition(NamePosition.BOTTOM);
            }
        }.setDesc(ResMsgOcas.getString("TEXT_POSITION_BOTTOM"));
        // Place le nom du composant a gauche
        _ctrlTextPositionLeft = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_L"), ResMsgOcas.getString("TEXT_POSITION_LEFT")) {
            public void actionPerformed(ActionEvent e) {
                changeLabelOrientationPosition(NamePosition.LEFT);
            }
        }.setDesc(ResMsgOcas.getString("TEXT_POSITION_LEFT"));
        // Place le nom du composant a droite
        _ctrlTextPositionRight = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_R"), ResMsgOcas.getString("TEXT_POSITION_RIGHT")) {
            public void actionPerformed(ActionEvent e) {
                changeLabelOrientationPosition(NamePosition.RIGHT);
            }
        }.setDesc(ResMsgOcas.getString("TEXT_POSITION_RIGHT"));
        // Place le nom du composant au centre
        _ctrlTextPositionCenter = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_C"), ResMsgOcas.getString("TEXT_POSITION_CENTER")) {
            public void actionPerformed(ActionEvent e) {
                changeLabelOrientationPosition(NamePosition.CENTER);
            }
        }.setDesc(ResMsgOcas.getString("TEXT_POSITION_CENTER"));

        // No Text
        this._ctrlTextPositionNone = new CeciliaAction(ResIcoOcas.getImageIcon("CMD_GRF_TEXT_N"), ResMsgOcas.getString("TEXT_POSITION_NONE")) {
            public void actionPerformed(ActionEvent e) {
                changeLabelOrientationPosition(NamePosition.NONE);
            }
        }.setDesc(ResMsgOcas.getString("TEXT_POSITION_NONE"));
    }

    private void changeLabelOrientationPosition(NamePosition position) {
        getAltaComponent().setTextPosition(position);
        getAltaComponent().setModified(true);
        setEnabledBtnsOrientation(position);
        this._editor.requestFocus();
        this._editor.updateUI();
    }

    private void setEnabledBtnsOrientation(NamePosition nextPosition) {
        this._ctrlTextPositionBottom.setEnabled(!nextPosition.equals(NamePosition.BOTTOM));
        this._ctrlTextPositionTop.setEnabled   (!nextPosition.equals(NamePosition.TOP));
        this._ctrlTextPositionRight.setEnabled (!nextPosition.equals(NamePosition.RIGHT));
        this._ctrlTextPositionLeft.setEnabled  (!nextPosition.equals(NamePosition.LEFT));
        this._ctrlTextPositionCenter.setEnabled(!nextPosition.equals(NamePosition.CENTER));
        this._ctrlTextPositionNone.setEnabled( !nextPosition.equals(NamePosition.NONE) );
    }

    /**
     * Definit les interactions.
     */
    private void defineActions() {
        // Action validant l'edition du sens
        this._listDirectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                int viewRow = AltaFlowPanel.this._ctrlTable.getSelectedRow();

                if (viewRow != -1) {
                    int modelRow = AltaFlowPanel.this._ctrlTable.convertRowIndexToModel(viewRow);
                    AltaFlow port = AltaFlowPanel.this._currentComponent.getFlows().get(modelRow);
                    if (AltaFlowPanel.this._listDirectionCombo.getSelectedItem() != null) {
                        AltaFlow.Orientation orientation = (AltaFlow.Orientation)AltaFlowPanel.this._listDirectionCombo.getSelectedItem();
                        AltaFlowPanel.this._ctrlTable.removeEditor();
                        // The listener removes itself after one change. PortTableCellEditor adds
                        // it back each time the editor opens, which avoids reacting to
                        // programmatic updates.
                        AltaFlowPanel.this._listDirectionCombo.removeItemListener(AltaFlowPanel.this._listDirectionListener);
                        // Only an actual change of direction is committed.
                        if (!port.getOrientation().equals(orientation)) {
                            modifyPorts(Collections.singletonList(new PortModifier(port).setOrientation(orientation)), AltaFlowPanel.this._listDirectionCombo);
                        }

                        AltaFlowPanel.this._editor.updateUI();
                        refreshTable();
                        viewRow = AltaFlowPanel.this._ctrlTable.convertRowIndexToView(modelRow);
                        if (viewRow != -1) {
                            AltaFlowPanel.this._ctrlTable.setRowSelectionInterval(viewRow, viewRow);
                        }
                        getAltaComponent().setModified(true);
                    }
                }
            }
        };

        // Selection du type de l'entrée sortie
        this._portTypeSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 1 is enum, 2 interval and 3 predefined type; the others need no extra
                // field. The order must match the items added in make and updateLangage.
                switch (AltaFlowPanel.this._portTypeSelector.getSelectedIndex()) {
                    case 1:
                        AltaFlowPanel.this._enumPanel.setVisible(true);
                        AltaFlowPanel.this._intervalPanel.setVisible(false);
                        AltaFlowPanel.this._predefinePanel.setVisible(false);
                        AltaFlowPanel.this._valueEnumTypePort.setText("");
                        break;

                    case 2:
                        AltaFlowPanel.this._enumPanel.setVisible(false);
                        AltaFlowPanel.this._intervalPanel.setVisible(true);
                        AltaFlowPanel.this._predefinePanel.setVisible(false);
                        AltaFlowPanel.this._minValue.setText("");
                        AltaFlowPanel.this._maxValue.setText("");
                        break;

                    case 3:
                        AltaFlowPanel.this._enumPanel.setVisible(false);
                        AltaFlowPanel.this._intervalPanel.setVisible(false);
                        AltaFlowPanel.this._predefinePanel.setVisible(true);
                        AltaFlowPanel.this._predefineType.setText("");
                        break;

                    default:
                        AltaFlowPanel.this._enumPanel.setVisible(false);
                        AltaFlowPanel.this._intervalPanel.setVisible(false);
                        AltaFlowPanel.this._predefinePanel.setVisible(false);
                }
            }
        });

        // Affecter le nouveau type au port
        this._allocatePortTypeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (AltaFlowPanel.this._selectionFlows != null && !AltaFlowPanel.this._selectionFlows.isEmpty()) {
                    // Only the first flow is passed, but allocateIO applies the change to every
                    // selected row.
                    allocateIO(AltaFlowPanel.this._selectionFlows.get(0));
                }
            }
        });

        // Validation de l'entrée (nouvelle ligne dans a table)
        this._portName.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    addIO();
                }
            }
        });

        // Supprime ligne table
        this._ctrlTable.getActionMap().put( "DELETE", _ctrlDel );
        this._ctrlTable.getInputMap( JTable.WHEN_FOCUSED ).put( KeyStroke.getKeyStroke( "DELETE" ), "DELETE" );

        this._selectPredefineType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TypeDlgChooser dlg = getDlgChooser(SwingUtilities.getWindowAncestor(AltaFlowPanel.this._selectPredefineType),  AltaFlowPanel.this._appl);

                //  Selectionne le type courant
                DAOFolder   daoFolder = AltaFlowPanel.this._appl.getDAOFactory().createFolderDAO();
                // Preselects the folder matching the path already typed, if it exists.
                DBFolder    dbFolder  = daoFolder.findFolder("TYPE_FAMILIES", AltaFlowPanel.this._predefineType.getText());

                if (dbFolder != null) {
                    dlg.setSelectFolder(dbFolder);
                }

                dlg.setVisible(true);

                if (dlg.getResult()) {
                    dbFolder = dlg.getSelectFolder();

                    if (dbFolder != null) {
                        AltaFlowPanel.this._predefineType.setText(dbFolder.getRefPath());
                    }
                }
            }
        });

        this._popupMenu.add(this._ctrlEdit);
        this._popupMenu.addSeparator();
        this._popupMenu.add(this._ctrlDel);

        this._leftPopupMenu.add(_ctrlTextPositionTop);
        this._leftPopupMenu.add(_ctrlTextPositionBottom);
        this._leftPopupMenu.add(_ctrlTextPositionLeft);
        this._leftPopupMenu.add(_ctrlTextPositionRight);
        this._leftPopupMenu.add(_ctrlTextPositionCenter);
        if (!Boolean.getBoolean("cecilia.BackwardCompatibility.62x")) {
            this._leftPopupMenu.add(_ctrlTextPositionNone);
        }
        this._leftPopupMenu.addSeparator();
        this._leftPopupMenu.add(_ctrlRepartition);
    }

    /**
     * Permet de positionner les flux selectionnes au milieu du bord donne.
     */
    private final void moveFlowsToPosition(Component owner, PositionFlow flow) {
        int[] viewIndices = this._ctrlTable.getSelectedRows();

        if (viewIndices.length != 0) {
            List<PortModifier> ports = new ArrayList<PortModifier>(viewIndices.length + 1);
            for (int i = 0; i < viewIndices.length; i++) {
                AltaFlow port = this._currentComponent.getFlows().get(this._ctrlTable.convertRowIndexToModel(viewIndices[i]));
                Point p = new Point();
                switch (flow) {
                    case NORTH:
                        // Moves every selected flow to the middle of the chosen edge, so they all
                        // stack on the same point.
                        p.x = this._currentComponent.getWidth() / 2;
                        p.y = 0;
                        break;
                    case EAST:
                        p.x = this._currentComponent.getWidth();
                        p.y = this._currentComponent.getHeight() / 2;
                        break;
                    case SOUTH:
                        p.x = this._currentComponent.getWidth() / 2;
                        p.y = this._currentComponent.getHeight();
                        break;
                    case WEST:
                        p.x = 0;
                        p.y = this._currentComponent.getHeight() / 2;
                        break;
                    default :
                        assert false : "Pas de PositionFlux renseigne.";
                        break;
                }
                ports.add(new PortModifier(port).setLocation(p));
            }
            modifyPorts(ports, owner);
            _editor.updateUI();
            refreshTable();
            refreshSelection(ports);
            owner.requestFocus();
        }
    }

    /**
     * Place le focus sur le champ texte.
     */
    public void focusTreatment() {
        super.focusTreatment();
        _portName.requestFocus();
    }

    /**
     * Methode permettant de retourner un point situe sur le bord de la zone graphique la plus proche du point donne en parametre
     *
     * @param xCursor Abscisse du point dont on recherche le point le plus proche sur le bord de la zone graphique
     * @param yCursor Ordonnee du point dont on recherche le point le plus proche sur le bord de la zone graphique
     * @return  Point Le point le plus proche sur le bord de la zone graphique
     */
    public Point portOnDrawBorder(int xCursor, int yCursor) {
        Point p = new Point(0, 0);
        int          minLength;

        // Points beyond a corner quadrant snap to that corner.
        if (xCursor <= 0 && yCursor <= 0) {
            p.x = 0;
            p.y = 0;
        } else if (xCursor >= this._currentComponent.getWidth() && yCursor <= 0) {
            p.x = this._currentComponent.getWidth();
            p.y = 0;
        } else if (xCursor <= 0 && yCursor >= this._currentComponent.getHeight()) {
            p.x = 0;
            p.y = this._currentComponent.getHeight();
        } else if (xCursor >= this._currentComponent.getWidth() && yCursor >= this._currentComponent.getHeight()) {
            p.x = this._currentComponent.getWidth();
            p.y = this._currentComponent.getHeight();
        } else {
            // Start value larger than any real distance, so the first candidate always wins.
            minLength = 100000;
            Rectangle rect = new Rectangle(this._currentComponent.getWidth(), this._currentComponent.getHeight());

            // When x lies within the width, the candidate is the nearer of the top and bottom
            // edges. The same check is then made for left and right, and the smaller distance
            // wins.
            if (rect.contains(new Point(xCursor, 0))) {
                int lengthOuest = Math.abs(yCursor);
                int lengthEst   = Math.abs(yCursor - this._currentComponent.getHeight());

                if (lengthOuest < lengthEst) {
                    int currentLength = lengthOuest;

                    if (currentLength < minLength) {
                        minLength = currentLength;
                        p.x       = Math.min(xCursor, this._currentComponent.getWidth());
                        p.y       = 0;
                    }
                } else {
                    int currentLength = lengthEst;

                    if (currentLength < minLength) {
                        minLength = currentLength;
                        p.x       = Math.min(xCursor, this._currentComponent.getWidth());
                        p.y       = this._currentComponent.getHeight();
                    }
                }
            }

            if (rect.contains(new Point(0, yCursor))) {
                int lengthOuest = Math.abs(xCursor);
                int lengthEst   = Math.abs(xCursor - this._currentComponent.getWidth());

                if (lengthOuest < lengthEst) {
                    int currentLength = lengthOuest;

                    if (currentLength < minLength) {
                        minLength = currentLength;
                        p.x       = 0;
                        p.y       = Math.min(yCursor, this._currentComponent.getHeight());
                    }
                } else {
                    int currentLength = lengthEst;

                    if (currentLength < minLength) {
                        minLength = currentLength;
                        p.x       = this._currentComponent.getWidth();
                        p.y       = Math.min(yCursor, this._currentComponent.getHeight());
                    }
                }
            }
        }

        return p;
    }

    /**
     * Initialise l'ensemble des controls du panneau d'edition permettant d'executer des actions sur les flux. Les
     * boutons du panneau d'edition sont activés ou desactives en fonction des vameurs courantes des differents champ
     * texte et du nombre de lignes surlignees dans la table.
     */
    public void refreshEditCtrlAfterSelection() {
        this._selectionFlows.clear();
        int[] viewIndices = this._ctrlTable.getSelectedRows();

        if (this._currentComponent != null) {
            if (viewIndices.length != 0) {
                // The common view must be computed before the flags are reset, since it reads the
                // table selection.
                AltaFlow currentPort = getCommunPortSelectedRows();

                for (AltaFlow port : this._currentComponent.getFlows()) {
                    port.setSelected(false);
                }

                //  Ajoute tout ce qui est selectionne dans la liste des flux selectionnes.
                for (int i = 0; i < viewIndices.length; i++) {
                    AltaFlow port = this._currentComponent.getFlows().get(this._ctrlTable.convertRowIndexToModel(viewIndices[i]));

                    port.setSelected(true);

                    if (port != null && !this._selectionFlows.contains(port)) {
                        this._selectionFlows.add(port);
                    }
                }

                this._portName.setText(currentPort.getName());

                if (currentPort.getOrientation() == null) {
                    this._portSensSelector.setSelectedIndex(-1);
                } else {
                    this._portSensSelector.setSelectedItem(currentPort.getOrientation());
                }

                if (currentPort.getX() != -1) {
                    this._xValue.setText(currentPort.getX() + "");
                } else {
                    this._xValue.setText("");
                }
                if (currentPort.getY() != -1) {
                    this._yValue.setText(currentPort.getY() + "");
                } else {
                    this._yValue.setText("");
                }

                boolean isPredefineType = false;
                AltaType        currentType = currentPort.getType();
                if (currentType != null) {
                    if (currentType instanceof AltaTypeBool) {
                        this._portTypeSelector.setSelectedIndex(0);
                    } else if (currentType instanceof AltaTypeEnum) {
                        String enumeration = currentType.getValue();
                        this._portTypeSelector.setSelectedIndex(1);
                        // The stored enum form is wrapped in braces, which are stripped for
                        // editing.
                        if (enumeration.indexOf("{") != -1) {
                            enumeration = enumeration.substring(1, enumeration.length() - 1);
                        }
                        this._valueEnumTypePort.setText(enumeration);
                    } else if (currentType instanceof AltaTypeBound) {
                        this._portTypeSelector.setSelectedIndex(2);
                        this._minValue.setText(this._minCommun);
                        this._maxValue.setText(this._maxCommun);
                    } else if (currentType instanceof DBType) {
                        this._portTypeSelector.setSelectedIndex(3);
                        this._predefineType.setText(((DBType)currentType).getDBFolder().getRefPath());
                        isPredefineType = true;
                    } else if (currentType instanceof AltaTypeInt) {
                        this._portTypeSelector.setSelectedIndex(4);
                    } else if (currentType instanceof AltaTypeFloat) {
                        this._portTypeSelector.setSelectedIndex(5);
                    }
                    this._ctrlEdit.setEnabled(isPredefineType);
                } else {
                    this._ctrlEdit.setEnabled(false);
                    this._portTypeSelector.setSelectedIndex(-1);
                }

                this._ctrlDel.setEnabled(true);
                this._ctrlNorth.setEnabled(true);
                this._ctrlSouth.setEnabled(true);
                this._ctrlWest.setEnabled(true);
                this._ctrlEast.setEnabled(true);
                this._ctrlRepartition.setEnabled(canBeReparted());
            } else {
                this._ctrlDel.setEnabled(false);
                this._ctrlNorth.setEnabled(false);
                this._ctrlSouth.setEnabled(false);
                this._ctrlWest.setEnabled(false);
                this._ctrlEast.setEnabled(false);
                this._ctrlRepartition.setEnabled(false);
                this._ctrlEdit.setEnabled(false);
                for (AltaFlow port : this._currentComponent.getFlows()) {
                    port.setSelected(false);
                }
                this._portName.setText("");
                // With an empty selection the form resets to a bool, IN flow ready to add.
                this._portTypeSelector.setSelectedIndex(0);     //  Type bool par defaut.
                this._portSensSelector.setSelectedIndex(0);

                this._minValue.setText("");
                this._maxValue.setText("");
                this._predefineType.setText("");
                this._valueEnumTypePort.setText("");
                this._xValue.setText("");
                this._yValue.setText("");
            }
        } else {
            this._ctrlDel.setEnabled(false);
            this._ctrlNorth.setEnabled(false);
            this._ctrlSouth.setEnabled(false);
            this._ctrlWest.setEnabled(false);
            this._ctrlEast.setEnabled(false);
            this._ctrlRepartition.setEnabled(false);
            this._ctrlEdit.setEnabled(false);
        }
        this._editor.updateUI();
    }

    /**
     * Renvoie un objet AltaFlow contenant les elements communs des lignes surlignees dans la table des flux. Pour chaque
     * ligne surlignee, si toutes les proprietes du flux correspondant sont egales aux proprietes correspondantes des
     * autres flux de la selection, on les copie dans le nouveau Flux. Ainsi en recalculant ce flux dès qu'une ligne
     * est ajoutee ou supprimee de la selection, on peut s'assurer de toujours afficher les proprietes communes a tous
     * les flux selectionnes dans les differents champs d'information correspondant aux flux du modele..
     *
     * @return Un objet AltaFlow contenant les proprietes communes a tous les flux selectionnes.
     */
    public AltaFlow getCommunPortSelectedRows() {
        if (this._currentComponent != null) {
            int[] viewIndices = this._ctrlTable.getSelectedRows();

            this._minCommun = "";
            this._maxCommun = "";

            if (viewIndices.length != 0) {
                // With a single row the real flow is returned, not a copy, so callers read its
                // live values.
                if (viewIndices.length == 1) {
                    AltaFlow communPort = this._currentComponent.getFlows().get(this._ctrlTable.convertRowIndexToModel(viewIndices[0]));
                    AltaType communType = communPort.getType();
                    if (communType instanceof AltaTypeBound) {
                        this._minCommun = Integer.toString(((AltaTypeBound)communType).getMin());
                        this._maxCommun = Integer.toString(((AltaTypeBound)communType).getMax());
                    }
                    return communPort;
                }

                List<String> enumValues = new ArrayList<String>();
                // With several rows a copy is edited so the merged view never alters a real flow.
                // Fields that differ become -1 or null.
                AltaFlow communPort = this._currentComponent.getFlows().get(this._ctrlTable.convertRowIndexToModel(viewIndices[0])).getCopy();
                communPort.setName("");

                AltaType communType = communPort.getType();
                boolean           isBoolType    = communType instanceof AltaTypeBool;
                boolean           isBoundType   = communType instanceof AltaTypeBound;
                boolean           isIntType     = communType instanceof AltaTypeInt;
                boolean           isFloatType   = communType instanceof AltaTypeFloat;
                boolean           isEnumType    = communType instanceof AltaTypeEnum;
                boolean           isPredefineType = communType instanceof DBType;

                if (isBoundType) {
                    this._minCommun = Integer.toString(((AltaTypeBound)communType).getMin());
                    this._maxCommun = Integer.toString(((AltaTypeBound)communType).getMax());
                }

                for (int i = 1; i < viewIndices.length; i++) {
                    AltaFlow oldPort = this._currentComponent.getFlows().get(this._ctrlTable.convertRowIndexToModel(viewIndices[i]));

                    if (communPort.getX() != oldPort.getX()) {
                        communPort.setX(-1);
                    }
                    if (communPort.getY() != oldPort.getY()) {
                        communPort.setY(-1);
                    }
                    if (communPort.getOrientation() != null && !communPort.getOrientation().equals(oldPort.getOrientation())) {
                        communPort.setOrientation(null);
                    }

                    AltaType        oldType = oldPort.getType();
                    isBoolType  =  isBoolType  && (oldType instanceof AltaTypeBool);
                    isBoundType =  isBoundType && (oldType instanceof AltaTypeBound);
                    isIntType   =  isIntType   && (oldType instanceof AltaTypeInt);
                    isFloatType =  isFloatType && (oldType instanceof AltaTypeFloat);
                    isEnumType  =  isEnumType  && (oldType instanceof AltaTypeEnum);
                    isPredefineType =  isPredefineType  && (oldType instanceof DBType);

                    if (isBoundType) {
                        if (!Integer.toString(((AltaTypeBound)oldType).getMin()).equals(this._minCommun)) {
                            this._minCommun = "";
                        }
                        if (!Integer.toString(((AltaTypeBound)oldType).getMax()).equals(this._maxCommun)) {
                            this._maxCommun = "";
                        }
                    } else if (isEnumType) {
                        //  collecte les valeurs qui sont commmunes.
                        enumValues.clear();
                        // For enums only the values present in every selected type are kept,
                        // giving their intersection.
                        for (int idx = 0; idx < communType.getValueCount(); idx++) {
                            String elem = communType.getValueAt(idx);
                            if (oldType.valueExist(elem)) {
                                enumValues.add(elem);
                            }
                        }
                        ((AltaTypeEnum)communType).setValues(enumValues);
                    } else if (isPredefineType) {
                        if (!communType.equals(oldType)) {
                            communPort.setType(null);
                        }
                    } else if (!isBoolType && !isIntType && !isFloatType) {
                        communPort.setType(null);
                    }
                }
                return communPort;
            }
        }
        return null;
    }

    /**
     * Methode permettant de gerer l'edition d'un type existant. Cette methode se declanche lorsque l'utilisateur
     * double-clique sur la colonne type de la table.
     */
    protected void doEditType() {
        if (this._ctrlTable.getSelectedRow() == -1) {
            return;
        }

        if (getAltaComponent() == null) {
            return;
        }

        int index = this._ctrlTable.getSelectedRow();

        AltaType type = getAltaComponent().getFlows().get(this._ctrlTable.convertRowIndexToModel(index)).getType();

        if (!(type instanceof DBType)) {
            return;
        }

        if (((DBType)type).getDBFolder() == null) {
            return;
        }

        DBFolderTreeEditable tree = this._appl.getTopWindow().getFolders().getTree(DBFolder.Family.TYPE);
        if (tree != null) {
            tree.edit(((DBType)type).getDBFolder(), false);
        }
    }

    /**
     * Methode permettant de recuperer le type actuel du panneau d'edition
     *
     * @return le type actuel du panneau d'edition.
     */
    protected AltaType getCurrentType() {
        switch (this._portTypeSelector.getSelectedIndex()) {
            case 0 : // bool
                return AltaTypeBool.getInstance();

            case 1 : // enum
                return validateEnumFormat(this._valueEnumTypePort.getText());

            // Both bounds start below zero, so an empty or unparsable field fails the min/max
            // check and shows an error instead of throwing.
            case 2 :
                // interval
                int minValue = Integer.MIN_VALUE;
                int maxValue = Integer.MIN_VALUE;
                try {
                    minValue = Integer.parseInt(this._minValue.getText());
                    maxValue = Integer.parseInt(this._maxValue.getText());
                } catch (NumberFormatException e) {
                }
                if (minValue < 0) {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                            ResMsgOcas.getString("MODEL_EDIT_ERROR_MIN"),
                            ResMsgVoc.getString("VOC_ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                }
                else if (maxValue < 0) {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                            ResMsgOcas.getString("MODEL_EDIT_ERROR_MAX"),
                            ResMsgVoc.getString("VOC_ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                } else if (minValue >= maxValue) {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                            ResMsgOcas.getString("MODEL_EDIT_ERROR_MAXMIN_2"),
                            ResMsgVoc.getString("VOC_ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    return new AltaTypeBound(minValue, maxValue);
                }
                break;

            case 3 : // predefine
                final AltaType defaultType = AltaTypeParser.getType(this._predefineType.getText(), this._appl.getDAOFactory());

                if (defaultType == null) {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                            ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"),
                            ResMsgVoc.getString("VOC_ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                }
                else {
                    return defaultType;
                }
                break;

            case 4 : // int
                return AltaTypeInt.getInstance();

            case 5 : // float
                return AltaTypeFloat.getInstance();
        }
        return null;
    }

    /**
     * Methode permettant de verifier si le texte donne en parametre est conforme au format d'energistrement de AltaTypeEnum.
     * Affiche une erreur si le texte n'est pas conforme.
     * @param text propose par la zone de saisie.
     * @return Le type enumere correspondant, null si le texte n'est pas conforme.
     */
    private AltaType validateEnumFormat(String text) {
        // An enum must be non-empty and contain no spaces. The stored form is wrapped in braces.
        if (text.equals("")) {
            showError(ResMsgOcas.getString("MODEL_EDIT_ERROR_NO_ENUM"));
        } else {
            if (text.indexOf(" ") != -1) {  //  Il y a un espace
                showError(ResMsgOcas.getString("MODEL_EDIT_ERROR_SPACE"));
            } else {
                String result = AltaTypeEnum.convertInEnumType(text);
                if (result != null) {
                    return new AltaTypeEnum("{" + result + "}");
                } else {
                    showError(ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"));
                }
            }
        }
        return null;
    }



    private void showError(String msg) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                msg,
                ResMsgVoc.getString("VOC_ERROR"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Methode permettant d'ajouter un port a la liste d'entre/sorties de l'instance du modele. Cette methode verifie la
     * validite du nom du port, son type et ses coordonnees.
     */
    private void addIO() {
        if (this._currentComponent == null) {
            return;
        }

        // In demo builds the number of flows per component is capped.
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
            int count = this._currentComponent.getFlows().size();
            if (count >= DemoLimits.Limit.COMPONENT_FLOWS.getLimit()) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this._ctrlTable),
                        ResMsgOcas.getString("DEMO_COMPONENT_FLOWS"),
                        JOptionCecilia.getTopTitleOf( this._ctrlTable ),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // Any open in-cell editor is dropped first so its pending text cannot overwrite the new
        // row.
        if (this._ctrlTable.isEditing()) {
            this._ctrlTable.removeEditor();
        }
        String name = this._portName.getText();
        if (name.isEmpty()) {
            this._portName.requestFocus();
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this._portName),
                    ResMsgOcas.getString("MODEL_EDIT_PORT_EMPTY"),
                    ResMsgVoc.getString("VOC_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        } else {
            name = validateName(name);
            if (name == null) {
                return;
            }
        }

        AltaType type = getCurrentType();

        if (type == null) {
            return;
        }
        int x = 0;

        String xValue = this._xValue.getText();
        String yValue = this._yValue.getText();
        try {
            if (!xValue.isEmpty()) {
                x = Integer.parseInt(xValue);
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this._xValue),
                    ResMsgOcas.getString("MODEL_EDIT_ERROR_X"),
                    ResMsgVoc.getString("VOC_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        int y = 0;
        try {
            if (!yValue.isEmpty()) {
                y = Integer.parseInt(yValue);
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this._yValue),
                    ResMsgOcas.getString("MODEL_EDIT_ERROR_Y"),
                    ResMsgVoc.getString("VOC_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        AltaFlow port = new AltaFlow(name, type);

        // The ID is taken before insertion, from the component's own counter.
        port.setID(this._currentComponent.getNextFlowID());

        if (this._portSensSelector.getSelectedItem() != null) {
            port.setOrientation((AltaFlow.Orientation)this._portSensSelector.getSelectedItem());
        }

        Point point = portOnDrawBorder(x, y);
        AltaFlow flow = this._currentComponent.getFlowAtLocation((int)point.getX(), (int)point.getY());

        if (flow != null) {
            // A new flow landing on an occupied border point is shifted to a free neighbouring
            // spot when one is found.
            findNewPointForNewFlow(point, flow, 8);
        }

        port.setLocation(point);

        // Appended at the end of the model, so the new row is the last model index.
        addPort(port, this._currentComponent.getFlows().size());

        int selectedRow = this._currentComponent.getFlows().size() - 1;
        this._editor.updateUI();
        refreshTable();
        if (selectedRow != -1) {
            selectedRow = this._ctrlTable.convertRowIndexToView(selectedRow);
            if (selectedRow != -1) {
                this._ctrlTable.setRowSelectionInterval(selectedRow, selectedRow);
            }
        }
        this._portName.requestFocus();
        getAltaComponent().setModified(true);

        // Flows with a database type change the component's dependencies, so the dependency dates
        // are updated.
        if (port.getType() instanceof DBType) {
            getAltaComponent().updateDependTimeUpdt(this._appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
        }
    }

    /**
     * Recherche une place libre sur le bord pour un nouveau flux, en explorant successivement
     * vers le bas, la droite, le haut puis la gauche.
     */
    private void findNewPointForNewFlow(Point point, AltaFlow flow, int offset) {
        // Starts by probing downwards in 8-unit steps along the snapped border. Once a step no
        // longer moves the point, it goes back to the start and probes right, then up, then left.
        Point pointTmp = (Point)point.clone();
        int moveID = ID_MOVE_DOWN;
        while ((flow != null) && (moveID != -1)){
            int newX = (int)((moveID == ID_MOVE_RIGHT)?(pointTmp.getX() + offset):(moveID == ID_MOVE_LEFT)?(pointTmp.getX() - offset):(pointTmp.getX()));
            int newY = (int)((moveID == ID_MOVE_DOWN)?(pointTmp.getY() + offset):(moveID == ID_MOVE_UP)?(pointTmp.getY() - offset):(pointTmp.getY()));
            Point newPoint = portOnDrawBorder(newX, newY);
            // An unchanged point means the border end was reached in this direction, so the search
            // switches direction.
            if (!newPoint.equals(pointTmp)) {
                flow = this._currentComponent.getFlowAtLocation((int)newPoint.getX(), (int)newPoint.getY());
                pointTmp = (Point)newPoint.clone();
            }
            else
            {
                switch (moveID) {
                    case ID_MOVE_UP:
                        moveID = ID_MOVE_LEFT;
                        break;
                    case ID_MOVE_DOWN:
                        moveID = ID_MOVE_RIGHT;
                        break;
                    case ID_MOVE_RIGHT:
                        moveID = ID_MOVE_UP;
                        break;
                    default :
                        moveID = -1;
                        break;
                }

                pointTmp.setLocation(point);
            }
        }

        // If every direction was used up, the original point is kept even though it is occupied.
        if (moveID != -1) {
            point.setLocation((int)(pointTmp.getX()), (int)(pointTmp.getY()));
        }
    }

    /**
     * Lance l'allocation du type de flux. Cette methode s'activera seulement quand le panneau d'edition comportera au
     * moins un type valide et qu'on aura selectionne au moins une ligne de la table.
     */
    private void allocateIO(AltaFlow flow) {
        if (this._ctrlTable.isEditing()) {
            this._ctrlTable.removeEditor();
        }

        //  Verifie si elements communs metement egaux sur l'ensemble de la
        //  selection, sont modifiables par l'utilisateur
        int[] viewIndices = this._ctrlTable.getSelectedRows();
        if (viewIndices.length == 0) { // rien à changer
            return;
        }

        //  Récupére l'index dans le modèle
        int modelIndices[] = new int[viewIndices.length];
        for (int i = 0; i < viewIndices.length; i++) {
            modelIndices[i] = this._ctrlTable.convertRowIndexToModel(viewIndices[i]);
        }

        AltaType type = null;
        // With no type selected (index -1, a mixed selection) the type is left unchanged.
        if (this._portTypeSelector.getSelectedIndex() >= 0) {
            type = getCurrentType();
            if (type == null) {
                return;
            }
        }

        int x = -1;
        int y = -1;
        boolean     identLocation = true;

        if (!this._xValue.getText().equals("")) {
            try {
                x = Integer.parseInt(this._xValue.getText());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this._xValue),
                        ResMsgOcas.getString("MODEL_EDIT_ERROR_X"),
                        ResMsgVoc.getString("VOC_ERROR"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (!this._yValue.getText().equals("")) {
            try {
                y = Integer.parseInt(this._yValue.getText());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this._yValue),
                        ResMsgOcas.getString("MODEL_EDIT_ERROR_Y"),
                        ResMsgVoc.getString("VOC_ERROR"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        //  Test si tout les flux selectionnes ont la meme localisation.
        if (x != -1 && y != -1) {
            for (int i = 0; i < modelIndices.length; i++) {
                AltaFlow port = this._currentComponent.getFlows().get(modelIndices[i]);
                if (x != port.getX() || y != port.getY()) {
                    identLocation = false;
                    break;
                }
            }
        }

        AltaFlow.Orientation orientation = (AltaFlow.Orientation)this._portSensSelector.getSelectedItem();

        if (type != null  ||  !identLocation  ||  orientation != null) {
            List<PortModifier>  ports = new ArrayList<PortModifier>(modelIndices.length + 1);
            boolean             changeType = false;

            for (int i = 0; i < modelIndices.length; i++) {
                AltaFlow    port = this._currentComponent.getFlows().get(modelIndices[i]);
                PortModifier modify = new PortModifier(port);

                if (type != null  &&  !port.getType().equals(type)) {
                    // A change to or from a database type updates dependency dates after the edit.
                    if ((port.getType() instanceof DBType)  ||  (type instanceof DBType)) {
                        changeType = true;
                    }
                    modify.setType(type);
                }

                // A null orientation in the combo means the selection had mixed directions, and it
                // is left as is.
                if (orientation != null  &&  !port.getOrientation().equals(orientation)) {
                    modify.setOrientation(orientation);
                }
                if (!identLocation) {
                    int xPort = (x == -1)?port.getX():x;
                    int yPort = (y == -1)?port.getY():y;
                    modify.setLocation(portOnDrawBorder(xPort, yPort));
                }
                ports.add(modify);
            }

            modifyPorts(ports, this._allocatePortTypeButton);
            _editor.updateUI();
            refreshTable();
            refreshSelection(ports);

            if (changeType) {
                getAltaComponent().updateDependTimeUpdt(this._appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
            }
        }
    }

    /**
     * Definit le composant d'edition des flux.
     *
     * @param  currentComponent Element de cœur du composant cible
     */
    public void setComponent(AltaComponent currentComponent) {
        super.setComponent(currentComponent);

        // A fresh display instance is built for each component, named after its parent folder.
        this._instanceComponent = new AltaSub(currentComponent, currentComponent.getDBFolder().getParent().getName());
        this._instanceComponent.setEquipment(isEquipmentFlowPanel());
        this._ctrlAdd.setEnabled(true);
        this._ctrlDel.setEnabled(false);
        this._ctrlNorth.setEnabled(false);
        this._ctrlSouth.setEnabled(false);
        this._ctrlWest.setEnabled(false);
        this._ctrlEast.setEnabled(false);
        this._ctrlRepartition.setEnabled(false);
        this._ctrlEdit.setEnabled(false);
        setEnabledBtnsOrientation(currentComponent.getTextPosition());
        this._splitPane.setDividerLocation(200);
        refreshTable();
    }

    /**
     * Methode permettant de mettre à jour la table et le panneau d'edition des flux lors d'un changement de langue.
     */
    public void updateLangage() {
        this._labels.setText(ResMsgVoc.getString("VOC_DISPLAY"));
        // The selected indices are saved and restored because removeAllItems clears the selection
        // while the labels are rebuilt.
        final int mode = this._displayMode.getSelectedIndex();

        this._displayMode.removeAllItems();
        this._displayMode.addItem(ResMsgVoc.getString("VOC_AUCUN"));        // 0
        this._displayMode.addItem(ResMsgOcas.getString("VIEW_LABELS_NODES"));  // 1
        this._displayMode.addItem(ResMsgOcas.getString("VIEW_LABELS_LINKS" ));  // 2
        this._displayMode.addItem(ResMsgOcas.getString("VIEW_LABELS_ALL"   ));  // 3
        this._displayMode.setSelectedIndex(mode);

        int type = this._portTypeSelector.getSelectedIndex();
        this._portTypeSelector.removeAllItems();
        this._portTypeSelector.addItem("bool");
        this._portTypeSelector.addItem("enum");
        this._portTypeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL"));
        this._portTypeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE"));
        this._portTypeSelector.addItem("int");
        this._portTypeSelector.addItem("float");
        this._portTypeSelector.setSelectedIndex(type);
        this._ctrlEdit.setName(ResMsgOcas.getString("CMD_TYPE_EDIT"));
        this._ctrlDel.setName(ResMsgVoc.getString("VOC_DELETE"));
        this._ctrlAdd.setDesc(ResMsgOcas.getString("MODEL_EDIT_ADD_FLOW"));
        this._ctrlEast.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_EAST"));
        this._ctrlWest.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_WEST"));
        this._ctrlNorth.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_NORST"));
        this._ctrlSouth.setDesc(ResMsgOcas.getString("MODEL_EDIT_FLOW_MOVE_SOUTH"));
        this._ctrlEdit.setDesc(ResMsgOcas.getString("CMD_TYPE_EDIT"));
        this._ctrlDel.setDesc(ResMsgOcas.getString("MODEL_EDIT_DEL_FLOW"));
        this._ctrlTextPositionTop.setDesc(ResMsgOcas.getString("TEXT_POSITION_TOP"));
        this._ctrlTextPositionBottom.setDesc(ResMsgOcas.getString("TEXT_POSITION_BOTTOM"));
        this._ctrlTextPositionLeft.setDesc(ResMsgOcas.getString("TEXT_POSITION_LEFT"));
        this._ctrlTextPositionRight.setDesc(ResMsgOcas.getString("TEXT_POSITION_RIGHT"));
        this._ctrlTextPositionCenter.setDesc(ResMsgOcas.getString("TEXT_POSITION_CENTER"));
        this._ctrlTextPositionNone.setDesc(ResMsgOcas.getString("TEXT_POSITION_NONE"));
        this._portNameLabel.setText(ResMsgVoc.getString("VOC_NAME"));
        this._portTypeLabel.setText(ResMsgVoc.getString("VOC_TYPE"));
        this._allocatePortTypeButton.setText(ResMsgVoc.getString("VOC_AFFECT"));

        refreshTable();
        this._selectPredefineType.setText("...");
    }

    /**
     * Permet de raffraichir la table des flux.
     */
    public void refreshTable() {
        this._editor.updateUI();
        // The editor is repainted as well, since the table and the drawing show the same flows.
        this._ctrlTableModel.fireTableDataChanged();
    }

    /**
     * Refraichissement la table. Permet de surligner les portes situees dans la liste donnee en parametre.
     *
     * @param ports Ports doit etre selectionnes
     */
    public void refreshSelection(List<PortModifier> ports) {
        ListSelectionModel selectModel = this._ctrlTable.getSelectionModel();
        // Selection events are batched so the edit controls refresh once.
        selectModel.setValueIsAdjusting(true);
        selectModel.clearSelection();

        for (int i = 0; i < ports.size(); i++) {
            AltaFlow port = ports.get(i).getPort();
            int indexOfPort = this._currentComponent.getFlows().indexOf(port);
            if (indexOfPort != -1) {
                indexOfPort = this._ctrlTable.convertRowIndexToView(indexOfPort);
                if (indexOfPort != -1) {
                    selectModel.addSelectionInterval(indexOfPort, indexOfPort);
                }
            }
        }
        selectModel.setValueIsAdjusting(false);
    }

    // ============================ Section de modification d'entite ============================

    /**
     * Ajoute le port donne dans la liste d'entre/sortie du component d'edition.
     *
     * @param port a ajouter.
     * @param idx  position d'insertion.
     */
    protected void addPort(AltaFlow port, int idx) {
        this._currentComponent.getFlows().add(idx, port);
    }

    /**
     * Supprime les ports donnes du component d'edition.
     *
     * @param ports La liste des ports a supprimer
     */
    protected void removePorts(List<AltaFlow> ports) {
        for (int i = 0; i < ports.size(); i++) {
            this._currentComponent.getFlows().remove(ports.get(i));
        }
    }

    /**
     * Classe permettant de definir le nouveau contenu d'instance d'un port
     */
    public static class PortModifier
    {
        /** instance de modification */
        AltaFlow      _port;
        /** Nouveau nom de port (null wil keep current name) */
        String     _name;
        /** Nouveau type de donnee du port (null wil keep current type) */
        AltaType             _type;
        /** Nouvelle position du port (null wil keep current location) */
        Point      _location;
        /** Nouveau sens du port (null wil keep current orientation) */
        AltaFlow.Orientation _orientation;

        /**
         * Creation
         *
         * @param port instance de modification
         */
        public PortModifier(AltaFlow port) {
            this._port = port;
        }

        /**
         * Definit le nouveau nom de port
         *
         * @param  name Nom du port doit etre null si inchanger
         * @return Method chain
         */
        public PortModifier setName(String name) {
            this._name = name;
            return this;
        }

        /**
         * Definit le nouveau type de donnee du port
         *
         * @param  type Type du port doit etre null si inchanger
         * @return Method chain
         */
        public PortModifier setType(AltaType type) {
            this._type = type;
            return this;
        }

        /**
         * Definit la nouvelle position du port
         *
         * @param  pt Position  du port doit etre null si inchanger
         * @return Method chain
         */
        public PortModifier setLocation(Point pt) {
            this._location = pt;
            return this;
        }

        /**
         * Definit le nouveau sense du port
         *
         * @param  orientation Sens du port doit etre null si inchanger
         * @return Method chain
         */
        public PortModifier setOrientation(AltaFlow.Orientation orientation) {
            this._orientation = orientation;
            return this;
        }

        /**
         * Retourne l'instance de modification
         *
         * @return  Instance de modification.
         */
        public AltaFlow getPort() {
            return this._port;
        }

        /**
         * Retourne Le nom du port (null si inchange)
         * @return Le nom du port (null si inchange)
         */
        public String getName() {
            return this._name;
        }

        /**
         * Retourne Le type du port (null si inchange)
         * @return Le type du port (null si inchange)
         */
        public AltaType getType() {
            return this._type;
        }

        /**
         * Retourne la nouvelle position du port (null si inchange)
         * @return La nouvelle position du port (null si inchange)
         */
        public Point getLocation() {
            return this._location;
        }

        /**
         * Retourne la nouvelle orientation du port (null si inchange)
         * @return La nouvelle orientation du port (null si inchange)
         */
        public AltaFlow.Orientation getOrientation() {
            return this._orientation;
        }
    }

    /**
     * Change les caracteristiques des ports passes en parametre.
     *
     * @param ports Description des nouvelles caracteristiques des ports.
     * @param owner Composant a l'origine de la modification
     */
    protected void modifyPorts(List<PortModifier> ports, Component owner) {
        for (int i = 0; i < ports.size(); i++) {
            PortModifier modif = ports.get(i);
            AltaFlow      flow  = modif.getPort();

            //  Change les informations de la liste.
            if (modif.getName() != null) {
                flow.setName(modif.getName());
            }

            //  Le port recoit une copie du type
            if (modif.getType() != null) {
                // Each flow receives its own copy of the type, so flows that share one modifier
                // type do not share an instance.
                flow.setType(modif.getType().getCopy());
            }

            if (modif.getLocation() != null) {
                flow.setLocation(modif.getLocation());
            }

            if (modif.getOrientation() != null) {
                flow.setOrientation(modif.getOrientation());
            }
        }

        //  La modification debouche toujours sur une modification du component
        getAltaComponent().setModified(true);
    }

    /***************************** Repartition auto des flux sur les côtés à l'équerre ********************************/

    /** Effectue une repartition automatique des flux afin de les placer équitablement le long du rectangle.
     * Nécessite que l'ensemble des flux selectionnés soient <b>alignés</b> selon l'abscisse <b>ou</b> l'ordonnee.
     * Les flux extrêmes restent en place, les flux intermédiaires sont répartis entre eux.
     */
    public void createRepartition() {
        boolean distribX = true, distribY = true;
        // Expects a non-empty selection. The action is only enabled by canBeReparted, which needs
        // three or more flows.
        int x0 = this._selectionFlows.get(0).getX();
        int y0 = this._selectionFlows.get(0).getY();

        // Les flux doivent avoir la même coordonnée Y ou X pour qu'on puisse faire une repartition
        for (AltaFlow flow : this._selectionFlows) {
            // distribX means every flow shares the first one's y, so spreading happens along x. If
            // both hold, all flows sit on one point and nothing is done.
            distribX &= flow.getY() == y0;
            distribY &= flow.getX() == x0;
        }

        if (!distribX && !distribY) {
            return;
        }

        if (distribX && distribY) {
            return;
        }

        final boolean isDistributionOnX = distribX;

        // Trie la liste des ports selon l'axe d'analyse
        List<AltaFlow> flows = new ArrayList<AltaFlow>(this._selectionFlows);
        Collections.sort(flows, new Comparator<AltaFlow>() {
            /* (non-Javadoc)
             * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
             */
            public int compare(AltaFlow o1, AltaFlow o2) {
                if (isDistributionOnX?o1.getX() < o2.getX():o1.getY() < o2.getY()) {
                    return -1;
                }
                if (isDistributionOnX?o1.getX() > o2.getX():o1.getY() > o2.getY()) {
                    return 1;
                }
                return 0;
            }
        });
        // Prend le premier flux et le dernier flux
        AltaFlow firstFlow = flows.get(0);
        AltaFlow lastFlow  = flows.get(flows.size() - 1);
        int firstCoord = isDistributionOnX?firstFlow.getX():firstFlow.getY();
        int lastCoord  = isDistributionOnX?lastFlow.getX():lastFlow.getY();
        // Integer spacing between the extremes. For example, extremes at 0 and 100 with 4 flows
        // give a spacing of 33, so the inner flows go to 33 and 66.
        int offset = (lastCoord - firstCoord) / (flows.size() - 1);

        int currentOffset = offset;

        List<PortModifier> listPortModifier = new ArrayList<PortModifier>();

        // On traite tous les points intermédiaires entre les deux définis précedemment
        for (int i = 1; i < flows.size() - 1; i++) {
            AltaFlow flow = flows.get(i);

            int newPosX = flows.get(0).getX() + (isDistributionOnX?currentOffset:0);
            int newPosY = flows.get(0).getY() + ((!isDistributionOnX)?currentOffset:0);

            // On est sur le bord du rectangle
            Point p = portOnDrawBorder(newPosX, newPosY);
            listPortModifier.add(new PortModifier(flow).setLocation(p));
            flow.setLocation(p);

            currentOffset += offset;
        }
        modifyPorts(listPortModifier, this);
        refreshTable();
        // The extremes do not move. They are added only so they stay highlighted with the rest.
        listPortModifier.add(new PortModifier(firstFlow));
        listPortModifier.add(new PortModifier(lastFlow));
        refreshSelection(listPortModifier);
        this._editor.updateUI();
    }

    /******************************************************************************************************************/

    /**
     * Détermine si la sélection courante dans la table permet de repartir de façon automatique le long
     * d'un côté rectangle.
     * Minimum : trois flux, chacun partageant une coordonnée avec le premier flux sélectionné.
     */
    public boolean canBeReparted() {
        // Needs at least three flows, because the two extremes stay fixed.
        if (this._selectionFlows == null || this._selectionFlows.isEmpty() || this._selectionFlows.size() == 1 || this._selectionFlows.size() == 2) {
            return false;
        }

        AltaFlow firstFlow = this._selectionFlows.iterator().next();
        // min and max both start at the first flow, so each other flow must share the first flow's
        // x or its y.
        int   minX      = firstFlow.getX();
        int   minY      = firstFlow.getY();
        int   maxX      = firstFlow.getX();
        int   maxY      = firstFlow.getY();

        // Chaque flux doit partager une coordonnée avec le premier flux
        for (AltaFlow flow : this._selectionFlows) {
            if (firstFlow == flow) {
                continue;
            }

            int flowPosX = flow.getX();
            int flowPosY = flow.getY();

            if (flowPosX != minX && flowPosX != maxX && flowPosY != minY && flowPosY != maxY) {
                return false;
            }
        }
        return true;
    }


    /**
     * Supprime de façon synchrone les éléments d'entrée-sortie présents
     * dans la selection.
     */
    private void doRemoveAction() {
        if (this._appl.isReader()) {
            return;
        }

        // Focus is taken back so an in-cell editor is not left pending.
        requestFocus();
        int[] viewIndices = this._ctrlTable.getSelectedRows();
        if (viewIndices.length == 0) {
            return;
        }
        if (this._ctrlTable.isEditing()) {
            this._ctrlTable.removeEditor();
        }
        //  Converti les indices de la vue par rapport au model.
        int modelIndices[] = new int[viewIndices.length];
        for (int i = 0; i < viewIndices.length; i++) {
            modelIndices[i] = this._ctrlTable.convertRowIndexToModel(viewIndices[i]);
        }

        //  Trie les indices de maniere à les effacer du plus grand au plus petit.
        Arrays.sort(modelIndices);
        ArrayList<AltaFlow> ports = new ArrayList<AltaFlow>(viewIndices.length + 1);
        for (int i = modelIndices.length - 1; i >= 0; i--) {
            ports.add(this._currentComponent.getFlows().get(modelIndices[i]));
        }

        removePorts(ports);
        _editor.updateUI();
        this._ctrlTable.clearSelection();
        refreshTable();
        getAltaComponent().setModified(true);

        //  Recherche si l'un des ports à effacer est de type DBType
        boolean withDBType = false;
        // The ports were removed from the component already but are still held in this list, so
        // their types can still be checked.
        for (int i = ports.size() - 1; i >= 0; i--) {
            if (ports.get(i).getType() instanceof DBType) {
                withDBType = true;
            }
        }

        if (withDBType) {
            getAltaComponent().updateDependTimeUpdt(this._appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
        }
    }



    @Override
    public JComponent getContentView() {
        return this._editor;
    }


    @Override
    public Rectangle getSelectionRect() {

        // The editor is sized first so the returned rectangle matches the current layout.
        this._editor.setSize(this._editor.getPreferredSize());

        int[] viewIndices = this._ctrlTable.getSelectedRows();
        if (viewIndices == null  ||  viewIndices.length == 0) {
            return null;
        }

        int xMin = Integer.MAX_VALUE;
        int yMin = Integer.MAX_VALUE;
        int xMax = Integer.MIN_VALUE;
        int yMax = Integer.MIN_VALUE;

        for (int indice : viewIndices) {
            // Flows are found again by name through the component, so this relies on names being
            // unique.
            Object selectedNameFlow = this._ctrlTableModel.getValueAt(this._ctrlTable.convertRowIndexToModel(indice), this._ctrlTable.convertColumnIndexToModel(0));
            if (selectedNameFlow instanceof String) {
                AltaFlow flow = this.getAltaComponent().getFlow((String)selectedNameFlow);
                if (flow != null) {
                    xMin = Math.min(flow.getX(), xMin);
                    yMin = Math.min(flow.getY(), yMin);
                    xMax = Math.max(flow.getX(), xMax);
                    yMax = Math.max(flow.getY(), yMax);
                }
            }
        }

        final double zoom = getZoom();
        // Selection bounds are zoomed and shifted by the same 20-unit margin used when laying out
        // the component.
        final double margin = EditPanel.MARGIN * zoom;

        final double x   = xMin * zoom + margin;
        final double y   = yMin * zoom + margin;
        final double cx = (xMax * zoom + margin) - x;
        final double cy = (yMax * zoom + margin) - y;

        return new Rectangle((int)x, (int)y, (int)cx, (int)cy);
    }
}
