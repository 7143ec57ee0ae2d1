package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.table.ArrayTableModel;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;

import java.util.ArrayList;

/**
 * Modéle de table des Couches
 */
class AlgaSheetTableModel extends ArrayTableModel<AlgaSheet> {

	boolean _bReadOnly = false;

	public void setReadOnly(boolean b) {
		_bReadOnly = b;
	}

	public boolean isReadOnly() {
		return _bReadOnly;
	}

	/**
	 * Constructeur par données: ArrayList
	 * @param aData - (ArrayList), liste de données
	 */
	public AlgaSheetTableModel(ArrayList<AlgaSheet> aData) {
		super(aData);
	}
	
	// Caractéristiques de la table

	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return ResMsgOcas.getString("VOC_NUMBER");
		case 1:
			return ResMsgVoc.getString("VOC_NAME");
		case 2:
			return ResMsgOcas.getString("VOC_VISIBLE");
		case 3:
			return ResMsgOcas.getString("VOC_SELECTED");
		}
		return "Error";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return Boolean.class;
		case 3:
			return Boolean.class;
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (isReadOnly()) {
			// When read-only, only the Visible and Selected columns stay editable; number and name
			// are locked.
			return (column > 1);
		}
		return true;
	}

	//
	//// Lecture et écriture des valeurs
	//

	public Object getValueAt(int row, int column) {
		AlgaSheet sheet = getItemAt(row);

		switch (column) {
		case 0:
			return sheet.getNumber();
		case 1:
			return sheet.getName();
		case 2:
			return sheet.isVisible();
		case 3:
			return sheet.isSelected();
		}
		return null;
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int column) {		
		AlgaSheet sheet = getItemAt(row);
		
		switch (column) {
		case 0: {
			if (aValue instanceof Number) {
				int id = ((Number)aValue).intValue();
				// Numbers are kept within 0..30 so each fits one bit of the int mask built in the
				// panel's addData, and 10..30 map to letters A..U in the renderer.
				if ((id < 0) || (id > 30)) return;
				if (id == sheet.getNumber()) return;
				// A number already used by another row is refused silently, so numbers stay unique
				// across the table.
				for (int i = 0; i < getRowCount(); i++) {
					if (i == row) continue;
					if (id == getItemAt(i).getNumber()) {
						return;
					}
				}
				sheet.setNumber(id);				
			}
		} break;
		case 1: {
			if (aValue instanceof String) {
				String name = ((String)aValue).trim();
				// Blank or whitespace-only names are ignored, and a name used by another row is
				// refused, so names stay unique and non-empty.
				if (name.isEmpty()) return;
				if (name.equals(sheet.getName())) return;
				for (int i = 0; i < getRowCount(); i++) {
					if (i == row) continue;
					if (name.equals( getItemAt(i).getName())) {
						return;
					}
				}
				sheet.setName(name);
			}
		} break;
		case 2: {
			if (aValue instanceof Boolean) {
				boolean bVisible = ((Boolean)aValue).booleanValue();
				// The selected sheet may never be hidden; unchecking its Visible cell is ignored.
				if ((!bVisible) && sheet.isSelected()) return; // la selected est toujours forcée visible.
				sheet.setVisible(bVisible);
			}
		} break;
		case 3: {
			if (aValue instanceof Boolean) {
				boolean bSelected = ((Boolean)aValue).booleanValue();
				// Unchecking Selected is ignored, so the only way to change the current sheet is
				// to select another one; at most one row is ever selected.
				if (!bSelected) return; // on ne peut pas déselectionner...(seulement par la selection d'une autre).
				// déjà selectionnée, ça ne bouge pas !
				if (bSelected == sheet.isSelected()) {
					return;
				}
				// trouver une éventuelle précédente et la mettre à "false" dans la table
				int oldSelectIndex = -1;				
				// The loop stops at the first other selected row found, since the one-selected
				// rule allows no more than one.
				for (int i = 0; (oldSelectIndex == -1) && (i < getRowCount()); i++) {
					if (i == row) continue;
					if (getItemAt(i).isSelected())
						oldSelectIndex = i;
				}
				
				// on positionne la nouvelle couche selected (et donc forcément visible...)
				sheet.setSelected(true);
				// Selecting a hidden sheet also makes it visible, and the Visible cell is
				// refreshed so the table shows it.
				if (!sheet.isVisible()) {
					sheet.setVisible(true);					
					fireTableCellUpdated(row, 2);
				}
				
				// On positionne la couche précédemment selected à "false"
				if (oldSelectIndex != -1) {
					// The previous selection is cleared after the new one is set, and only its
					// Selected cell is refreshed.
					getItemAt(oldSelectIndex).setSelected(false);				
					fireTableCellUpdated(oldSelectIndex, column);
				}
			}
		} break;
		};	
	}
}
