/*
 * Exports parameter objects as four columns: reference path, description, type label and value.
 * ExpTableWrap converts the folders into DBParam wrappers when export starts, and this class only
 * maps each column to text.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;

import java.util.List;

public class ExpTableParameters extends ExpTableWrap<DBParam>
{
	public ExpTableParameters(final List<DBFolder> params)
	{
		super(params, DBParam.class);
	}

	///////////////////////////////////////////////////////////////////////
	@Override
	protected int getColumnCount()
	{
		return 4;
	}

	@Override
	protected String getColumnName(int col)
	{
		switch (col)
		{
			case 0 : return ResMsgVoc.getString("VOC_PATH");
			case 1 : return ResMsgVoc.getString("VOC_DESCRIPTION");
			case 2 : return ResMsgVoc.getString("VOC_TYPE");
			case 3 : return ResMsgVoc.getString("VOC_VALUE");
			default: return "<error>";
		}
	}

	/////////////////////////////////////////////////////////
	@Override
	protected String getEntryAt(int col, DBParam dbWrap)
	{
		String entry = "";
		switch (col)
		{
			// The path comes from the wrapper itself, while the description is read from its
			// folder.
			case 0 : entry = dbWrap.getRefPath(); break;
			case 1 : entry = convertString(dbWrap.getDBFolder().getDescription()); break;
			case 2 : entry = dbWrap.getType().getLabel(); break;
			// The value is shown through its toString, without the book's number format.
			case 3 : entry = dbWrap.getValue().toString(); break;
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
