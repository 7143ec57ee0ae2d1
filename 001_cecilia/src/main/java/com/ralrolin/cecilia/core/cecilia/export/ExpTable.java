/*
 * Base for tables exported to DocBook and scribe. Subclasses supply column count, names, widths,
 * alignment, row count and cell writers, and this class lays out the markup. A cell may span
 * several rows through getNbrRowsForValueAt, which defaults to 1. Scribe output is built in one
 * buffer and passed to the stream in a single call.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;

import java.io.IOException;
import java.util.logging.Level;

public abstract class ExpTable extends ExpComponent
{
	public enum ExpAlign
	{
		LEFT,
		CENTER,
		RIGHT;
		/**
		 * For example, LEFT gives "left" for DocBook and "L" for scribe.
		 */
		public String getDocbookCode()
		{
			return toString().toLowerCase();
		}
		public String getScribeCode()
		{
			return toString().substring(0, 1);
		}
	}

	/**
	 * With no title by default, the scribe title line is skipped.
	 */
	protected String getTitle() { return null; }
	protected abstract int getColumnCount();
	protected abstract String getColumnName(int col);
	protected ExpAlign getColumnAlign(int col)
	{
		return ExpAlign.CENTER;
	}
	protected int getColumnWidth(int col)
	{
		return 5;
	}
	protected abstract int getRowCount();
	protected int getNbrRowsForValueAt(int col, int row)
	{
		return 1;
	}
	@Override
	public void writeDocbook(DBKOutput output) throws IOException
	{
		int nbCol=getColumnCount();
		int nbRow=getRowCount();
		output.write("<informaltable frame=\"all\">\n",false);
		output.addIndent(1);
		output.write("<tgroup cols=\""+nbCol+"\"> \n",false);
		output.addIndent(1);
		// The header row is written only when the first column has a name. Header cells are always
		// centered, whatever the column alignment.
		if (getColumnName(0)!=null)
		{
			output.write("<thead><row>\n",false);
			output.addIndent(1);
			for (int i = 0; i < nbCol; i++)
			{
				output.write("<entry align=\"",false);
				output.write(ExpAlign.CENTER.getDocbookCode(),true);
				output.write("\">",false);
				output.write(getColumnName(i),true);
				output.write("</entry>\n",false);
			}
			output.addIndent(-1);
			output.write("</row></thead>\n",false);
		}
		output.write("<tbody>\n", false);
		output.addIndent(1);
		for (int row=0;row<nbRow;row++)
		{
			output.write("<row>\n",false);
			output.addIndent(1);
			for (int col=0;col<nbCol;col++)
			{
				int nbrRows=getNbrRowsForValueAt(row,col);
				// A span of 1 writes an aligned entry. A larger span n writes morerows n-1 with no
				// alignment, e.g. 3 gives morerows="2". A span below 1 writes no entry for that
				// cell.
				if (nbrRows==1)
				{
					output.write("<entry align=\"",false);
					output.write(getColumnAlign(col).getDocbookCode(),true);
					output.write("\">",false);
					writeDocbookEntryAt(output,col,row);
					output.write("</entry>\n",false);
				}
				else if (nbrRows>1)
				{
					output.write("<entry morerows=\""+(nbrRows - 1)+"\">",false);
					// Arguments are passed here as (col, row), as in the single-row branch.
					writeDocbookEntryAt(output,col,row);
					output.write("</entry>\n",false);
				}
			}
			output.addIndent(-1);
			output.write("</row>\n",false);
		}
		output.addIndent(-1);
		output.write("</tbody>\n", false);
		output.addIndent(-1);
		output.write("</tgroup>\n",false);
		output.addIndent(-1);
		output.write("</informaltable>\n",false);
	}
	protected abstract void writeDocbookEntryAt(DBKOutput output,int col, int row) throws IOException;
	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException
	{
		StringBuilder buffer=new StringBuilder();
		buffer.append("<TABLEAU>\n");
		String title=getTitle();
		if (title!=null && !title.isEmpty())
		{
			buffer.append("<TABTIT>").append(title).append("\n");
		}
		exportToScribe(buffer);
		buffer.append("<ETABLEAU>\n");
		scribe.concat(buffer.toString());
	}
	private void exportToScribe(StringBuilder buffer)
	{
		for (int col=0;col<getColumnCount();col++)
		{
			buffer.append("<TABCOL>"+getColumnName(col)+"\n");
		}

		StringBuilder cwidth=new StringBuilder();
		StringBuilder align=new StringBuilder();
		for (int col=0;col<getColumnCount();col++)
		{
			// Scribe widths are the column widths times 5/3 with integer division, e.g. 20 gives
			// 33 and 5 gives 8. The trailing separator is removed after the loop, which needs at
			// least one column.
			cwidth.append(getColumnWidth(col)*5/3);
			cwidth.append(" ");
			align.append(getColumnAlign(col).getScribeCode());
			align.append(" ");
		}
		cwidth.deleteCharAt(cwidth.length()-1);
		align.deleteCharAt(align.length()-1);
		buffer.append("<TABDEF CWIDTH = '");
		buffer.append(cwidth);
		buffer.append("' ALIGN = '");
		buffer.append(align);
		buffer.append("'>\n");
		logMsg(Level.FINEST, "ExpTable.Rules.Align = '"+align+"'");
		logMsg(Level.FINEST, "ExpTable.Rules.Width = '"+cwidth+"'");
		for (int row=0;row<getRowCount();row++)
		{
			// Each row is written as many times as its largest span, at least once. Every pass
			// writes a <C> line for every column, passing the pass index, so a span of 3 in a
			// 4-column table gives 12 lines.
			int maxSubCell=1;
			for (int col=0;col<getColumnCount();col++)
			{
				maxSubCell=Math.max(maxSubCell,getNbrRowsForValueAt(row,col));
			}
			for (int idxSubCell=0;idxSubCell<maxSubCell;idxSubCell++)
			{
				for (int col=0;col<getColumnCount();col++)
				{
					buffer.append("<C>");
					exportToScribeEntryAt(buffer,col, row, idxSubCell);
					buffer.append("\n");
				}
			}
		}
	}
	protected abstract void exportToScribeEntryAt(StringBuilder buffer,int col,int row,int idxSubCell);
}
