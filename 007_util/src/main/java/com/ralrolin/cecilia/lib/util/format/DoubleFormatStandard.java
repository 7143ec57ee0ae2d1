/*
 * Adapts java.text.DecimalFormat to the DoubleFormat interface: the format(double) inherited from
 * java.text.NumberFormat fulfils it, so the constructors only forward their arguments.
 */
package com.ralrolin.cecilia.lib.util.format;

/**
 * DoubleFormat versions that use java.text.DecimalFormat
 */
@SuppressWarnings("serial")
public class DoubleFormatStandard extends java.text.DecimalFormat implements DoubleFormat {

	public DoubleFormatStandard(String pattern) {
		super(pattern);
	}

	public DoubleFormatStandard(String pattern, java.text.DecimalFormatSymbols decimalFormatSymbols) {
		super(pattern, decimalFormatSymbols);
	}
}
