/*
 * Exports model-law objects as a six-column table. The columns are path, description, the names of
 * the linked application, author and substantiation folders, and the law's text. ExpTableWrap
 * turns the given folders into DBModelLaw wrappers when export starts. This class only supplies
 * the headers and each cell's text.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;

import java.util.List;

public class ExpTableBTPModelLaws extends ExpTableWrap<DBModelLaw>
{
	public ExpTableBTPModelLaws(final List<DBFolder> folders)
	{
		super(folders, DBModelLaw.class);
	}

	@Override
	protected int getColumnCount()
	{
		return 6;
	}

	@Override
	protected String getColumnName(int col)
	{
		switch (col)
		{
			case 0 : return ResMsgVoc.getString("VOC_PATH");
			case 1 : return ResMsgVoc.getString("VOC_DESCRIPTION");
			case 2 : return ResMsgVoc.getString("VOC_APPLICATION");
			case 3 : return ResMsgVoc.getString("VOC_AUTHOR");
			case 4 : return ResMsgVoc.getString("VOC_SUBSTANTIATION");
			case 5 : return ResMsgVoc.getString("VOC_DISTRIBUTION");
			default: return "<error>";
		}
	}

	@Override
	protected String getEntryAt(int col, DBModelLaw dbWrap)
	{
		String entry = "";
		switch (col)
		{
			// Path and description come from the wrapper's own folder, not from a linked folder.
			case 0 : entry = dbWrap.getDBFolder().getRefPath(); break;
			case 1 : entry = convertString(dbWrap.getDBFolder().getDescription()); break;
			// A linked folder that is absent shows as "-" through convertToName.
			case 2 : entry = convertToName(dbWrap.getApplication()); break;
			case 3 : entry = convertToName(dbWrap.getAuthor()); break;
			case 4 : entry = convertToName(dbWrap.getSubstantiation()); break;
			case 5 : entry = dbWrap.getLaw().toString(); break;
		}
		return entry;
	}
	/**
	 * Returns "-" for a null folder and otherwise the folder's name. For example, a model law with
	 * no author shows "-" in column 3.
	 */
	private String convertToName(DBFolder dbFolder)
	{
		return (dbFolder == null) ? "-" : dbFolder.getName();
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Voir S'il n'y a pas des calculs a faire

	@Override
	protected ExpAlign getColumnAlign(int col)
	{
		return ExpAlign.LEFT;
	}
}
