/*
 * Formats doubles plainly with up to a set number of fraction digits, or in scientific notation
 * when the magnitude is above 10^limit or below 0.1^limit. setPrecision keeps the two
 * DecimalFormat instances in step: it sets the plain one's fraction digits and rebuilds the
 * scientific one. format strips the sign and picks one of the two formats. It falls back to
 * scientific when rounding leaves a plain "0" for a nonzero value, then prefixes "-" for negative
 * input.
 */
package com.ralrolin.cecilia.lib.util.format;

import java.util.Locale;

/** DoubleFormat versions that switch between plain and scientific notation depending on the magnitude */
public class DoubleFormatUtility implements DoubleFormat {

	/*
	 * [prefix]mantisse[suffix]
	 * suffix +/- exposant
	 */
	protected java.text.DecimalFormat _number;
	protected java.text.DecimalFormat _scienc;
	/**
	 * Exponent bound for the switch; 0 sends every nonzero value to scientific notation.
	 */
	protected int _limit;

	public DoubleFormatUtility() {
		this(6,6);
	}
	public DoubleFormatUtility(int limit, int precision) {
		java.text.DecimalFormatSymbols _symbol = new java.text.DecimalFormatSymbols(Locale.ENGLISH);
		_number = new java.text.DecimalFormat("0.##", _symbol);

		// setPrecision must run after _number exists, since it updates that instance.
		setLimit(limit);
		setPrecision(precision);
	}
	public void setLimit(int limit) {_limit = limit;}
	public int getLimit() {return _limit;}
	public void setPrecision(int precision) {
		_number.setMaximumFractionDigits(precision);
		java.text.DecimalFormatSymbols _symbol = new java.text.DecimalFormatSymbols(Locale.ENGLISH);

		// Precision 6 gives "0.000000E00": one integer digit, exactly six fraction digits and at
		// least two exponent digits.
		StringBuilder pattern = new StringBuilder(precision + 10);
		pattern.append("0.");
		while (precision-->0) pattern.append("0");
		pattern.append("E00");
		_scienc = new java.text.DecimalFormat(pattern.toString(), _symbol);
		_scienc.setDecimalSeparatorAlwaysShown(true);
	}
	public int getPrecision() {return _number.getMaximumFractionDigits();}

	@Override
	public String format(double val) {
		String result = null;
		double v = val;

		// Remove sign, we will reinstate it (with - sign) after processing
		if (v<0) v *= -1.0;

		// Zero is caught first because it is below 0.1^limit and would otherwise be printed in
		// scientific form.
		if (v == 0.0) result = _number.format(v);
		else if (_limit == 0 || (v>Math.pow(10., _limit)) || (v<Math.pow(0.1, _limit))) result = _scienc.format(v);
		else result = _number.format(v);

		// if result is "0", 0.0000000000000000001 will be represented with 0
		if (result.equals("0") && v!=0.0) result = _scienc.format(v);

		return (val<0.)?"-"+result:result;
	}
	
	static public void main(String[] args) {
		
		DoubleFormatUtility df = new DoubleFormatUtility(3, 6);
		System.out.println(df.format(0.));
		System.out.println(df.format(-0.));
		System.out.println(df.format(.0001));
		System.out.println(df.format(.001));
		System.out.println(df.format(-1));
		System.out.println(df.format(100));
		System.out.println(df.format(999));
		System.out.println(df.format(1000));
		System.out.println(df.format(1001));
		System.out.println(df.format(1e5));
		System.out.println(df.format(.12345678901234567890));
		System.out.println(df.format(10000.12345678901234567890));
		System.out.println(df.format(.0000000123456789012345678));
		System.out.println(df.format(0.0012345678901234567890));

		// With limit 3, 0.001458 stays in the plain branch; precision 2 rounds it to "0", so the
		// fallback prints "1.46E-03".
		DoubleFormatUtility df1 = new DoubleFormatUtility(3, 2);
		System.out.println(df1.format(0.001458368246979537));
		DoubleFormatUtility df2= new DoubleFormatUtility(3, 3);
		System.out.println(df2.format(0.001458368246979537));
		DoubleFormatUtility df3 = new DoubleFormatUtility(3, 4);
		System.out.println(df3.format(0.001458368246979537));

		System.exit(0);
	}
}
