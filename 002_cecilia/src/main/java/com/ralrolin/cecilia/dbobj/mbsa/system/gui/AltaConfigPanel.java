/*
 * Edits the configuration list of the current AltaSystem through a sortable table, a toolbar and a
 * name field. ConfigTableModel keeps no data of its own and reads getAltaComponent().getConfigs()
 * on every call. So each add, delete, rename or edit changes that list first and then calls
 * refresh(). Because the sorter reorders rows, each step converts selected view rows to model
 * indices, then converts the changed index back to reselect it. Selection changes flow to
 * selectConfig(), which enables the actions and fills the name field. In reader mode the toolbar,
 * name field and popup are not laid out, inline edits and deletes are refused, and the edit dialog
 * opens read-only.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.LimitedTableCellRenderer;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.core.swing.table.WithErrorTableCellRenderer;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class AltaConfigPanel extends AltaEditPanel {
    /**
     * Model column indices; view columns are converted to these before comparison, and widths,
     * renderers and the unsortable list are keyed by them.
     */
    private static final int IDX_NAME = 0;
    private static final int IDX_LBL = 1;
    private static final int IDX_INITS = 2;
    /**
     * Application context whose isReader() flag gates layout and editing and whose getPlugable()
     * is handed to the edit dialog.
     */
    private CeciliaAppl _appl;

    JTable _ctrlTable;
    ConfigTableModel _ctrlTableModel;
    JLabel _ctrlNameLabel;
    JTextField _ctrlName;
    
    // Action
    protected CeciliaAction _ctrlAdd;
    protected CeciliaAction _ctrlDel; 
    protected CeciliaAction _ctrlEdit; 

    /**
     * Rows are read live from the current system's config list, so after that list changes
     * refresh() must fire a data-changed event or the view goes stale.
     */
    public class ConfigTableModel extends AbstractTableModel {
	ConfigTableModel() {
	}

	@Override
	public int getColumnCount() {
	    return 3;
	}

	@Override
	public int getRowCount() {
	    // With no system loaded the table is simply empty.
	    if (getAltaComponent() == null) {
		return 0;
	    }
	    return getAltaComponent().getConfigs().size();
	}

	@Override
	public Object getValueAt(int row, int col) {
	    if (getAltaComponent() == null) {
		return "null";
	    }
	    switch (col) {
	    case IDX_NAME:
		return getAltaComponent().getConfigs().get(row).getName();
	    case IDX_LBL:
		return getAltaComponent().getConfigs().get(row).getLabel();
	    case IDX_INITS:
		// The states column yields the whole config, so the renderer registered for
		// AltaConfig.class and the name column's error check can read it.
		return getAltaComponent().getConfigs().get(row);
	    default:
		return " ";
	    }
	}

	@Override
	public String getColumnName(int column) {
	    switch (column) {
	    case IDX_NAME:
		return ResMsgVoc.getString("VOC_NAME");
	    case IDX_LBL:
		return ResMsgVoc.getString("VOC_COMMENT");
	    case IDX_INITS:
		return ResMsgOcas.getString("OCAS_INIT_STATES");
	    default:
		return "";
	    }
	}

	@Override
	public Class getColumnClass(int c) {
	    switch (c) {
	    case IDX_NAME:
		return String.class;
	    case IDX_LBL:
		return String.class;
	    case IDX_INITS:
		return AltaConfig.class;
	    default:
		return String.class;
	    }
	}

	@Override
	public boolean isCellEditable(int row, int col) {
	    if (_appl.isReader()) {
		return false;
	    }
	    // Only the name is edited in place, and only with exactly one row selected, so a multi-row
	    // selection never starts an inline rename.
	    return  col == IDX_NAME && _ctrlTable.getSelectedRows().length == 1;
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
	    switch (column) {
	    case IDX_NAME:
		// JTable passes a model row here; the name goes through AltaConfig.verifyName and a null
		// or empty result leaves the row untouched.
		String name = validateName((String) aValue);
		if (name == null || name.length() <= 0) {
		    break;
		}

		AltaConfig config = getAltaComponent().getConfigs().get(row);
		String oldName = config.getName();
		if (oldName.equals(name)) {
		    break;
		}

		// An unchanged name was already skipped above, so this only catches a clash with a
		// different config and shows an error dialog.
		if (getAltaComponent().getConfig(name) != null) {
		    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable), ResMsgOcas.getString("MSG_ERR_CONFIG_ALREADY"),
						  ResMsgOcas.getString("VOC_INITIAL_CONFIGS"), JOptionPane.ERROR_MESSAGE);
		    break;
		}

		config.setName(name);
		refresh();
		// The sorter may move the renamed row, so the model index is turned back into a view index
		// before reselecting it.
		row =  _ctrlTable.convertRowIndexToView(row);
		_ctrlTable.setRowSelectionInterval(row, row);
		getAltaComponent().setModified(true);
	    }
	}
    }
    /**
     * Holds Edit and Delete items, filled in createActions and attached to the scroll pane only
     * outside reader mode.
     */
    JPopupMenu _popupMenu = new JPopupMenu();

    // =============
    // Constructeurs
    // =============
    public AltaConfigPanel(CeciliaAppl appl) {
	// Order matters: createTable binds the Delete key to _ctrlDel, so actions come first, and make
	// needs both the table and actions to lay out and call selectConfig.
	super();
	_appl = appl;
	createActions();
	createTable();
	make();
    }

    @Override
    public AltaSystem getAltaComponent() {
	// The inherited _currentComponent is cast to AltaSystem; every config access in this panel
	// goes through this method.
	return (AltaSystem) _currentComponent;
    }

    /**
     * Sortable multi-select table that also supplies convertToString to JTableTransfertHandler so
     * cells can be turned into text.
     */
    private class ConfigTable extends CeciliaTable implements JTableTransfertHandler.HelperConvert {
	public ConfigTable(TableModel model) {
	    super(model);
	    setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	    doLayout();
	    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    setTransferHandler(new JTableTransfertHandler());
	    setDefaultRenderer(AltaConfig.class, new AltaConfigTableCellRenderer());
	    getColumnModel().getColumn(IDX_LBL).setCellRenderer(new LimitedTableCellRenderer());
	    // Name cells get an error look when the config in the same model row reports withError().
	    getColumnModel().getColumn(IDX_NAME).setCellRenderer(new WithErrorTableCellRenderer() {
		@Override
		public boolean withError(JTable table, Object value,  int row, int column) {
		    // row is a view index; the model is indexed by model rows
		    AltaConfig cfg = (AltaConfig) (_ctrlTableModel.getValueAt(table.convertRowIndexToModel(row), IDX_INITS));
		    return cfg.withError();
		}		
	    });

	    getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    if (e.getValueIsAdjusting()) {
			return;
		    }
		    if (getAltaComponent() == null) {
			return;
		    }
		}
	    });
	    // delete dans la table
	    getActionMap().put("DELETE", _ctrlDel);
	    getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "DELETE");
	}

	@Override
	protected boolean withSorter() {
	    return true;
	}

	@Override
	protected List<Integer> getUnsortableCols() {
	    // The states column holds AltaConfig objects, so it is excluded from sorting.
	    return Arrays.asList(IDX_INITS);
	}

	@Override
	public void createDefaultColumnsFromModel() {
	    super.createDefaultColumnsFromModel();
	    TableColumnModel colModel = getColumnModel();
	    // Rebuilding columns from the model replaces the column objects, so preferred widths are
	    // set again here; 75, 150 and 200 act as proportions under AUTO_RESIZE_ALL_COLUMNS.
	    for (int c = 0; c < getColumnCount(); c++) {
		switch (c) {
		case IDX_NAME:
		    colModel.getColumn(c).setPreferredWidth(75);
		    break;
		case IDX_LBL:
		    colModel.getColumn(c).setPreferredWidth(150);
		    break;
		case IDX_INITS:
		    colModel.getColumn(c).setPreferredWidth(200);		    
		    break;
		}
	    }
	}

	@Override
	protected void doubleClickLeft(MouseEvent e) {
	    if (getAltaComponent() == null) {
		return;
	    }

	    int columnView = _ctrlTable.columnAtPoint(e.getPoint());
	    int columnDoc = _ctrlTable.convertColumnIndexToModel(columnView);

	    // A double-click on the name column does not open the dialog; any other column calls
	    // doEditConfig.
	    if (columnDoc == IDX_NAME) {
		return;
	    }
	    doEditConfig();
	}

	public String convertToString(Object obj, int row, int col) {
		if (obj == null) {
		    return "";
		}
		
		switch (col) {
		case IDX_NAME:
		case IDX_LBL:
		    return obj.toString();

		// States become one "key := value" line each in map iteration order, e.g. {A=on, B=off}
		// gives "A := on\nB := off\n"; no states gives an empty string.
		case IDX_INITS:
		    AltaConfig config = (AltaConfig) obj;
		    StringBuilder sb = new StringBuilder();
		    Map<String, String> inits = config.getStates();
		    if (inits.isEmpty()) {
			return "";
		    }

		    for (Map.Entry<String, String> init : inits.entrySet()) {
			sb.append(init.getKey()).append(" := ").append(init.getValue());
			sb.append('\n');
		    }
		    return sb.toString();

		default:
		    return null;
		}
		
	}
	
    }

    private void createTable() {
	_ctrlTableModel = new ConfigTableModel();
	_ctrlTable = new ConfigTable(_ctrlTableModel);
	// Each settled selection change (adjusting events skipped) updates action state and the name
	// field.
	_ctrlTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
		    return;
		}

		selectConfig();
	    }
	});
    }

    private void createActions() {
	// Ajout configuration	
	_ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD")) {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		addConfig();
		// addConfig selects the new row, which puts its name in the field through selectConfig, so
		// the field is cleared here for the next entry.
		_ctrlName.setText("");
		_ctrlName.requestFocus();
	    }
	}.setDesc(ResMsgOcas.getString("CMD_CONFIG_ADD"));

	// Delete configurations
	_ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE")) {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (_appl.isReader()) {
		    return;
		}
		if (getAltaComponent() != null) {
		    int[] viewIndices = _ctrlTable.getSelectedRows();
		    if (viewIndices.length == 0) {
			return;
		    }

		    // Suppress from highest index to lowest to d not mix order
		    int[] modelIndices = new int[viewIndices.length];
		    
		    for (int i = viewIndices.length - 1; i >= 0; i--) {
			modelIndices[i] = _ctrlTable.convertRowIndexToModel(viewIndices[i]);
		    }

		    // Model indices are sorted ascending and removed from the highest down, so earlier
		    // removals never shift indices still pending; e.g. view rows mapping to model {4, 1}
		    // sort to {1, 4}, removing 4 then 1.
		    Arrays.sort(modelIndices);
		    List<AltaConfig> configs = getAltaComponent().getConfigs();
		    for (int i = modelIndices.length -1; i >= 0; i--) {
			// The index is a primitive int, so List.remove(int) removes by position rather than by
			// object.
			configs.remove(modelIndices[i]);
		    }

		    // Selection is cleared before the refresh so no view index points past the shortened
		    // list.
		    _ctrlTable.clearSelection();
		    refresh();
		    getAltaComponent().setModified(true);
		    _ctrlName.setText("");
		}
	    }
	}.setDesc(ResMsgOcas.getString("CMD_CONFIG_DEL"));


	_ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT")) {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (getAltaComponent() == null) {
		    return;
		}
                doEditConfig();
	    }
	}.setDesc(ResMsgOcas.getString("CMD_CONFIG_EDIT"));

	_popupMenu.add(_ctrlEdit.createMenuItem());
	_popupMenu.add(_ctrlDel.createMenuItem());
    }

    private void make() {
	JToolBar panelEventButton = new JToolBar();
	JPanel panelEventValue = new JPanel();

	// -----------------------------------
	// Panel Event
	// -----------------------------------
	setLayout(new GridBagLayout());

	JScrollPane scrollTable = new JScrollPane(_ctrlTable);

	add(scrollTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

	// In reader mode only the table is added; the toolbar, name panel and popup are left out.
	if (! _appl.isReader()) {
	    add(panelEventButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
						     new Insets(5, 5, 5, 5), 0, 0));
	    add(panelEventValue, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							new Insets(5, 5, 5, 5), 0, 0));
	    scrollTable.setComponentPopupMenu(_popupMenu);
	}

	// -----------------------------------
	// Buttons
	// -----------------------------------
	panelEventButton.add(Box.createGlue());
	panelEventButton.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
	panelEventButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
	panelEventButton.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
	panelEventButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
	panelEventButton.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
	panelEventButton.add(Box.createGlue());

	panelEventButton.setFloatable(false);

	// Create a panel for entering the name of a configuration
	_ctrlNameLabel = new JLabel(ResMsgVoc.getString("VOC_NAME"));
	_ctrlNameLabel.setForeground(Color.black);
	_ctrlName = new JTextField("");
	// Enter in the name field adds a config exactly as the Add button does.
	_ctrlName.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		    addConfig();
		    _ctrlName.setText("");
		    _ctrlName.requestFocus();
                 }
            }
        });
	
	panelEventValue.setLayout(new GridBagLayout());
	panelEventValue.setBorder(BorderFactory.createEtchedBorder());
	panelEventValue.add(_ctrlNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
							     new Insets(5, 5, 5, 5), 0, 0));
	panelEventValue.add(_ctrlName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							      new Insets(5, 5, 5, 5), 0, 0));

	// Sets the initial action state; with nothing selected Edit and Delete start disabled.
	selectConfig();
    }

    public void refresh() {
	_ctrlTableModel.fireTableDataChanged();
    }

    /**
     * Focus lands on the name field so a new config name can be typed at once.
     */
    @Override
    public void focusTreatment() {
	requestFocus();	
	_ctrlName.requestFocus();
    }

    /**
     * Callers treat a null or empty return from verifyName as a rejected name.
     */
    @Override
    protected String validateName(String name) {
	return AltaConfig.verifyName(name, this);
    }

    /**
     * Created on the first edit and reused for later ones.
     */
    AltaConfigEditDlg _dlgEdit;
    /**
     * Acts only with exactly one selected row. The dialog is loaded with that config, the full
     * list and the system, then shown; after setVisible returns, a true getResult() copies name,
     * label and states back into the config, calls verify on it, redraws and reselects the row.
     */
    protected void doEditConfig() {
	int[] viewIndices = _ctrlTable.getSelectedRows();
	if (viewIndices.length != 1) {
	    return;
	}

	if (_dlgEdit == null) {
	    AltaConfigEditDlg dlg = new AltaConfigEditDlg(SwingUtilities.getWindowAncestor(this), _appl.getPlugable());
	    if (_dlgEdit == null) {
		_dlgEdit = dlg;
	    }
	}

	// Editability is reset on each opening from the current reader flag.
	_dlgEdit.setEditable(! _appl.isReader());
	int index = _ctrlTable.convertRowIndexToModel(viewIndices[0]);
	
	List<AltaConfig> allConfigs = getAltaComponent().getConfigs();
	_dlgEdit.setConfig(allConfigs.get(index), allConfigs, getAltaComponent());
	_dlgEdit.setVisible(true);

	if (_dlgEdit.getResult()) {
	    AltaConfig select = allConfigs.get(index);
	    select.setName(_dlgEdit.getName());
	    select.setLabel(_dlgEdit.getLabel());
	    select.setStates(_dlgEdit.getStates());
	    select.verify(null, getAltaComponent());
	    refresh();

	    index = _ctrlTable.convertRowIndexToView(index);
	    _ctrlTable.setRowSelectionInterval(index, index);
	    getAltaComponent().setModified(true);
	}
    }

    /**
     * Appends a config named from the text field. Demo builds stop at the DemoLimits
     * SYSTEM_CONFIGS cap with an error dialog, an empty or rejected name is ignored without a
     * message, and a duplicate name shows an error.
     */
    public void addConfig() {
		if (getAltaComponent() == null) {
	    return;
		}
		
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO && 
			getAltaComponent().getConfigs().size() >= DemoLimits.Limit.SYSTEM_CONFIGS.getLimit()) {
		    JOptionPane.showMessageDialog(
	  	            JOptionCecilia.getTopContainerOf(_ctrlTable),
		            ResMsgOcas.getString("DEMO_SYSTEM_CONFIGS"),
		            JOptionCecilia.getTopTitleOf(_ctrlTable),
		            JOptionPane.ERROR_MESSAGE);
		        
		    return;		   
		}
		
		String name = _ctrlName.getText();
		if (name.isEmpty()) {
			return;
		}
		name = validateName(name);
		if (name == null || name.isEmpty()) {
			return;
		}

		// -----------------------
		// Verify if name already exist
		// -----------------------
		AltaConfig config = getAltaComponent().getConfig(name);
		if (config != null) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName), ResMsgOcas.getString("MSG_ERR_CONFIG_ALREADY"),
						  ResMsgOcas.getString("VOC_INITIAL_CONFIGS"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		config = new AltaConfig().setName(name);
		getAltaComponent().getConfigs().add(config);

		// The new config is last in the model, so its model index is size - 1; the sorter may show
		// it elsewhere, hence the conversion to a view index.
		int idx = getAltaComponent().getConfigs().size() - 1;
		refresh();
		idx = _ctrlTable.convertRowIndexToView(idx);
		_ctrlTable.setRowSelectionInterval(idx, idx);
		getAltaComponent().setModified(true);
    }

    /**
     * Delete is enabled for any selection and Edit only for one row. The name field shows a single
     * selected config's name and is cleared for several rows or when no system is loaded; with no
     * selection the field is left unchanged.
     */
    public void selectConfig() {
	int selectedRow = _ctrlTable.getSelectedRowCount();
	if (selectedRow >= 1) {
	    _ctrlDel.setEnabled(true);
	    _ctrlEdit.setEnabled(selectedRow == 1);

	    if (getAltaComponent() != null) {
		if (selectedRow == 1) {
		    int idx = _ctrlTable.getSelectedRow();
		    if (idx != -1) {
			idx = _ctrlTable.convertRowIndexToModel(idx);
			AltaConfig cfg = getAltaComponent().getConfigs().get(idx);
			_ctrlName.setText(cfg.getName());
		    } else {
			_ctrlName.setText("");
		    }
		} else {
		    _ctrlName.setText("");
		}
	    } else {
		_ctrlName.setText("");
	    }
	} else {
		_ctrlDel.setEnabled(false);
		_ctrlEdit.setEnabled(false);
	}
    }
    
    /**
     * Re-reads localized texts for the name label and the action names and descriptions, then
     * redraws the table cells.
     */
    public void updateLangage() {
	_ctrlNameLabel.setText(ResMsgVoc.getString("VOC_NAME"));
	refresh();
	_ctrlDel.setName(ResMsgVoc.getString("VOC_DELETE"));
	_ctrlDel.setDesc(ResMsgOcas.getString("CMD_CONFIG_DEL"));
	_ctrlEdit.setName(ResMsgVoc.getString("VOC_EDIT"));
	_ctrlEdit.setDesc(ResMsgOcas.getString("CMD_CONFIG_EDIT"));
	_ctrlAdd.setDesc(ResMsgOcas.getString("CMD_CONFIG_ADD"));
    }
}
