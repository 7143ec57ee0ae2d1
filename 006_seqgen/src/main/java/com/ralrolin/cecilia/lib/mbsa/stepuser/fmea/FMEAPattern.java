package com.ralrolin.cecilia.lib.mbsa.stepuser.fmea;

import java.util.regex.Pattern;

/**
 * Names for the FMEA: a regular expression, found in a name (as the filter panels give it). An
 * empty expression (or null) selects every name and filters none.
 */
class FMEAPattern {

	private final Pattern _pattern;

	FMEAPattern(String text) {
		_pattern = (text == null || text.length() == 0) ? null : Pattern.compile(text);
	}

	/** True when the name is selected: no expression, or the expression is found in the name. */
	boolean accept(String name) {
		// find, not matches: the expression may appear anywhere in the name. Example: "pump"
		// selects "main_pump_1". A null name is never selected by an expression.
		return _pattern == null || (name != null && _pattern.matcher(name).find());
	}

	/** True when the name is filtered out: the expression is found in the name. */
	boolean reject(String name) {
		// Without an expression nothing is rejected, though accept selects every name.
		return _pattern != null && accept(name);
	}
}
