/*
 * Lists a set of dependency folders as a four-column table of type, path, name and version. The
 * set is copied into a list and sorted once, so row indexes stay fixed. Both the DocBook and
 * scribe cell writers look up the row by index and take its text from getEntryAt, so the two
 * formats show the same values.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.db.DBFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class ExpListOfDependencies extends ExpTable
{
	/**
	 * Sorted at construction with DBFolder's family comparator; cells read it by row position.
	 */
	ArrayList<DBFolder> _dependencies;
	public ExpListOfDependencies(Set<DBFolder> dependencies) 
	{
		_dependencies=new ArrayList<DBFolder>(dependencies);
		Collections.sort(_dependencies,DBFolder.getComparatorWithFamily());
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
		case 0:return ResMsgVoc.getString("VOC_TYPE");
		case 1:return ResMsgVoc.getString("VOC_PATH");
		case 2:return ResMsgVoc.getString("VOC_NAME");
		case 3:return ResMsgVoc.getString("VOC_VERSION");
		default:return "<Error>";
		}
	}
	
	@Override
	protected int getRowCount() 
	{
		return _dependencies.size();
	}
	
	@Override
	protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException 
	{
		DBFolder dbFolder=_dependencies.get(row);
		output.write(getEntryAt(col,dbFolder), true);
	}
	@Override
	protected void exportToScribeEntryAt(StringBuilder buffer,int col, int row, int idxSubCell) 
	{
		DBFolder dbFolder=_dependencies.get(row);
		buffer.append(getEntryAt(col, dbFolder));
	}
	/**
	 * Column 1 is the path of the folder's grandparent, and is empty when either parent is
	 * missing. For a version, that grandparent is the folder holding its model. Name gives the
	 * model's name for a version and the folder's own name otherwise. Version is empty for
	 * non-versions, as is any unknown column.
	 */
	protected String getEntryAt(int col, DBFolder dbFolder)
	{
		switch (col)
		{
		case 0:
			return DBFolderResources.getTypeModel(dbFolder.getFamily(), dbFolder.getFamilyFlag());
		case 1:
			if (dbFolder.getParent()!=null &&
					dbFolder.getParent().getParent()!=null)
			{
				return dbFolder.getParent().getParent().getPathUntilSystem(new StringBuilder()).toString();
			}
			break;
		case 2:
			if (dbFolder.isVersion())
			{
				return dbFolder.getParent().getName();
			}
			else
			{
				return dbFolder.getName();
			}
		case 3:
			if (dbFolder.isVersion())
			{
				return dbFolder.getName();
			}
			break;
		}
		return "";
	}
	@Override
	protected ExpAlign getColumnAlign(int col) 
	{
		return ExpAlign.LEFT;
	}
	@Override
	protected int getColumnWidth(int col) 
	{
		// Column 3, the version, has no case here and takes the inherited width of 5.
		switch (col)
		{
		case 0:
			return 8;
		case 1:
			return 10;
		case 2:
			return 20;
		}
		return super.getColumnWidth(col);
	}
}
