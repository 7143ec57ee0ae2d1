/*
 * Builds clipboard content from a table's selected cells in two forms at once, tab-separated plain
 * text and an HTML table, both wrapped in an HtmlTransferable. Cell text comes from the table
 * itself when it implements HelperConvert, otherwise from a Convertable value, otherwise from
 * toString. The nested list handler copies the selected list values into a temporary one-column
 * table and runs the same table path on it.
 */
package com.ralrolin.cecilia.core.swing.table;

import com.ralrolin.cecilia.core.swing.HtmlTransferable;
import com.ralrolin.cecilia.lib.util.format.Convertable;
import com.ralrolin.cecilia.lib.util.format.HtmlConverter;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * This is a default TransferHandler. It provides copy/paste support for JTable and JList.
 * For a JList, importing/pasting is not supported without overriding canImport() and importData.
 * All strings are converted to Strings in a tab or line delimited tabular format.
 *
 * This implementation will work with a table.
 */
public class JTableTransfertHandler extends TransferHandler implements UIResource
{
	/**
	 * Lets the table, or a list, decide the text of each cell. When present, it takes precedence
	 * over Convertable values.
	 */
	public static interface HelperConvert
	{
		public String convertToString(Object obj, int row, int col);
	}
	
	/**
	 * A TransferHandler that implements a Copy for JLists.
	 * The "values" being transfered are the values in the selected
	 * cells in the JList.
	 */
	public static class JListTransferHandler extends JTableTransfertHandler
	{
		protected Transferable createTransferable(JComponent c)
		{
			if (c instanceof JList) {
				JList list = (JList)c;

				// Only a JList subclass that itself implements HelperConvert has its conversion
				// used.
				boolean convert = list instanceof JTableTransfertHandler.HelperConvert;
				
				ListModel listModel = list.getModel();
				int[] selectedIdxs = list.getSelectedIndices();
				// Une ligne par valeur selectionnee
				Object[][] valuesList = new Object[selectedIdxs.length][];
				
				for (int i=0; i<selectedIdxs.length; i++) {
					valuesList[i] = new Object[]{ listModel.getElementAt(selectedIdxs[i]) };
				}
				
				DefaultTableModel model = new DefaultTableModel(valuesList, new Object[]{"null"});
				
				// A fresh JTable allows row selection but not column selection. So once all rows
				// are selected, the table path takes every row and the single column.
				JTable table = !convert ? new JTable(model) : new JTableConvertString(model) {
					@Override
					public String convertToString(Object obj, int row, int col)
					{
						return ((HelperConvert)list).convertToString(obj, row, col);
					}
				};
				// With an empty list selection, the temporary table has no rows and the table path
				// returns null.
				if (table.getRowCount() > 0) {
					table.setRowSelectionInterval(0, table.getRowCount()-1);
				}
				table.setColumnSelectionInterval(0, 0);
				
				return super.createTransferable( table );
			}
			
			return super.createTransferable(c);
		}
		
		/**
		 * Abstract so that the anonymous subclass above supplies convertToString by forwarding it
		 * to the list.
		 */
		private static abstract class JTableConvertString extends JTable implements HelperConvert {
			
			public JTableConvertString(TableModel model)
			{
				super(model);
			}
		}
	}

	

	protected Transferable createTransferable(JComponent c)
	{
		if (c instanceof JTable) {
			HelperConvert helper = null;
			JTable table = (JTable)c;
			
			if (c instanceof HelperConvert) {
				helper = (HelperConvert)c;
			}
			
			int[] rows;
			int[] cols;

			// With neither kind of selection allowed, there is nothing to copy.
			if (!table.getRowSelectionAllowed() && !table.getColumnSelectionAllowed()) {
				return null;
			}

			// When a dimension cannot be selected, every row or column is taken. For example,
			// selectable rows with non-selectable columns give the selected rows across all
			// columns.
			if (!table.getRowSelectionAllowed()) {
				int rowCount = table.getRowCount();

				rows = new int[rowCount];
				for (int counter = 0; counter < rowCount; counter++) {
					rows[counter] = counter;
				}
			}
			else {
				rows = table.getSelectedRows();
			}

			if (!table.getColumnSelectionAllowed()) {
				final int colCount = table.getColumnCount();
				cols = new int[colCount];

				for (int counter = 0; counter < colCount; counter++) {
					cols[counter] = counter;
				}
			}
			else {
				cols = table.getSelectedColumns();
			}

			if (rows == null || cols == null || rows.length == 0 || cols.length == 0) {
				return null;
			}

            // label-name -> text-value (PlainText)
            StringBuilder plainBuf = new StringBuilder();
            
            // label-name -> html-1.0-css(value)-string-value
			StringBuilder htmlBuf = new StringBuilder();
			final HtmlConverter htmlConverter = new HtmlConverter();

			htmlBuf.append("<HTML>\n\n<BODY TEXT=\"#000000\">\n<TABLE FRAME=VOID CELLSPACING=0 RULES=NONE");
			htmlBuf.append(" COLS=").append(cols.length).append(" BORDER=0>\n");

			htmlBuf.append("  <COLGROUP>");
			
			// Each HTML column width equals that column's current width in the table's column
			// model.
			for (int col=0; col<cols.length; col++) 
				htmlBuf.append("<COL WIDTH=").append(table.getColumnModel().getColumn(cols[col]).getWidth()).append(">");
			
			htmlBuf.append("</COLGROUP>\n");


			htmlBuf.append("  <TBODY>\n");
			
			for (int row = 0; row < rows.length; row++) {
				htmlBuf.append("    <TR>\n");
				
				for (int col = 0; col < cols.length; col++) {
					Object obj = table.getValueAt(rows[row], cols[col]);
					String humanValue = "";
					String htmlValue = null;
					
					if (helper != null) {
						// Le module 'Parent' de ce 'TransferHandler'
						humanValue =  helper.convertToString(obj, rows[row], cols[col]);
					}
					else if (obj != null && obj instanceof Convertable) {
						// A Convertable value supplies its own HTML, so only such values skip the
						// generic conversion below.
						humanValue = ((Convertable)obj).convertToString();
						htmlValue = ((Convertable)obj).convertToHTML();
					}
					else {
						humanValue = (obj == null) ? "" : obj.toString();
					}

	                // Ajout valeur au format plain-text
					plainBuf.append( humanValue ).append("\t");

					if (htmlValue == null) {
						htmlValue = htmlConverter.toHTML(humanValue);
					}
					
	                // Ajout valeur au format html/css
					htmlBuf.append("      <TD WIDTH=").append(table.getColumnModel().getColumn(cols[col]).getWidth());
					
					// The row height is written only on the first cell of each row.
					if (col==0)
						 htmlBuf.append(" HEIGHT=").append(table.getRowHeight(rows[row]));
					
					htmlBuf.append(">");
					htmlBuf.append(htmlValue).append("</TD>\n");
				}
				
				
				// Replaces the trailing tab with a newline; the earlier check guarantees at least
				// one column, so a tab is there. Cells a, b / c, d become a TAB b NEWLINE c TAB d
				// once the final newline is removed below.
				plainBuf.deleteCharAt(plainBuf.length()-1).append("\n");
				htmlBuf.append("    </TR>\n");
			}

			plainBuf.deleteCharAt(plainBuf.length()-1);

			htmlBuf.append("  </TBODY>\n");
			htmlBuf.append("</TABLE>\n</BODY>\n\n</HTML>");

			return new HtmlTransferable(htmlBuf.toString(), plainBuf.toString());
		}

		return null;
	}

	/**
	 * Only COPY is offered, so cut and move are not available through this handler.
	 */
	public int getSourceActions(JComponent c)
	{
		return COPY;
	}
}
