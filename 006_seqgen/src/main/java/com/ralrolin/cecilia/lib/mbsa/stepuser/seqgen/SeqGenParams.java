package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a sequence generation (the <code>param</code> elements of the seqgen units):
 * <ul>
 * <li><code>finder</code>: basic, permutation, combinaison or repetition</li>
 * <li><code>&lt;finder&gt;.order</code>: maximum length of the sequences</li>
 * <li><code>resultset</code>: basic, minseqs or mincuts</li>
 * <li><code>format</code>: XML, aralia or MCS</li>
 * <li><code>error.max</code> (or <code>maxerror</code>), <code>progress.step</code>,
 * <code>distrib</code></li>
 * </ul>
 */
public class SeqGenParams {

	private final Map<String, String> _params = new LinkedHashMap<String, String>();

	public Map<String, String> getParams() {
		return _params;
	}

	public void put(String key, String value) {
		_params.put(key, value);
	}

	public String get(String key, String def) {
		String value = _params.get(key);
		return (value == null) ? def : value;
	}

	public int getInt(String key, int def) {
		String value = _params.get(key);
		if (value == null) return def;
		try {
			// A value that does not parse gives the default, not an error.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean getBool(String key, boolean def) {
		String value = _params.get(key);
		// Any text other than "true" (case ignored) gives false, not the default.
		return (value == null) ? def : Boolean.parseBoolean(value.trim());
	}

	public String getFinder() {
		return get("finder", "permutation");
	}

	public int getOrder() {
		// The order is read from "<finder>.order", then "order", then 3. For example, finder
		// permutation with "permutation.order"=5 gives 5.
		return getInt(getFinder() + ".order", getInt("order", 3));
	}

	public String getResultSet() {
		return get("resultset", "minseqs");
	}

	public String getFormat() {
		return get("format", "XML");
	}

	public int getMaxError() {
		// "error.max" wins over "maxerror". The default is 10.
		return getInt("error.max", getInt("maxerror", 10));
	}

	public int getProgressStep() {
		return getInt("progress.step", 100);
	}
}
