/*
 * Counts the Oracle sessions opened through JDBC under the configured login, by querying
 * V$SESSION. Both the login and USERNAME are upper-cased, so app_user matches APP_USER.
 */
package com.ralrolin.cecilia.db.dao.sql.oracle;

import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqFactory;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqLicense;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementation SQL of the table of objects encrypted (license, token, connection id...)
 */
public class OracleLicense extends SeqLicense
{
	public OracleLicense(SQLConnection sqlConnect, SeqFactory factory)
	{
		super(sqlConnect, factory);
	}
			
	@Override
	public int getCountConnection()
	{
		// Integer.MAX_VALUE is returned whenever the count cannot be read: an SQL error, any other
		// exception, no row, or a value that does not parse as an int.
		int result = Integer.MAX_VALUE;
		try {
			String login = _sqlConnect.getLogin().toUpperCase();
			PreparedStatement prepare = _connect.prepareStatement(
					"SELECT COUNT(*) FROM V$SESSION WHERE UPPER(PROGRAM) LIKE '%JDBC%' AND UPPER(USERNAME)=?");
			_factory.initStatement(prepare);
			try {
				prepare.setString(1, login);
				ResultSet resultSet = prepare.executeQuery();
				try {
					if (resultSet.next()) {
						// Read as text; an unparsable value keeps the default result
						String nbConnectNow    = resultSet.getString(1);
						try {
							result = Integer.valueOf(nbConnectNow);
						}
						catch (NumberFormatException e) {
							
						}
					}
				}
				finally {
					try { resultSet.close(); } catch (Exception e) { }
				}
			}
			finally {
				try { prepare.close(); } catch (Exception e) { }
			}	
		}
		catch (SQLException exc) {
			// Exceptions are logged here and not rethrown, so the caller only sees the default
			// result.
			logSQLException(exc, "OracleLicense::getCountConnection()");
		}
		catch (java.lang.Exception exc) {
			logException(exc, "OracleLicense::getCountConnection()");
		}			
		return result;
	}	
}
