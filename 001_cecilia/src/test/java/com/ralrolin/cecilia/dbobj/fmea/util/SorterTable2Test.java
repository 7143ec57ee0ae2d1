/*
 * moveColumn(0, 2) moves column A to view position 2 and shifts B and C left. The test then checks
 * that sort(0, true) sets the first of the header renderer's sorted-column flags.
 */
package com.ralrolin.cecilia.dbobj.fmea.util;

import static org.junit.Assert.assertTrue;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class SorterTable2Test {

	@Test
	public void sortAfterColumnMoveSetsTheArrowOnTheSortedColumn() {
		SorterTable2 table = new SorterTable2();
		table.setDataModel(new DefaultTableModel(new Object[][] { { "b", "x", "1" }, { "a", "y", "2" } },
				new Object[] { "A", "B", "C" }));
		table.moveColumn(0, 2);

		table.sort(0, true);

		assertTrue(table.getSorterTableHeader().getSortingRenderer()._sortedColumns[0]);
	}
}
