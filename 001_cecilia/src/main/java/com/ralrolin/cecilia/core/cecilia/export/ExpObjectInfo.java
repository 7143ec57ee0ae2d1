/*
 * Fills document info from a folder: a type-and-name title, a reference subtitle, the last
 * modifier's login as author and the modification date.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.db.DBFolder;

public class ExpObjectInfo extends ExpInfo
{
	DBFolder _dbFolder;
	public ExpObjectInfo(DBFolder dbFolder) 
	{
		super("");
		_dbFolder=dbFolder;
		// For a version the title reads "<model type>: <model name> (<Version> <version name>)",
		// otherwise "<type>: <name>". This replaces the empty title given to super.
		StringBuilder sb=new StringBuilder();
		if (dbFolder.isVersion())
		{
			sb.append(DBFolderResources.getTypeName(dbFolder.getParent())).append(": ");
			sb.append(dbFolder.getParent().getName()).append(" (");
			sb.append(ResMsgVoc.getString("VOC_VERSION"));
			sb.append(" ").append(dbFolder.getName()).append(")");
		}
		else
		{
			sb.append(DBFolderResources.getTypeName(dbFolder)).append(": ");
			sb.append(dbFolder.getName());
		}
		setTitle(sb.toString());
		StringBuilder sbSubtitle=new StringBuilder();
		sbSubtitle.append("[ ").append(ResMsgVoc.getString("VOC_REFERENCE")).append(": ");
		sbSubtitle.append(dbFolder.getRefPath()).append("]");
		setSubtitle(sbSubtitle.toString());
		setAuthor(dbFolder.getUserModify().getLogin());
		setDate(dbFolder.getDateModify());
	}
}
