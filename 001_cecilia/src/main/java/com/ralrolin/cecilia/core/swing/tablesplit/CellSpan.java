/*
 * Declares per-cell span access and a visibility check, plus combining given rows and columns into
 * one span or splitting a cell apart.
 */
package com.ralrolin.cecilia.core.swing.tablesplit;

public interface CellSpan {
    public final static int ROW = 0;
    public final static int COLUMN = 1;

    public int[] getSpan(int row, int column);
    public void setSpan(int[] span, int row, int column);
    public boolean isVisible(int row, int column);

    public void combine(int[] rows, int[] columns);
    public void split(int row, int column);
}
