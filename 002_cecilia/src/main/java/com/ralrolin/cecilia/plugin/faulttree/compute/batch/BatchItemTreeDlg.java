/*
 * Builds the dialog for choosing the configuration and an optional intermediate root for a batch
 * computation, using a configuration combo box and a three-state root checkbox with a name field.
 * Callers fill it through configurateConfig and configureRoot, and configureRoot records the
 * starting checkbox state in _initialState. The checkbox listener and configureRoot both go
 * through refreshCtrlRoot, which enables the name only when the box is fully checked.
 * verifyParameters compares the current state with _initialState before accepting, and getConfig,
 * getRoot, isRootSelected and isRootPartial read the choices back.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that proposes to select the configuration and the root to compute.
 */
@SuppressWarnings("serial")
public class BatchItemTreeDlg extends JDialogCecilia {

	// +--------------------------------------------------------------------------------------------+
	// | 
	// | Controls
	// | 
	// +--------------------------------------------------------------------------------------------+
	
	private JComboBox _ctrlConfigs;
	private PartialCheckBox _ctrlRootCheck;
	private JTextField _ctrlRootName;
	private JLabel _ctrlRootLbl;
	
	/**
	 * Create a new dialog.
	 * 
	 * @param top top container.
	 */
	public BatchItemTreeDlg(Window top) {
		super(top, true);
		create();
		init();
	}
	
	/**
	 * Create the global dialog.
	 */
	private void create() {
		JPanel root = new JPanel(new GridBagLayout());
		JPanel cfgPanel = new JPanel(new GridBagLayout());
		
		// panel that select the configuration.
		createCtrlConfigs();

		
		// The label in column 0 keeps its natural width, while the combo in column 1 has weightx
		// 1.0 and fills horizontally, so it takes up any extra dialog width.
		cfgPanel.add(new JLabel(ResCompute.getString("DLG_RESULT_INFO_CONFIG")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		cfgPanel.add(_ctrlConfigs, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		root.add(cfgPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
				
	
		
		// panel to select the root name.
		JPanel rootPanel = new JPanel(new ToggleBorderLayout());
		// The root controls must exist before they are placed in the panels below.
		createCtrlRoot();
		JPanel selectRootPanel = new JPanel(new GridBagLayout());
		
		selectRootPanel.add(_ctrlRootLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		selectRootPanel.add(_ctrlRootName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		ToggleBorderLayout.configure(rootPanel, _ctrlRootCheck, selectRootPanel);
		root.add(rootPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
		
		
		// fill the dialog.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(root, BorderLayout.CENTER);
		getContentPane().add(createButPanel(true), BorderLayout.SOUTH);
	}
	
	/**
	 * Create the combo box that contains the selection of the configuration.
	 */
	private void createCtrlConfigs() {
		// These items do not stay: configurateConfig clears the list before refilling it.
		_ctrlConfigs = new JComboBox();
		_ctrlConfigs.addItem("Default");
		_ctrlConfigs.addItem("Config-0123456789");
		_ctrlConfigs.setEditable(false);
	}

	/**
	 * Create the checkbox that controls if the root is specified.
	 */
	private void createCtrlRoot() {
		_ctrlRootCheck = new PartialCheckBox(ResCompute.getString("BATCH_ROOT_INTERMEDIATE"));
		_ctrlRootCheck.setAsymetricChangeValue(true);
		_ctrlRootName = new JTextField(20);
		
		_ctrlRootLbl = new JLabel(ResCompute.getString("BATCH_ROOT_INTERMEDIATE_NAME"));
		
		// Each click on the checkbox re-evaluates whether the name can be edited.
		_ctrlRootCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshCtrlRoot();
			}
		});
	}
	
	/**
	 * Refresh the control of the root (enable/disable the edition of the name).
	 */
	protected void refreshCtrlRoot() {
		// The name and its label are enabled only when the box is checked and not partial, so a
		// partial box keeps both disabled.
		boolean rootSelect = _ctrlRootCheck.isSelected() && !_ctrlRootCheck.isPartial();
		
		_ctrlRootName.setEnabled(rootSelect);
		_ctrlRootLbl.setEnabled(rootSelect);
		_ctrlRootCheck.updateUI();
	}
	
	@Override
	protected boolean verifyParameters() {
		// Tri-state reading of the checkbox: null while it is partial, otherwise its selection.
		Boolean stillInInitialState = _ctrlRootCheck.isPartial()?null:_ctrlRootCheck.isSelected();
		
		// An error is raised only when this state differs from the one set by configureRoot, the
		// box is fully checked and the trimmed name is blank. Focus then returns to the name field
		// and false refuses the parameters.
		if (stillInInitialState!=_initialState && _ctrlRootCheck.isSelected() && !isRootPartial() && _ctrlRootName.getText().trim().length()==0) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlRootName), ResCompute.getString("BATCH_DLG_ERR_GATE"), getTitle(), JOptionPane.ERROR_MESSAGE);
			_ctrlRootName.requestFocus();
			return false;
		}
		
		return true;
	}
	
	public String getConfig() {
		return (String) _ctrlConfigs.getSelectedItem();
	}
	
	/**
	 * Returns the untrimmed text when the box is checked and the text is not empty, else an empty
	 * string, so a name made only of spaces is returned as is.
	 */
	public String getRoot() {
		if (_ctrlRootCheck.isSelected() && !_ctrlRootName.getText().isEmpty())
			return _ctrlRootName.getText();
		else
			return "";
	}
	
	public boolean isRootSelected() {
		return _ctrlRootCheck.isSelected();
	}
	
	public boolean isRootPartial() {
		return _ctrlRootCheck.getState() == PartialCheckBox.State.PARTIAL;
	}
	
	/**
	 * Clears the combo, adds each name in order, then selects config. Because the combo is not
	 * editable, a config that is not in the list leaves the first added item selected, e.g.
	 * configs [A, B] with config C leaves A selected.
	 */
	public void configurateConfig(List<String> configs, String config) {
		_ctrlConfigs.removeAllItems();
		for (String cfg : configs) 
			_ctrlConfigs.addItem(cfg);
		_ctrlConfigs.setSelectedItem(config);
	}
	
	
	/**
	 * Checkbox state recorded by configureRoot: false until it is called, null when the root is
	 * partial, otherwise the selectCheckBox value.
	 */
	Boolean _initialState = false;
	/**
	 * Configure the checkbox that enable/disable a gate.
	 * @param selectCheckBox true if the gate is selected.
	 * @param interName name of the intermediate actually put.
	 * @param isAMultiSelection true if a multiple selection are in progress.
	 */
	public void configureRoot(boolean selectCheckBox, String interName, boolean isAMultiSelection) {
		// A null name puts the box in the partial state, empties and disables the field and
		// records null as the initial state.
		if (interName == null) {
			_ctrlRootCheck.setPartial(true);
			_ctrlRootName.setText(null);
			_ctrlRootName.setEnabled(false);
			_initialState = null;
		}
		else {
			// With a name, the box, the field's enabled state and the recorded initial state all
			// follow selectCheckBox.
			_ctrlRootCheck.setSelected(selectCheckBox);
			_ctrlRootName.setEnabled(selectCheckBox);
			_ctrlRootName.setText(interName);
			_initialState = selectCheckBox;
		}	
		// Re-applies the enable rule, so the label ends up matching the field.
		refreshCtrlRoot();
	}
}
