/*
 * Static helpers that prepare a Swing file chooser for export. One replaces its filters with a
 * single filter for a chosen file type, and the other picks the starting directory. Each Type
 * pairs a localized label with the extension used by the filter.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;

import java.io.File;

import javax.swing.JFileChooser;

public class JChooserFileUtility
{
	/**
	 * Not instantiable; only the static methods are used.
	 */
	private JChooserFileUtility() {}

	public static enum Type
	{
		DOCBOOK (ResMsgCore.getString("FILE_TYPE_DOCBOOK"	), ".docbook.xml"),
		WORD	(ResMsgCore.getString("FILE_TYPE_WORDXML"	), ".word.xml"   ),
		XML		(ResMsgCore.getString("FILE_TYPE_XML"	), ".xml"   ),
		TXT		(ResMsgCore.getString("FILE_TYPE_TXT"	), ".txt"	),
		/**
		 * H2 uses the two-part ".mv.db" suffix.
		 */
		H2		(ResMsgCore.getString("FILE_TYPE_H2"	), ".mv.db"	);

		String _label;
		String _extension;

		Type(String lbl, String ext)
		{
			_label = lbl;
			_extension = ext;
		}

		public String getExtension(){ return _extension; }
	}

	public static void configureFileFilter(JFileChooser dlg, Type type)
	{
    	// Existing filters are dropped first, so the chosen type is the only one offered, and it
    	// is selected.
    	dlg.resetChoosableFileFilters();

		FileFilterExtention defaultFilter = new FileFilterExtention(type._label, type._extension);
    	dlg.addChoosableFileFilter(defaultFilter);
    	dlg.setFileFilter(defaultFilter);
	}

	public static void configureCurrentDirectory(JFileChooser dlg, final Plugable plugable)
	{
		// The start is the process working directory unless a plugin supplies a path option that
		// names an existing directory.
		File dir = new File(".");
		if (plugable != null)
		{
			String property = plugable.getOption("plugable.option.path");
			if (property != null)
			{
				File pdir = new File(property);
				// The option path is used only when it is an existing directory; otherwise
				// the default is kept.
				if (pdir.isDirectory())
					dir = pdir;
			}
		}
		dlg.setCurrentDirectory(dir);
	}
}
