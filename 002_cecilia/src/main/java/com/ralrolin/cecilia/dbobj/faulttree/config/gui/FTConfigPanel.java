/*
 * A Swing panel that edits the list of configurations held by a fault-tree equation, along with
 * the equation's criticity level. The table model reads the equation's config list directly, so
 * every add, delete, rename or edit changes that list and is followed by a table refresh and
 * setModified(true). New configs come from the name field, through the Add action or the Enter
 * key. Deletion goes through the Delete action, the popup menu or the Delete key. Editing works on
 * a copy in a reusable dialog and copies the values back only when the dialog reports acceptance.
 * The compute flag is given to the first config added to an empty list and moves to the first
 * remaining config when its holder is deleted.
 */
package com.ralrolin.cecilia.dbobj.faulttree.config.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.core.swing.table.WithErrorTableCellRenderer;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEditPanel;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Registered as an equation change listener: definition changes trigger a height recomputation of
 * every config, and event changes are ignored.
 */
public class FTConfigPanel extends FTEditPanel implements FTEquation.ChangeListener{

	/**
	 * Holds a blank string entry first, then the project's CriticityCriterion objects; the
	 * renderer and listener both test for CriticityCriterion to tell them apart.
	 */
	JComboBox _ctrlCriticity;
	JTable _ctrlTable;
	/**
	 * Keeps no copy of the data; each call reads getEquation().getConfigs(), so the table reflects
	 * the list as it is at render time.
	 */
	ConfigTableModel _ctrlTableModel;
	JLabel _ctrlNameLabel;
	/**
	 * Serves two roles: it is the entry field for a new config name, and it shows the name of the
	 * single selected config.
	 */
	JTextField _ctrlName;

	protected CeciliaAction _ctrlAdd;
	protected CeciliaAction _ctrlDel;
	protected CeciliaAction _ctrlEdit;

	JPopupMenu _popupMenu = new JPopupMenu();
	/**
	 * Created on the first edit and reused for every later edit.
	 */
	FTConfigDlgEdit _dlgEdit;

	/**
	 * Actions must exist before the table, because the table constructor binds the Delete key to
	 * _ctrlDel. The table must exist before make(), which wraps it in a scroll pane and calls
	 * selectConfig() on it.
	 */
	public FTConfigPanel(FTEquationFrame frame) {
		super(frame);

		createActions();
		createTable();
		make();
	}

	public FTEquation getEquation(){
		return _ftEquation;
	}

	/**
	 * The selection listener skips adjusting events, so a drag selection updates the buttons and
	 * name field once, when the gesture ends.
	 */
	private void createTable() {

		_ctrlTableModel = new ConfigTableModel();
		_ctrlTable = new FTConfigTable (_ctrlTableModel);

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

		// The name field is cleared and refocused even when addConfig rejects the name, so a
		// duplicate or invalid entry is also wiped.
		_ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD")) {
			public void actionPerformed(ActionEvent e) {
				addConfig();
				
				_ctrlName.setText("");
				_ctrlName.requestFocus();
			}
		}.setDesc(ResMsgArbor.getString("CMD_CONFIG_ADD"));

		_ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"),ResMsgVoc.getString("VOC_DELETE")) {
			public void actionPerformed(ActionEvent e) {
				// Users in the reader role cannot delete; the action simply does nothing for them.
				if(getAppl().isReader()){
					return;
				}

				if (getEquation() == null) {
					return;
				}
				int[] viewIndices = _ctrlTable.getSelectedRows();
				if (viewIndices.length == 0) {
					return;
				}

				// Selected rows are view indices under the table's sorter, so each is mapped to
				// the model index that matches the equation's list.
				int[] modelIndices = new int[viewIndices.length];
				for (int i = viewIndices.length - 1; i >= 0; i--) {
					modelIndices[i] = _ctrlTable.convertRowIndexToModel(viewIndices[i]);
				}

				Arrays.sort(modelIndices);
				// Tracks whether the config carrying the compute flag is among the removed ones,
				// so the flag can be handed on afterwards.
				boolean isCritComputeDeleted = false;
				List<FTConfig> events = getEquation().getConfigs();
				// Rows are removed from the highest model index down, using model indices taken
				// before any removal and sorted, so earlier removals do not shift the targets.
				for (int i = modelIndices.length - 1; i >= 0; i--) {
					FTConfig conf = events.get(modelIndices[i]);
					if (conf.isCritCompute()) {
						isCritComputeDeleted = true;
					}
					events.remove(conf);
				}
				// The flag passes to whatever is now first; for example, deleting A from [A(flag),
				// B, C] leaves [B(flag), C]. If every config was deleted, no flag remains.
				if (isCritComputeDeleted && !events.isEmpty()) {
					events.get(0).setCritCompute(true);
				}
				// Clearing the selection makes selectConfig disable Delete and Edit. That branch
				// leaves the name field alone, which is why it is cleared explicitly below.
				_ctrlTableModel.fireTableDataChanged();
				_ctrlTable.clearSelection();
				
				getEquation().setModified(true);	
				_ctrlName.setText("");
				
			}
		}.setDesc(ResMsgArbor.getString("CMD_CONFIG_DEL"));

		_ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT")) {
			public void actionPerformed(ActionEvent e) {
				if (getEquation() == null) {
					return;
				}
				doEdit();
			}
		}.setDesc(ResMsgArbor.getString("CMD_CONFIG_EDIT"));

		// The popup offers only Edit and Delete; it is attached to the table's scroll pane only
		// when the frame is editable.
		_popupMenu.add(_ctrlEdit.createMenuItem());
		_popupMenu.add(_ctrlDel.createMenuItem());
	}

	private void make() {
		setLayout(new GridBagLayout());

		// Criticité
		JLabel criticityLbl = new JLabel(ResMsgVoc.getString("VOC_CRITICITY"));
		_ctrlCriticity = new JComboBox();
		// Criteria are shown by name; the blank placeholder string is left to the default
		// rendering.
		_ctrlCriticity.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)  {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				if ( !(value instanceof CriticityCriterion) ) {
					return this;
				}
				CriticityCriterion crit = (CriticityCriterion) value;
				setText(crit.getName());
				return this;
			}
		});
		
		// The combo is filled before its action listener is attached, so the initial fill cannot
		// reach the listener and mark the equation modified.
		addValuesInCtrlCriticity();
		// Choosing the blank entry clears the equation's criticity level, and choosing a criterion
		// stores its name. Either way, dependent update times are recomputed before the equation
		// is flagged modified.
		_ctrlCriticity.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				Object value = _ctrlCriticity.getSelectedItem();
				if ( !(value instanceof CriticityCriterion) ) {
					_ftEquation.setCriticityLevel(null);
				}else {
					_ftEquation.setCriticityLevel(((CriticityCriterion) value).getName());
				}
				_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());
				_ftEquation.setModified(true);
			}
		});		
		_ctrlCriticity.setEnabled(!getAppl().isReader());

		// Header row: label, combo, then a filler panel with weight 10 that takes most of the
		// spare width, and optionally the MBSA summary label in the last column.
		add(criticityLbl , new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 10, 5), 0, 0));
		add(_ctrlCriticity , new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 10, 10), 0, 0));
		add(new JPanel() , new GridBagConstraints(2, 0, 1, 1, 10, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// The label shows the model path and initial configuration; its tooltip also adds the
		// target.
		if(_ftEquation.withMBSAExportFields()) {
			JLabel mbsaListConfLbl = new JLabel(getTextMBSA(false));
			mbsaListConfLbl.setToolTipText(getTextMBSA(true));
			add(mbsaListConfLbl, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		

		JToolBar panelEventButton = new JToolBar();
		JPanel panelEventValue = new JPanel();

		JPanel ftConfPanel = new JPanel(new GridBagLayout());
		ftConfPanel.setBorder(BorderFactory.createTitledBorder(ResMsgArbor.getString("CFG_DLG_TITLE")));

		JScrollPane scrollTable = new JScrollPane(_ctrlTable);
		ftConfPanel.add(scrollTable, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// In a non-editable frame, the button toolbar and name field are still built below but are
		// never added, so only the table is visible.
		if (_frame.isEditable()) {
			scrollTable.setComponentPopupMenu(_popupMenu);
			ftConfPanel.add(panelEventButton, new GridBagConstraints(0, 1, 5, 1, 1, 0, GridBagConstraints.WEST, 
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			ftConfPanel.add(panelEventValue, new GridBagConstraints(0, 2, 5, 1, 1, 0, GridBagConstraints.WEST, 
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}

		add(ftConfPanel, new GridBagConstraints(0, 1, 5, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 
				new Insets(5, 5, 5, 5), 0, 0));

		// Glue on both sides centres the three buttons in the toolbar.
		panelEventButton.add(Box.createHorizontalGlue());
		panelEventButton.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelEventButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelEventButton.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelEventButton.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		panelEventButton.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
		panelEventButton.add(Box.createHorizontalGlue());

		panelEventButton.setFloatable(false);

		_ctrlNameLabel = new JLabel(ResMsgVoc.getString("VOC_NAME"));
		_ctrlNameLabel.setForeground(Color.black);
		_ctrlName = new JTextField("");
		// Pressing Enter in the name field does the same as the Add action.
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

		panelEventValue.add(_ctrlNameLabel , new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		panelEventValue.add(_ctrlName , new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));

		// Called once with an empty selection, so Delete and Edit start out disabled.
		selectConfig();
	}

	@Override
	public void doEdit() {

		// S'il n'y a pas une et une seule configuration, ne rien faire
		if (_ctrlTable.getSelectedRowCount() != 1) {
			return;
		}
		int idx = _ctrlTable.getSelectedRow();
		// A count of exactly one normally implies a valid row; this guard still avoids passing -1
		// to the index conversion.
		if (idx == -1) {
			return;
		}

		// The dialog is owned by this panel's window ancestor.
		if (_dlgEdit == null) {
			FTConfigDlgEdit dlg = new FTConfigDlgEdit(SwingUtilities.getWindowAncestor(this));
			if (_dlgEdit == null) {
				_dlgEdit = dlg;
			}
		}
		_dlgEdit.setEditable(_frame.isEditable());

		// From here idx is a model index into the equation's config list.
		idx = _ctrlTable.convertRowIndexToModel(idx);
		List<FTConfig> allConfigs = getEquation().getConfigs();
		FTConfig ftCfgOrigin = allConfigs.get(idx);
		// The dialog works on a copy, so a cancelled edit leaves the stored config untouched.
		FTConfig ftCfgChange = ftCfgOrigin.getCopy();
		
		// On valide la copie avant de l'éditer
		ftCfgChange.validateConfig(_ftEquation.getDBFolder(), _ftEquation.getWorkingRelations(), getAppl().getDAOFactory(),false);
		
		// The full config list and the equation are passed along with the copy, giving the dialog
		// the context of the other configs.
		_dlgEdit.setConfig(ftCfgChange, allConfigs, getEquation());

		_dlgEdit.setVisible(true);
		
		// On acceptance the copy's values go back into the original instance, so the list keeps
		// the same object. That object is then revalidated and its height recomputed. The row is
		// reselected because a full data-change event clears the JTable selection.
		if(_dlgEdit.getResult()) {
			ftCfgOrigin.copy(ftCfgChange);		
			ftCfgOrigin.validateConfig(_ftEquation.getDBFolder(), _ftEquation.getWorkingRelations(), getAppl().getDAOFactory(),false);
			ftCfgOrigin.computeHeight();
			_ctrlTableModel.fireTableDataChanged();
			idx = _ctrlTable.convertRowIndexToView(idx);
			_ctrlTable.setRowSelectionInterval(idx, idx);
			getEquation().setModified(true);
		}
	}

	/**
	 * The name is passed through verifyName, which may return a different string or null/empty to
	 * refuse it. A name already used by another config shows an error dialog and adds nothing.
	 */
	public void addConfig(){
		if (getEquation() == null) {
			return;
		}
		String name = _ctrlName.getText();
		if(name.isEmpty()) {
			return;
		}
		name = FTConfig.verifyName(name, _ctrlName);
		if (name == null || name.isEmpty()) {
			return;
		}

		FTConfig config = getEquation().getConfig(name);
		if (config != null) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
					ResMsgArbor.getString("ERR_CONFIG_ALREADY"), ResMsgArbor.getString("CFG_DLG_TITLE"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		config = new FTConfig().setName(name);
		getEquation().getConfigs().add(config);
		// The new config is appended, so its model index is the last one. If it is the only
		// config, it receives the compute flag; for example, adding "C1" to an empty list gives
		// size 1 and flag set.
		int idx = getEquation().getConfigs().size() - 1;
		if (getEquation().getConfigs().size() == 1) {
			config.setCritCompute(true);
		}
		_ctrlTableModel.fireTableDataChanged();
		// The sorter may place the appended row anywhere in the view, so its model index is
		// converted before it is selected.
		idx = _ctrlTable.convertRowIndexToView(idx);
		_ctrlTable.setRowSelectionInterval(idx, idx);
		getEquation().setModified(true);
	}

	/**
	 * Rebuilds the combo from the project's criteria while keeping the current choice. The choice
	 * is the selected criterion's name, falling back to the equation's stored level. The blank
	 * entry is added first, so it stays selected when there is nothing to match.
	 */
	public void addValuesInCtrlCriticity() {
		String currentCriticityLevel = null;
		if(_ctrlCriticity.getSelectedItem() != null && _ctrlCriticity.getSelectedItem()instanceof CriticityCriterion)
			currentCriticityLevel = ((CriticityCriterion)_ctrlCriticity.getSelectedItem()).getName();
		if(currentCriticityLevel == null) {
			currentCriticityLevel = getEquation().getCriticityLevel();
		}

		_ctrlCriticity.removeAllItems();

		_ctrlCriticity.addItem(" ");
		List<CriticityCriterion> listCriticities = getEquation().getProjectCriticities(getAppl());

		for(CriticityCriterion criticity : listCriticities) {
			_ctrlCriticity.addItem(criticity);
		}

		boolean criticityFound = false;
		if(currentCriticityLevel != null) {
			// The search matches by name; on a hit that criterion is selected and the method
			// returns at once.
			for(CriticityCriterion criticity : listCriticities) {
				if(criticity.getName().equals(currentCriticityLevel)) {
					criticityFound = true;
					_ctrlCriticity.setSelectedItem(criticity);
					return;
				}
			}

			// A stored level that names no project criterion is cleared from the equation, so the
			// combo and the equation agree on blank.
			if(!criticityFound) {
				getEquation().setCriticityLevel(null);
			}
		}

	}
	/**
	 * Delete is enabled for any selection, but Edit only for exactly one row. The name field
	 * mirrors a single selection and is cleared for multiple rows. With no selection it is left
	 * untouched, so a name being typed survives.
	 */
	public void selectConfig() {
		int selectCount = _ctrlTable.getSelectedRowCount();
		if (selectCount != 0) {
			_ctrlDel.setEnabled(true);
			_ctrlEdit.setEnabled(selectCount == 1);
			if(getEquation() != null && selectCount == 1) {
				int idx = _ctrlTable.getSelectedRow();
				if (idx != -1) {
					idx = _ctrlTable.convertRowIndexToModel(idx);
					_ctrlName.setText( getEquation().getConfigs().get(idx).getName());
				}
				else {
					_ctrlName.setText("");	
				}
			}
			else {
				_ctrlName.setText("");	
			}
		} else {
			_ctrlDel.setEnabled(false);
			_ctrlEdit.setEnabled(false);
		}
	}

	/**
	 * Reapplies localized texts to the name label and the three actions, and refreshes the table
	 * cells.
	 */
	public void updateLangage() {
		_ctrlNameLabel.setText(ResMsgVoc.getString("VOC_NAME"));
		_ctrlTableModel.fireTableDataChanged();

		_ctrlDel.setName(ResMsgVoc.getString("VOC_DELETE"));
		_ctrlDel.setDesc(ResMsgArbor.getString("CMD_CONFIG_DEL"));

		_ctrlEdit.setName(ResMsgVoc.getString("VOC_EDIT"));
		_ctrlEdit.setDesc(ResMsgArbor.getString("CMD_CONFIG_EDIT"));

		_ctrlAdd.setName(ResMsgVoc.getString("VOC_ADD"));
		_ctrlAdd.setDesc(ResMsgArbor.getString("CMD_CONFIG_ADD"));

	}

	/**
	 * Event changes do not affect how configs are displayed, so nothing is done here.
	 */
	@Override
	public void changeEvents(Collection<? extends FTVariableAbstract> events, Component source) {
	}

	/**
	 * Definition changes may alter each config's computed height, so every config is recomputed
	 * before the table is repainted.
	 */
	@Override
	public void changeDefinitions(Collection<FTVariable> variables, Component source) {
		List<FTConfig> confs = getEquation().getConfigs();
		if (confs == null) {
			return;
		}
		for (FTConfig conf : confs) {
			conf.computeHeight();
		}
		_ctrlTableModel.fireTableDataChanged();
	}

	/**
	 * Disabled DSF items are collected first and removed afterwards with removeAll, which avoids
	 * changing the list while it is being iterated. Each config's height is then recomputed, since
	 * its item count may have dropped.
	 */
	public void doSave() {
		List<FTConfig> confs = getEquation().getConfigs();
		if (confs == null) {
			return;
		}
		// On retire tous les items qui ne sont pas activés
		for (int i = 0; i < confs.size(); i++) {
			List<FTConfig.DSFConfigItem> configToRemove = new ArrayList<>();
			FTConfig conf = confs.get(i);
			for(FTConfig.DSFConfigItem item : conf.getDSFItems() ) {
				if(!item.isEnable()) {
					configToRemove.add(item);
				}
			}
			conf.getDSFItems().removeAll(configToRemove);
			conf.computeHeight();
		}

		_ctrlTableModel.fireTableDataChanged();
	}

	/**
	 * The table is sortable and supports copy through JTableTransfertHandler, which uses
	 * convertToString below. Rows are multi-select, and the Delete key runs the delete action.
	 */
	private class FTConfigTable extends CeciliaTable implements JTableTransfertHandler.HelperConvert {

		public FTConfigTable(TableModel model) {
			super(model);
			 
			setTransferHandler(new JTableTransfertHandler());
			setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			doLayout();
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			// Cells in the configurations column, whose class is FTConfig, use the dedicated
			// config renderer.
			setDefaultRenderer(FTConfig.class, new FTConfigTableCellRenderer());

			// Renders multi-line comments as HTML, joining lines with <br/> and skipping empty
			// lines, since StringTokenizer ignores consecutive delimiters. When a sixth line is
			// reached, the first five plus a final "..." line are snapshotted as the cell text.
			// The tooltip always holds every line; for "a\nb\nc\nd\ne\nf", the cell shows a to e
			// then "...", and the tooltip shows a to f.
			DefaultTableCellRenderer lblCellRenderer = new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,
						boolean isSelected, boolean hasFocus, int row, int column) {
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

					String strValue = value.toString().trim();
					if (strValue.isEmpty()) {
						setText("");
						setToolTipText(null);

					} else {
						String text = null;
						StringBuilder sb = new StringBuilder();
						StringTokenizer st = new StringTokenizer(strValue, "\n");
						sb.append("<html>");
						for (int i = 0; st.hasMoreTokens(); i++) {
							if (i > 0) {
								sb.append("<br/>");
							}
							if (i == 5) {
								text = sb.toString() + "...</html>";
							}
							sb.append(st.nextToken());
						}
						sb.append("</html>");

						if (text == null) {
							text = sb.toString();
						}
						setText(text);
						setToolTipText(sb.toString());
					}
					return this;
				}
			};
			lblCellRenderer.setOpaque(true);
			getColumnModel().getColumn(1).setCellRenderer(lblCellRenderer);

			// In the name column, the config holding the compute flag is drawn in bold. The view
			// row is converted to a model index before the list is read.
			getColumnModel().getColumn(0).setCellRenderer(new WithErrorTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					int rowModel = table.convertRowIndexToModel(row);
					FTConfig conf = getEquation().getConfigs().get(rowModel);
					if (conf.isCritCompute()) {
						Font originalFont = label.getFont();
						label.setFont(new Font(originalFont.getFamily(), Font.BOLD, originalFont.getSize()));
					}
					return label;
				}

				@Override
				public boolean withError(JTable table, Object value, int row, int column) {
					FTConfig cfg = (FTConfig)_ctrlTableModel.getValueAt(row, ConfigTableModel.IDX_CONFIGS);
					return cfg.withError();
				}
			});

			// Associe la touche DELETE à l'action de suppression
			getActionMap().put("DELETE", _ctrlDel);
			// The binding applies only while the table itself has focus.
			getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "DELETE");
		}

		@Override
		protected boolean withSorter() {
			return true;
		}

		@Override
		protected List<Integer> getUnsortableCols() {
			// The configurations column holds FTConfig objects rather than text, so it is excluded
			// from sorting.
			return Arrays.asList(2);
		}

		/**
		 * Preferred widths of 75, 150 and 200 act as proportions, which AUTO_RESIZE_ALL_COLUMNS
		 * then scales to the table width.
		 */
		@Override
		public void createDefaultColumnsFromModel() {
			super.createDefaultColumnsFromModel();
			TableColumnModel colModel = getColumnModel();

			for (int c = 0; c < getColumnCount(); c++) {
				switch (c) {
				case ConfigTableModel.IDX_NAME:
					colModel.getColumn(c).setPreferredWidth(75);
					break;
				case ConfigTableModel.IDX_LBL:
					colModel.getColumn(c).setPreferredWidth(150);
					break;
				case ConfigTableModel.IDX_CONFIGS:
					colModel.getColumn(c).setPreferredWidth(200);
					break;
				}
			}
		}

		/**
		 * A double-click on the name column returns early so the cell editor handles it; a
		 * double-click on any other column opens the edit dialog.
		 */
		@Override
		protected void doubleClickLeft(MouseEvent e) {
			if (getEquation() == null) {
				return;
			}

			int columnView = _ctrlTable.columnAtPoint(e.getPoint());
			int columnDoc = _ctrlTable.convertColumnIndexToModel(columnView);
			if (columnDoc == ConfigTableModel.IDX_NAME) { // Editor pour la colonne de nom
				return;
			}
			doEdit();
		}

		/**
		 * Builds the text used when rows are copied. Name and comment are copied as is. For a
		 * config, it lists each DSF item that is enabled or only FRB, with its folder path and
		 * FRB/subtree kind. It then adds the enabled CCF paths after a single prefix; for example,
		 * two enabled CCF items P1 and P2 give "<CCF label> : P1, P2".
		 */
		@Override
		public String convertToString(Object obj, int row, int col) {
			if (obj == null) {
				return "";
			}
			row = convertRowIndexToModel(row);
			col = convertColumnIndexToModel(col);
			switch (col) {
			case ConfigTableModel.IDX_NAME :
			case ConfigTableModel.IDX_LBL :
				return obj.toString();

			case ConfigTableModel.IDX_CONFIGS:
				FTConfig cfg = (FTConfig) obj;
				StringBuilder sb = new StringBuilder();
				for (FTConfig.DSFConfigItem dsfCfg : cfg.getDSFItemsView()) {
					if (dsfCfg.isEnable() || dsfCfg.isOnlyFRB()) {
						sb.append(ResMsgArbor.getString("CFG_DLG_DSF")).append("[");
						sb.append(dsfCfg.getDBFolder().getRefPath()).append("] ");
						sb.append(ResMsgArbor.getString(dsfCfg.isFRB() ? "CFG_DLG_DSF_FRB" : "CFG_DLG_DSF_SUBTREE"));
					}
				}
				int j = 0;
				for (FTConfig.CCFConfigItem ccfCfg : cfg.getCCFItems()) {
					if (!ccfCfg.isEnable()) {
						continue;
					}
					if (j == 0) {
						sb.append(ResMsgArbor.getString("CFG_DLG_CCF")).append(" : ");
					} else {
						sb.append(", ");
					}
					sb.append(ccfCfg.getDBFolder().getRefPath());
					j++;
				}
				return sb.toString();

			default:
				assert false : "Colonne inconnue : " + col;
			}
			return null;
		}
	}
	
	/**
	 * Rows are the equation's configs in list order; row arguments here are model indices.
	 */
	public class ConfigTableModel extends AbstractTableModel {

		public static final int IDX_NAME = 0;
		public static final int IDX_LBL = 1;
		public static final int IDX_CONFIGS = 2;

		ConfigTableModel() {
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getRowCount() {
			if(getEquation() == null) {
				return 0;
			}
			return getEquation().getConfigs().size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			if(getEquation() == null ) {
				return "null";
			}
			switch (col) {
			case IDX_NAME:
				return getEquation().getConfigs().get(row).getName();
			case IDX_LBL:
				return getEquation().getConfigs().get(row).getLabel();
			case IDX_CONFIGS:
				return getEquation().getConfigs().get(row);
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
			case IDX_CONFIGS:
				return ResMsgVoc.getString("VOC_CONFIGURATIONS");
			}
			return "";
		}

		@Override
		public Class getColumnClass(int c) {
			switch (c) {
			case IDX_NAME:
				return String.class;
			case IDX_LBL:
				return String.class;
			case IDX_CONFIGS:
				return FTConfig.class;
			default:
				return String.class;
			}
		}

		/**
		 * Only the name cell is editable, and only in an editable frame with exactly one row
		 * selected.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			if (!_frame.isEditable()) {
				return false;
			}

			return (col == IDX_NAME && _ctrlTable.getSelectedRows().length == 1);
		}

		/**
		 * JTable passes a model row here, so it is converted back to view before reselecting.
		 * Reselecting is needed because the data-change event clears the selection. Renaming to
		 * the same name does nothing, and a name taken by another config shows an error and leaves
		 * the old name.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column) {

			switch (column) {
			case IDX_NAME:
				String name = FTConfig.verifyName((String) aValue, FTConfigPanel.this);
				if (name == null || name.length() == 0) {
					return;
				}
				FTConfig config = getEquation().getConfigs().get(row);
				String oldName = config.getName();
				if (!oldName.equals(name)) {
					if(getEquation().getConfig(name) == null){
						config.setName(name);
						fireTableDataChanged();
						row = _ctrlTable.convertRowIndexToView(row);
						_ctrlTable.setRowSelectionInterval(row, row);
						getEquation().setModified(true);	
					}else {
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable),
								ResMsgArbor.getString("ERR_CONFIG_ALREADY"), ResMsgArbor.getString("CFG_DLG_TITLE"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				break;
			default:
			}
		}
	}
	/**
	 * Builds the HTML summary: a header line, then the model path and initial configuration. The
	 * target line is added only for the tooltip.
	 */
	private final String getTextMBSA(boolean forTooltip) {
		String modelPath = _ftEquation.getModelePathMBSA();
		String initialConf = _ftEquation.getInitialConfMBSA();
		String target = _ftEquation.getTargetMBSA();
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(ResMsgArbor.getString("MSG_DLG_MBSA_CONF")).append(" : ");
		sb.append("<br/>").append("&nbsp;-&nbsp;").append(ResMsgArbor.getString("MSG_DLG_MBSA_MODEL")).append("&nbsp;:&nbsp;").append(modelPath);
		sb.append("<br/>").append("&nbsp;-&nbsp;").append(ResMsgArbor.getString("MSG_DLG_MBSA_INITIAL_CONF")).append("&nbsp;:&nbsp;").append(initialConf);
		if(forTooltip) {
			sb.append("<br/>").append("&nbsp;-&nbsp;").append(ResMsgArbor.getString("MSG_DLG_MBSA_TARGET")).append("&nbsp;:&nbsp;").append(target);
		}
		sb.append("</html>");
		return sb.toString();
	}
}
