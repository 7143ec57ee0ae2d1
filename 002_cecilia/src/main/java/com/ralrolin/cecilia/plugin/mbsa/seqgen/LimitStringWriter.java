package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import java.io.StringWriter;

/**
 * StringWriter that stops taking text once a given number of newlines has been written, then
 * appends a single "..." marker.
 */
public class LimitStringWriter extends StringWriter
{
	int _limit;
	int _current;

	/**
	 * Constructeur
	 */
	public LimitStringWriter()
	{
		// Default limit: 50 lines.
		_limit   = 50;
		_current = 0;
	}

	/**
	 * Constructeur
	 * @param limit Limite maximale
	 * @param initialSize Taille initiale du buffer
	 */
	public LimitStringWriter(int limit, int initialSize)
	{
		super(initialSize);
		_limit   = limit;
		_current = 0;
	}
	
	/**
	 * Constructeur
	 * @param limit Limite maximale
	 */
	public LimitStringWriter(int limit)
	{
		_limit   = limit;
		_current = 0;
	}

	/**
	 * Retourne true si la limite est dépassée
	 * @return true si la limite est dépassée
	 */
	public boolean overflow()
	{
		// Counts newlines, not characters: with a limit of 3, the third '\n' turns this true.
		return _current >= _limit;
	}
	
	@Override
	public void write(char[] cbuf, int off, int len)
	{
		if (overflow()) return;
		// The whole chunk is kept even if it holds more newlines than the limit, so output can
		// exceed the limit inside a single call.
		super.write(cbuf, off, len);
		for (int i=0; i<len; i++)
		{
			if (cbuf[off + i] == '\n') _current += 1;
		}
		// Written through super so the marker's own newlines are not counted, and only once,
		// because later writes return early.
		if (overflow()) super.write("\n...\n");
	}

	@Override
	public void write(int c)
	{
		if (overflow()) return;
		super.write(c);
		if (c == '\n') _current += 1;
		if (overflow()) super.write("\n...\n");
	}

	@Override
	public void write(String str, int off, int len)
	{
		if (overflow()) return;
		super.write(str, off, len);
		for (int i=0; i<len; i++)
		{
			if (str.charAt(off + i) == '\n') _current += 1;
		}
		if (overflow()) super.write("\n...\n");
	}

	@Override
	public void write(String str)
	{
		if (overflow()) return;
		super.write(str);
		for (int i=str.length()-1; i>=0; i--)
		{
			if (str.charAt(i) == '\n') _current += 1;
		}
		if (overflow()) super.write("\n...\n");
	}
}
