package com.ralrolin.cecilia.dbobj.faulttree.gui;

import javax.swing.table.TableModel;

/**
 * Adds the visible-column model and a refresh hook to TableModel for ItemDefaultJTable.
 */
public interface ItemTableModel extends TableModel
{
	// -------------------- REFRESH GLOBAL --------------
	// Rechargement global
	void refresh(boolean rowsChanged, boolean columnsChanged);
	// Modele des colonnes visibles
    ItemAbstractColumnsModel getColumnModel();

}
