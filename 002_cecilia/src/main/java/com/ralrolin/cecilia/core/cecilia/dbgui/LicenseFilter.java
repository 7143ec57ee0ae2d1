/*
 * Shows directories, so the user can browse, and regular files named key*.txt in any letter case;
 * the description comes from the core message catalogue.
 */
package com.ralrolin.cecilia.core.cecilia.dbgui;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter of the file chooser of the licence key files (key*.txt).
 */
public class LicenseFilter extends FileFilter
{
	@Override
	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		if (!f.isFile())
			return false;
		// Lower-casing first lets KEY01.TXT match as well as key01.txt.
		String name = f.getName().toLowerCase();
		return name.startsWith("key") && name.endsWith(".txt");
	}

	@Override
	public String getDescription()
	{
		return ResMsgCore.getString("LICENSE_DLG_FILE_KEY");
	}
}
