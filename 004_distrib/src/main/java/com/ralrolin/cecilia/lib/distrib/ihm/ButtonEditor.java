/*
 * Supplies a table cell editor whose component is a panel, painted with the table selection
 * colour, that holds a single "..." button. When editing starts, the table records the edited row
 * and the table itself. A click on the button asks the history displayer to show that row's
 * history for the local peer and then ends editing.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * Editeur de cellule de bouton.
 * 
 * 
 */
public class ButtonEditor extends AbstractCellEditor implements TableCellEditor {

	JButton _button;

	JPanel _labelBut;

	/**
	 * Row of the cell being edited, set each time editing starts; it stays -1 until the first
	 * edit.
	 */
	int _currentRow = -1;

	JTableHightLight _table;

	/**
	 * Constructeur
	 * 
	 * @param displayer
	 *            Afficheur de l'historique
	 * @param localPeer
	 *            Pair local
	 */
	public ButtonEditor(final ReqHistoryDisplayer displayer, final PeerJXTA localPeer) {

		_labelBut = new JPanel(new GridBagLayout());
		_labelBut.setBackground(UIManager.getColor("Table.selectionBackground"));

		_button = new JButton("...");
		_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Affichage de l'historique de la ligne éditée
				displayer.displayHisto(_button, _currentRow, localPeer);
				// Ends editing right after showing the history so the table keeps no active
				// editor.
				fireEditingStopped();
			}
		});
		_labelBut.add(_button,
		    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object,
	 *      boolean, int, int)
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Mémorise la ligne éditée
		_currentRow = row;
		// The cast requires the table using this editor to be a JTableHightLight; any other table
		// type throws ClassCastException.
		_table = (JTableHightLight) table;
		return _labelBut;
	}

	public Object getCellEditorValue() {
		// The editor stores no value and always returns null when editing stops.
		return null;
	}

}
