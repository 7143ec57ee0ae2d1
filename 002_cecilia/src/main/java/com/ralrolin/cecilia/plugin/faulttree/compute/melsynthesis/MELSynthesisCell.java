package com.ralrolin.cecilia.plugin.faulttree.compute.melsynthesis;

public class MELSynthesisCell implements Comparable<MELSynthesisCell>
{
	/**
	 * Probability of this result, as text.
	 */
	private final String _probability;

	/**
	 * Message explaining why the result is not OK.
	 */
	private final String _mess;

	private final boolean _ok;

	public MELSynthesisCell(String probability, String message, boolean ok)
	{
		this._probability = probability;
		this._mess = message;
		this._ok = ok;
	}

	/**
	 * Return probability as String (can be "NC" or "NaN" or null if no proba computed...).
	 */
	public String getProbability()
	{
		return _probability;
	}

	/**
	 * Return the message, or an empty string if no probability was computed.
	 */
	public String getMess()
	{
		// A null, empty or "NaN" probability means nothing was computed, so the message is hidden
		// and an empty string is returned.
		if (_probability != null && !_probability.isEmpty() && !_probability.equals(String.valueOf(Double.NaN)))
			return _mess;
		return "";
	}

	public boolean isOK()
	{
		return _ok;
	}

	/**
	 * Return html string with probability and, if not OK, message for user to help him to understand error. 
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		// String.valueOf prints "null" rather than failing when no probability was set.
		sb.append(String.valueOf(_probability));
		sb.append("<br>");
		if (_ok)
			sb.append("OK");
		else
		{
			sb.append("Not OK (");
			// Uses getMess, so a cell with no computed probability shows "Not OK ()".
			sb.append(getMess());
			sb.append(')');
		}
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * Compares the probability text, not numbers, so "1.0E-5" sorts before "9.0E-9"; a null
	 * probability on either side throws.
	 */
	@Override
	public int compareTo(MELSynthesisCell o)
	{
		return _probability.compareTo(o.getProbability());
	}
}
