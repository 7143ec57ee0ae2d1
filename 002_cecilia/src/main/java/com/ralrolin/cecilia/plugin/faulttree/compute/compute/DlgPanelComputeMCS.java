/*
 * Extends the standard compute-parameter panel with two MCS options: a gate-probability checkbox
 * and an importance-factor choice. The importance-factor choice is a checkbox plus a button that
 * opens a modal dialog. Both options can only be used when the probability type is BDD, and
 * updateCtrls unchecks both boxes whenever another type is chosen. The chosen factors live in
 * _selectIFs, a list the panel shares with the dialog. The dialog rewrites that list in place only
 * when the user confirms. The gate checkbox tooltip follows the cut-truncation checkbox, switching
 * to a warning while truncation is checked.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DlgPanelComputeMCS extends DlgPanelComputeStd {

	/**
	 * Flag indicating we have to disable the GateType choice
	 */
	boolean _withoutPrGate = false;
	/**
	 * Checkbox for computing probabilities of intermediate gates; its tooltip is replaced by
	 * updateComputeProbabilityToolTip.
	 */
	PartialCheckBox _ctrlPrGate = new PartialCheckBox(ResCompute.getString("DLG_PARAM_GATE"));
	List<ParamCompute.TypeImportanceFactor> _selectIFs;
	PartialCheckBox _ctrlIFCheck;
	JButton _ctrlIFBut;
	DlgImportanceFactors _dlgIF;

	public DlgPanelComputeMCS(boolean isReader) {
		super(isReader);
		_ctrlPrGate.setToolTipText(ResCompute.getString("DLG_PARAM_GATE"));
		_ctrlPrGate.setAsymetricChangeValue(true);

		// change tooltip of _ctrlPrGate when _ctrlCutTruncated value
		// changed
		_ctrlCutTruncated.addActionListener(e -> updateComputeProbabilityToolTip());

		// IF
		_ctrlIFCheck = new PartialCheckBox("");
		_ctrlIFCheck.setAsymetricChangeValue(true);
		_ctrlIFCheck.setSelected(false);
		_ctrlIFCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Unchecking the box drops every selected factor. Checking it opens the dialog,
				// and displayDlgIF then decides the final checked state from what was chosen.
				boolean isSelected = _ctrlIFCheck.isSelected();
				if (!isSelected) {
					_selectIFs.clear();
				} else {
					displayDlgIF();
				}
			}
		});
		_ctrlIFBut = new JButton(ResCompute.getString("DLG_PARAM_IF"));
		_ctrlIFBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displayDlgIF();
			}
		});
		// The list is created here, at the end of the constructor; the listeners above read it
		// only when fired, after construction.
		_selectIFs = new ArrayList<ParamCompute.TypeImportanceFactor>();

	}

	@Override
	protected void addOptionnalProbaCtrl(JPanel prbPanel, int x, int y, int width) {
		// The gate control takes row y and the importance-factor row takes y + 1, so this method
		// fills two rows starting at y.
		prbPanel.add(
				_ctrlPrGate,
				new GridBagConstraints(x, y, width, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 5, 2, 5), 0, 0));
		JPanel ifPanel = new JPanel(new GridBagLayout());
		ifPanel.add(
				_ctrlIFCheck,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(2, 5, 2, 0), 0, 0));
		ifPanel.add(
				_ctrlIFBut,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(2, 0, 2, 5), 0, 0));
		prbPanel.add(
				ifPanel,
				new GridBagConstraints(x, y + 1, width, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 3, 0), 0, 0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void updateCtrls() {
		super.updateCtrls();
		// When the type is not BDD, both boxes are unchecked. Every control is enabled only for
		// BDD outside reader mode, and the gate box also needs _withoutPrGate to be false.
		TypeProbability typePr = getTypeProbability();
		boolean bddSelect = (typePr == TypeProbability.BDD);
		if (!bddSelect) {
			_ctrlPrGate.setSelected(false);
			_ctrlIFCheck.setSelected(false);
		}
		_ctrlPrGate.setEnabled(bddSelect && !_withoutPrGate && !isReader());
		updateComputeProbabilityToolTip();
		_ctrlIFCheck.setEnabled(bddSelect && !isReader());
		_ctrlIFBut.setEnabled(bddSelect && !isReader());
	}

	/**
	 * The dialog is built on first use, owned by the window holding the button, and reused
	 * afterwards, so its checkboxes are created only once.
	 */
	void displayDlgIF() {
		if (_dlgIF == null) {
			Window owner = SwingUtilities.getWindowAncestor(_ctrlIFBut);
			_dlgIF = new DlgImportanceFactors(owner);
		}
		_dlgIF.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(_ctrlIFBut));
		// On confirm, a partial box holding at least one factor leaves partial mode and becomes
		// checked, while a partial box with none stays partial. A box that is not partial is
		// checked only if the list is non-empty. On cancel, the list is unchanged and the box is
		// checked only if the list is non-empty, so checking the box and then cancelling with no
		// factors unchecks it again.
		if (_dlgIF.display(_selectIFs)) {
			if (_ctrlIFCheck.getState() == PartialCheckBox.State.PARTIAL && _selectIFs.size() != 0) {
				_ctrlIFCheck.setPartial(false);
				_ctrlIFCheck.setSelected(true);
				_ctrlIFCheck.updateUI();
			} else if (_ctrlIFCheck.getState() != PartialCheckBox.State.PARTIAL) {
				_ctrlIFCheck.setSelected(_selectIFs.size() != 0);
			}
		} else {
			_ctrlIFCheck.setSelected(_selectIFs.size() != 0);
		}
	}

	/**
	 * Modal dialog with one checkbox per importance-factor enum value; the LinkedHashMap keeps
	 * enum order for both layout and collected results.
	 */
	class DlgImportanceFactors extends JDialogCecilia {
		Map<ParamCompute.TypeImportanceFactor, JCheckBox> _checkboxs = new LinkedHashMap<ParamCompute.TypeImportanceFactor, JCheckBox>();

		DlgImportanceFactors(Window owner) {
			super(owner, ResCompute.getString("DLG_PARAM_IF"), true);
			ParamCompute.TypeImportanceFactor[] IFs = ParamCompute.TypeImportanceFactor.values();
			// One column with a row for each enum value.
			JPanel panel = new JPanel(new GridLayout(IFs.length, 1));
			JCheckBox chk;
			for (int i = 0; i < IFs.length; i++) {
				chk = new JCheckBox(IFs[i].getLabel());
				_checkboxs.put(IFs[i], chk);
				panel.add(chk);
			}

			getContentPane().setLayout(new GridBagLayout());
			getContentPane().add(
					panel,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(
					createButPanel(true),
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(5, 5, 5, 5), 0, 0));
			this.pack();
			this.setResizable(false);
		}

		/**
		 * Verify fields
		 */
		@Override
		protected boolean verifyParameters() {
			// No combination of boxes, including none, is rejected.
			return true;
		}

		/**
		 * Clears every box, then checks those already in the list, so the dialog always opens
		 * showing the current selection.
		 */
		boolean display(List<ParamCompute.TypeImportanceFactor> selectIFs) {
			for (JCheckBox chk : _checkboxs.values()) {
				chk.setSelected(false);
			}
			for (ParamCompute.TypeImportanceFactor IF : selectIFs) {
				// Every enum value was given a box in the constructor, so this lookup never
				// returns null.
				_checkboxs.get(IF).setSelected(true);
			}
			// _result is reset before the modal setVisible call blocks, so the value returned
			// reflects only this showing of the dialog.
			_result = false;
			this.setVisible(true);
			if (_result) {
				// Only on confirm is the caller's list replaced, in place, by the checked factors
				// in enum order.
				selectIFs.clear();
				for (Map.Entry<ParamCompute.TypeImportanceFactor, JCheckBox> entry : _checkboxs.entrySet()) {
					if (entry.getValue().isSelected()) {
						selectIFs.add(entry.getKey());
					}
				}
			}
			return _result;
		}
	}

	/**
	 * Reset the controls to their default values
	 */
	public void defaultValues() {
		// Clearing the list as well means the next dialog opens with nothing checked.
		_ctrlPrGate.setSelected(false);
		_ctrlIFCheck.setSelected(false);
		_selectIFs.clear();
	}

	/**
	 * Update tooltip of _ctrlPrGate depends of _ctrlCutTruncated value
	 */
	private void updateComputeProbabilityToolTip() {
		// While truncation is checked, the gate box warns about computing intermediate
		// probabilities with cuts.
		if (_ctrlCutTruncated.isSelected()) {
			_ctrlPrGate.setToolTipText(ResCompute.getString("COMPUTE_PROBA_INTERMEDIATE_WITH_CUT_WARNING"));
		} else {
			_ctrlPrGate.setToolTipText(ResCompute.getString("DLG_PARAM_GATE"));
		}
	}
}
