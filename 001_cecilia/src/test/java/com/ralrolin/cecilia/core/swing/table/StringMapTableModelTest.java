/*
 * Uses the shared listener helper to check that StringMapTableModel fires its event after the
 * removed key's row is gone, leaving 2 of 3 rows.
 */
package com.ralrolin.cecilia.core.swing.table;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringMapTableModelTest {

	@Test
	public void removeDataFiresAfterTheRowIsRemoved() {
		StringMapTableModel model = new StringMapTableModel();
		model.addData("a", "1");
		model.addData("b", "2");
		model.addData("c", "3");
		int[] countAtEvent = ArrayTableModelTest.listenRowCount(model);

		model.removeData("b");

		assertEquals(2, countAtEvent[0]);
	}
}
