/*
 * Tables the attributes held by the wrapped folders as path, description, type and values, with
 * every column left aligned.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;

import java.io.IOException;
import java.util.List;

public class ExpTableAttributes extends ExpTableWrap<DBAttrib>
{
	public ExpTableAttributes(List<DBFolder> folders) 
	{
		super(folders,DBAttrib.class);
	}
	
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
		case 0:return ResMsgVoc.getString("VOC_PATH");
		case 1:return ResMsgVoc.getString("VOC_DESCRIPTION");
		case 2:return ResMsgVoc.getString("VOC_TYPE");
		case 3:return ResMsgVoc.getString("VOC_VALUES");
		default:return "<error>";
		}
	}
	@Override
	protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException
	{
		DBAttrib dbWrap=_wraps.get(row);
		// The values column gets a DocBook item list only for enum attributes, and other types
		// leave that cell empty. The other columns go through the inherited writer.
		if (col==3)
		{
			if (dbWrap.getType()==AttrType.ENUM)
			{
				ExpPara.writeDocbookListSimple(output,dbWrap.getEnums());
			}
		}
		else
		{
			super.writeDocbookEntryAt(output, col, row);
		}
	}
	@Override
	protected String getEntryAt(int col,DBAttrib dbWrap)
	{
		// Column 3 and any unknown number return empty here, so the values appear only through the
		// DocBook override above. The description goes through convertString.
		switch (col)
		{
		case 0:
			return dbWrap.getRefPath();
		case 1:
			return convertString(dbWrap.getDBFolder().getDescription());
		case 2:
			return dbWrap.getType().getLabel();
		}
		return "";
	}
	@Override
	protected ExpAlign getColumnAlign(int col) 
	{
		return ExpAlign.LEFT;
	}
}
