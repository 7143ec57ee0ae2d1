/*
 * Checks that delItem on the attribute values table model fires its table event after the row is
 * removed, so a listener reading getRowCount sees 2 of the 3 rows. The three values are null, and
 * the test reads only the row count.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class DBAttribValuesTablePanelTest {

	@Test
	public void delItemFiresAfterTheRowIsRemoved() {
		final DBAttribValuesTablePanel.DBAttribValuesTableModel model = new DBAttribValuesTablePanel.DBAttribValuesTableModel();
		model.setItems(new ArrayList<DBAttrib.Value>(Arrays.asList((DBAttrib.Value) null, null, null)));
		final int[] countAtEvent = { -1 };
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				countAtEvent[0] = model.getRowCount();
			}
		});

		model.delItem(1);

		assertEquals(2, countAtEvent[0]);
	}
}
