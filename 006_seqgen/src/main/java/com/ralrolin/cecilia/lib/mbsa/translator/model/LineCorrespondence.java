package com.ralrolin.cecilia.lib.mbsa.translator.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * Correspondence between the lines of a translated text and the lines of its source: each
 * translated line written from a source line is recorded, and a translated line gives back the
 * source line of the nearest recorded line at or before it.
 */
public class LineCorrespondence {

	private final TreeMap<Integer, Integer> _lines = new TreeMap<Integer, Integer>();

	/** Records that the translated line comes from the source line (lines from 1). */
	public void add(int translatedLine, int sourceLine) {
		// A second add for the same translated line replaces its source line.
		_lines.put(translatedLine, sourceLine);
	}

	/** Source line of a translated line, or -1 when unknown. */
	public int getSourceLine(int translatedLine) {
		Map.Entry<Integer, Integer> entry = _lines.floorEntry(translatedLine);
		return (entry == null) ? -1 : entry.getValue();
	}

	public boolean isEmpty() {
		return _lines.isEmpty();
	}
}
