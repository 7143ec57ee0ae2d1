/*
 * Checks that FmeaTable sorts by the intended column after the user has swapped the columns. The
 * sort is requested once from the popup menu of view column 0 and once from a SortData whose first
 * column is Code. The helper builds a Function entity with its key Name column and a string Code
 * attribute, plus two entities, a with code 2 and b with code 1. It shows them in a table whose
 * two columns are swapped.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.SortData;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import org.junit.Test;

/** Sorting after the user moved the columns sorts by the chosen column. */
public class FmeaTableTest
{
	/**
	 * These are set by the helper so that the SortData test can name the same column definitions.
	 */
	private FmeaColumnDefinition _name;
	private FmeaColumnDefinition _code;

	@Test
	public void popupSortAfterColumnMoveSortsTheClickedColumn()
	{
		FmeaTable table = newTableWithMovedColumns();
		// View column 0 is now the Code column.
		table.configureColumnPopupMenu(0);
		((JMenuItem) ((JPopupMenu) table._columnPopupMenu).getComponent(0)).doClick();

		// Ordered by Code ascending, b (code 1) comes before a (code 2). View column 1 now shows
		// Name, so row 0 reads b.
		assertEquals("b", table.getValueAt(0, 1));
	}

	@Test
	public void sortDataAfterColumnMoveSortsAndMarksItsFirstColumn()
	{
		FmeaTable table = newTableWithMovedColumns();
		SortData sortData = new SortData(false);
		sortData.addColumn(_code, "ascending");
		sortData.addColumn(_name, "ascending");
		// Code is added first, so it is the primary sort key. Name only breaks ties, and the two
		// codes differ.
		table.sort(sortData);

		assertEquals("b", table.getValueAt(0, 1));
		// Asks the header renderer for view column 0, which is Code after the move, and expects a
		// sort icon there.
		JToggleButton header = (JToggleButton) table.getSorterTableHeader().getSortingRenderer()
				.getTableCellRendererComponent(table, "Code", false, false, -1, 0);
		assertNotNull(header.getIcon());
	}

	/** Rows a/2 and b/1, model columns Name then Code, shown as Code then Name. */
	private FmeaTable newTableWithMovedColumns()
	{
		DBUser user = new DBUser(1, "tester");
		DBFolder analysis = new DBFolder();
		analysis.setName("Analysis");
		analysis.setUserOwner(user);
		DBFolder folder = new DBFolder(analysis, user);
		folder.setName("1.0");
		Fmea fmea = new DBTableFMEA(folder).getFMEA();

		FmeaEntityDefinition function = new FmeaEntityDefinition("EntityDefinition100");
		function.setName("Function");
		FmeaAttributeDefinition code = new FmeaAttributeDefinition("AttributeDefinition100", "Code");
		code.setType(FmeaAttributeDefinition.String_2);
		function.addAttributeDefinition(code);
		fmea.addEntityDefinition(function);
		_name = new FmeaColumnDefinition(null, "Name", function, function.getAttributeDefinition(function.getKey()));
		_code = new FmeaColumnDefinition(null, "Code", function, code);
		fmea.getModel().getTableDefinition().addColumnDefinition(_name);
		fmea.getModel().getTableDefinition().addColumnDefinition(_code);
		fmea.createEntity(function, "a").setAttributeValue(code.getKey(), "2");
		fmea.createEntity(function, "b").setAttributeValue(code.getKey(), "1");

		FmeaTable table = new FmeaTable(fmea, null);
		// Swaps the two view columns: view 0 shows Code and view 1 shows Name, while the model
		// order stays Name then Code.
		table.moveColumn(0, 1);
		return table;
	}
}
