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
	 * Returns one shared instance that every caller uses; DoubleFormatJava holds no state.
	 */
	static public DoubleFormat getJavaInstance() {return _JAVA;}
}
