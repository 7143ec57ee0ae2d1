/*
 * Base for tables whose rows are typed wrapper objects built from folders. Each export first runs
 * init, which asks the book's DAO factory for the wrapper of every folder. init keeps only
 * wrappers of the requested class and then hands off to the inherited export, which reads rows
 * through getRowCount and getObject. The wrapper list is rebuilt on every export.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public abstract class ExpTableWrap<T extends DBWrap> extends ExpTableWithEntry<T>
{
	private static Logger _LOG = Logger.getLogger(ExpTableWrap.class.getPackage().getName());

	Collection<DBFolder> _dbFolders;
	/**
	 * The expected wrapper class, used both to filter and to cast.
	 */
	Class<T> _define;
	/**
	 * Filled by init, so it is null until the first export that finds a book.
	 */
	List<T> _wraps;

	////////////////////////////////////////////////////////////////////////////////
	public ExpTableWrap(final Collection<DBFolder> dbFolders, Class<T> define)
	{
		_dbFolders = dbFolders;
		_define = define;
	}

	////////////////////////////////////////////////////////////////////////////////
	@Override
	public void writeDocbook(DBKOutput output) throws IOException
	{
		init();
		super.writeDocbook(output);
	}

	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException
	{
		init();
		super.writeScribe(scribe);
	}
	
	/**
	 * With no reachable book, init logs and returns, leaving _wraps unchanged. A folder that
	 * yields no wrapper, or a wrapper of another class, is logged and skipped. So the row count
	 * can be below the folder count: 5 folders with 1 mismatch give 4 rows.
	 */
	private void init()
	{
		final ExpBook book = getBook();
		if (book == null)
		{
			_LOG.info("Erreur de configuration - Pas de Expbook d'accessible");
			return;
		}

		_wraps = new ArrayList<T>(_dbFolders.size());
		for (final DBFolder dbFolder: _dbFolders)
		{
			final DBWrap dbWrap = book.getDAOFactory().findOrCreateWrap(dbFolder);
			if (dbWrap == null)
			{
				_LOG.warning("Impossible de creer l'objet technique se referant au dossier : "+dbFolder.getRefPath());
			}
			else
			if (!_define.isAssignableFrom(dbWrap.getClass()))
			{
				_LOG.warning("L'objet technique ne semble pas être du bon type ("+_define.getSimpleName()+") : "+dbFolder.getRefPath());
			}
			else
			{
				_wraps.add(_define.cast(dbWrap));
			}
		}
	}

	@Override
	protected int getRowCount()
	{
		return _wraps.size();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////  Specific docwrap

	@Override
	protected T getObject(int row)
	{
		return _wraps.get(row);
	}
}
