/*
 * Lets a table model report whether a single cell holds an error, which renderers then mark.
 */
package com.ralrolin.cecilia.core.swing.table;

public interface TableModelWithError 
{
	boolean withError (int row, int col);
}
