package com.ralrolin.cecilia.lib.util.format;

/**
 * Interface to format double into string
 */
public interface DoubleFormat {

	/**
	 * Available type of DoubleFormatter
	 */
	public enum Type {Java, Standard, Utility};
	
	// Static storage of default format
	static final DoubleFormat _JAVA = new DoubleFormatJava();

	public String format(double val);

	/**
	 * Formats a probability. A format has no probability style of its own unless it overrides
	 * this, so the number format is used (renderers override it to show "-" for no value).
	 * Callers holding a Double get it unboxed here.
	 */
	default public String formatProbability(double val) {return format(val);}

	/**
	 * Returns one shared instance that every caller uses; DoubleFormatJava holds no state.
	 */
	static public DoubleFormat getJavaInstance() {return _JAVA;}
}
