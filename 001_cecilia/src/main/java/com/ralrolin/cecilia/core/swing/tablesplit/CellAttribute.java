/*
 * Declares operations that grow a cell grid by one column or one row, insert a row at an index,
 * and get or set its size.
 */
package com.ralrolin.cecilia.core.swing.tablesplit;

import java.awt.Dimension;

public interface CellAttribute {
    public void addColumn();
    public void addRow();
    public void insertRow(int rowIndex);

    public Dimension getSize();
    public void setSize(Dimension size);
}
