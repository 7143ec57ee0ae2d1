/*
 * Provides a modal dialog that edits one FTConfig in place. The constructor calls make, which
 * builds the controls and the DSF and CCF tables. Then setConfig loads a config, the names of its
 * siblings and the owning equation, and fills the name, remark and criticity controls. The two
 * inner table models read and write the config's items directly through the item setters, so table
 * edits apply at once. The name, remark and criticity flag are written back only when
 * verifyParameters accepts the input. setEditable locks the fields and swaps the bottom button
 * panel, and the models consult isEditable for each cell.
 */
package com.ralrolin.cecilia.dbobj.faulttree.config.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Boite de dialogue pour éditer une configuration
 */
@SuppressWarnings("serial")
public class FTConfigDlgEdit extends JDialogCecilia {

	/**
	 * Equation owning the config; it decides whether the CCF tab is shown and supplies every
	 * config whose criticity flag is cleared when this one takes it.
	 */
	private FTEquation _ftEquation;
	private FTConfig _ftConfig;

	JTextField _ctrlName;
	JTextArea _ctrlRemark;
  /**
   * Marks the config used for criticity computation; at most this dialog turns it on, never off
   * (see setConfig).
   */
  private JCheckBox _isCritComputeCB;

	/**
	 * Tab 0 always holds the DSF table; tab 1 holds the CCF table only when the equation is not a
	 * big tree.
	 */
	JTabbedPane _configPanel;

	/** JTable pour afficher les DSF */
	private JTable _dsfTable;
	/** TableModel pour afficher les DSF */
	private DSFModel _dsfModel;

	/** JTable pour afficher les CCF */
	private JTable _ccfTable;
	/** TableModel pour afficher les CCF */
	private CCFModel _ccfModel;

	/**
	 * make runs before positioning so pack has sized the dialog; both tables stay empty until
	 * setConfig, because their models report zero rows while _ftConfig is null.
	 */
	public FTConfigDlgEdit(Window win) {
		super(win, ResMsgArbor.getString("CFG_DLG_TITLE"), true);
		make();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(win));
	}

	protected boolean _bEditable = true;

	public boolean isEditable() {
		return _bEditable;
	}

	/**
	 * Setting the current value again returns early; otherwise the current south panel is removed
	 * and replaced by the edit buttons or a close-only panel.
	 */
	public void setEditable(boolean value) {
		if (_bEditable == value)
			return;
		_bEditable = value;
		_ctrlName.setEditable(_bEditable);
		_ctrlRemark.setEditable(_bEditable);
		_isCritComputeCB.setEnabled(_bEditable);
		if (_southComponent != null) {
			remove(_southComponent);
		}
		_southComponent = _bEditable ? createButPanel() : createButPanelClose();
		if (_southComponent != null) {
			add(_southComponent, BorderLayout.SOUTH);
		}
	}

	/**
	 * Kept so setEditable can remove the panel it is replacing.
	 */
	Component _southComponent = null;

	String _configInitName;

	/**
	 * Names of the other configs; a new name found here is rejected. Any config sharing the edited
	 * config's name is skipped, so keeping the initial name never counts as a clash.
	 */
	HashSet<String> _setNameTaboo = new HashSet<String>();

	/**
	 * Example: with configs A, B and C and B being edited, the taboo set becomes {A, C}.
	 */
	public void setConfig(FTConfig config, List<FTConfig> allConfigs, FTEquation ftEquation) {
		_ftConfig = config;
		_ftEquation = ftEquation;

		_setNameTaboo.clear();
		for (FTConfig otherConfig : allConfigs) {
			if (otherConfig.getName().equals(config.getName()))
				continue;
			_setNameTaboo.add(otherConfig.getName());
		}

		_configInitName = config.getName();

		_ctrlName.setText(_configInitName);
		_ctrlRemark.setText(config.getLabel());
		_isCritComputeCB.setSelected(config.isCritCompute());
		// A config that already carries the criticity flag shows a disabled, checked box, so the
		// flag can only move by checking it on another config.
		_isCritComputeCB.setEnabled(!config.isCritCompute() && isEditable());

		// Warning : si la config est un gros et devient un petit arbre,
		// il faut enlever le panel CCF
		if (_configPanel.getTabCount() > 1)
			_configPanel.removeTabAt(1);
		if (!_ftEquation.isBigTree())
			_configPanel.addTab(ResMsgArbor.getString("CFG_DLG_CCF"), new JScrollPane(_ccfTable));

		// Both models must be refreshed because their row counts come from the newly set
		// _ftConfig.
		_dsfModel.fireTableDataChanged();
		_ccfModel.fireTableDataChanged();
	}

	protected void make() {
		init();
		setLayout(new BorderLayout());

		JPanel north = new JPanel(new GridBagLayout());
		JLabel lblName = new JLabel(ResMsgVoc.getString("VOC_NAME"));
		_ctrlName = new JTextField();
		JLabel lblRemark = new JLabel(ResMsgVoc.getString("VOC_COMMENTS"));
		_ctrlRemark = new JTextArea(3, 25);
		JScrollPane scrollRemark = new JScrollPane(_ctrlRemark);

		_isCritComputeCB = new JCheckBox(ResMsgArbor.getString("CFG_DLG_CRITICITY_COMPUTE"));

		north.add(lblName, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		north.add(_ctrlName, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		north.add(lblRemark, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		north.add(scrollRemark, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		// The checkbox spans both grid columns under the name and remark rows.
		north.add(_isCritComputeCB, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		north.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

		_configPanel = new JTabbedPane();
		_configPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		_dsfModel = new DSFModel();
		_dsfTable = new JTable(_dsfModel);
		_dsfTable.setPreferredScrollableViewportSize(new Dimension(400, 150));
		_dsfTable.getColumnModel().getColumn(0).setPreferredWidth(300);
		_dsfTable.getColumnModel().getColumn(1).setPreferredWidth(50);
		_dsfTable.getColumnModel().getColumn(2).setPreferredWidth(50);
		// Boolean cells and item cells are drawn greyed out when the row's item is disabled.
		_dsfTable.setDefaultRenderer(Boolean.class, new ConfigItemBooleanRenderer());
		_dsfTable.setDefaultRenderer(FTConfig.DSFConfigItem.class, new ConfigItemRenderer());
		_configPanel.addTab(ResMsgArbor.getString("CFG_DLG_DSF"), new JScrollPane(_dsfTable));

		_ccfModel = new CCFModel();
		_ccfTable = new JTable(_ccfModel);
		_ccfTable.setPreferredScrollableViewportSize(new Dimension(400, 150));
		_ccfTable.getColumnModel().getColumn(0).setPreferredWidth(300);
		_ccfTable.getColumnModel().getColumn(1).setPreferredWidth(50);
		_ccfTable.setDefaultRenderer(Boolean.class, new ConfigItemBooleanRenderer());
		// The CCF table is built here but only added as a tab by setConfig.
		_ccfTable.setDefaultRenderer(FTConfig.CCFConfigItem.class, new ConfigItemRenderer());

		add(north, BorderLayout.NORTH);
		add(_configPanel, BorderLayout.CENTER);
		add(_southComponent = createButPanel(), BorderLayout.SOUTH);

		// The minimum size is derived from the packed size, e.g. packed 600x400 gives a minimum of
		// 400x300.
		pack();
		Dimension minSize = getSize();
		minSize.height = minSize.height * 3 / 4;
		minSize.width = minSize.width * 2 / 3;
		setMinimumSize(minSize);
	}

	/**
	 * Vérifie validité des paramètres
	 */
	@Override
	protected boolean verifyParameters() {
		// Checks run in order: empty name, name rules in FTConfig.verifyName, then clash with
		// another config; the first failure returns false before anything is written.
		String name = _ctrlName.getText().trim();
		if (name.isEmpty()) {
			String title = ResMsgVoc.getString("VOC_NAME");
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
					ResMsgCore.msgFormat("MSG_ERR_FIELD_EMPTY", title), getTitle(), JOptionPane.ERROR_MESSAGE);
			_ctrlName.requestFocus();
			return false;
		}

		// verifyName returns the name to store, or null to reject it; on null no further message
		// is shown here.
		name = FTConfig.verifyName(name, _ctrlName);
		if (name == null)
			return false;

		if (_setNameTaboo.contains(name)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
					ResMsgArbor.getString("ERR_CONFIG_ALREADY"), getTitle(), JOptionPane.ERROR_MESSAGE);
			_ctrlName.requestFocus();
			return false;
		}

		// Reached only after every check passed, so a rejected dialog leaves the config's name and
		// label unchanged.
		_ftConfig.setName(name);
		_ftConfig.setLabel(_ctrlRemark.getText());

		boolean isComputeForCriticity = _isCritComputeCB.isSelected();
		// Turning the flag on clears it on every config of the equation first, then sets it on the
		// edited one; leaving the box unchecked does not touch the other configs.
		if (isComputeForCriticity) {
			for (FTConfig conf : _ftEquation.getConfigs()) {
				conf.setCritCompute(false);
			}
		}
		_ftConfig.setCritCompute(isComputeForCriticity);

		return true;
	}

	/**
	 * Model for the DSF tab: column 0 holds the item, and columns 1 and 2 are two opposite views
	 * of the item's single FRB flag.
	 */
	class DSFModel extends AbstractTableModel {

		/** Nb of columns */
		@Override
		public int getColumnCount() {
			return 3;
		}

		/** Header name for col */
		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return ResMsgArbor.getString("CFG_DLG_DSF_ITEM");
			case 1:
				return ResMsgArbor.getString("CFG_DLG_DSF_FRB");
			case 2:
				return ResMsgArbor.getString("CFG_DLG_DSF_SUBTREE");
			default:
				return super.getColumnName(column);
			}
		}

		/** Column class */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return FTConfig.DSFConfigItem.class;
			case 1:
			case 2:
				return Boolean.class;
			default:
				return super.getColumnClass(columnIndex);
			}
		}

		/** Nb of rows */
		@Override
		public int getRowCount() {
			if (_ftConfig == null) {
				return 0;
			}
			return _ftConfig.getDSFItemsView().size();
		}

		/** Fill table value : AbstractTableModel interface */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Example: an FRB-only item shows true in column 1 even when disabled; a disabled item
			// otherwise shows false in both columns; an enabled item with FRB set shows true in
			// column 1 and false in column 2.
			FTConfig.DSFConfigItem dsfItem = _ftConfig.getDSFItemsView().get(rowIndex);
			switch (columnIndex) {
			case 0:
				return dsfItem;
			case 1:
				if (dsfItem.isOnlyFRB())
					return true;
				if (!dsfItem.isEnable())
					return false;
				return dsfItem.isFRB();
			case 2:
				if (!dsfItem.isEnable())
					return false;
				return !dsfItem.isFRB();
			default:
				return null;
			}
		};

		/** Cell is editable */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// A read-only dialog blocks every cell, and a disabled item blocks its own checkboxes.
			if (!FTConfigDlgEdit.this.isEditable())
				return false;
			switch (columnIndex) {
			case 0:
				return false;
			case 1:
			case 2:
				FTConfig.DSFConfigItem dsfItem = _ftConfig.getDSFItemsView().get(rowIndex);
				return dsfItem.isEnable();
			default:
				return super.isCellEditable(rowIndex, columnIndex);
			}
		}

		/** User change value in table : AbstractTableModel interface */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Both columns write the same flag: checking column 2 or unchecking column 1 clears
			// FRB. All rows are then reported updated so the paired column repaints.
			FTConfig.DSFConfigItem dsfItem = _ftConfig.getDSFItemsView().get(rowIndex);
			switch (columnIndex) {
			case 1:
				dsfItem.setFRB((Boolean) aValue);
				break;
			case 2:
				dsfItem.setFRB(!(Boolean) aValue);
				break;
			default:
				return;
			}
			fireTableRowsUpdated(0, getRowCount() - 1);
		}

	}

	/**
	 * Model for the CCF tab: column 0 holds the item and column 1 its selected flag.
	 */
	class CCFModel extends AbstractTableModel {

		/** Nb of columns */
		@Override
		public int getColumnCount() {
			return 2;
		}

		/** Header name for col */
		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return ResMsgArbor.getString("CFG_DLG_CCF");
			case 1:
				return "Select";
			default:
				return super.getColumnName(column);
			}
		}

		/** Column class */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return FTConfig.CCFConfigItem.class;
			case 1:
				return Boolean.class;
			default:
				return super.getColumnClass(columnIndex);
			}
		}

		/** Nb of rows */
		@Override
		public int getRowCount() {
			if (_ftConfig == null) {
				return 0;
			}
			return _ftConfig.getCCFItems().size();
		}

		/** Fill table value : AbstractTableModel interface */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FTConfig.CCFConfigItem item = _ftConfig.getCCFItems().get(rowIndex);
			switch (columnIndex) {
			case 0:
				return item;
			case 1:
				return item.isSelected();
			default:
				return null;
			}
		};

		/** Cell is editable */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (!FTConfigDlgEdit.this.isEditable())
				return false;
			switch (columnIndex) {
			case 0:
				return false;
			case 1:
			case 2:
				FTConfig.CCFConfigItem item = _ftConfig.getCCFItems().get(rowIndex);
				return item.isEnable();
			default:
				return super.isCellEditable(rowIndex, columnIndex);
			}
		}

		/** User change value in table : AbstractTableModel interface */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Only the selection column is writable; other columns are ignored.
			if (columnIndex == 1) {
				FTConfig.CCFConfigItem item = _ftConfig.getCCFItems().get(rowIndex);
				item.setSelected((Boolean) aValue);
			}
		}

	}

	/**
	 * Draws boolean cells as a centred checkbox, enabled only when the item in column 0 of the
	 * same row is enabled; both models put a ConfigItem in column 0.
	 */
	class ConfigItemBooleanRenderer extends JCheckBox implements TableCellRenderer, javax.swing.plaf.UIResource {

		public ConfigItemBooleanRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			FTConfig.ConfigItem dsfItem = (FTConfig.ConfigItem) table.getValueAt(row, 0);
			setEnabled(dsfItem.isEnable());

			// A null value renders as unchecked.
			setSelected((value != null && (Boolean) value));

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}

			return this;
		}
	}

	/**
	 * Draws item cells with the default text renderer, enabled only when the row's item is
	 * enabled.
	 */
	class ConfigItemRenderer extends DefaultTableCellRenderer {

		public ConfigItemRenderer() {
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			FTConfig.ConfigItem dsfItem = (FTConfig.ConfigItem) table.getValueAt(row, 0);
			this.setEnabled(dsfItem.isEnable());

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * One-pixel empty border for unfocused boolean cells.
	 */
	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

}
