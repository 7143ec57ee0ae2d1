package com.ralrolin.cecilia.dbobj.mbsa.type.gui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpBookUtility;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJavaInteractive;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.folder.DBFolderThreadClose;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgTypeRecord;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaDefaultTableCellRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaPropertiesPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaReservedWord;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBound;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.BorderLayout;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import javax.swing.JTabbedPane;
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
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Fenetre d'edition d'un type (enregistrement ou enumere).
 */
public class AltaTypeFrame extends DBInternalFrame implements PlugModel, Preferencies.PreferenciesListener
{
  private static Logger _LOG = Logger.getLogger(AltaTypeFrame.class.getPackage().getName());

  // Appl stuff
  private CeciliaAppl _appl;
  private DBType _dbType;

  // Panel stuff
  private JPanel _panel = new JPanel(new BorderLayout());
  private JLabel _typeNameLabel = new JLabel(ResMsgOcas.getString("TYPE_NAME"));
  private JTextField _typeName = new JTextField("");
  private JTabbedPane _tabPane = new JTabbedPane();
  private JPanel _fieldPanel = new JPanel();
  private TypeTable _typeTable;
  private AltaColorComboBox _colorCB;
  private JLabel _fieldNameLabel = new JLabel(ResMsgVoc.getString("VOC_NAME"));
  private JTextField _fieldName = new JTextField("");
  private JLabel _fieldTypeLabel = new JLabel(ResMsgVoc.getString("VOC_TYPE"));
  private JComboBox _fieldTypeSelector = new JComboBox();

  CeciliaAction _ctrlAdd, _ctrlDel, _ctrlEdit, _ctrlUp, _ctrlDown;

  private JButton _allocateFieldTypeButton = new JButton(ResMsgVoc.getString("VOC_AFFECT"));
  private JToolBar _fieldButtonPanel = new JToolBar();
  private JPanel _typeFieldPanel = new JPanel();
  private AltaPropertiesPanel _propertiesPanel;

  private JPopupMenu _popupMenu = new JPopupMenu();

  // Panel specialisation for enum
  private JPanel _emptyPanel = new JPanel();
  private JTextField _valueEnumTypeField = new JTextField("");

  // Panel specialisation for predefined type
  private JPanel _predefinePanel = new JPanel();
  private JTextField _predefineType = new JTextField("");
  private JButton _selectPredefineType = new JButton("...");
  private static TypeDlgChooser _typeChooser = null;
  static TypeDlgChooser getDlgChooser(Window win, CeciliaAppl appl)
  {
    // The first check skips the lock once the chooser exists; the second check, made inside the
    // lock, keeps two threads from each building a dialog. The dialog is built with the window and
    // application of the first caller and is shared by all frames afterwards.
    if (_typeChooser == null)
    {
      TypeDlgChooser dlg = null;
      synchronized (_LockerDlgChooser)
      {
        if (_typeChooser == null)
        {
          dlg = new TypeDlgChooser(win, appl);
          dlg.setOnlyEnum(true);
        }
        // This repeats the check above inside the same lock, so dlg is only assigned when it was
        // built here.
        if (_typeChooser == null)
          _typeChooser = dlg;
      }
    }
    return _typeChooser;
  }
  /**
   * The lock is a static field declared after getDlgChooser, but it is set at class
   * initialisation, before any call can reach the method.
   */
  private static Object _LockerDlgChooser = new Object();

  // Panel specialisation for interval
  private JPanel _intervalPanel = new JPanel();
  private JLabel _minLabel = new JLabel("Min");
  private JLabel _maxLabel = new JLabel("Max");
  private JTextField _minValue = new JTextField("");
  private JTextField _maxValue = new JTextField("");

  // Table edition stuff
  private JComboBox _listDirectionCombo = new JComboBox();
  private ItemListener _listDirectionListener;
  private FieldEditor _fieldNameEditor = new FieldEditor();
  private int _editingRow = -1;
  private CrossFieldEditor _crossFieldNameEditor = new CrossFieldEditor();
  private JTextField _lastFocusField = _fieldName;

  /**
   * Table des champs d'un enregistrement ou des valeurs d'un enumere.
   */
  public class TypeTable extends CeciliaTable
  {
    // Initialisation
    public  TypeTable _this;
    public boolean _isEditable = false;

    /**
     * Constructeur.
     */
    public TypeTable()
    {
      _this = this;
      addMouseListener(new MouseAdapter()
      {
        @Override
        public void mousePressed(MouseEvent e)
        {
          // A single press turns editing off, so a name cell only opens after a double click.
          _isEditable = false;
        }
      });
    }

    @Override
    protected boolean withSorter()
    {
      return false;
    }
    
    @Override
    protected void doubleClickLeft(MouseEvent e)
    {
      // The flag is raised before isCellEditable is asked, because for enums that check depends on
      // it.
      _isEditable = true;
      
      int row    = _this.rowAtPoint(e.getPoint());
      int column = _this.columnAtPoint(e.getPoint());
      
      if (((TypeTableModel) _this.getModel()).isCellEditable(row, column) == true)
      {
        _editingRow = row;

        // Demarage de la gestion de l'edition
        _this.editCellAt(row, column);
        // editCellAt has just installed the editor, so getEditorComponent returns it here.
        _this.getEditorComponent().requestFocus();
      }
      else
      {
        // On ne peut que editer le type si celui ci est un type
        _isEditable = false;
        // A cell that cannot be edited in the type column opens the referenced type in the folder
        // tree, the same action as _ctrlEdit.
        if (_typeTable.columnAtPoint(e.getPoint()) != TypeTableModel.IDX_COL_TYPE)
          return;

        // Seulement sur des type d'enregistrement
        if (_dbType == null)
          return;

        // On ne peut pas editer un enumere
        if (_dbType instanceof DBEnum)
          return;

        if (_typeTable.getSelectedRow() == -1)
          return;

        // On recupere le champ
        DBRecordField field = ((DBRecord) _dbType).getFieldAt(_typeTable.getSelectedRow());
        AltaType type = field.getType();

        // On ne peut traiter que des types
        if (!(type instanceof DBType))
          return;

        // Pour le moment, on s'occupe que des types inclus
        if (((DBType) type).getDBFolder() == null)
          return;

        // On quitte s'il n'y a pas d'arbre
        DBFolderTreeEditable tree = _appl.getTopWindow().getFolders().getTree(DBFolder.Family.TYPE);
        if (tree != null)
          tree.edit(((DBType) type).getDBFolder(), false);
      }
    }

    @Override
    public void editingCanceled(ChangeEvent e)
    {
      _isEditable = false;
      super.editingCanceled(e);
    }

    @Override
    public void editingStopped(ChangeEvent e)
    {
      _isEditable = false;
      super.editingStopped(e);
    }

    public boolean isEditable()
    {
      return _isEditable;
    }

    public void setEditable(boolean editable)
    {
      _isEditable = editable;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
      super.valueChanged(e);

      // Appel de la selection
      try
      {
        selectField();
      }
      catch (NullPointerException e1)
      {
      }
    }

    public TableCellRenderer getCellRenderer(int row, int column)
    {
      if (_dbType instanceof DBEnum)
      {
        // Enum colour cells show only their background colour: the text is replaced by a blank, so
        // the Color value is not printed.
        if (column == TypeTableModel.IDX_COL_COLOR_ENUMERATE)
        {
          DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
          {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
              // On commence a créer le rendu par defaut
              JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

              if (value instanceof Color)
              {
                label.setText(" ");
                label.setBackground((Color) value);
              }

              return label;
            }
          };

          return renderer;
        }
      }

      return super.getCellRenderer(row, column);
    }
  }

  /**
   * Editeur du nom d'un champ ou d'une valeur dans la table.
   */
  public class FieldEditor extends JTextField implements KeyListener
  {
    boolean enterHasBeenPressed = false;

    /**
     * Default constructor
     */
    FieldEditor()
    {
      super("");
      addKeyListener(this);
    }

    public void keyTyped(KeyEvent e)
    {

    }

    public void keyReleased(KeyEvent e)
    {

    }

    @Override
    public void processFocusEvent(FocusEvent e)
    {
      super.processFocusEvent(e);
      switch (e.getID())
      {
        // There is no break here, so a focus loss falls through into the FOCUS_GAINED case and
        // clears the Enter flag. The next focus loss then validates again.
        case FocusEvent.FOCUS_LOST:
        {
          // On doit s'assurer que ce n'est pas du au 'enter'
          if (!enterHasBeenPressed)
            validText();
        }

        case FocusEvent.FOCUS_GAINED:
          // On vient qu'il revienne
          enterHasBeenPressed = false;
          break;
      }
    }

    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        enterHasBeenPressed = true;
        validText();
      }
    }

    /**
     * Valide le nom saisi et l'applique au champ ou a la valeur edite.
     */
    public void validText()
    {
      // Initialisation
      String character = "";

      // On recupere l'index
      int selectedRow = _editingRow;

      // On doit traiter deux possibilites
      // un attributs d'enregistrement ou les valeurs d'un enumere
      if (_dbType instanceof DBRecord)
      {
        // On recupere le champ
        DBRecordField field = ((DBRecord) _dbType).getFieldAt(selectedRow);

        // If the name is unchanged, the code only refreshes; otherwise valueExist would find the
        // field's own name and report a conflict.
        if (!field.getName().equals(getText()))
        {
          if (AltaReservedWord.isReservedWord(getText()) == false)
          {
            // On controle la chaine
            character = UtilOcas.controlName(this.getText());
            
            // Le nom respecte les conventions de nommage
            if (character == null)
            {
              // On verifie qu'un champ ne porte pas deja ce nom
              if (_dbType.valueExist(getText()) == false)
              {
                ((DBRecord) _dbType).renameCross(field.getName(), getText());
                field.setName(getText());

                _fieldName.setText(getText());
                ((TypeTableModel) _typeTable.getModel()).refresh(false);
                setModified(true);
              }
              else
              {
                ((TypeTableModel) _typeTable.getModel()).refresh(false);
                _tabPane.setSelectedIndex(0);
                this.requestFocus();
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("TYPE_EDIT_FIELD_ALREADY_EXIST"), ResMsgVoc.getString("VOC_ERROR"), javax.swing.JOptionPane.ERROR_MESSAGE);
              }
            }
            else
            {
              ((TypeTableModel) _typeTable.getModel()).refresh(false);
              _tabPane.setSelectedIndex(0);
              this.requestFocus();
              JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.msgFormat("INFO_INVALID_CHARACTERE", character), ResMsgVoc.getString("VOC_ERROR"), javax.swing.JOptionPane.ERROR_MESSAGE);
            }
          }
          else
          {
            ((TypeTableModel) _typeTable.getModel()).refresh(false);
            _tabPane.setSelectedIndex(0);
            this.requestFocus();          
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.msgFormat("MODEL_EDIT_RESERVED_WORD", getText()), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
          }
        }
        else
        {
          // La valeur n'a pas ete modifie je peux tout simplement faire un refresh
          ((TypeTableModel) _typeTable.getModel()).refresh(false);
        }
      }
      else
      {
        // Pour les enumeres c'est plus simple il suffit de trt le texte
        String field = this.getText();

        // Comparing against the stored value first means that confirming an unchanged name does
        // not report it as a duplicate of itself.
        if (!_dbType.getValueAt(selectedRow).equals(field))
        {
          if (AltaReservedWord.isReservedWord(field) == false)
          {
            // On controle la chaine
            character = UtilOcas.controlName(field);
            if (character == null)
            {              
              // On verifie qu'un champ ne porte pas deja ce nom
              if (_dbType.valueExist(field) == false)
              {
                ((DBEnum) _dbType).setValueAt(field, selectedRow);

                ((TypeTableModel) _typeTable.getModel()).refresh(false);
                setModified(true);
              }
              else
              {
                ((TypeTableModel) _typeTable.getModel()).refresh(false);
                _tabPane.setSelectedIndex(0);
                this.requestFocus();
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.getString("TYPE_EDIT_FIELD_ALREADY_EXIST"), ResMsgVoc.getString("VOC_ERROR"), javax.swing.JOptionPane.ERROR_MESSAGE);
              }
            }
            else
            {
              ((TypeTableModel) _typeTable.getModel()).refresh(false);
              _tabPane.setSelectedIndex(0);
              this.requestFocus();
              JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.msgFormat("INFO_INVALID_CHARACTERE", character), ResMsgVoc.getString("VOC_ERROR"), javax.swing.JOptionPane.ERROR_MESSAGE);
            }
          }
          else
          {
            ((TypeTableModel) _typeTable.getModel()).refresh(false);
            _tabPane.setSelectedIndex(0);
            this.requestFocus();          
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgOcas.msgFormat("MODEL_EDIT_RESERVED_WORD", field), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
          }
        }
        else
        {
          // La valeur n'a pas ete modifie je peux tout simplement faire un refresh
          ((TypeTableModel) _typeTable.getModel()).refresh(false);
        }
      }

      // Arret de l'editeur
      if (_typeTable.getCellEditor() != null)
        _typeTable.getCellEditor().stopCellEditing();

      // Arret de toute edition
      _typeTable.setEditable(false);
    }
  }

  /**
   * Editeur du champ croise d'un champ d'enregistrement dans la table.
   */
  public class CrossFieldEditor extends JTextField
  {
    boolean enterHasBeenPressed = false;

    /**
     * Default constructor
     */
    CrossFieldEditor()
    {
      super("");

      addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
          {
            enterHasBeenPressed = true;
            validText();
          }
        }
      });
    }

    @Override
    public void processFocusEvent(FocusEvent e)
    {
      super.processFocusEvent(e);
      switch (e.getID())
      {
        // There is no break here, just as in FieldEditor, so the Enter flag is cleared on every
        // focus loss.
        case FocusEvent.FOCUS_LOST:
        {
          // On doit s'assurer que ce n'est pas du au 'enter'
          if (!enterHasBeenPressed)
            validText();
        }

        case FocusEvent.FOCUS_GAINED:
          // On vient qu'il revienne
          enterHasBeenPressed = false;
          break;
      }
    }

    /**
     * Valide le nom du champ croise saisi et l'applique au champ edite.
     */
    public void validText()
    {
      // On commence a verifier que l'edition n'est pas en panne
      if (_editingRow != -1)
      {
        // On recupere l'index
        int selectedRow = _editingRow;

        // On doit recuperer le champ qui nous interesse
        DBRecordField field = ((DBRecord) _dbType).getFieldAt(selectedRow);

        // An empty text removes the cross link, and no check is made against other fields.
        if (getText().isEmpty())
        {
          field.setCrossField("");

          ((TypeTableModel) _typeTable.getModel()).refresh(false);
          setModified(true);
        }
        else
        {
          if (!field.getCrossField().equals(getText()))
          {
            // On recupere le champ qui porte le nouveau nom
            DBRecordField crossField = ((DBRecord) _dbType).fieldExist(getText());
            if (crossField != null)
            {
              if (field.canBeCrossWith(crossField))
              {
                // A field may be crossed with at most one other field, so a target that is already
                // crossed is refused.
                if (((DBRecord) _dbType).isFieldCrossed(getText()) == false)
                {
                  field.setCrossField(crossField.getName());

                  ((TypeTableModel) _typeTable.getModel()).refresh(false);
                  setModified(true);
                }
                else
                {
                  ((TypeTableModel) _typeTable.getModel()).refresh(false);
                  _tabPane.setSelectedIndex(0);
                  this.requestFocus();
                  JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_typeTable), ResMsgOcas.msgFormat("TYPE_EDIT_FIELD_ALREADY_CROSS", crossField.getName()), ResMsgVoc.getString("VOC_ERROR"), javax.swing.JOptionPane.ERROR_MESSAGE);
                }
              }
              else
              {
                ((TypeTableModel) _typeTable.getModel()).refresh(false);
                _tabPane.setSelectedIndex(0);
                this.requestFocus();
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_typeTable), ResMsgOcas.msgFormat("TYPE_EDIT_FIELDS_CROSS_ERROR", field.getName(), crossField.getName()), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
              }
            }
            else
            {
              ((TypeTableModel) _typeTable.getModel()).refresh(false);
              _tabPane.setSelectedIndex(0);
              this.requestFocus();
              JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_typeTable), ResMsgOcas.msgFormat("TYPE_EDIT_FIELD_UNKNOW", getText()), ResMsgVoc.getString("VOC_ERROR"), javax.swing.JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
      else
      {
        // On met a jour l'affichage
        ((TypeTableModel) _typeTable.getModel()).refresh(false);
      }

      // Arret de l'editeur
      if (_typeTable.getCellEditor() != null)
        _typeTable.getCellEditor().stopCellEditing();

      // Arret de toute edition
      _typeTable.setEditable(false);
    }
  }

  /**
   * Editeur associe a la table.
   */
  public class TypeTableCellEditor extends DefaultCellEditor
  {
    // Initialisation
    JComboBox _combo;

    /**
     * Constructor
     * 
     * @param combo editeur retourne par la classe (dans le cas d'une direction).
     */
    TypeTableCellEditor(JComboBox combo)
    {
      // The base combo box is never shown; editing for the name, crossed and direction columns is
      // done by the components returned below, and any other column falls back to the base editor.
      super(new JComboBox());
      _combo = combo;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelect, int row, int column)
    {
      // The row is reset to -1 first, so the validators know when no row is being edited.
      _editingRow = -1;

      if (row != -1)
      {
        switch (column)
        {
          case TypeTableModel.IDX_COL_NAME:
          {
            if (_dbType instanceof DBRecord)
            {
              DBRecordField field = ((DBRecord) _dbType).getFieldAt(row);
              _fieldNameEditor.setText(field.getName());
            }
            else
            {
              _fieldNameEditor.setText(_dbType.getValueAt(row));
            }

            _editingRow = row;
            return _fieldNameEditor;
          }

          case TypeTableModel.IDX_COL_CROSSED:
          {
            if (_dbType instanceof DBRecord)
            {
              DBRecordField field = ((DBRecord) _dbType).getFieldAt(row);
              _crossFieldNameEditor.setText(field.getCrossField());
            }

            _editingRow = row;
            return _crossFieldNameEditor;
          }

          case TypeTableModel.IDX_COL_DIRECTION:
          {
            DBRecordField field = ((DBRecord) _dbType).getFieldAt(row);

            // On desactive le listener car je peux effectuer une action indietee
            _combo.removeItemListener(_listDirectionListener);
            // Ca correspond a une direction
            // donc c'est utile d'avoir une liste deroulante
            _combo.setSelectedItem(field.getDirection());
            // On rajoute le listener
            _combo.addItemListener(_listDirectionListener);

            return _combo;
          }
        }
      }

      return super.getTableCellEditorComponent(table, value, isSelect, row, column);
    }
  }

  /**
   * Model for types tables.
   */
  public class TypeTableModel extends AbstractTableModel
  {
    private JTable _table;

    // Les colonnes
    public static final int IDX_COL_NAME = 0;
    /**
     * IDX_COL_TYPE and IDX_COL_COLOR_ENUMERATE share index 1. Which meaning applies depends on
     * whether _dbType is a DBRecord or a DBEnum.
     */
    public static final int IDX_COL_TYPE = 1;
    public static final int IDX_COL_DIRECTION = 2;
    public static final int IDX_COL_CROSSED = 3;
    public static final int IDX_COL_COLOR_ENUMERATE = 1;
    public static final int IDX_COL_LINKTODISPLAY = 4;

    /**
     * Constructor
     * 
     * @param table The table link model.
     */
    TypeTableModel(JTable table)
    {
      _table = table;
    }

    /**
     * To refresh the display 
     * 
     * @param columnChanged true if we change of kind of field.
     */
    public void refresh(boolean columnChanged)
    {
      int nbColumn = 0;
      List<Integer> tabColumnWidth = new ArrayList<Integer>();
      TableColumnModel headerColumnModel = _table.getTableHeader().getColumnModel();

      // On conserve le selection pour un utilisation plus tard
      int[] selectedRows = _table.getSelectedRows();

      if (!columnChanged)
      {
        nbColumn = getColumnCount();

        for (int c = 0; c < nbColumn; c++)
          tabColumnWidth.add(headerColumnModel.getColumn(c).getWidth());
      }

      // On previent la table que le model a change
      fireTableChanged(null);

      // Reajustement des colonnes
      if (columnChanged)
      {
        // On commence a generer l'affichage suivant une formule statistique
        // qui fonctionnera par defaut
        int tableWidth = _table.getSize().width;
        // For a record, getColumnCount is 5, so nbColumn is 4. Columns 1 to 3 get tableWidth / 4
        // each, and column 4 gets what is left. For example, 400 px gives 100 each, and column 4
        // gets 400 - 300 - 5 = 95.
        nbColumn = getColumnCount() - 1;
        int columnWidth = tableWidth / nbColumn;
        // The loop starts at 1, so column 0 keeps its current width.
        for (int c = 1; c < nbColumn; c ++)
          headerColumnModel.getColumn(c).setPreferredWidth(columnWidth);

        columnWidth = tableWidth - (columnWidth * (nbColumn - 1)) - (nbColumn + 1);
        headerColumnModel.getColumn(nbColumn).setWidth(columnWidth);
      }
      else
      {
        // Dans le cas ou la colonne n'a pas change, on redonne le
        // dernier agencement
        for (int c = 0; c < nbColumn; c++)
          headerColumnModel.getColumn(c).setPreferredWidth(tabColumnWidth.get(c));
      }

      // Five columns means a record. The editors and renderers are set again because the column
      // objects may have been rebuilt by the change event.
      if (getColumnCount() == 5)
      {
        // On donne une taille aux lignes
        _table.setRowHeight(20);

        // On defini cette derniere dans le cas de record
        TableColumnModel tableColumnModel = _table.getColumnModel();

        // Colonne numero 0 avec un editeur specifique
        TableColumn valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_NAME);
        valueColumn.setCellEditor(new TypeTableCellEditor(_listDirectionCombo));

        // Colonne numero 2 avec un editeur specifique
        valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_DIRECTION);
        valueColumn.setCellEditor(new TypeTableCellEditor(_listDirectionCombo));

        // Colonne numero 3 avec un editeur specifique
        valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_CROSSED);
        valueColumn.setCellEditor(new TypeTableCellEditor(_listDirectionCombo));

        // Renderers des colonnes
        headerColumnModel.getColumn(IDX_COL_NAME).setCellRenderer(new AltaDefaultTableCellRenderer());
        headerColumnModel.getColumn(IDX_COL_TYPE).setCellRenderer(new AltaDefaultTableCellRenderer());
        headerColumnModel.getColumn(IDX_COL_DIRECTION).setCellRenderer(new DBRecordField.Direction.SpecificTableCellRenderer());
        headerColumnModel.getColumn(IDX_COL_CROSSED).setCellRenderer(new AltaDefaultTableCellRenderer());
      }
      else
      {
        // On defini cette derniere dans le cas d'enumere
        TableColumnModel tableColumnModel = _table.getColumnModel();

        // Colonne numero 0 avec un editeur specifique
        TableColumn valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_NAME);
        valueColumn.setCellEditor(new TypeTableCellEditor(_listDirectionCombo));

        // Renderer de la colonne numero 0
        headerColumnModel.getColumn(IDX_COL_NAME).setCellRenderer(new AltaDefaultTableCellRenderer());

        headerColumnModel.getColumn(TypeTableModel.IDX_COL_TYPE).setCellEditor(new DefaultCellEditor(_colorCB));
      }

      // On vient de remetre les colonnes dans leur etat
      // Mais leur type ne sont peut etre plus les meme alors je remet la selection
      if (selectedRows.length != 0)
      {
        // Apres une suppression, les lignes selectionnees peuvent
        // depasser le nombre de lignes de la table
        if (selectedRows[selectedRows.length - 1] < _table.getRowCount())
        {
          for (int i=0; i<selectedRows.length; i++)
            _table.addRowSelectionInterval(selectedRows[i], selectedRows[i]);
        }
      }
    }

    public int getColumnCount()
    {
      // ca permet de ne pas gene la place pour des enumeres
      // si on l'avait mis partout c'etait un peu cootteux en place
      if (_dbType instanceof DBRecord)
        // Dans le cas de record
        return 5;
      else
        // Dans le cas d'enumere
        return 2;
    }

    public int getRowCount()
    {
      if (_dbType == null)
        return 0;

      return _dbType.getValueCount();
    }


    public Object getValueAt(int row, int col)
    {
      // On commence la gestion
      if (_dbType != null)
      {
        // On doit traiter deux possibilites
        // un attributs d'enregistrement ou les valeurs d'un enumere
        if (_dbType instanceof DBRecord)
        {
          DBRecordField recordField = ((DBRecord) _dbType).getFieldAt(row);

          switch (col)
          {
            case IDX_COL_NAME:
            {
              return recordField.getName();
            }

            case IDX_COL_TYPE:
            {
              // Selon le type du type on accumete une chaine different
              AltaType type = recordField.getType();
              if (type instanceof DBType)
                // Si c'est un type on lui applique le prefixe
                return ((DBType) type).getDBFolder().getRefPath();
              else if (type == null)
                return "???";
              else
                // Si ce n'est pas un type, on applique le traitement normal
                return type.getValue();
            }

            case IDX_COL_DIRECTION:
            {
              return recordField.getDirection();
            }

            case IDX_COL_CROSSED:
            {
              return recordField.getCrossField();
            }
            
            case IDX_COL_LINKTODISPLAY:
            {
              return Boolean.valueOf(recordField.isLinkToDisplay());
            }
          }
        }
        else
        {
          switch (col)
          {
            case IDX_COL_NAME:
              return _dbType.getValueAt(row);
              
            case IDX_COL_COLOR_ENUMERATE:
            {
              return ((DBEnum) _dbType).getColorEnumerate(_dbType.getValueAt(row));
            }
          }
        }
      }

      return "";
    }

    public String getColumnName(int column)
    {
      // On commence la gestion
      if (_dbType instanceof DBRecord)
      {
        // Dans le cas de record
        switch (column)
        {
          case IDX_COL_NAME:
            return ResMsgVoc.getString("VOC_NAME");

          case IDX_COL_TYPE:
            return ResMsgVoc.getString("VOC_TYPE");

          case IDX_COL_DIRECTION:
            return ResMsgVoc.getString("VOC_SENS");

          case IDX_COL_CROSSED:
            return ResMsgVoc.getString("VOC_CROSS");

          case IDX_COL_LINKTODISPLAY:
            return ResMsgVoc.getString("VOC_LINKTODISPLAY");
        }
      }
      else
      {
        // Dans le cas d'enumere
        switch (column)
        {
          case IDX_COL_NAME:
            return ResMsgVoc.getString("VOC_NAME");

          case IDX_COL_COLOR_ENUMERATE:
            return ResMsgVoc.getString("VOC_COLOR");
        }
      }

      return "";
    }

    public Class getColumnClass(int c)
    {
      // Exception
      if (c == IDX_COL_DIRECTION)
        return DBRecordField.Direction.class;

      if ((_dbType instanceof DBRecord) && c == IDX_COL_LINKTODISPLAY)
        return Boolean.class;
      
      if ((!(_dbType instanceof DBRecord)) && c == IDX_COL_COLOR_ENUMERATE)
        return Color.class;

      return String.class;
    }

    /**
     * A single click does not edit a record's name or crossed cell in practice, since
     * doubleClickLeft is what starts editing on those columns.
     */
    public boolean isCellEditable(int row, int col)
    {
      // Si l'utilisateur est en lecture seul on n'a pas le droit
      // d'editer
      if (_appl.isReader())
        return false;
      
      // Si on cherche a editer que ce soit pas dans un tableau d'enumere
      if (!_typeTable.isEditable() && col != IDX_COL_LINKTODISPLAY && (_dbType instanceof DBEnum) && col != IDX_COL_COLOR_ENUMERATE)
        return false;
      
      // Cas particulier on ne peut jamais modifier
      // la colonne du type d'un enregistrement
      if (_dbType instanceof DBRecord && col == IDX_COL_COLOR_ENUMERATE)
        return false;
      
      return true;
    }

    public void setValueAt(Object aValue, int row, int column)
    {
      // Si l'utilisateur est en lecture seul on n'a pas le droit
      // d'editer
      if (_appl.isReader())
        return;
      
      if (_dbType instanceof DBRecord && column == IDX_COL_LINKTODISPLAY)
      {
        // On recupere le bon enregistement
        DBRecord record = (DBRecord) _dbType;
        DBRecordField field = record.getFieldAt(row);

        // Only one field can be the link-to-display field. Setting it on one row clears it on
        // every other row. Clicking the row that is already set does nothing, so it cannot be
        // unset from the table.
        if (!field.isLinkToDisplay())
        {
          // Si le champ n'etait pas le champ a afficher,
          // alors on commence par le mettre
          field.setLinkToDisplay(true);
          setModified(true);
  
          // De l'activation de ce champ decoule la desactivation des autres
          for(int i=0; i<record.getValueCount(); i++)
          {
            if (row != i)
            {
              DBRecordField otherField = record.getFieldAt(i);
              otherField.setLinkToDisplay(false);
              fireTableCellUpdated(i, IDX_COL_LINKTODISPLAY);
            }
          }
        }
      }
      else if (!(_dbType instanceof DBRecord) && column == IDX_COL_COLOR_ENUMERATE)
      {
        // On enregistre la nouvelle couleur
        DBEnum enumerate = (DBEnum) _dbType;

        if (aValue != null)
        {
          Color color = (Color) aValue;

          // La couleur est assignée à la valeur courante sinon deux valeurs ont la meme couleur
          enumerate.setColorToEnumerate(enumerate.getValueAt(row), (Color) aValue);          
          setModified(true);

          // On doit parcourir toutes les autres valeurs
          for (int i=0; i<enumerate.getValueCount(); i++)
          {
            if (i != row)
            {
              // On commence a recuperer la valeur et sa couleur associee
              String enumerateVal = enumerate.getValueAt(i); 
              Color currentColor = enumerate.getColorEnumerate(enumerateVal);

              // Si la couleur deja affecte a une autre valeur
              // est de meme nuance, on force la nouvelle couleur
              if (color.equals(currentColor))
              {
                enumerate.setColorToEnumerate(enumerateVal, color);
                fireTableCellUpdated(i, IDX_COL_COLOR_ENUMERATE);
              }
            }
          }
        }
        else
        {
          // si c'est null c'est que c'a pas ete defini
          enumerate.setColorToEnumerate(enumerate.getValueAt(row), null);                                        
        }      
      }
    }
  }
  
  /**
   * Constructor
   * 
   * @param dbType The DB type linked to the frame.
   * @param appl The application.
   */
  public AltaTypeFrame(DBType dbType, CeciliaAppl appl)
  {
    // The superclass is bound to the original type's folder, while every edit below goes to
    // _dbType.
    super(dbType.getDBFolder());

    _appl = appl;
    // The frame edits a copy of the type, so table edits change only this copy until save; the
    // folder passed to the superclass still refers to the original.
    _dbType = dbType.getCopy();

    createActions();
    makePanel();

    // The type name shown is the parent folder's name, and it is read-only.
    _typeName.setText(getDBFolder().getParent().getName());
    _typeName.setEditable(false);

    _lastFocusField = _fieldName;

    // Icone de la fenetre
    this.setFrameIcon(DBFolderResources.getFrameIcon(dbType.getDBFolder()));

    // The constructor clears the modified flag last, so that setting up the components is not
    // counted as an edit.
    setModified(false);
    pack();
  }
  
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if(_lastFocusField != null)
    {
      _lastFocusField.requestFocus();
    }
  }
  
  //
  // manage application reader
  @Override
  protected CeciliaAppl getApplication()
  {
    return _appl;
  }
  

  public DBType getDBWrap()
  {
    return _dbType;
  }

  public AltaTypeFrame getMasterFrame()
  {
    return this;
  }

  /**
   * Mainly GUI stuff ...
   */
  private void makePanel()
  {
    // The table has to exist before anything else is made, because the later panels and listeners
    // refer to it.
    _typeTable = new TypeTable();
    
    getContentPane().add(_panel);

    _panel.add(_tabPane, BorderLayout.CENTER);
    
    // Manage application reader (without permission to save)
    if(_appl.isReader())
      _panel.add(createAndPlugLogsButtonAt(createClosePanel()), BorderLayout.SOUTH);
    else
      _panel.add(createAndPlugLogsButtonAt(createSaveAndClosePanel()), BorderLayout.SOUTH);

    JPanel panel = new javax.swing.JPanel(new java.awt.GridBagLayout());

    _tabPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    _tabPane.addTab(ResMsgVoc.getString("VOC_GENERAL"), panel);

    _propertiesPanel = new AltaPropertiesPanel(_dbType.getDBFolder());
    _propertiesPanel.setEditable(!_appl.isReader());
    _tabPane.addTab(ResMsgVoc.getString("VOC_PROPERTIES"), _propertiesPanel);

    panel.add(_typeNameLabel,
              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(_typeName,
              new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(_fieldPanel,
              new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    // Fenetre contenant toutes les informations relatives au champ
    _fieldPanel.setLayout(new GridBagLayout());
    _fieldPanel.setOpaque(false);

    JScrollPane scrollTable = new JScrollPane(_typeTable);
    _fieldPanel.add(scrollTable,
                    new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

    // Creation de la fenetre proposant l'interface d'edition du type
    if(!_appl.isReader())
    {
      // The toolbar and the field editor panel are added only for users who may edit. They are
      // still filled in below, but are never shown to readers.
      _fieldPanel.add(_fieldButtonPanel,
                      new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0, 0));
      _fieldPanel.add(_typeFieldPanel,
                      new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0, 0));
    }

    // J'ajoute dans une barre d'outils les boutons ajouter et supprimer de la table
    // Les autres sont aussi accessibles dans le menu contextuel associe a la table
    _fieldButtonPanel.add(Box.createGlue());
    // Bouton d'ajout
    _fieldButtonPanel.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
    _fieldButtonPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
    // Bouton de suppression
    _fieldButtonPanel.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
    // Separation pour les boutons peratioonnels
    if (_dbType instanceof DBRecord)
    {
      _fieldButtonPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
      // Si le type est un enregistrement ca va plus loin en definissant un champ
      _fieldButtonPanel.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
    }
    // Separation pour les boutons de haut et bas
    _fieldButtonPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
    // Bouton de montee
    _fieldButtonPanel.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
    _fieldButtonPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
    // Bouton de descente
    _fieldButtonPanel.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
    _fieldButtonPanel.add(Box.createGlue());
    _fieldButtonPanel.setFloatable(false);

    // Le panel associe a la definition des types !
    _typeFieldPanel.setLayout(new GridBagLayout());
    _typeFieldPanel.setOpaque(false);
    _typeFieldPanel.setBorder(BorderFactory.createEtchedBorder());

    // Label pour le nom du champ
    _typeFieldPanel.add(_fieldNameLabel,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // Le champ de saisie
    _typeFieldPanel.add(_fieldName,
                        new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // Si le type n'est pas un enumere ca change, je rajoute les
    // elements specifiques a la definition d'un champ d'enregistrement
    if (_dbType instanceof DBRecord)
    {
      // Label pour le type
      _typeFieldPanel.add(_fieldTypeLabel,
                          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      // Le combo de type
      _typeFieldPanel.add(_fieldTypeSelector,
                          new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      // La valeur associe au type de valeur enumeree
      _typeFieldPanel.add(_valueEnumTypeField,
                          new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      // The enum text, predefined, interval and empty panels all share grid cell (2,1). Only one
      // is visible at a time; the type selector listener toggles them.
      _typeFieldPanel.add(_predefinePanel,
                          new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      // Le pannel associe au type interval
      _typeFieldPanel.add(_intervalPanel,
                          new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      // Gerer l'apparition du panneau vide alors !
      _typeFieldPanel.add(_emptyPanel,
                          new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      _emptyPanel.setOpaque(false);
      
      _predefinePanel.setLayout(new GridBagLayout());
      _predefinePanel.add(_predefineType, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 2), 0, 0));
      _predefinePanel.add(_selectPredefineType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
      
      // Le bouton qui affecte le type au champ
      _typeFieldPanel.add(_allocateFieldTypeButton,
                          new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    }


    // Si le type n'est pas un enumere, je rajoute les
    // elements specifiques a definition d'un interval
    if (_dbType instanceof DBRecord)
    {
      // Pannel associe au interval
      _intervalPanel.setLayout(new GridBagLayout());
      _intervalPanel.setOpaque(false);
      // Gestion de l'affichage des valeurs de l'interval
      // pour le minimum
      _intervalPanel.add(_minLabel,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      _intervalPanel.add(_minValue,
                         new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
      // pour les maximum
      _intervalPanel.add(_maxLabel,
                         new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      _intervalPanel.add(_maxValue,
                         new GridBagConstraints(3, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
    }

    // En noir
    _typeNameLabel.setForeground(Color.black);
    _fieldNameLabel.setForeground(Color.black);
    _fieldTypeLabel.setForeground(Color.black);
    _minLabel.setForeground(Color.black);
    _maxLabel.setForeground(Color.black);

    // The order of these items defines the indexes 0 to 5 used by the switches in defineActions,
    // addRecordField and selectField. Reordering them here means changing all of those switches
    // too.
    _fieldTypeSelector.addItem("bool");
    _fieldTypeSelector.addItem("enum");
    _fieldTypeSelector.addItem(ResMsgVoc.getString("VOC_INTERVAL"));
    _fieldTypeSelector.addItem(ResMsgOcas.getString("OCAS_PREDEFINE"));
    _fieldTypeSelector.addItem("int");
    _fieldTypeSelector.addItem("float");

    // Les masquer de base, c'est le pannels qui se sont alloues est inetessant
    // et le cas par defaut est le type bool
    _valueEnumTypeField.setVisible(false);
    _intervalPanel.setVisible(false);
    _predefinePanel.setVisible(false);

    // Dimension model de la table
    _typeTable.setModel(new TypeTableModel(_typeTable));
    _typeTable.doLayout();
    _typeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _typeTable.getTableHeader().setReorderingAllowed(false);
    
    // Combo regroupant les couleurs fixes pour les enumeres
    _colorCB = new AltaColorComboBox(SwingUtilities.getWindowAncestor(_typeTable));

    if (_dbType instanceof DBRecord)
    {
      _listDirectionCombo.addItem(DBRecordField.Direction.INVERSE);
      _listDirectionCombo.addItem(DBRecordField.Direction.NORMAL);
      _listDirectionCombo.setRenderer(new DBRecordField.Direction.SpecificListCellRenderer());

      // On donne une taille selon le style du modele aux lignes
      _typeTable.setRowHeight(20);

      if (!_appl.isReader())
      {
        // On defini cette derniere dans le cas de record
        TableColumnModel tableColumnModel = _typeTable.getColumnModel();

        // Le colonne va changer de style
        TableColumn valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_NAME);
        valueColumn.setCellEditor(new TypeTableCellEditor(_listDirectionCombo));

        valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_DIRECTION);
        valueColumn.setCellEditor(new TypeTableCellEditor(_listDirectionCombo));

        valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_CROSSED);
        valueColumn.setCellEditor(new TypeTableCellEditor(_listDirectionCombo));

        // Colonne numero 4 avec un checkbox
        valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_LINKTODISPLAY);
      }

      // Renderer du header pour les types enregistres (le premier a du se faire automatiquement)
      _typeTable.getTableHeader().getColumnModel().getColumn(TypeTableModel.IDX_COL_NAME).setCellRenderer(new AltaDefaultTableCellRenderer());
      _typeTable.getTableHeader().getColumnModel().getColumn(TypeTableModel.IDX_COL_TYPE).setCellRenderer(new AltaDefaultTableCellRenderer());
      _typeTable.getTableHeader().getColumnModel().getColumn(TypeTableModel.IDX_COL_DIRECTION).setCellRenderer(new DBRecordField.Direction.SpecificTableCellRenderer());
      _typeTable.getTableHeader().getColumnModel().getColumn(TypeTableModel.IDX_COL_CROSSED).setCellRenderer(new AltaDefaultTableCellRenderer());
    }
    else
    {
      // On defini cette derniere dans le cas d'enumere
      TableColumnModel tableColumnModel = _typeTable.getColumnModel();

      // Le colonne va changer de style
      TableColumn valueColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_NAME);
      valueColumn.setCellEditor(new TypeTableCellEditor(_listDirectionCombo));

      // Renderer du header pour les enumeres (le premier a du se faire automatiquement)
      _typeTable.getTableHeader().getColumnModel().getColumn(TypeTableModel.IDX_COL_NAME).setCellRenderer(new AltaDefaultTableCellRenderer());
      
      if (!_appl.isReader())
      {
        // Valeur
        TableColumn colorColumn = tableColumnModel.getColumn(TypeTableModel.IDX_COL_TYPE);
        colorColumn.setCellEditor(new DefaultCellEditor(_colorCB));
      }
    }
    
    if (!_appl.isReader())
    {
      // On ajoute "par defaut" toutes les commande dans le menu contextuel
      if (_dbType instanceof DBRecord)
      {
        _popupMenu.add(_ctrlEdit);
        _popupMenu.addSeparator();
      }

      _popupMenu.add(_ctrlDel);
      _popupMenu.add(_ctrlUp);
      _popupMenu.add(_ctrlDown);

      _popupMenu.addPopupMenuListener(new PopupMenuListener()
      {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
          selectField();
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {

        }

        public void popupMenuCanceled(PopupMenuEvent e)
        {

        }
      });

      // On associe ce menu a la liste a la liste
      scrollTable.setComponentPopupMenu(_popupMenu);
    }

    // Selection de base
    selectField();

    // Creation des actions
    defineActions();
  }

  /**
   * Creation des actions permettant de la gestion de la fenetre d'editon
   * de type.
   */
  private void createActions()
  {
    // *************************************************************
    // Action d'ajout
    // *************************************************************
    _ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"))
    {
      public void actionPerformed(ActionEvent e)
      {
        // Dans le cas d'un type enregistrement
        if (_dbType instanceof DBRecord)
          addRecordField();
        else
          addEnumField();
      }
    }.setDesc(ResMsgOcas.getString("TYPE_EDIT_ADD_FIELD"));

    // *************************************************************
    // Action de suppression
    // *************************************************************
    _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE"))
    {
      public void actionPerformed(ActionEvent e)
      {
        // On commence a verifier que le model est present
        // Seulement si l'utilisateur n'est pas en lecture seule
        if (_appl.isReader())
          return;
        
        if (_dbType != null)
        {
          // On recupere la ligne a supprimer
          int[] indexes = _typeTable.getSelectedRows();
          if (indexes.length > 0)
          {
            // Dans le cas d'un enregistrement a spprimer
            for (int idx=indexes.length-1; idx >= 0; idx--)
            {
              if (_dbType instanceof DBRecord)
              {
                DBRecordField field = ((DBRecord) _dbType).removeField(indexes[idx]);
                
                // On vient de supprimer un champ d'un enregistrement,
                // s'il etait croise avec un autre seul celui ci est supprime il faut donc
                // le supprime aussi dans le champ croise.
                ((DBRecord) _dbType).removeCross(field.getName());
              }
              else if (_dbType instanceof DBEnum)
                ((DBEnum) _dbType).removeValue(indexes[idx]);
            }

            // Je je deselectionne l'ensemble des champs
            _typeTable.clearSelection();

            // On provoque l'actualisation du model
            ((TypeTableModel) _typeTable.getModel()).refresh(false);
            setModified(true);
          }
        }
      }
    }.setDesc(ResMsgOcas.getString("TYPE_EDIT_DEL_FIELD"));

    // *************************************************************
    // Action d'edition pour les types enregistrement
    // *************************************************************
    _ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT"))
    {
      public void actionPerformed(ActionEvent e)
      {
        // On commence a verifier que le model est present
        if (_dbType == null)
          // Pour l'instant uniquement les DBType
          return;

        // Seulement sur des type d'enregistrement
        if (_dbType instanceof DBEnum)
          return;

        if (_typeTable.getSelectedRow() == -1)
          return;

        // On recupere le champ
        DBRecordField field = ((DBRecord) _dbType).getFieldAt(_typeTable.getSelectedRow());
        AltaType type = field.getType();

        // On ne peut traiter que des types
        if (!(type instanceof DBType))
          return;

        // Pour le moment, on s'occupe que des types inclus
        if (((DBType) type).getDBFolder() == null)
          return;

        // On quitte s'il n'y a pas d'arbre
        DBFolderTreeEditable tree = _appl.getTopWindow().getFolders().getTree(DBFolder.Family.TYPE);
        if (tree != null)
          tree.edit(((DBType) type).getDBFolder(), false);

        // En fin on quitte, les infos sont maintenant dans la fenetre d'edition
        return;
      }
    }.setDesc(ResMsgOcas.getString("CMD_TYPE_EDIT"));

    // *************************************************************
    // Action de montee d'une ligne
    // *************************************************************
    _ctrlUp = new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"), ResMsgVoc.getString("CMD_MOVE_UP"))
    {
      public void actionPerformed(ActionEvent e)
      {
        // On commence a verifier que le model est present
        if (_dbType != null)
        {
          // On recupere les lignes a monter
          int[] indexes = _typeTable.getSelectedRows();

          if (indexes.length > 0)
          {
            boolean change = false;

            // Je je deselectionne l'ensemble des champs
            _typeTable.clearSelection();

            // Dans le cas d'un enregistrement a monte
            for (int index : indexes)
            {
              if (_dbType instanceof DBRecord)
              {
                DBRecordField field = ((DBRecord) _dbType).getFieldAt(index);
                if (field != null)
                {
                  // On commence a supprimer le champ et le rajouter
                  // avec le nouvel index
                  ((DBRecord) _dbType).removeField(index);
                  ((DBRecord) _dbType).addField(field, index - 1);
                  change = true;
                }
              }
              else if (_dbType instanceof DBEnum)
              {
                String value = _dbType.getValueAt(index);

                if (value != null)
                {
                  // ce cas est assez complique on commence par recuperer la valeur de la couleur
                  // associee et on fait monter la valeur ainsi que couleur
                  Color currentColor = ((DBEnum) _dbType).getColorEnumerate(value);

                  // On commence a supprimer la valeur et la rajouter avec le nouvel index
                  ((DBEnum) _dbType).removeValue(index);
                  ((DBEnum) _dbType).addValue(value, index - 1);

                  // On reaffecte la couleur
                  ((DBEnum) _dbType).setColorToEnumerate(value, currentColor);
                  change = true;
                }
              }

              // Each moved row is added to the selection at its new position; the selection was
              // cleared before the loop.
              _typeTable.addRowSelectionInterval(index - 1, index - 1);
            }

            if (change)
            {
              // On provoque l'actualisation du model
              selectField();
              setModified(true);
            }
          }
        }
      }
    }.setDesc(ResMsgVoc.getString("CMD_MOVE_UP"));

    // *************************************************************
    // Action de descende d'une ligne
    // *************************************************************
    _ctrlDown = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"), ResMsgVoc.getString("CMD_MOVE_DOWN"))
    {
      public void actionPerformed(ActionEvent e)
      {
        // On commence a verifier que le model est present
        if (_dbType != null)
        {
          // On recupere les lignes a descendre
          int[] indexes = _typeTable.getSelectedRows();

          if (indexes.length > 0)
          {
            boolean change = false;

            // Je je deselectionne l'ensemble des champs
            _typeTable.clearSelection();

            List<Integer> listDownElements = new ArrayList<Integer>();
            
            // The selected rows are reversed so they move from the bottom up; moving downward in
            // ascending order would push a lower row onto the one just moved.
            for (int index = indexes.length - 1; index >= 0; --index) 
            {
              listDownElements.add(indexes[index]);
            }
            
            // Dans le cas d'un enregistrement a descendre
            for (int index : listDownElements)
            {
              if (_dbType instanceof DBRecord)
              {
                DBRecordField field = ((DBRecord) _dbType).getFieldAt(index);
                if (field != null)
                {
                  // On commence a supprimer et rajouter le champ
                  // tout en changeant d'index
                  ((DBRecord) _dbType).removeField(index);
                  ((DBRecord) _dbType).addField(field, index + 1);
                  change = true;
                }
              }
              else if (_dbType instanceof DBEnum)
              {
                String value = _dbType.getValueAt(index);
                if (value != null)
                {
                  // ce cas est assez complique on commence par recuperer la valeur de la couleur
                  // associee et on fait descendre la valeur ainsi que couleur
                  Color currentColor = ((DBEnum) _dbType).getColorEnumerate(value);

                  // On commence a supprimer la valeur et la rajouter avec le nouvel index
                  ((DBEnum) _dbType).removeValue(index);
                  ((DBEnum) _dbType).addValue(value, index + 1);

                  // On reaffecte la couleur
                  ((DBEnum) _dbType).setColorToEnumerate(value, currentColor);
                  change = true;
                }
              }

              _typeTable.addRowSelectionInterval(index + 1, index + 1);
            }

            if (change)
            {
              // On provoque l'actualisation du model
              selectField();
              setModified(true);
            }
          }
        }
      }
    }.setDesc(ResMsgVoc.getString("CMD_MOVE_DOWN"));
  }

  /**
   * Ajoute les actions de l'interface d'edition de type (en particulier la possibilite
   * d'ajout et la selection)
   */
  private void defineActions()
  {
    // *************************************************************
    // Le changement de direction d'un champ
    // *************************************************************
    _listDirectionListener = new ItemListener()
        {
          public void itemStateChanged(ItemEvent e)
          {
            if (_dbType != null)
            {
              // On recupere l'index a modifier
              int index = _typeTable.getSelectedRow();

              // Si on a bien un champ a modifier
              if (index != -1)
              {
                // on en concidere un ancien
                DBRecordField oldField = ((DBRecord) _dbType).getFieldAt(index);

                // On va reaffecter la nouvelle direction
                if (_listDirectionCombo.getSelectedItem() != null)
                {
                  // La selection peut etre vide lors des reaffectations
                  // successives provoquees par l'editeur de cellule,
                  // le stopCellEditing et l'actualisation de la table
                  oldField.setDirection((DBRecordField.Direction) _listDirectionCombo.getSelectedItem());
                }

                // The listener removes itself after one change; getTableCellEditorComponent adds
                // it back the next time a direction cell is edited.
                _listDirectionCombo.removeItemListener(_listDirectionListener);

                // On provoque l'actualisation du model
                ((TypeTableModel) _typeTable.getModel()).refresh(false);
                setModified(true);
              }
            }
          }
        };

    // *************************************************************
    // La selection dans changement de type
    // *************************************************************
    _fieldTypeSelector.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The indexes are those of the items added in makePanel: 0 bool, 1 enum, 2 interval, 3
        // predefined, 4 int, 5 float.
        switch (_fieldTypeSelector.getSelectedIndex())
        {
          case 0 : // Bool
          case 4 : // Int
          case 5 : // Float
          {
            // On active le panneau vide
            _emptyPanel.setVisible(true);

            // On desactive les autres
            _valueEnumTypeField.setVisible(false);
            _intervalPanel.setVisible(false);
            _predefinePanel.setVisible(false);
            break;
          }

          case 1 : // Enumerate
          {
            // On desactive le panneau vide
            _emptyPanel.setVisible(false);

            // On active le panneau d'enumere
            _valueEnumTypeField.setVisible(true);

            // On desactive les autres
            _intervalPanel.setVisible(false);
            _predefinePanel.setVisible(false);
            break;
          }

          case 2 : // Interval
          {
            // On desactive le panneau vide
            _emptyPanel.setVisible(false);

            // On active le panneau d'interval
            _intervalPanel.setVisible(true);

            // On desactive les autres
            _valueEnumTypeField.setVisible(false);
            _predefinePanel.setVisible(false);
            break;
          }

          case 3 : // Predefine
          {
            // On desactive le panneau vide
            _emptyPanel.setVisible(false);

            // On active le panneau du type predefini
            _predefinePanel.setVisible(true);

            // On desactive les autres
            _intervalPanel.setVisible(false);
            _valueEnumTypeField.setVisible(false);
            break;
          }
        }
      }
    });

    // *************************************************************
    // Gestion du click sur le bouton permettant de faire evoluer un champ
    // *************************************************************
    _allocateFieldTypeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (_dbType != null)
        {
          // On recupere l'index a modifier
          int index = _typeTable.getSelectedRow();

          // Si on a bien un champ a modifier
          if (index != -1)
          {
            // on en concidere un ancien
            DBRecordField oldField = ((DBRecord) _dbType).getFieldAt(index);

            switch (_fieldTypeSelector.getSelectedIndex())
            {
              case 0: // Bool
              {
                oldField.setType(AltaTypeBool.getInstance());

                // On vient de changer le type d'un champ, s'il etait croise avec un
                // autre on supprime la croisure
                if (_dbType instanceof DBRecord)
                {
                  // On doit enlever la croisure pour ce champ
                  oldField.setCrossField("");
                  ((DBRecord) _dbType).removeCross(oldField.getName());
                }
                break;
              }

              case 1: // Enum
              {
                // On recupere l'enumere
                if (!_valueEnumTypeField.getText().equals(""))
                {
                  if (_valueEnumTypeField.getText().indexOf(" ") == -1)
                  {
                    // On recupere l'enumere uniquement si les valeurs
                    // saisie dans l'interface sont presente
                    String convertEnumType = AltaTypeEnum.convertInEnumType(_valueEnumTypeField.getText());

                    if (convertEnumType != null)
                    {
                      // On la cree une nouvelle enumere
                      AltaTypeEnum type = new AltaTypeEnum("{" + convertEnumType + "}");
                      oldField.setType(type);

                      // On vient de changer le type d'un champ, s'il etait croise avec un
                      // autre on supprime la croisure
                      if (_dbType instanceof DBRecord)
                      {
                        // On doit enlever la croisure pour ce champ
                        oldField.setCrossField("");
                        ((DBRecord) _dbType).removeCross(oldField.getName());
                      }
                    }
                    else
                    {
                      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                    ResMsgOcas.getString("TYPE_SPECIFY_ERROR"),
                                                    ResMsgVoc.getString("VOC_ERROR"),
                                                    javax.swing.JOptionPane.ERROR_MESSAGE);
                    }
                  }
                  else
                  {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                  ResMsgOcas.getString("MODEL_EDIT_ERROR_SPACE"),
                                                  ResMsgVoc.getString("VOC_ERROR"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
                  }
                }
                else
                {
                  JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                ResMsgOcas.getString("MODEL_EDIT_ERROR_NO_ENUM"),
                                                ResMsgVoc.getString("VOC_ERROR"),
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
                }
                break;
              }

              case 2: // Interval
              {
                try
                {
                  // Securite pour le minimum
                  int minValue = Integer.parseInt(_minValue.getText());

                  try
                  {
                    // Securite pour le maximum
                    int maxValue = Integer.parseInt(_maxValue.getText());

                    if (minValue >= 0)
                    {
                      if (maxValue >= 0)
                      {
                        // An interval needs 0 <= min < max. For example, 0..3 is accepted, while
                        // 3..3 and -1..2 are refused.
                        if (maxValue > minValue)
                        {
                          // En fin ca commence sans erreur
                          // On cree un nouvel interval
                          AltaTypeBound type = new AltaTypeBound(minValue, maxValue);
                          oldField.setType(type);

                          // On vient de changer le type d'un champ, s'il etait croise avec un
                          // autre on supprime la croisure
                          if (_dbType instanceof DBRecord)
                          {
                            // On doit enlever la croisure pour ce champ
                            oldField.setCrossField("");
                            ((DBRecord) _dbType).removeCross(oldField.getName());
                          }
                        }
                        else
                        {
                          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                        ResMsgOcas.getString("MODEL_EDIT_ERROR_MAXMIN"),
                                                        ResMsgVoc.getString("VOC_ERROR"),
                                                        javax.swing.JOptionPane.ERROR_MESSAGE);
                        }
                      }
                      else
                      {
                        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                      ResMsgOcas.getString("MODEL_EDIT_ERROR_MAX"),
                                                      ResMsgVoc.getString("VOC_ERROR"),
                                                      javax.swing.JOptionPane.ERROR_MESSAGE);
                      }
                    }
                    else
                    {
                      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                    ResMsgOcas.getString("MODEL_EDIT_ERROR_MIN"),
                                                    ResMsgVoc.getString("VOC_ERROR"),
                                                    javax.swing.JOptionPane.ERROR_MESSAGE);
                    }
                  }
                  catch (NumberFormatException e1)
                  {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                  ResMsgOcas.getString("MODEL_EDIT_ERROR_MAX"),
                                                  ResMsgVoc.getString("VOC_ERROR"),
                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
                  }
                }
                catch (NumberFormatException e1)
                {
                  JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                ResMsgOcas.getString("MODEL_EDIT_ERROR_MIN"),
                                                ResMsgVoc.getString("VOC_ERROR"),
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
                }
                break;
              }

              case 3: // Predefine
              {
                // Ce cas signifie que l'on doit recuperer un type enumere a partir d'une reference
                // que l'utilisateur aura rentre
                AltaType defaultType = AltaTypeParser.getType(_predefineType.getText(), _appl.getDAOFactory());
                if (defaultType != null)
                {
                  // Only a predefined enum is assigned. Any other type that is found is ignored
                  // without a message, and the cross link is kept because the removal is not done
                  // in this case.
                  if (defaultType instanceof DBEnum)
                  {
                    oldField.setType(defaultType);
                  }
                }
                else
                {
                  JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_allocateFieldTypeButton),
                                                ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"),
                                                ResMsgVoc.getString("VOC_ERROR"),
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
                }
                break;
              }

              case 4: // Int
              {
                // On cree un nouveau type integer
                oldField.setType(AltaTypeInt.getInstance());

                //  on vient de changer le type d'un champ, s'il etait croise avec un
                // autre on supprime la croisure
                if (_dbType instanceof DBRecord)
                {
                  // On doit enlever la croisure pour ce champ
                  oldField.setCrossField("");
                  ((DBRecord) _dbType).removeCross(oldField.getName());
                }
                break;
              }

              case 5: // Float
              {
                // On cree un nouveau type float
                oldField.setType(AltaTypeFloat.getInstance());

                // on vient de changer le type d'un champ, s'il etait croise avec un
                // autre on supprime la croisure
                if (_dbType instanceof DBRecord)
                {
                  // On doit enlever la croisure pour ce champ
                  oldField.setCrossField("");
                  ((DBRecord) _dbType).removeCross(oldField.getName());
                }
                break;
              }
            }

            // On provoque l'actualisation du model
            ((TypeTableModel) _typeTable.getModel()).refresh(false);
            setModified(true);
          }
        }
      }
    });

    // *************************************************************
    // Dans la table, appuie sur une touche.
    // *************************************************************
    _typeTable.getActionMap().put("DELETE", _ctrlDel);
    _typeTable.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "DELETE");

    // *************************************************************
    // Dans la table, position de la souris sur une ligne.
    // *************************************************************
    _typeTable.addMouseListener(new MouseAdapter()
    {
      // For a record, this sets the field name and the type selector from the selected field. It
      // runs on mousePressed, so it may read the selection from before the click.
      public void mousePressed(MouseEvent e)
      {
        // On commence a verifier que le model est present
        if (_dbType != null)
        {
          // Dans le cas d'enregistrement
          if (_dbType instanceof DBRecord)
          {
            // On recupere l'index a modifier
            int index = _typeTable.getSelectedRow();

            // Si on a bien un champ a modifier
            if (index != -1)
            {
              // on recupere le champ unique
              DBRecordField oldField = ((DBRecord) _dbType).getFieldAt(index);

              _fieldName.setText(oldField.getName());

              // On reinitialise les differents micro-panneaux
              if (oldField.getType() instanceof AltaTypeBool)
              {
                // C'est un booleen
                _fieldTypeSelector.setSelectedIndex(0);
              }
              else if (oldField.getType() instanceof AltaTypeBound)
              {
                // Si c'est un interval, On reaffecte la valeur
                // associe a l'interval aux champs uniquent dedies
                _fieldTypeSelector.setSelectedIndex(2);
                _minValue.setText(Integer.toString(((AltaTypeBound) oldField.getType()).getMin()));
                _maxValue.setText(Integer.toString(((AltaTypeBound) oldField.getType()).getMax()));
              }
              else if (oldField.getType() instanceof AltaTypeEnum)
              {
                AltaType oldType = oldField.getType();
                String enumeration = oldField.getType().getValue();

                // An enum type that has a folder is a predefined type, so its folder path is shown
                // instead of its literal values.
                if ((oldType instanceof DBType) && (((DBType) oldType).getDBFolder() != null))
                {
                  _fieldTypeSelector.setSelectedIndex(3);
                  _predefineType.setText(((DBType) oldType).getDBFolder().getRefPath());
                }
                else
                {
                  // Si c'est une enumeration, on retire
                  // les {} qui l'entourent
                  _fieldTypeSelector.setSelectedIndex(1);
                  if (enumeration.indexOf("{") != -1)
                    enumeration = enumeration.substring(1, enumeration.length() - 1);
                  _valueEnumTypeField.setText(enumeration);
                }
              }
              else if (oldField.getType() instanceof AltaTypeInt)
              {
                // C'est un entier
                _fieldTypeSelector.setSelectedIndex(4);
              }
              else if (oldField.getType() instanceof AltaTypeFloat)
              {
                // C'est un flotant
                _fieldTypeSelector.setSelectedIndex(5);
              }
            }
            else
            {
              _fieldName.setText("");
              _fieldTypeSelector.setSelectedIndex(0);
            }
          }
        }
      }
    });

    // *************************************************************
    // Dans le nom du champ, la touche entree ajoute le champ.
    // *************************************************************
    _fieldName.addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
          {
            if (_dbType instanceof DBRecord)
              AltaTypeFrame.this.addRecordField();
            else
              AltaTypeFrame.this.addEnumField();

            // After Enter adds a row, focus goes back to the last text field that had it, so
            // entries can be typed one after another.
            _lastFocusField.requestFocus();
          }
        }
      });

    // *************************************************************
    // Le focus s'applique sur les cases et on doit retenir la derniere
    // *************************************************************
    FocusListener focusListener = new FocusAdapter()
    { 
      public void focusGained(final FocusEvent ev) 
      { 
        // Only _typeName and _fieldName have this listener, so the cast to JTextField holds.
        _lastFocusField = (JTextField)ev.getSource();
      } 
    };
    
    _typeName.addFocusListener(focusListener);
    _fieldName.addFocusListener(focusListener);
    
    _selectPredefineType.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        TypeDlgChooser dlg = AltaTypeFrame.getDlgChooser(SwingUtilities.getWindowAncestor(_selectPredefineType), _appl);
        DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
        
        // If the text names an existing type folder, the chooser opens with it selected.
        DBFolder dbFolder = daoFolder.findFolder("TYPE_FAMILIES", _predefineType.getText());
        if (dbFolder != null)
          dlg.setSelectFolder(dbFolder);
        dlg.setVisible(true);
        if (dlg.getResult())
        {
          // On applique le resultat au model
          dbFolder = dlg.getSelectFolder();
          if (dbFolder != null)
          {
            // On affecte le type a utiliser
            _predefineType.setText(dbFolder.getRefPath());
          }
        }
      }
    });
  }

  /**
   * Verifie la validite du nom de champ saisi.
   * 
   * @return <code>true</code> si le nom peut etre utilise.
   */
  private boolean verifyFieldName()
  {
    // Initialisation
    String character = "";
    
    // On doit verifier la validite du champ
    String field = _fieldName.getText();

    // On verifie qu'il n'est pas vide
    if (field.equals("") == true)
    {
      _fieldName.requestFocus();
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_fieldName),
                                    ResMsgOcas.getString("KEY_0340"),
                                    ResMsgVoc.getString("VOC_ERROR"),
                                    javax.swing.JOptionPane.ERROR_MESSAGE);
    }
    else if ((character = UtilOcas.controlName(field)) != null)
    {
      _fieldName.requestFocus();
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_fieldName),
                                    ResMsgOcas.msgFormat("INFO_INVALID_CHARACTERE", character),
                                    ResMsgVoc.getString("VOC_ERROR"),
                                    javax.swing.JOptionPane.ERROR_MESSAGE);
    }
    else if (isReservedWord(field) == true)
    {
      _fieldName.requestFocus();
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_fieldName),
                                    ResMsgOcas.msgFormat("MODEL_EDIT_RESERVED_WORD", field),
                                    ResMsgVoc.getString("VOC_ERROR"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      // On verifie qu'un champ ne porte pas deja ce nom
      if (_dbType.valueExist(field) == false)
        return true;
      else
      {
        _fieldName.requestFocus();
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_fieldName),
                                      ResMsgOcas.getString("TYPE_EDIT_FIELD_ALREADY_EXIST"),
                                      ResMsgVoc.getString("VOC_ERROR"),
                                      javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    }
    
    return false;
  }

  /**
   * Ajout d'une valeur a l'enumere apres la valeur
   * selectionnee dans la liste.
   * 
   * @return Le statut de la reussite quand a l'ajout.
   */
  public boolean addEnumField()
  {
    if (_dbType == null)
      return false;
    
    // On verifie si l'on peut ajouter un champ
    if (verifyFieldName() == false)
      return false;

    // On doit verifier la validite du champ
    String field = _fieldName.getText();
    
    // Selon l'index selectionne, on ajouter le nouveau champ
    int index = _typeTable.getSelectedRow();
    // The new value goes right after the selected row; with no selection it goes at the end.
    // Either way it becomes the only selected row.
    if (index != -1)
    {
      ((DBEnum) _dbType).addValue(field, index + 1);
      _typeTable.setRowSelectionInterval(index + 1, index + 1);
    }
    else
    {
      index = _dbType.getValueCount();
      ((DBEnum) _dbType).addValue(field, index);
      _typeTable.setRowSelectionInterval(index, index);
    }

    // On provoque l'actualisation du model
    ((TypeTableModel) _typeTable.getModel()).refresh(false);
    setModified(true);

    return true;
  }

  /**
   * Ajout d'un champ a l'enregistrement apres le champ
   * selectionne dans la liste.
   * 
   * @return Le statut de la reussite quand a l'ajout du champ.
   */
  public boolean addRecordField()
  {
    // Si on est en demo et que l'utilisateur a atteint la limite
    // des champs dans l'enregistrement on lui refuse l'ajout
    if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO &&
        ((DBRecord) _dbType).getFields().size() >= DemoLimits.Limit.LINK_FIELDS.getLimit())
    {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_typeTable),
                                    ResMsgOcas.getString("DEMO_LINK_FIELDS"),
                                    JOptionCecilia.getTopTitleOf(_typeTable),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    if (_dbType == null)
      return false;
    
    // On verifie si l'on peut ajouter un champ
    if (verifyFieldName() == false)
      return false;

    // On construit le champ de l'enregistrement
    // s'il est haut valeur, ca se passe sinon desolle travail impossible
    DBRecordField newField = null;
    switch (_fieldTypeSelector.getSelectedIndex())
    {
      case 0 : // Bool
      {
        // On cree un nouveau type bool
        newField = new DBRecordField(_fieldName.getText(), AltaTypeBool.getInstance());
        break;
      }

      case 1 : // Enum
      {
        // On recupere l'enumere
        if (!_valueEnumTypeField.getText().equals(""))
        {
          if (_valueEnumTypeField.getText().indexOf(" ") == -1)
          {
            // On recupere l'enumere uniquement si les valeurs
            // saisie dans l'interface sont presente
            String convertEnumType = AltaTypeEnum.convertInEnumType(_valueEnumTypeField.getText());

            if (convertEnumType != null)
            {
              // On la cree une nouvelle enumere
              newField = new DBRecordField(_fieldName.getText(), new AltaTypeEnum("{" + convertEnumType + "}"));
            }
            else
            {
              _valueEnumTypeField.requestFocus();
              JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_valueEnumTypeField),
                                            ResMsgOcas.getString("TYPE_SPECIFY_ERROR"),
                                            ResMsgVoc.getString("VOC_ERROR"),
                                            javax.swing.JOptionPane.ERROR_MESSAGE);
            }
          }
          else
          {
            _valueEnumTypeField.requestFocus();
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_valueEnumTypeField),
                                          ResMsgOcas.getString("MODEL_EDIT_ERROR_SPACE"),
                                          ResMsgVoc.getString("VOC_ERROR"),
                                          javax.swing.JOptionPane.ERROR_MESSAGE);
          }
        }
        else
        {
          _valueEnumTypeField.requestFocus();
          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_valueEnumTypeField),
                                        ResMsgOcas.getString("MODEL_EDIT_ERROR_NO_ENUM"),
                                        ResMsgVoc.getString("VOC_ERROR"),
                                        javax.swing.JOptionPane.ERROR_MESSAGE);
        }

        break;
      }

      case 2 : // Interval
      {
        try
        {
          // Securite pour le minimum
          int minValue = Integer.parseInt(_minValue.getText());

          try
          {
            // Securite pour le maximum
            int maxValue = Integer.parseInt(_maxValue.getText());

            if (minValue >= 0)
            {
              if (maxValue >= 0)
              {
                if (maxValue > minValue)
                {
                  // En fin ca commence sans erreur
                  // On cree un nouvel interval
                  newField = new DBRecordField(_fieldName.getText(), new AltaTypeBound(minValue, maxValue));
                }
                else
                {
                  _maxValue.requestFocus();
                  JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_maxValue),
                                                ResMsgOcas.getString("MODEL_EDIT_ERROR_MAXMIN_2"),
                                                ResMsgVoc.getString("VOC_ERROR"),
                                                javax.swing.JOptionPane.ERROR_MESSAGE);
                }
              }
              else
              {
                _maxValue.requestFocus();
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_maxValue),
                                              ResMsgOcas.getString("MODEL_EDIT_ERROR_MAX"),
                                              ResMsgVoc.getString("VOC_ERROR"),
                                              javax.swing.JOptionPane.ERROR_MESSAGE);
              }
            }
            else
            {
              _minValue.requestFocus();
              JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_minValue),
                                            ResMsgOcas.getString("MODEL_EDIT_ERROR_MIN"),
                                            ResMsgVoc.getString("VOC_ERROR"),
                                            javax.swing.JOptionPane.ERROR_MESSAGE);
            }
          }
          catch (NumberFormatException e1)
          {
            _maxValue.requestFocus();
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_maxValue),
                                          ResMsgOcas.getString("MODEL_EDIT_ERROR_MAX"),
                                          ResMsgVoc.getString("VOC_ERROR"),
                                          javax.swing.JOptionPane.ERROR_MESSAGE);
          }
        }
        catch (NumberFormatException e1)
        {
          _minValue.requestFocus();
          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_minValue),
                                        ResMsgOcas.getString("MODEL_EDIT_ERROR_MIN"),
                                        ResMsgVoc.getString("VOC_ERROR"),
                                        javax.swing.JOptionPane.ERROR_MESSAGE);
        }
        break;
      }

      case 3 : // predefine
      {
        // On essaye de recuperer le type a partir de la reference
        AltaType defaultType = AltaTypeParser.getType(_predefineType.getText(), _appl.getDAOFactory());
        if (defaultType != null)
          newField = new DBRecordField(_fieldName.getText(), defaultType);
        else 
        {
          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_predefineType),
                                        ResMsgOcas.getString("TYPE_SPECIFY_DOES_NOT_EXIST"),
                                        ResMsgVoc.getString("VOC_ERROR"),
                                        javax.swing.JOptionPane.ERROR_MESSAGE);
        }
        break;
      }
      
      case 4 : // Int
      {
        // On cree un nouveau type integer
        newField = new DBRecordField(_fieldName.getText(), AltaTypeInt.getInstance());
        break;
      }

      case 5 : // Float
      {
        // On cree un nouveau type float
        newField = new DBRecordField(_fieldName.getText(), AltaTypeFloat.getInstance());
        break;
      }
    }

    // Si l'ajout aurait correctement ete effectue
    if (newField != null)
    {
      // Si on ajoute un champ on doit lui donner un ID
      // si on modifie ensuite un autre champ, on doit en tenir compte du champ ajoute
      newField.setID(((DBRecord) _dbType).getNextFieldID());
      
      // Selon l'index selectionne, on ajouter le nouveau champ
      int index = _typeTable.getSelectedRow();
      if (index != -1)
      {
        ((DBRecord) _dbType).addField(newField, index + 1);
        _typeTable.setRowSelectionInterval(index + 1, index + 1);
      }
      else
      {
        index = _dbType.getValueCount();
        ((DBRecord) _dbType).addField(newField, index);
        _typeTable.setRowSelectionInterval(index, index);
      }

      // On provoque l'actualisation du model
      ((TypeTableModel) _typeTable.getModel()).refresh(false);
      setModified(true);
      return true;
    }

    return false;
  }

  @Override
  protected String getDBLabel()
  {
    return ResMsgVoc.getString("VOC_TYPE");
  }

  public boolean toDoWhenClosing()
  {
    // On fait les traitements par defaut
    if (super.toDoWhenClosing() == false)
      return false;
    
    // The superclass closing checks run first; if any of them cancels, verifyClose is not called.
    if (verifyClose() == false)
      return false;

    new DBFolderThreadClose(getDBFolder(), _appl, _ctrlClose).realiseDo();
    return true;
  }

  /**
   * Verifie les donnees saisies avant la sauvegarde.
   * 
   * @return <code>true</code> si les donnees sont valides.
   */
  public boolean verifyData()
  {
    // A type with no field or value cannot be saved.
    if (_typeTable.getRowCount() == 0)
    {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                                    ResMsgOcas.getString("TYPE_ATLEAST_ONE_FIELD"),
                                    ResMsgVoc.getString("VOC_ERROR"),
                                    javax.swing.JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Verifier la description
    String comment = _propertiesPanel.getComment();
    if (!DBFactory.verifyDescription(comment))
    {
      _tabPane.setSelectedIndex(1);
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_propertiesPanel),
                                    ResMsgObj.msgFormat("MSG_ERR_DESCRIPTION_FRM",
                                                        Short.valueOf((short) 1023)),
                                    ResMsgVoc.getString("VOC_ERROR"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return super.verifyData();
  }
  
  protected String getDescription()
  {
    return _propertiesPanel.getComment();
  }
  
  /**
   * Initial call for saving.
   */
  
  public boolean save()
  {
    // Manage application reader
    // We don't have to save with reader license
    if(isReadOnly())
      return false;
    
    // Base on the super class of saving algorithm...
    if(!doSave())
      return false;
    
    // Specific to AltaType : need to update its folder (AltaTypeFolder)
    _propertiesPanel.updateDBFolder(getDBFolder());
    
    return true;
  }
  
  /**
   * Save as
   */
  public void saveAsType()
  {
  }

  public boolean isReservedWord(String word)
  {
    return AltaReservedWord.isReservedWord(word);
  }

  /*-------------------------------------------------------------------------------
   * operation associees a l'impression.
   *---------------------------------------------------*/

  /**
   * Cree le livre a imprimer.
   * 
   * @param format Le format de page.
   * @param pref Les preferences d'impression.
   */
  protected Pageable createPageable(final PageFormat format, final Preferencies pref)
  {
    // On commence par generer le scribe (ce qui peut prendre un certain temps). 
    PageableThread thread = new PageableThread(this)
    {
      protected Pageable doCreatePageable()
      {
        // Carnet a exporter
        ExpBook book = new ExpBook(AltaTypeFrame.this.getApplication().getDAOFactory());        
        book.setPreferencies(pref);

        DBType type = AltaTypeFrame.this.getDBWrap();
        XPortConfig exportCfg;
        if(type instanceof DBEnum)
          exportCfg = new XPortCfgTypeEnum();
        else
          exportCfg = new XPortCfgTypeRecord();
        exportCfg.configBook(book, type);

        // The scribe is closed in every case; on an IO error the page set is null, and preview and
        // print then return false.
        SrbInputStream scribe = new SrbInputStream("");
        ListProcessorJavaInteractive printable = null;

        try
        {
          book.writeScribe(scribe);
        }
        catch (IOException err)
        {
          _LOG.log(Level.WARNING, "Exception lors de l'impression de " + JOptionCecilia.getTopTitleOf(AltaTypeFrame.this), err);
          return null;
        }
        finally
        {
          scribe.close();
        }

        printable = new ListProcessorJavaInteractive(scribe);

        printable.processScribeFile();
        printable.computePageCount(format);

        return printable;
      }
    };

    // realiseDo builds the pages through PageableThread, and the result is read back from the
    // thread afterwards.
    thread.realiseDo();
    return thread.getPageable();
  }

  /**
   * Affichage de l'apercu avant impression.
   * 
   * @return <i>true</i> si l'apercu avant impression a ete affiche correctement,
   *         <i>false</i> sinon.
   */
  public boolean preview()
  {
    Pageable fgPageable =
        createPageable(getApplication().getPageFormat(), getApplication().getPreferencies());
    if (fgPageable == null)
      return false;

    // Affichage du preview
    PrintPreviewPrefsDlg dlg = new PrintPreviewPrefsDlg(JOptionCecilia.getWindowOf(this), fgPageable, getApplication())
    {
      public void updatePreferencies()
      {
        // Changing preferences in the preview builds a new page set with the dialog's current
        // format.
        setBook(AltaTypeFrame.this.createPageable(getFormat(), getPreferencies()));
      }
    };

    dlg.setLocationRelativeTo(JOptionCecilia.getWindowOf(this));
    dlg.setVisible(true);
    
    return true;
  }

  /**
   * Debut de l'impression.
   * 
   * @return <i>true</i> si l'impression a demarre, <i>false</i> sinon.
   */
  public boolean print()
  {
    Pageable fgPageable =
      createPageable(getApplication().getPageFormat(), getApplication().getPreferencies());
    if (fgPageable == null)
      return false;

    // Selection de l'imprimante
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPageable(fgPageable);

    // Cancelling the print dialog still returns true; a printer failure is only printed to
    // standard error.
    if (job.printDialog())
    {
      // Impression
      try
      {
        job.print();
      }
      catch (PrinterException e)
      {
        e.printStackTrace();
      }
    }

    return true;
  }
  
  public void toDoWhenBeOpened()
  {
    super.toDoWhenBeOpened();
    _appl.getPreferencies().addPreferenciesListener(this);
  }

  public void toDoWhenActivated()
  {
    super.toDoWhenActivated();
    
    // On brancle les differentes fonction d'impression
    _appl.getTopWindow().setEnabledAction("PRINT", true);
    _appl.getTopWindow().setEnabledAction("PRINT_PREVIEW", true);
    
    // Le focus dans le dernier champ de saisie utilise
    requestFocus();
    _lastFocusField.requestFocus();    
  }

  public void toDoWhenDeActivated()
  {
    // On debranche les differentes fonction d'impression
    _appl.getTopWindow().setEnabledAction("PRINT", false);
    _appl.getTopWindow().setEnabledAction("PRINT_PREVIEW", false);
    
    super.toDoWhenDeActivated();
  }
  
  public void toDoWhenBeClosed()
  {
    _appl.getPreferencies().removePreferenciesListener(this);
    
    _typeTable.getInputMap(JComponent.WHEN_FOCUSED).remove(KeyStroke.getKeyStroke("DELETE"));
    
    // on fait le reste
    super.toDoWhenBeClosed();
  }  

  /**
   * Seulement si l'on a un enregistrement 
   *
   * @return <code>true</code> si le type est un enregistrement.
   */
  protected boolean withUpdateEdit()
  {
    return _dbType instanceof DBRecord;
  }

  /**
   * Pour les enregistrement qui ont des maps dedies
   * a definir les liens, on doit les actualiser.
   */
  protected void updateEdit()
  {
    // On commence a verifier que le model est present
    if (!(_dbType instanceof DBRecord))
      return;

    // On recupere l'enregistrement
    DBRecord dbRecord = (DBRecord) _dbType;

    // The log level and count are recorded before update, so updateLogs can tell which entries are
    // new.
    DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
    int oldNbr = getLogs().getNbrLogs();

    DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getApplication().getDBUser().getLogin(), dbRecord.getLogs());
    
    // On commence a actualiser
    if (dbRecord.update(getApplication().getDAOFactory(), logMng) == false)
    {
      ((TypeTableModel) _typeTable.getModel()).refresh(false);
    }

    updateLogs(dbRecord.getUseRelations(), oldLevel, oldNbr);
  }
  
  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#isModified()
   */
  public boolean isModified()
  {
    if (_propertiesPanel.isModified())
      return true;
    
    return super.isModified();
  }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame#setModified(boolean)
   */
  public void setModified(boolean value)
  {
    // Both the properties panel and the frame take the flag; isModified is true when either of
    // them has changes.
    _propertiesPanel.setModified(value);
    super.setModified(value);
  }

  /*---------------------------------------------------------------------------------
   * Gestion de la notification de changement de preferencies.
   *-----------------------------------------------*/

  /**
   * Changement des preferencies de l'edition d'un type
   */
  public void changePreferencies(Preferencies prefs)
  {
    PluginWithOptions opts = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
    if(opts != null && opts instanceof GeneralTextPreferencies)
      _propertiesPanel.setDateFormat(((GeneralTextPreferencies)opts).getDateFormat());
    
    // Fin
    return;
  }
  
  /**
   * Mode d'affichage de la fenetre .
   */
  public String toString()
  {
    return ResMsgVoc.getString("VOC_TYPE") + " : " + getTitle();
  }  
  
  /**
   * Selection de la valeur dans l'interface 
   */
  public void selectField()
  {
    // On commence a verifier si le nombre de valeur selectionne
    // dans la liste est bien de 1
    if (_typeTable.getSelectedRowCount() == 1)
    {
      // On selectiionne la ligne correspondante au ligne
      int index = _typeTable.getSelectedRow();
      
      // On active/desactive les actions necessaires
      _ctrlUp.setEnabled(index != 0);
      // With one row selected, Up is disabled on the first row and Down on the last row.
      _ctrlDown.setEnabled(index != (_typeTable.getRowCount() - 1));
      _ctrlDel.setEnabled(!_appl.isReader());
      _allocateFieldTypeButton.setEnabled(!_appl.isReader());
      
      // dans le cas ou le type est predefini on peut voir la fenetre d'edition
      boolean isPredefineType = false;
      // For a record, the editing panel is filled from the selected field. The edit action is
      // enabled only for a predefined DBType.
      if ((_dbType != null) && (_dbType instanceof DBRecord))
      {
        // on recupere le champ
        DBRecordField field = ((DBRecord) _dbType).getFieldAt(index);
        if (field != null)
        {
          _fieldName.setText(field.getName());
          
          AltaType currentType = field.getType();
          if (currentType != null)
          {
            if (currentType instanceof AltaTypeBool)
            {
              _fieldTypeSelector.setSelectedIndex(0);
            }
            else if (currentType instanceof AltaTypeEnum)
            {
              String enumeration = currentType.getValue();
              _fieldTypeSelector.setSelectedIndex(1);
              if (enumeration.indexOf("{") != -1)
                enumeration = enumeration.substring(1, enumeration.length() - 1);
              _valueEnumTypeField.setText(enumeration);              
            }
            else if (currentType instanceof AltaTypeBound)
            {            
              _fieldTypeSelector.setSelectedIndex(2);
              _minValue.setText(Integer.toString(((AltaTypeBound) currentType).getMin()));
              _maxValue.setText(Integer.toString(((AltaTypeBound) currentType).getMax()));
            }
            else if (currentType instanceof DBType)
            {             
              _fieldTypeSelector.setSelectedIndex(3);
              _predefineType.setText(((DBType) currentType).getDBFolder().getRefPath());
              
              isPredefineType = true;
            }
            else if (currentType instanceof AltaTypeInt)
            {            
              _fieldTypeSelector.setSelectedIndex(4);
            }
            else if (currentType instanceof AltaTypeFloat)
            { 
              _fieldTypeSelector.setSelectedIndex(5);
            }
          }
          else
          {
            // A field with no type leaves the selector empty, so none of the subpanels is
            // switched.
            _fieldTypeSelector.setSelectedIndex(-1);
          }
        }
      }
      else if (_dbType != null)
      {
        // Dans le cas d'un enumere
        _fieldName.setText(_dbType.getValueAt(index));
      }
      
      _ctrlEdit.setEnabled(isPredefineType);
    }
    else
    {
      _fieldName.setText("");
      
      // Cas ou il y a aucun ou plusieurs elements selectionnes dans la liste
      if (_typeTable.getSelectedRowCount() == 0)
      {
        _ctrlDel.setEnabled(false);
        _ctrlUp.setEnabled(false);
        _ctrlDown.setEnabled(false);
        _ctrlEdit.setEnabled(false);
        _allocateFieldTypeButton.setEnabled(false);
      }
      else 
      {
        _ctrlEdit.setEnabled(false);
        _allocateFieldTypeButton.setEnabled(false);
 
        // Le suppression est active si utilisateur n'est pas
        // en lecture seul
        _ctrlDel.setEnabled(!_appl.isReader());
        
        int[] indexes = _typeTable.getSelectedRows();
        
        // Controle de la montee (Monte non possible si 
        // au moins le premier champ est selectionne)
        _ctrlUp.setEnabled(indexes[0] != 0);
        
        // controle hors borne donc
        _ctrlDown.setEnabled(indexes[indexes.length - 1] != (_typeTable.getRowCount() - 1));        
      }
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // IMPLEMENTATION OF PLUGMODEL
  ///////////////////////////////////////////////////////////////////////////

  //
  // getInfo
  // IPlugInfo implementation

  public String getInfo(String key)
  {
    // TODO create specific string info (if needed)
    return null;
  }
  
  //
  // getModel

  public IModel getModel(String key)
  {
    // Only the two file export keys are served; any other key gets null.
    if(!key.equals("docbook.file") && 
       !key.equals("word.file"))
      return null;
    
    JChooserFileUtility.Type type = ExpBookUtility.convertModelKey(key);
    if(type == null)
      return null;
    
    // Open a dialog and choose the file if we agree
    StringBuilder defaultName = new StringBuilder();
    // The default file name is built from the folder names. For example, a parent "Lib" and a type
    // "T" give "Type_Lib_T".
    defaultName.append("Type_").append(getDBFolder().getParent().getName()).append("_").append(getDBFolder().getName());
    File file = ExpBookUtility.selectFile(type, getApplication().getPlugable(), 
                                          this, getDBFolder(), defaultName.toString());
    if(file == null)
      return null;
    
    // Make exportation (we are waiting...)
    ExpBook book = prepareBook();
    // Export is synchronous; a model is returned only when the export succeeds.
    if(ExpBookUtility.realiseExport(book, file, this))
      return new IModel.DefaultModel(key, file);
    return null;
  }
  
  /**
   * Create book from type (field or enumerate).
   * 
   * @return This new book.
   */
  private ExpBook prepareBook()
  {
    // Create an empty book
    ExpBook book = new ExpBook(getApplication().getDAOFactory());
    
    // Load print and export preferencies
    book.setPageFormat(getApplication().getPageFormat());
    book.setPreferencies(getApplication().getPreferencies());

    // Add data for OCAS type
    if (_dbType instanceof DBRecord)
    {
      // The book is built from the edited copy _dbType, so it includes changes that have not been
      // saved.
      XPortConfig<DBRecord> xPortCfg = new XPortCfgTypeRecord();
      xPortCfg.configBook(book, (DBRecord) _dbType);
    }
    else
    {
      XPortConfig<DBEnum> xPortCfg = new XPortCfgTypeEnum();
      xPortCfg.configBook(book, (DBEnum) _dbType);
    }
    
    return book;
  }

  @Override
  public CInternalFrame.MemorizedLocation withMemorizedLocation()
  {
    return CInternalFrame.MemorizedLocation.KEEP_SIZE_AT_FIRST;
  }

  public JTable getTable()
  {
    return _typeTable;
  }
}
