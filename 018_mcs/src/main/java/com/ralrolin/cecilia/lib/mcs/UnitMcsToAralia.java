package com.ralrolin.cecilia.lib.mcs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Unit <code>mcs2aralia</code>: converts a minimal cut sets file into an Aralia formula file
 * ({@link McsToAralia}).
 * <pre>
 * &lt;mcs2aralia srcfile="result.mcs" destfile="result.dag" size="1000" separator="_"/&gt;
 * </pre>
 */
public class UnitMcsToAralia extends Unit {

	private String _srcFile;
	private String _destFile;
	private String _size;
	private String _separator;

	public void setSrcfile(String value) {
		_srcFile = value;
	}

	public void setDestfile(String value) {
		_destFile = value;
	}

	public void setSize(String value) {
		_size = value;
	}

	public void setSeparator(String value) {
		_separator = value;
	}

	@Override
	public void startValid() {
		if (_srcFile == null) throw new BanProcessException("No attribute 'srcfile' in " + getName());
		if (_destFile == null) throw new BanProcessException("No attribute 'destfile' in " + getName());
	}

	@Override
	public void execute() {
		File src = resolveFile(expanse(_srcFile));
		File dest = resolveFile(expanse(_destFile));
		try (Reader in = new BufferedReader(new FileReader(src)); Writer out = new BufferedWriter(new FileWriter(dest))) {
			McsToAralia mcs = new McsToAralia(in, out);
			if (_size != null) mcs.setSize((int) castLong(expanse(_size), "size"));
			if (_separator != null) {
				String sep = expanse(_separator);
				if (sep.length() != 1) throw new BanProcessException("Attribute 'separator' is not one character : " + sep);
				mcs.setSeparator(sep.charAt(0));
			}
			int nbr = mcs.convert();
			log("mcs2aralia : " + nbr + " cut(s) written in " + dest, 2);
		} catch (IOException e) {
			throw new BanProcessException(getName() + " : " + e.getMessage(), e);
		}
	}
}
