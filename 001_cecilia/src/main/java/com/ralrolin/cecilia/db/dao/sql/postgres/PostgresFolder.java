/*
 * Folder DAO for PostgreSQL that reads the current time with a bare SELECT of the factory's now
 * function. Before delegating any error log to the parent, it marks the PostgresFactory so that
 * withExceptionDuringTransaction reports true.
 */
package com.ralrolin.cecilia.db.dao.sql.postgres;

import com.ralrolin.cecilia.db.dao.sql.seq.SeqFolder;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implementation SQL of the table of objects of folders
 */
public class PostgresFolder extends SeqFolder
{
	public PostgresFolder(Connection connect, PostgresFactory factory)
	{
		super(connect, factory);
	}

	PostgresFactory getFactory()
	{
		// The cast holds because the constructor only accepts a PostgresFactory.
		return ((PostgresFactory)_factory);
	}
	
	@Override
	protected String getSQLQueryNow()
	{
		return "SELECT " + _factory.getSQLFunctionNow();
	}
	
	@Override
	protected void logSQLException(SQLException exc, String methodID)
	{
		getFactory().setExceptionDuringTransaction();
		
		super.logSQLException(exc, methodID);
	}

	@Override
	protected void logException(Exception exc, String methodID)
	{
		getFactory().setExceptionDuringTransaction();
		
		super.logException(exc, methodID);
	}
}
