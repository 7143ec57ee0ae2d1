/*
 * Exports a list of folders as a two-column table of name and description, for both Docbook and
 * Scribe output. The inherited export code reads the table shape from getColumnCount,
 * getColumnName and getRowCount, then asks for each cell through writeDocbookEntryAt or
 * exportToScribeEntryAt. Both of those go through getEntryAt, so the two formats show the same
 * text. Rows follow the order of the list given to the constructor.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;

import java.io.IOException;
import java.util.List;

public class ExpTableBTPFolders extends ExpTable
{
	/**
	 * One folder per row, and the row index is the list index. The constructor stores the caller's
	 * list reference, so changes made to that list before export appear in the output.
	 */
	List<DBFolder> _folders;
	public ExpTableBTPFolders(final List<DBFolder> folders)
	{
		_folders = folders;
	}

	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected int getColumnCount()
	{
		return 2;
	}

	@Override
	protected String getColumnName(int col)
	{
		switch (col)
		{
			case 0 : return ResMsgVoc.getString("VOC_NAME");
			case 1 : return ResMsgVoc.getString("VOC_DESCRIPTION");
			// A column outside 0..1 gets a placeholder header instead of an exception.
			default: return "<error>";
		}
	}

	@Override
	protected int getRowCount()
	{
		return _folders.size();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////  Specific Docbook

	@Override
	protected void writeDocbookEntryAt(final DBKOutput output, int col, int row) throws IOException
	{
		// The row is used directly as a list index, so a row at or past the list size throws from
		// List.get.
		final DBFolder dbFolder = _folders.get(row);
		output.write(getEntryAt(col, dbFolder), true);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////  Specific Scribe

	@Override
	protected void exportToScribeEntryAt(final StringBuilder buffer, int col, int row, int idxSubCell)
	{
		final DBFolder dbFolder = _folders.get(row);
		// idxSubCell is ignored, so each cell yields one piece of text.
		buffer.append(getEntryAt(col, dbFolder));
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected String getEntryAt(int col, final DBFolder dbFolder)
	{
		String entry = "";
		switch (col)
		{
			case 0 : entry = dbFolder.getName(); break;
			case 1 : entry = convertString(dbFolder.getDescription()); break;
		}
		return entry;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Voir S'il n'y a pas des calculs a faire

	@Override
	protected ExpAlign getColumnAlign(int col)
	{
		// Every column is left-aligned.
		return ExpAlign.LEFT;
	}
}
