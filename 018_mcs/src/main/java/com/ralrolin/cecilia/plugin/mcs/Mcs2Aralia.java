/*
 * Converts a minimal cut sets file into an Aralia fault tree file as a script unit. endValid
 * rejects a unit lacking srcfile or destfile. execute then resolves both paths, expands the
 * separator and size, opens the source and destination, and hands both streams to McsToAralia,
 * which does the conversion and returns the number of cut sets logged at the end.
 */
package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.mcs.McsToAralia;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Script unit <code>&lt;mcs2aralia srcfile='...' destfile='...' size='...' separator='.'/&gt;</code>
 * (written by {@link TreatmentMCS2Dag}): converts a minimal cut sets file into a fault tree in the
 * Aralia (dag) format, the cut sets grouped by <code>size</code> under intermediate gates named
 * with the <code>separator</code>.
 */
public class Mcs2Aralia extends Unit {

	private String _srcFile;
	private String _destFile;
	/**
	 * These defaults hold when the attribute is absent: 100 cut sets per gate and '.' as
	 * separator, both expanded only in execute.
	 */
	private String _size = "100";
	private String _separator = ".";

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
	public void endValid() {
		if (_srcFile == null)
			throw new BanProcessException("No attribute 'srcfile' for 'mcs2aralia'", getLocator());
		if (_destFile == null)
			throw new BanProcessException("No attribute 'destfile' for 'mcs2aralia'", getLocator());
	}

	@Override
	public void execute() {
		File src = resolveFile(_srcFile);
		File dest = resolveFile(_destFile);
		String sep = expanse(_separator);
		// McsToAralia takes a single char, so a value such as "::" or an empty expansion is
		// rejected before any file is opened.
		if (sep == null || sep.length() != 1)
			throw new BanProcessException("Attribute 'separator' of 'mcs2aralia' must be one character : " + sep, getLocator());
		int size = (int) castLong(expanse(_size), "size");

		// Both streams use ISO-8859-1, which maps every byte to one char, so reading never fails
		// on decoding; try-with-resources closes both even when convert throws.
		try (Reader in = Files.newBufferedReader(src.toPath(), StandardCharsets.ISO_8859_1);
			 Writer out = Files.newBufferedWriter(dest.toPath(), StandardCharsets.ISO_8859_1)) {
			McsToAralia conv = new McsToAralia(in, out);
			conv.setSize(size);
			conv.setSeparator(sep.charAt(0));
			int nbr = conv.convert();
			log("mcs2aralia: " + nbr + " cut sets of " + src + " written to " + dest, 2);
		} catch (IOException e) {
			// Any read or write failure stops the script, with both paths in the message.
			throw new BanProcessException("mcs2aralia [" + src + " -> " + dest + "] : " + e.getMessage(), e, getLocator());
		}
	}
}
