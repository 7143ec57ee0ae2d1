/*
 * Base Swing table model that adds per-column width hints and row-highlighting hooks. resizeCols
 * copies each column's preferred, minimum and maximum width onto a JTable's column model.
 * Subclasses must supply the preferred width and may override the highlight tests, which default
 * to false.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public abstract class UtilTableModel extends AbstractTableModel {
   public abstract int getColumnSize(int column);

   public int getColumnSizeMax(int col) {
      // Boolean columns, usually shown as checkboxes, are capped at 60 pixels, and all other
      // columns at 800.
      return this.getColumnClass(col) == Boolean.class ? 60 : 800;
   }

   public int getColumnSizeMin(int col) {
      return 10;
   }

   public void resizeCols(JTable table) {
      TableColumnModel columns = table.getColumnModel();

      for(int i = 0; i < this.getColumnCount(); ++i) {
         columns.getColumn(i).setPreferredWidth(this.getColumnSize(i));
         columns.getColumn(i).setMinWidth(this.getColumnSizeMin(i));
         columns.getColumn(i).setMaxWidth(this.getColumnSizeMax(i));
      }

   }

   public boolean mustBeHighlightedBold(int row) {
      return false;
   }

   public boolean mustBeHighlightedRed(int row) {
      return false;
   }
}
