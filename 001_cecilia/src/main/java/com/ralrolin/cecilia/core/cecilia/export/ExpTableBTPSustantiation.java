/*
 * Extends the folder table with one trailing date column. Its value is read from the folder
 * object's "btp.substantiation.date" property, and the name and description columns are inherited.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;

import java.util.List;

public class ExpTableBTPSustantiation extends ExpTableBTPFolders
{
	public ExpTableBTPSustantiation(final List<DBFolder> folders)
	{
		super(folders);
	}

	@Override
	protected int getColumnCount()
	{
		return super.getColumnCount() + 1;
	}

	@Override
	protected String getColumnName(int col)
	{
		// The last index is derived from getColumnCount, so the date stays last if the parent
		// gains columns. With the parent's 2 columns, this is column 2.
		if (col == getColumnCount()-1)
		{
			return ResMsgVoc.getString("VOC_DATE");
		}
		else
		{
			return super.getColumnName(col);
		}
	}
	@Override
	protected String getEntryAt(int col, final DBFolder dbFolder)
	{
		if (col == getColumnCount()-1)
		{
			if (dbFolder.getObject() != null)
			{
				DBObject obj = dbFolder.getObject();
				DBObjProperty prop = obj.getProperty("btp.substantiation.date");
				if (prop != null)
					return prop.getValue();
			}
			// "???" marks a folder with no object, or an object without the date property.
			return "???";
		}
		return super.getEntryAt(col, dbFolder);
	}

	@Override
	protected ExpAlign getColumnAlign(int col)
	{
		return ExpAlign.LEFT;
	}
}
