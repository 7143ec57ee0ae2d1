/*
 * Builds a text from a file's absolute path by scanning the pattern once. Plain characters are
 * copied, and each two-character code is swapped for a piece of the path. The text stays as the
 * unit's result until it is freed.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs.file;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitValued;

import java.io.File;

/**
 * {@code <finfo file='path' pattern='...'/>}: a text about a file, the pattern's codes replaced:
 * %F the absolute path, %P the directory, %N the name, %n the name without extension, %e the
 * extension (without the dot), %% a '%'. Separators are written '/'.
 */
public class FInfo extends Unit implements UnitValued
{
	private String _file;
	private String _pattern;
	private String _result;

	public void setFile(String value)
	{
		_file = value;
	}

	public void setPattern(String value)
	{
		_pattern = value;
	}

	@Override
	public void startValid()
	{
		if(_file == null)
		{
			throw new BanProcessException("No attribute 'file' define", getLocator());
		}
	}

	@Override
	public void execute()
	{
		File file = resolveFile(_file).getAbsoluteFile();
		String fullName = file.getName();
		// Only a dot after the first character splits off an extension: 'a.tar.gz' gives name
		// 'a.tar' and extension 'gz', while '.profile' keeps its whole name and an empty
		// extension.
		int dot = fullName.lastIndexOf('.');
		String name = (dot > 0) ? fullName.substring(0, dot) : fullName;
		String ext = (dot > 0) ? fullName.substring(dot + 1) : "";
		String parent = (file.getParent() == null) ? "" : file.getParent();
		// Without a pattern, the result is the absolute path alone, the same as '%F'.
		String pattern = (_pattern == null) ? "%F" : expanse(_pattern);
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			// A '%' at the very end has no code after it, so it is copied as is.
			if(c != '%' || i + 1 >= pattern.length())
			{
				sb.append(c);
				continue;
			}
			// The index moves past the code, so the pattern '%n.bak' on /tmp/a.txt yields 'a.bak',
			// and any letter outside the known codes stops the run.
			char code = pattern.charAt(++i);
			switch(code)
			{
			case 'F':
				sb.append(file.getPath().replace('\\', '/'));
				break;
			case 'P':
				sb.append(parent.replace('\\', '/'));
				break;
			case 'N':
				sb.append(fullName);
				break;
			case 'n':
				sb.append(name);
				break;
			case 'e':
				sb.append(ext);
				break;
			case '%':
				sb.append('%');
				break;
			default:
				throw new BanProcessException("Attribute 'pattern' : unknow code %" + code, getLocator());
			}
		}
		_result = sb.toString();
	}

	@Override
	public Object getResult()
	{
		return _result;
	}

	@Override
	public void freeResult()
	{
		_result = null;
	}
}
