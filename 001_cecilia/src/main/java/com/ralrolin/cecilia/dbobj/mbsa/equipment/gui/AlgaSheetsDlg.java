/*
 * Dialog for editing layer sheets: the table panel sits in the centre, and below it are the "all
 * visible" and "all invisible" buttons above the standard button panel from createButPanel.
 * setSheets loads the table with sheets produced by each source's getCopy and sets read-only mode.
 * getSheets returns the model's list as the table has edited it. The visibility actions change
 * that list directly and then repaint the table.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Boîte de dialog de sélection des couches
 *
 */
public class AlgaSheetsDlg extends JDialogCecilia {

	/**
	 * The panel and the model share this model instance, so edits made in the panel show up in
	 * getSheets.
	 */
	AlgaSheetTableModel _ctrlModel;
	AlgaSheetTablePanel _ctrlPanel;
	JButton _allVisibleButton;
	JButton _allInvisibleButton;


	/**
	 * make() builds and packs the content before the dialog is centred, so the centring uses the
	 * packed size.
	 */
	public AlgaSheetsDlg(Window win) {
		super(win, true);
		setTitle(ResMsgOcas.getString("TITLE_ALTA_SHEETS"));
		// Création
		make();
		// Recentre
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
	}

	public JTable getTable() {
		return _ctrlPanel.getTable();
	}

	/**
	 * Construction de la boîte de dialogue
	 *
	 */
	private void make() {
		// The model starts empty, and setSheets fills it later.
		_ctrlModel = new AlgaSheetTableModel(new ArrayList<AlgaSheet>());
		_ctrlPanel = new AlgaSheetTablePanel(this, _ctrlModel);
		_ctrlPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(_ctrlPanel, BorderLayout.CENTER);
		
		// Panneau de "visibilités" au sud
		JPanel panel = new JPanel(new BorderLayout());
		JPanel selectAllButtonPanel = new JPanel(new FlowLayout());
		AbstractAction actAllVisible = new AbstractAction(ResMsgVoc.getString("LAYERS_ALL_VISIBLE")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The buttons are switched directly rather than through refreshCtrl, and
				// fireTableDataChanged repaints every checkbox.
				getSheets().forEach(o -> o.setVisible(true));
				_ctrlModel.fireTableDataChanged();
				_allVisibleButton.setEnabled(false);
				_allInvisibleButton.setEnabled(true);
			}
		};
		AbstractAction actAllInvisible = new AbstractAction(ResMsgVoc.getString("LAYERS_ALL_INVISIBLE")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected sheet is skipped because the table model keeps the selected sheet
				// visible.
				getSheets().stream().filter(o -> !o.isSelected()).forEach(o -> o.setVisible(false));
				_ctrlModel.fireTableDataChanged();
				_allInvisibleButton.setEnabled(false);
				_allVisibleButton.setEnabled(true);				
			}
		};
		_allVisibleButton = new JButton(actAllVisible);
		// Both buttons start in a fixed state before any sheets are loaded, and refreshCtrl later
		// sets them from the real counts.
		_allVisibleButton.setEnabled(false);
		_allInvisibleButton = new JButton(actAllInvisible);
		_allInvisibleButton.setEnabled(true);
		// Handing the buttons to the panel lets refreshCtrl enable them as the data changes.
		_ctrlPanel.setVisibleButtons(_allVisibleButton, _allInvisibleButton);
		selectAllButtonPanel.add(_allVisibleButton);
		selectAllButtonPanel.add(_allInvisibleButton);
		panel.add(selectAllButtonPanel, BorderLayout.NORTH);
		panel.add(createButPanel(), BorderLayout.SOUTH);

		getContentPane().add(panel, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * set des couches et visibilités
	 */
	public void setSheets(List<AlgaSheet> sheets, boolean bReadOnly) {
		CopyUtility bypass = new CopyUtility.ByPass();
		
		ArrayList<AlgaSheet> copySheets = new ArrayList<AlgaSheet>(sheets.size());
		for (AlgaSheet srcSheet : sheets) {		
			AlgaSheet cpySheet = srcSheet.getCopy(false, bypass);
			copySheets.add(cpySheet);				
		}
		// The table edits the sheets returned by getCopy rather than the entries of the sheets
		// list passed in.
		_ctrlModel.setData(copySheets);
		// In read-only mode the model allows editing only the visible and selected columns, and
		// the panel disables add and delete.
		_ctrlModel.setReadOnly(bReadOnly);
	}

	/**
	 * retour de la liste des couches
	 */
	public List<AlgaSheet> getSheets() {		
		return _ctrlModel.getData();
	}

	/**
	 * Verifie la saisie de parametre
	 * @return true si tout est ok, false sinon.
	 */
	@Override
	protected boolean verifyParameters() {
		// Il n'y a jamais d'erreur.
		return true;
	}

}
