/*
 * Base for event tables that need the book's law manager and number format. Before either export
 * runs, the root book is looked up and its law manager is stored in _lawManager for subclasses.
 * When no book is found, an error is logged and nothing is written.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;

import java.io.IOException;
import java.util.logging.Logger;

public abstract class ExpTableEvents<T> extends ExpTableWithEntry<T>
{
	private static Logger _LOG = Logger.getLogger(ExpTableEvents.class.getPackage().getName());

	/**
	 * Assigned at the start of each export and null before the first one.
	 */
	CLawManager _lawManager = null;

	@Override
	public void writeDocbook(DBKOutput output) throws IOException
	{
		ExpBook book = getBook();
		if (book == null)
		{
			_LOG.severe("Don't find root book for exportation");
			return;
		}
		_lawManager = book.getDAOFactory().getLawManager();
		super.writeDocbook(output);
	}

	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException
	{
		ExpBook book = getBook();
		if (book == null)
		{
			_LOG.severe("Don't find root book for exportation");
			return;
		}
		_lawManager = book.getDAOFactory().getLawManager();
		super.writeScribe(scribe);
	}

	////////////////////////////////////////////////////////////////////////////////
	protected String ptos(Param param)
	{
		return LawFormat.DEFAULT.format(param, getBook().getDoubleFormat());
	}
	protected String ltos(Law law)
	{
		return LawFormat.DEFAULT.format(law, getBook().getDoubleFormat());
	}
}
