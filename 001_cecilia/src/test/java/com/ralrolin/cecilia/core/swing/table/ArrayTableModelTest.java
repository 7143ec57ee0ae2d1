/*
 * Checks that removing a row from ArrayTableModel and from TableDecoredModel fires the table event
 * only after the row is gone, so a listener that reads the row count sees the new size. Each test
 * fills three rows, removes one, and expects the count recorded at the last event to be 2.
 */
package com.ralrolin.cecilia.core.swing.table;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.junit.Test;

public class ArrayTableModelTest {

	/** Records the row count the model reports while a listener handles each event. */
	static int[] listenRowCount(final TableModel model) {
		// Starts at -1 so a test can tell when no event arrived. The one-element array lets the
		// anonymous listener store a value that the caller can read back.
		final int[] countAtEvent = { -1 };
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				countAtEvent[0] = model.getRowCount();
			}
		});
		return countAtEvent;
	}

	@Test
	public void removeDataFiresAfterTheRowIsRemoved() {
		ArrayTableModel<String> model = new ArrayTableModel<String>(new ArrayList<String>(Arrays.asList("a", "b", "c"))) {
			public int getColumnCount() { return 1; }
			public Object getValueAt(int r, int c) { return getItemAt(r); }
		};
		int[] countAtEvent = listenRowCount(model);

		model.removeData("b");

		assertEquals(2, countAtEvent[0]);
	}

	@Test
	public void tableDecoredRemoveDataFiresAfterTheRowIsRemoved() {
		TableDecoredModel<TableDecoredItem> model = new TableDecoredModel<TableDecoredItem>(null);
		model._array.addAll(Arrays.asList((TableDecoredItem) null, null, null));
		int[] countAtEvent = listenRowCount(model);

		model.removeData(1);

		assertEquals(2, countAtEvent[0]);
	}
}
