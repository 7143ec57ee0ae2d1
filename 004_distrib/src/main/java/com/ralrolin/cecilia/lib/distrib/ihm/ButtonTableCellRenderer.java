package com.ralrolin.cecilia.lib.distrib.ihm;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu de cellule de bouton : le meme bouton "..." que {@link ButtonEditor}, sur le fond de la
 * ligne (selectionnee ou non).
 */
public class ButtonTableCellRenderer implements TableCellRenderer {

	JButton _button;

	JPanel _labelBut;

	public ButtonTableCellRenderer() {
		// One panel and one button are shared by every cell; each call must set all the state it
		// depends on.
		_labelBut = new JPanel(new GridBagLayout());
		_button = new JButton("...");
		// No weight and no fill: the button keeps its preferred size, centred in a panel that
		// fills the cell.
		_labelBut.add(_button,
		    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Only the background follows the selection; value and focus are ignored.
		_labelBut.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return _labelBut;
	}
}
