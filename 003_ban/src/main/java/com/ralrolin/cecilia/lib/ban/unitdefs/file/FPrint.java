package com.ralrolin.cecilia.lib.ban.unitdefs.file;

import com.ralrolin.cecilia.lib.ban.BanProcessException;

/**
 * {@code <fprint ref='handle id' flush='true|false'> valued units... </fprint>}: writes the values
 * of its children to the handle of id ref (opened by fopen, or "ban.OUTPUT").
 */
public class FPrint extends Print
{
	private String _refId;
	private String _flush;

	public void setRef(String value)
	{
		_refId = value;
	}

	public void setFlush(String value)
	{
		_flush = value;
	}

	@Override
	public void startValid()
	{
		if(_refId == null)
		{
			throw new BanProcessException("No attribute 'ref' define", getLocator());
		}
	}

	@Override
	protected String getId()
	{
		// The ref is expanded at each run and must resolve to a simple id.
		String ref = expanse(_refId);
		if(!isSimpleID(ref))
		{
			throw errorComplexId("ref", ref, _refId);
		}
		return ref;
	}

	@Override
	protected boolean isFlush()
	{
		// Without the attribute, the handle is not flushed after printing.
		return (_flush != null) && castBool(expanse(_flush), "flush");
	}
}
