/*
 * Shared logging base for the DAO classes: subclasses report errors and exceptions through one
 * package-named logger, and SQL exceptions are logged along their next-exception chain.
 */
package com.ralrolin.cecilia.db.dao;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

class DAOClass
{
	static Logger	_LOG	= Logger.getLogger(DAOClass.class.getPackage().getName());

	protected void logError(String msg)
	{
		_LOG.info(msg);
	}
	
	protected void logException(Exception exc, String methodID)
	{
		if (exc instanceof SQLException)
			logSQLException((SQLException) exc, methodID);
		else {
			_LOG.warning("Exception[" + methodID + "]:" + exc.getMessage());
			_LOG.log(Level.FINE, "Information:", exc);
		}
	}

	protected void logSQLException(SQLException exc, String methodID)
	{
		SQLException e = exc;
		// Do-while logs the first exception before following getNextException; stack traces go
		// only to FINE level.
		do {
			_LOG.warning("SQLException[" + methodID + "][" + e.getSQLState() + "][" + e.getErrorCode() + "]:" + e.getMessage());
		} while ((e = e.getNextException()) != null);
		_LOG.log(Level.FINE, "SQLException:" + methodID, exc);
	}

}
