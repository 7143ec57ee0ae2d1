package com.ralrolin.cecilia.lib.mbsa.stepuser.fmea;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Selection of names for the FMEA: patterns separated by ';' or ',' where '*' stands for any
 * text and '?' for one character. An empty selection (or null) takes every name.
 */
class FMEAPattern {

	private final List<Pattern> _patterns = new ArrayList<Pattern>();

	FMEAPattern(String text) {
		if (text == null) return;
		for (String part : text.split("[;,]")) {
			part = part.trim();
			if (part.length() == 0) continue;
			StringBuilder regex = new StringBuilder();
			for (char c : part.toCharArray()) {
				if (c == '*') regex.append(".*");
				else if (c == '?') regex.append('.');
				else regex.append(Pattern.quote(String.valueOf(c)));
			}
			_patterns.add(Pattern.compile(regex.toString()));
		}
	}

	boolean accept(String name) {
		if (_patterns.isEmpty()) return true;
		if (name == null) return false;
		for (Pattern p : _patterns) {
			if (p.matcher(name).matches()) return true;
		}
		return false;
	}
}
