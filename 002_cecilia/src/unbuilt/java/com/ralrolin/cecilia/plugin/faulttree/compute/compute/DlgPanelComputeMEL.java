/*
 * Parameter panel for MEL computation. It shows a simplified-mode checkbox in the header, an
 * approximate checkbox among the cut controls, and an optional list file picked through a chooser
 * shared by every instance. All three options use PartialCheckBox: the configure methods accept
 * null to show a partial (mixed) state, and isSimplified and isApproximate return null while
 * partial. Selecting simplified mode removes BDD from the probability-type combo and disables
 * truncation and approximate controls. A forced flag from configureApproximate keeps approximate
 * checked. A forced flag from configureSimplified keeps simplified checked and disabled.
 * verifyParameters rejects a checked list option without a readable file.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DlgPanelComputeMEL extends DlgPanelComputeStd {

	Plugable _plugable;

	// simplified
	private PartialCheckBox _ctrlSimplified;
	/**
	 * Set by configureSimplified; once true the box is checked and disabled, and updateCtrls keeps
	 * it disabled.
	 */
	private boolean _forceSimplified = false;
	// pessimist => approximate
	private PartialCheckBox _ctrlApproximate;
	// true when the approximate mode is forced
	private boolean _forcePessimist = false;
	// list file
	private PartialCheckBox _ctrlListCheck;
	/**
	 * Last chosen file; it is kept while the box is unchecked, but getListFile hides it then.
	 */
	private File _listFile;
	private JTextField _ctrlListPath;
	JButton _ctrlListBut;

	public DlgPanelComputeMEL(Plugable plugable) {
		// Reader mode comes from the plug-in's application and disables editing throughout the
		// panel.
		super(plugable.getAppl().isReader());
		_plugable = plugable;
		_ctrlSimplified = new PartialCheckBox(ResCompute.getString("DLG_PARAM_MEL_SIMPLIFIED")); // $NON-NLS-1$
		_ctrlSimplified.setToolTipText(ResCompute.getString("DLG_PARAM_MEL_SIMPLIFIED_TOOLTIP")); // $NON-NLS-1$
		_ctrlSimplified.setAsymetricChangeValue(true);
		_ctrlSimplified.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The combo is adjusted before updateCtrls runs, so the enabling logic sees the
				// updated probability types.
				refreshCtrlSimplified();
				updateCtrls();
			}
		});

		_ctrlApproximate = new PartialCheckBox(ResCompute.getString("DLG_PARAM_MEL_APPROX")); // $NON-NLS-1$
		_ctrlApproximate.setToolTipText(ResCompute.getString("DLG_PARAM_MEL_APPROX_TOOLTIP")); // $NON-NLS-1$
		_ctrlApproximate.setAsymetricChangeValue(true);

		_ctrlListCheck = new PartialCheckBox(ResCompute.getString("DLG_PARAM_MEL_LIST")); // $NON-NLS-1$
		_ctrlListCheck.setAsymetricChangeValue(true);
		_ctrlListCheck.setEnabled(!isReader());
		_ctrlListPath = new JTextField(20);
		_ctrlListPath.setEditable(false);
		_ctrlListPath.setEnabled(false);
		_ctrlListBut = new JButton("..."); // $NON-NLS-1$
		_ctrlListBut.setEnabled(false);
		_ctrlListBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The shared chooser is preset to the previous file, and to its folder when that
				// folder exists.
				JFileChooser dlg = getDlgFileChooser(_plugable);
				if (_listFile != null) {
					dlg.setSelectedFile(_listFile);
					File listDir = _listFile.getParentFile();
					if (listDir.exists()) {
						dlg.setCurrentDirectory(listDir);
					}
				}
				// choisir
				if (dlg == null) {
					return;
				}

				int returnVal = dlg.showOpenDialog(_ctrlListBut);
				if (returnVal != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File selectedFile = dlg.getSelectedFile();
				if (selectedFile == null) {
					return;
				}
				// A rejected file clears the current selection rather than keeping the previous
				// one.
				if (!verifyListFile(selectedFile, false)) {
					setListFile(null);
					return;
				}
				setListFile(selectedFile);
			}
		});

		_ctrlListCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshCtrlCheck();
			}
		});
	}

	@Override
	protected JComponent createHeaderPanel() {
		JPanel headerPanel = new JPanel(new GridBagLayout());
		headerPanel.add(_ctrlSimplified, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		return headerPanel;
	}

	protected void refreshCtrlSimplified() {
		// A partial box counts as not selected. In simplified mode BDD is removed, and MCS is
		// selected when BDD or nothing had been selected.
		boolean selected = _ctrlSimplified.isSelected() && _ctrlSimplified.getState() != PartialCheckBox.State.PARTIAL;
		if (selected) {
			Object itemSelect = _ctrlPrType.getSelectedItem();
			_ctrlPrType.removeItem(TypeProbability.BDD);
			if (itemSelect == TypeProbability.BDD || itemSelect == null) {
				_ctrlPrType.setSelectedItem(TypeProbability.MCS);
			}
		} else {
			boolean find = false;
			// Scans from the end and stops at the first BDD entry, so BDD is reinserted at
			// position 1 only when it is absent.
			for (int i = _ctrlPrType.getModel().getSize() - 1; i >= 0 && !find; i--) {
				if (_ctrlPrType.getModel().getElementAt(i) == TypeProbability.BDD) {
					find = true;
				}
			}
			if (!find) {
				_ctrlPrType.insertItemAt(TypeProbability.BDD, 1);
			}
		}
	}

	protected void refreshCtrlCheck() {
		// The path field and button work only while the box is fully checked outside reader mode.
		boolean selected = _ctrlListCheck.isSelected() && _ctrlListCheck.getState() != PartialCheckBox.State.PARTIAL
				&& !isReader();
		_ctrlListPath.setEnabled(selected);
		_ctrlListBut.setEnabled(selected);
	}

	protected Map<Attr.Key, Set<String>> createAttributesMap() {
		// Returns the immutable empty map, so no attribute filters are supplied.
		return Collections.emptyMap();
	}

	@Override
	protected void addOptionnalCutsCtrl(JPanel cutPanel, int x, int y, int width) {
		cutPanel.add(_ctrlApproximate, new GridBagConstraints(x, y, width, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 5, 5), 0, 0));
	}

	@Override
	protected void addOptionnalProbaCtrl(JPanel prbPanel, int x, int y, int width) {
	}

	@Override
	protected boolean displayPostTreatment() {
		return true;
	}

	@Override
	protected void addOptionnalCtrls(JPanel panel, int x, int y, int width) {
		// The list checkbox is the toggle header of a bordered section holding the read-only path
		// field and the browse button.
		JPanel evtPanel = new JPanel(new ToggleBorderLayout());
		JPanel internalPanel = new JPanel(new GridBagLayout());
		internalPanel.add(_ctrlListPath, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		internalPanel.add(_ctrlListBut, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		ToggleBorderLayout.configure(evtPanel, _ctrlListCheck, internalPanel);
		panel.add(evtPanel, new GridBagConstraints(x, y++, width, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean displayLatent() {
		return false;
	}

	/**
	 * Update field enabled
	 */
	@Override
	protected void updateCtrls() {
		super.updateCtrls();
		boolean noReader = !isReader();
		// The current enabled state is ANDed in, so a box disabled by configureSimplified stays
		// disabled.
		_ctrlSimplified.setEnabled(_ctrlSimplified.isEnabled() && noReader);
		boolean selectedSimplified = _ctrlSimplified.isSelected() && !_ctrlSimplified.isPartial();
		// In simplified mode, every cut control is off. Otherwise truncation is editable outside
		// reader mode, the order and its label follow a fully checked truncation box, and
		// approximate is editable only with truncation on and no forcing. For example, with
		// truncation unchecked and no forcing, approximate is disabled and unchecked.
		if (selectedSimplified) {
			_ctrlCutTruncated.setEnabled(false);
			_ctrlCutLbl.setEnabled(false);
			_ctrlCutOrder.setEnabled(false);
			_ctrlApproximate.setEnabled(false);
		} else {
			_ctrlCutTruncated.setEnabled(noReader);
			boolean seletedTrunc = _ctrlCutTruncated.isSelected() && !_ctrlCutTruncated.isPartial();
			_ctrlCutOrder.setEnabled(seletedTrunc && noReader);
			_ctrlCutLbl.setEnabled(seletedTrunc && noReader);
			if (seletedTrunc && !_forcePessimist) {
				_ctrlApproximate.setEnabled(noReader);
			} else {
				_ctrlApproximate.setEnabled(false);
				_ctrlApproximate.setSelected(_forcePessimist);
			}
		}
	}

	/**
	 * Verify parameters
	 */
	@Override
	public boolean verifyParameters() {
		if (!super.verifyParameters()) {
			return false;
		}
		// The file is checked only when the box is fully checked; a partial box skips the checks.
		// A missing or unreadable file shows a message and focuses the browse button.
		if (_ctrlListCheck.isSelected() && _ctrlListCheck.getState() != PartialCheckBox.State.PARTIAL) {
			if (_listFile == null || !_listFile.exists() || !_listFile.canRead()) {
				_ctrlListBut.requestFocus();
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlListBut),
						ResCompute.getString("DLG_PARAM_ERR_MEL_FILE"));
				return false;
			}
			if (!verifyListFile(_listFile, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * confirm is false when called from the chooser and true from verifyParameters; this
	 * implementation accepts every file.
	 */
	protected boolean verifyListFile(File file, boolean confirm) {
		return true;
	}

	void setListFile(File listFile) {
		_listFile = listFile;
		if (_listFile != null) {
			_ctrlListPath.setText(_listFile.getPath());
		} else {
			_ctrlListPath.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * One static chooser serves all instances, so the folder last browsed is remembered across
	 * panels.
	 */
	private static JFileChooser __dlgFileChooser = null;

	/**
	 * Created once under the class lock, using the first plug-in's directory and an XML filter;
	 * later callers get the same configured chooser.
	 */
	private static synchronized JFileChooser getDlgFileChooser(Plugable plugable) {
		if (__dlgFileChooser == null) {
			__dlgFileChooser = new JFileChooser();
			JChooserFileUtility.configureCurrentDirectory(__dlgFileChooser, plugable);
			JChooserFileUtility.configureFileFilter(__dlgFileChooser, JChooserFileUtility.Type.XML);
		}
		return __dlgFileChooser;
	}

	/**
	 * Reset the controls to their default values
	 */
	public void defaultValues() {
		// Approximate returns to its forced value; the simplified box is left as it is.
		_ctrlListCheck.setSelected(false);
		setListFile(null);
		refreshCtrlCheck();
		_ctrlApproximate.setSelected(_forcePessimist);
	}

	/**
	 * Set if the result should be simplified, if forceTrue you can't modify
	 * this value
	 */
	public void configureSimplified(Boolean simplifiedMode, boolean forceTrue) {
		// forceTrue checks and locks the box. Otherwise null shows partial and any other value
		// sets the check. The combo is then always refreshed to match.
		_forceSimplified = forceTrue;
		if (_forceSimplified) {
			_ctrlSimplified.setSelected(true);
			_ctrlSimplified.setEnabled(false);
		} else {
			if (simplifiedMode == null) {
				_ctrlSimplified.setPartial(true);
				_ctrlSimplified.setState(PartialCheckBox.State.PARTIAL);
			} else {
				_ctrlSimplified.setPartial(false);
				_ctrlSimplified.setSelected(simplifiedMode);
			}
			_ctrlSimplified.updateUI();
		}
		refreshCtrlSimplified();
	}

	/**
	 * Set if the result should be approximate. If pessimistCompute is null the
	 * control is set partial; if forceTrue you can't modify this value
	 */
	public void configureApproximate(Boolean pessimistCompute, boolean forceTrue) {
		// When forced, the box is checked and the method returns early; updateCtrls then keeps it
		// disabled.
		_forcePessimist = forceTrue;
		if (_forcePessimist) {
			_ctrlApproximate.setSelected(true);
			return;
		}
		// case of normal state
		if (getLimitOrder() != null && getLimitOrder() >= 0) {
			if (pessimistCompute == null) {
				_ctrlApproximate.setPartial(true);
				_ctrlApproximate.setState(PartialCheckBox.State.PARTIAL);
			} else {
				_ctrlApproximate.setPartial(false);
				_ctrlApproximate.setSelected(pessimistCompute);
			}
			_ctrlApproximate.updateUI();
		} else {
			_ctrlApproximate.setSelected(false);
		}
	}

	/**
	 * Set file list
	 * 
	 * @param listFile
	 *            file, used only if checkList is true
	 * @param checkList
	 *            check state of the checkbox, null for partial
	 */
	public void configureListFile(Boolean checkList, File listFile) {
		// For null, the box is set selected before being set partial. The file is kept only when
		// checkList is TRUE and listFile is not null, so configureListFile(null, f) yields a
		// partial box with no file.
		if (checkList == null) {
			_ctrlListCheck.setSelected(true);
			_ctrlListCheck.setState(PartialCheckBox.State.PARTIAL);
		} else {
			_ctrlListCheck.setSelected(checkList);
		}
		_ctrlListCheck.updateUI();
		if (checkList != null && checkList && listFile != null) {
			setListFile(listFile);
		} else {
			setListFile(null);
		}
		refreshCtrlCheck();
	}

	public Boolean isSimplified() {
		// Null signals the partial state; otherwise the plain checked state is returned.
		if (_ctrlSimplified.getState() == PartialCheckBox.State.PARTIAL) {
			return null;
		}
		return _ctrlSimplified.isSelected();
	}

	public Boolean isApproximate() {
		if (_ctrlApproximate.getState() == PartialCheckBox.State.PARTIAL) {
			return null;
		}
		return _ctrlApproximate.isSelected();
	}

	/**
	 * Get file list (null if no file used)
	 */
	public File getListFile() {
		// After configureListFile(null, f) the box is selected but partial and _listFile is null,
		// so this returns null.
		if (_ctrlListCheck.isSelected()) {
			return _listFile;
		}
		return null;
	}
}
