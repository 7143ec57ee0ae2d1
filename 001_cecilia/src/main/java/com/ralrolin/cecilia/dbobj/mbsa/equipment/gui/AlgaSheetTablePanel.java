/*
 * Shows the layer sheets in a table, with the base panel's add and delete actions plus up/down
 * actions for reordering. refreshCtrl recomputes which actions are enabled from the current
 * selection, read-only mode and sheet states, and it also drives the two visibility buttons that
 * the owning dialog hands in through setVisibleButtons. Those buttons must be set before
 * refreshCtrl runs on a disabled panel. addData picks the lowest free sheet number from 1 to 30.
 * delData removes only the selected sheets that have no graphs.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.ArrayTableModel;
import com.ralrolin.cecilia.core.swing.table.TablePanel;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Zone de la table des AlgaSheet
 *
 */
class AlgaSheetTablePanel extends TablePanel {

	/** Action 'Up' */
	protected CeciliaAction _ctrlUp;
	/** Action 'Down' */
	protected CeciliaAction _ctrlDown;

	/**
	 * Both visibility buttons belong to the dialog and are only enabled or disabled here.
	 */
	JButton _allVisibleButton;
	JButton _allInvisibleButton;


	public AlgaSheetTablePanel(Window wind, AlgaSheetTableModel aModel) {
		super(wind, aModel, true, true);
	}

	public JTable getTable() {
		return _ctrlTable;
	}

	@Override
	protected AlgaSheetTableModel getTableModel() {
		// The constructor only accepts an AlgaSheetTableModel and passes it to the base class, and
		// this cast relies on that.
		return (AlgaSheetTableModel)super.getTableModel();
	}

	@Override
	protected void createActions() {
		super.createActions();

		// The up and down actions are created after the base actions, and the menu and toolbar
		// then append them after the base entries.
		_ctrlUp = new CeciliaAction(
			ResIcoCore.getImageIcon("BUT_UP"),
			ResMsgVoc.getString("VOC_UP"),
			ResMsgCore.getString("ACTION_UP_TTIP")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The action can fire with nothing selected, so it does nothing until at least one
				// row is selected.
				if (getSelectedRowCount() > 0) {
					doUp();
				}
			}
		};
		_ctrlDown = new CeciliaAction(
			ResIcoCore.getImageIcon("BUT_DOWN"),
			ResMsgVoc.getString("VOC_DOWN"),
			ResMsgCore.getString("ACTION_DOWN_TTIP")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedRowCount() > 0) {
					doDown();
				}
			}
		};
	}

	/**
	 * Menu Creation. Add a actions.
	 *
	 * @param popupList - (JPopupMenu),
	 */
	@Override
	protected JPopupMenu createMenuActions(JPopupMenu popupList) {
		super.createMenuActions(popupList);
		// The separator keeps the reordering entries apart from the base menu entries.
		popupList.addSeparator();
		popupList.add(_ctrlUp);
		popupList.add(_ctrlDown);
		return popupList;
	}

	/**
	 * Tool Bar Creation. Add actions
	 */
	@Override
	protected void createToolBarActions(Container aPanel) {
		super.createToolBarActions(aPanel);
		aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		aPanel.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
		aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		aPanel.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
	}

	/**
	 * Contrôle: table
	 *
	 * @return a JTable for this panel
	 */
	@Override
	protected JTable createCtrlCollection() {
		JTable table = super.createCtrlCollection();

		TableColumn column = null;
		// Widths follow the model's column order: number 50, name 150, visible 50, selected 50.
		for (int i = 0; i < getTableModel().getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			switch (i) {
			case 0: // les indices
				column.setPreferredWidth(50);
				break;
			case 1: // le nom du dbObjet
				column.setPreferredWidth(150);
				break;
			case 2: // Invisible
				column.setPreferredWidth(50);
				break;
			case 3: // selectionné
				column.setPreferredWidth(50);
				break;
			}
		}
		table.setRowHeight(20);

		// Numbers above 9 get a letter suffix counted from 10, so 10 shows "10 (A)", 15 shows "15
		// (F)" and 30 shows "30 (U)". Numbers from 0 to 9 show plain digits.
		DefaultTableCellRenderer idRender = new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The super call sets colours, font and focus for the selection state, and only
				// the text is overridden afterwards.
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value instanceof Integer) {
					int i = ((Integer)value).intValue();
					if (i > 9) {
						StringBuilder sb = new StringBuilder(32);
						sb.append(i).append(" (").append((char)('A' + i - 10)).append(")");
						setText(sb.toString());
					} else {
						setText(value.toString());
					}
				}
				return this;
			}
		};
		idRender.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		// The renderer is registered for Integer.class, and only column 0 reports that class, so
		// only the number column uses it.
		table.setDefaultRenderer(Integer.class, idRender);

		// Several ranges can be selected so that up, down and delete can act on many rows at once.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		return table;
	}
	
	void setVisibleButtons(JButton btnAllVisible, JButton btnAllInvisible) {
		this._allVisibleButton = btnAllVisible;
		this._allInvisibleButton = btnAllInvisible;
	}

	@Override
	protected void refreshCtrl() {
		// A disabled panel turns every action off, including both visibility buttons, which are
		// used here without a null check.
		if (!isEnabled()) {
			_ctrlAdd.setEnabled(false);
			_ctrlDel.setEnabled(false);
			_ctrlUp.setEnabled(false);
			_ctrlDown.setEnabled(false);
			
			_allInvisibleButton.setEnabled(false);
			_allVisibleButton.setEnabled(false);
		}
		else {
			AlgaSheetTableModel model = getTableModel();
			
			// Read-only mode blocks adding and deleting, but up and down still follow the
			// selection.
			_ctrlAdd.setEnabled(!model.isReadOnly());
		
			int nbrSelect = getSelectedRowCount();

			boolean bDelete = false;
			boolean bUp = false;
			boolean bDown = false;

			// Every selected row can switch an action off. A sheet with graphs, or the selected
			// (current) sheet, blocks delete. Row 0 blocks up, and the last row blocks down. For
			// example, selecting rows 0 and 2 out of 5 disables up but keeps down.
			if (nbrSelect > 0) {
				bDown = true;
				bUp = true;
				bDelete = true;
				int[] viewRows = getSelectedRows();
				for (int i = 0; i < nbrSelect; i++) {
					// Selected view rows are used directly as model indexes, so this relies on the
					// view order matching the model order.
					int modelRow = viewRows[i];
					AlgaSheet sheet = model.getItemAt(modelRow);

					// si des graphs on ne peut pas supprimer
					if (sheet.getGraphs().size() > 0) {
						bDelete = false;
					}
					//si couche courante, on ne peut pas le supprimer
					if (sheet.isSelected()) {
						bDelete = false;
					}
					if (modelRow == 0) bUp = false;
					if (modelRow == model.getRowCount() - 1) bDown = false;
				}
			}
			_ctrlDel.setEnabled(bDelete && !model.isReadOnly());
			_ctrlUp.setEnabled(bUp);
			_ctrlDown.setEnabled(bDown);
			
			// "All invisible" needs more than one visible sheet, because the selected sheet stays
			// visible. With 3 visible and 1 hidden both buttons are enabled. With 1 visible and 3
			// hidden only "all visible" is enabled.
			if (_allInvisibleButton != null) {
				int nbVisible = 0;
				int nbInvisible = 0;
				for (int i = model.getRowCount()  - 1; i >= 0; i--) {
					AlgaSheet sheet = model.getItemAt(i);
					if (sheet.isVisible()) {
						nbVisible++;
					} else {
						nbInvisible++;
					}
				}
				_allInvisibleButton.setEnabled(nbVisible > 1);
				_allVisibleButton.setEnabled(nbInvisible > 0);
			}
		}
	}

	@Override
	protected void addData(int idx) {
		ArrayTableModel<AlgaSheet> model = getTableModel();
		// At 30 rows an error dialog is shown and nothing is added.
		if (model.getRowCount() >= 30) {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(this),
					ResMsgOcas.getString("ERR_SHEET_MAX") ,
					ResMsgVoc.getString("VOC_LAYERS"),					
					JOptionPane.ERROR_MESSAGE);

			return;
		}
		// recherche de l'indice conseillé pour la nouvelle couche
		int number = 0;
		// Bit n is set for each existing number n, and the first clear bit from 1 to 30 is taken.
		// For example, numbers 1, 2 and 4 give mask 10110 in binary, so the new number is 3. With
		// at most 29 rows at least one number from 1 to 30 is free.
		int idxMask = 0;
		for (int i = model.getRowCount()-1; i >= 0; i--) {
			idxMask |= (1 << model.getItemAt(i).getNumber());
		}
		for (int i = 1; (i <= 30) && (number == 0); i++) {
			if ((idxMask & (1 << i)) == 0) {
				number = i;
			}
		}
		// The name is the localized layer word followed by the number, for example the word plus "
		// 3".
		String name = ResMsgVoc.getString("VOC_LAYER")+ " " + number;
		AlgaSheet sheet = new AlgaSheet(number, name, -1, false, true);
		
		model.addData(sheet);
	}

	@Override
	protected void delData(int[] viewRows) {
		ArrayTableModel<AlgaSheet> model = getTableModel();
		
		ArrayList<AlgaSheet> delSheets = new ArrayList<AlgaSheet>(viewRows.length);
		// Sheets that have graphs are skipped silently, even if they are selected.
		for (int i = 0; i < viewRows.length; i++) {
			int modelRow = viewRows[i];
			AlgaSheet sheet = model.getItemAt(modelRow);
			if (sheet.getGraphs().size() == 0) {
				delSheets.add(sheet);
			}
		}
		
		// Sheets are collected as objects first, so removing one does not shift the indexes used
		// to find the others.
		for (int i=delSheets.size()-1; i >= 0; i--) {
			model.removeData(delSheets.get(i));
		}
	}

	protected void doUp() {
		int[] i = getSelectedRows();
		if (i.length == 0) {
			return;
		}
		// After up() returns, the rows at the indexes held in i are selected again, and
		// refreshCtrl recomputes the buttons for that selection.
		getTableModel().up(i);

		_ctrlTable.clearSelection();
		for (int j = 0; j < i.length; j++) {
			_ctrlTable.addRowSelectionInterval(i[j], i[j]);
		}
		refreshCtrl();
	}

	protected void doDown() {
		int[] i = getSelectedRows();
		if (i.length == 0) {
			return;
		}
		// Mirrors doUp, using the model's down().
		getTableModel().down(i);

		_ctrlTable.clearSelection();
		for (int j = 0; j < i.length; j++) {
			_ctrlTable.addRowSelectionInterval(i[j], i[j]);
		}
		refreshCtrl();
	}

}
