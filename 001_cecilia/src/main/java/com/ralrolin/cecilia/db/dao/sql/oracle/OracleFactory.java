/*
 * Configures Oracle sessions and supplies the Oracle SQL fragments that the shared factory code
 * splices into DAO queries. initConnection runs the inherited setup, then sets the session date
 * format and base-letter sorting. createLicenseDAO builds one OracleLicense on first call and
 * returns that same instance afterwards. getSQLFunctionNow gives SYSDATE, and createSequencesSQL
 * gives the next-ID expression that SeqFactory caches per table name.
 */
package com.ralrolin.cecilia.db.dao.sql.oracle;

import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultLicense;
import com.ralrolin.cecilia.db.dao.sql.sync.SyncFactory;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SQL DAO factory for Oracle
 */
public class OracleFactory extends SyncFactory
{
	static Logger _LOG = Logger.getLogger(OracleFactory.class.getPackage().getName()); 
	
	/**
	 * Passed as nls_date_format, so date strings in this session are read and printed as
	 * day/month/year with a 24-hour clock.
	 */
	public static final String ORACLE_DATE_TIME_FORMAT_PATTERN = "DD/MM/YYYY HH24:MI:SS";
	
	public  OracleFactory(SQLConnection sqlConnect)
	{
		super(sqlConnect);
	}

	@Override
	public void initConnection()
	{
		// The parent setup runs first; the ALTER SESSION statements below use _connect.
		super.initConnection();
		try {
			Statement statement = _connect.createStatement();
			try {
				statement.execute("alter session set nls_date_format = '"+ORACLE_DATE_TIME_FORMAT_PATTERN+"'");
				// Trie les chaines contenant les accents comme leur forme non accentuée et non "naturellement" (åa < åb < åc)
				statement.execute("alter session set NLS_SORT=GENERIC_BASELETTER");
			}
			finally {
				// Close errors are swallowed so they cannot replace an exception thrown by
				// execute.
				try { statement.close(); } catch (Exception e) { }
			}
		}
		catch (SQLException exc) {
			// The failure is only logged and not rethrown, so the caller is not told and the
			// session keeps its previous date format and sort.
			_LOG.log(Level.SEVERE, "Bad initialize Oracle connector", exc);
		}		
	}
	
	@Override
	public DefaultLicense createLicenseDAO()
	{
		if (_daoLicense == null) {
			_daoLicense = new OracleLicense(_sqlConnect, this);
		}
		return _daoLicense;
	}	
	
	/**
	 * Get the SQL function NOW() 
	 * @return "SYSDATE" for Oracle
	 */
	@Override
	public String getSQLFunctionNow() { return "SYSDATE"; }
	
	@Override
	protected String createSequencesSQL(String seq)
	{
		StringBuilder sb = new StringBuilder();
		// Example: seq "t" yields t_pk_seq.NEXTVAL.
		sb.append(seq).append("_pk_seq").append(".NEXTVAL");
		return sb.toString();
	}

}
