/*
 * Writes a zip archive at run time from nested file entries. Each zipfileset element is created
 * through the unit and shares its process, so its attributes can be resolved and expanded. The
 * entries are written in the order they were declared.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs.file;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.type.DataType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * {@code <zip destfile='archive.zip' comment='...'> <zipfileset file='path' fullpath='name'/>...
 * </zip>}: writes a zip archive of the files, each under its fullpath (its name by default).
 */
public class Zip extends Unit
{
	private String _destfile;
	private String _comment;
	private final List<ZipFileSet> _sets = new ArrayList<ZipFileSet>();

	public void setDestfile(String value)
	{
		_destfile = value;
	}

	public void setComment(String value)
	{
		_comment = value;
	}

	public ZipFileSet createZipfileset()
	{
		ZipFileSet set = new ZipFileSet();
		// Without the process, the set could not resolve its path or expand its attributes.
		set.setProcess(getProcess());
		_sets.add(set);
		return set;
	}

	@Override
	public void startValid()
	{
		if(_destfile == null)
		{
			throw new BanProcessException("No attribute 'destfile' define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		File dest = resolveFile(_destfile);
		// Try-with-resources closes the stream, so the archive is closed even when an entry fails.
		// A zip with no sets gives an archive with no entries.
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dest)))
		{
			if(_comment != null)
			{
				zip.setComment(expanse(_comment));
			}
			for(ZipFileSet set : _sets)
			{
				File file = set.getFile();
				// Giving the same entry name twice makes putNextEntry throw a ZipException, which
				// is reported like any other IOException.
				zip.putNextEntry(new ZipEntry(set.getEntryName(file)));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
		catch(IOException e)
		{
			throw new BanProcessException(getName() + " [" + dest + "] : " + e.getMessage(), e, getLocator());
		}
	}

	/**
	 * Element {@code <zipfileset file='path' fullpath='name in the archive'/>}.
	 */
	public static class ZipFileSet extends DataType
	{
		private String _file;
		private String _fullpath;

		public void setFile(String value)
		{
			_file = value;
		}

		public void setFullpath(String value)
		{
			_fullpath = value;
		}

		File getFile()
		{
			if(_file == null)
			{
				throw new BanProcessException("No attribute 'file' for 'zipfileset'");
			}
			return resolveFile(_file);
		}

		String getEntryName(File file)
		{
			// By default only the file name is kept, so 'lib/x.jar' is stored as 'x.jar'. When
			// fullpath is given, its backslashes are turned into '/'.
			return (_fullpath == null) ? file.getName() : expanse(_fullpath).replace('\\', '/');
		}
	}
}
