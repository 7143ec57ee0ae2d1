package com.ralrolin.cecilia.lib.util.format;

/** DoubleFormat versions that use just Java.lang.Double.toString */
public class DoubleFormatJava implements DoubleFormat {

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.util.format.DoubleFormat#format(double)
	 */
	@Override
	public String format(double val) {
		// Gives the shortest decimal that round-trips, switching to E notation outside 1e-3 to
		// 1e7.
		return Double.toString(val);
	}

}
