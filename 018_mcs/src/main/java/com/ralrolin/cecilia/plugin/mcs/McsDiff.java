package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.UnitValued;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecord;
import com.ralrolin.cecilia.lib.ban.unitdefs.DestinationUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Script unit <code>&lt;mcsdiff src1file='...' src2file='...'&gt; &lt;destination .../&gt; &lt;/mcsdiff&gt;</code>
 * (written by {@link TreatmentMCSDiff}): compares two minimal cut sets files
 * (<code>products(top)</code>, one cut <code>{ 'a' 'b' }</code> a line, <code>end</code>),
 * whatever the order of the cuts and of their events. The differences go to the destinations;
 * the value is <code>true</code> when both files hold the same cut sets.
 */
public class McsDiff extends DestinationUnit implements UnitValued {

	private static final Pattern PRODUCTS = Pattern.compile("^products\\((.*)\\).*$");
	/**
	 * The same patterns as McsToAralia, so both units read a cut sets file alike.
	 */
	private static final Pattern EVENT = Pattern.compile("'([^']*)'|`([^']*)'|([a-zA-Z][a-zA-Z_.0-9\\-^]*)");

	private String _src1File;
	private String _src2File;
	private Boolean _result;

	public void setSrc1file(String value) {
		_src1File = value;
	}

	public void setSrc2file(String value) {
		_src2File = value;
	}

	@Override
	public Object getResult() {
		return _result;
	}

	@Override
	public void freeResult() {
		_result = null;
	}

	@Override
	public void endValid() {
		if (_src1File == null || _src2File == null)
			throw new BanProcessException("Attributes 'src1file' and 'src2file' are needed by 'mcsdiff'", getLocator());
	}

	/**
	 * Reads the cut sets of a file: for each top, its cuts written as the sorted names of their
	 * events separated by blanks.
	 */
	static Map<String, Set<String>> read(File file) throws IOException {
		// Tops in file order. Their cuts are sorted, so the order of the cuts does not matter.
		Map<String, Set<String>> result = new LinkedHashMap<String, Set<String>>();
		Set<String> cuts = null;
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (cuts == null) {
					Matcher m = PRODUCTS.matcher(line);
					if (m.matches()) {
						cuts = new TreeSet<String>();
						// Kept as written, quotes included, so 'top' and top are two tops. A
						// repeated top replaces the cuts read before.
						result.put(m.group(1).trim(), cuts);
					}
				} else if (line.startsWith("end")) {
					// Lines outside products ... end are skipped.
					cuts = null;
				} else if (line.startsWith("{")) {
					int end = line.lastIndexOf('}');
					// Sorted, with duplicates dropped: { 'b' 'a' 'a' } becomes 'a' 'b'.
					Set<String> events = new TreeSet<String>();
					Matcher m = EVENT.matcher(line.substring(1, (end < 0) ? line.length() : end));
					while (m.find())
						events.add(m.group(1) != null ? m.group(1) : (m.group(2) != null ? m.group(2) : m.group(3)));
					StringBuilder sb = new StringBuilder();
					for (String evt : events) {
						if (sb.length() > 0) sb.append(' ');
						sb.append('\'').append(evt).append('\'');
					}
					// A cut written twice counts once.
					cuts.add(sb.toString());
				}
			}
		}
		// A file without any products block is an error, not an empty set.
		if (result.isEmpty())
			throw new IOException("No minimal cut sets (products) in " + file);
		return result;
	}

	/** Lists the cuts of one set missing in the other; returns the number of differences. */
	private int report(String top, Set<String> from, Set<String> other, File otherFile) {
		List<String> missing = new ArrayList<String>();
		for (String cut : from)
			if (!other.contains(cut))
				missing.add(cut);
		for (String cut : missing)
			addRecord(new LogExecRecord(LogExecRecord.LogType.OUT, top + " : { " + cut + " } not in " + otherFile + "\n"));
		return missing.size();
	}

	@Override
	public void execute() {
		File file1 = resolveFile(_src1File);
		File file2 = resolveFile(_src2File);
		_result = null;
		openDestination();
		try {
			Map<String, Set<String>> mcs1 = read(file1);
			Map<String, Set<String>> mcs2 = read(file2);
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "mcsdiff " + file1 + " / " + file2 + "\n"));
			int diff = 0;
			// The union of the tops, sorted, so the report order does not depend on the files.
			Set<String> tops = new TreeSet<String>(mcs1.keySet());
			tops.addAll(mcs2.keySet());
			for (String top : tops) {
				Set<String> cuts1 = mcs1.get(top);
				Set<String> cuts2 = mcs2.get(top);
				// A top found in one file only is one difference, whatever its number of cuts.
				if (cuts1 == null || cuts2 == null) {
					addRecord(new LogExecRecord(LogExecRecord.LogType.OUT, "products(" + top + ") only in "
							+ ((cuts1 == null) ? file2 : file1) + "\n"));
					diff++;
					continue;
				}
				// Checked both ways. A cut of file1 missing from file2 is reported against file2,
				// and the reverse.
				diff += report(top, cuts1, cuts2, file2);
				diff += report(top, cuts2, cuts1, file1);
			}
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, (diff == 0) ? "Same minimal cut sets\n" : diff + " difference(s)\n"));
			// Set only when both files were read; a read error leaves null and fails the script.
			_result = Boolean.valueOf(diff == 0);
		} catch (IOException e) {
			addRecord(new LogExecRecord(e));
			throw new BanProcessException("mcsdiff : " + e.getMessage(), e, getLocator());
		} finally {
			closeDestination();
		}
	}
}
