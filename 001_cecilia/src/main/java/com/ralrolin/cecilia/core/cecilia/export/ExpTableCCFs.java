/*
 * Exports CCF objects as five columns: name, description, type label, factors and law.
 * ExpTableWrap turns the folders into CCF instances before any row is read, and this class maps
 * each column to text.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;

import java.util.List;

public class ExpTableCCFs extends ExpTableWrap<CCF>
{
	public ExpTableCCFs(final List<DBFolder> ccfs)
	{
		super(ccfs, CCF.class);
	}

	@Override
	protected int getColumnCount()
	{
		return 5;
	}

	@Override
	protected String getColumnName(int col)
	{
		switch (col)
		{
			case 0 : return ResMsgVoc.getString("VOC_NAME");
			case 1 : return ResMsgVoc.getString("VOC_DESCRIPTION");
			case 2 : return ResMsgVoc.getString("VOC_TYPE");
			case 3 : return ResMsgVoc.getString("VOC_FACTOR");
			case 4 : return ResMsgVoc.getString("VOC_LAW");
			default: return "<error>";
		}
	}

	/////////////////////////////////////////////////////////
	@Override
	protected String getEntryAt(int col, CCF dbWrap)
	{
		String entry = "";
		switch (col)
		{
			// The name column takes the parent folder's name, while the description in column 1
			// comes from the CCF's own folder.
			case 0 : entry = dbWrap.getDBFolder().getParent().getName(); break;
			case 1 : entry = convertString(dbWrap.getDBFolder().getDescription()); break;
			case 2 : entry = dbWrap.getType().getLabel(); break;
			// Factors and law are shown through their toString, without the book's number format.
			case 3 : entry = dbWrap.getFactors().toString(); break;
			case 4 : entry = dbWrap.getLaw().toString(); break;
		}
		return entry;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Voir S'il n'y a pas des calculs a faire

	@Override
	protected ExpAlign getColumnAlign(int col)
	{
		return ExpAlign.LEFT;
	}
}
