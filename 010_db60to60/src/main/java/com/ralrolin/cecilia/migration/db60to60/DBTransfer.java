/*
 * Command-line entry point that copies one database into another, possibly of a different kind.
 * main takes six arguments, the source URL, user and password and then the same for the target. It
 * derives each database kind from its URL prefix, loads the JDBC drivers and opens both
 * connections, exiting with a code that shows how far it got. It then picks the copy strategy from
 * the target kind and runs delete, copy and sequence update in that order, closing both
 * connections in a finally block.
 */
package com.ralrolin.cecilia.migration.db60to60;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBTransfer {
	private static final Logger _LOG = Logger.getLogger (DBTransfer.class.getPackage ().getName ())  ;

	private enum DBType {
			/**
			 * Each constant holds the JDBC driver class name that verifyDriver loads for that
			 * database kind.
			 */
			Oracle  ("oracle.jdbc.driver.OracleDriver")  ,
			MySQL   ("com.mysql.jdbc.Driver")            ,
			H2      ("org.h2.Driver")                    ,
			Postgres("org.postgresql.Driver")            ;

		// --------------------
		// Properties
		// --------------------
		String _driver ;

		// --------------------
		// Constructor
		// --------------------
		DBType (String driverName) {
			_driver = driverName ;
		}
		
		// --------------------
		// Public methods
		// --------------------
		public String getDriver () {
			return _driver ;
		}
	}

	/**
	 * Null, blank or unrecognised URLs yield null; H2 is recognised only with the jdbc:h2:file
	 * prefix, so other H2 URL forms count as unknown.
	 */
	private static DBType findDBType (String connect) {
		if (connect == null)
			return null;
		if (connect.trim ().length () == 0)
			return null;
		if (connect.startsWith ("jdbc:h2:file"))
			return DBType.H2;
		if (connect.startsWith ("jdbc:oracle"))
			return DBType.Oracle;
		if (connect.startsWith ("jdbc:postgresql"))
			return DBType.Postgres;
		if (connect.startsWith ("jdbc:mysql"))
			return DBType.MySQL;

		return null ;
	}
	private static boolean verifyDriver (DBType dbType) {
		try {
			// Loading the class lets the driver register itself with DriverManager; any exception
			// while loading, such as a missing class, yields false.
			Class.forName (dbType.getDriver ());
			return true ;
		} catch (Exception e) {
			return false ;
		}
	}
	private static Connection createConnection (String dbConnect, String dbUser, String dbPassword) {
		try {
			// On failure the URL is logged as a warning with the cause only at FINE level, and the
			// null return tells main to stop.
			return DriverManager.getConnection (dbConnect, dbUser, dbPassword);
		} catch (SQLException e) {
			_LOG.warning ("Database error during create connection:" + dbConnect);
			_LOG.log (Level.FINE, "More informations : ", e);
			return null ;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Méthode main
	// ---------------------------------------------------------------------------------------------
	public static void main (String[] args)
	{
		Connection dbSrc=null ;
		Connection dbTgt=null ;

		try
		{
			// Exit codes: 1 for a wrong argument count or an unknown or refused database kind, 2
			// when the source driver or connection fails, 3 when the target driver or connection
			// fails, and 0 only once both connections are open.
			int     exitValue = 1 ;
			DBType  dbSrcType = null;
			DBType  dbTgtType = null;
			String dbSrcConnect = null;
			String dbTgtConnect = null;
			if (args.length == 6) {
				dbSrcConnect = args [0];
				String dbSrcUser     = args [1];
				String dbSrcPasswd   = args [2];
				dbTgtConnect = args [3] ;
				String dbTgtUser     = args [4] ;
				String dbTgtPasswd   = args [5] ;

				// Verify Source
				dbSrcType = findDBType (dbSrcConnect) ;
				if (dbSrcType == null)
					_LOG.warning ("Database source type unknown");
				else
				{
					// H2 is used without credentials, so any given user or password is logged as
					// ignored and replaced by empty strings.
					if (dbSrcType == DBType.H2) {
						if (!dbSrcUser.isEmpty () || !dbSrcPasswd.isEmpty ())
							_LOG.warning ("Database source : No user/passwd for H2");
						dbSrcUser   = "" ;
						dbSrcPasswd = "" ;
					}

					// Verify Target
					dbTgtType=findDBType (dbTgtConnect) ;
					// MySQL is accepted as a source but refused as a target; either refusal keeps
					// exit code 1.
					if (dbTgtType == null)
						_LOG.warning ("Database target type unknown");
					else if (dbTgtType == DBType.MySQL)
						_LOG.warning ("Database target type MySQL impossible");
					else
					{
						if (dbTgtType == DBType.H2) {
							if (!dbTgtUser.isEmpty () || !dbTgtPasswd.isEmpty ())
								_LOG.warning ("Database target : No user/passwd for H2");
							dbTgtUser = "" ;
							dbTgtPasswd = "" ;
						}
						// Verify jdbc driver source
						exitValue = 2 ;
						if (!verifyDriver (dbSrcType))
							_LOG.warning ("Database source error during load JDBC driver");
						else
						{
							dbSrc = createConnection (dbSrcConnect, dbSrcUser, dbSrcPasswd) ;
							if (dbSrc != null)
							{
								// Verify jdbc driver target
								exitValue = 3 ;
								if (!verifyDriver (dbTgtType))
									_LOG.warning ("Database target error during load JDBC driver");
								else
								{
									dbTgt = createConnection (dbTgtConnect, dbTgtUser, dbTgtPasswd) ;
									if (dbTgt != null)
									{
										exitValue = 0 ;
									}
								}
							}
						}
					}
				}
			}
			// Something wrong => exit 
			if (exitValue != 0)
			{
				_LOG.severe ("USAGE : java ... -classpath=... " + DBTransfer.class.getName () + " dbSrcConnect dbSrcUser dbSrcPasswd dbTgtConnect dbTgtUser dbTgtPasswd");
				System.exit (exitValue) ;
			}

			_LOG.info ("----------------------------------------------------------------------------");
			_LOG.info ("- Example Vendor - Database Transfer (6.0 => 6.0)                          -");
			_LOG.info ("----------------------------------------------------------------------------");
			_LOG.info ("Transfer started");
			_LOG.info ("  Source-Type      : " + dbSrcType);
			_LOG.info ("  Source-Connection: " + dbSrcConnect);
			_LOG.info ("  Target-Type      : " + dbTgtType);
			_LOG.info ("  Target-Connection: " + dbTgtConnect);

			// Create DBCopy
			DBCopyInterface dbCopy = null ;
			// dbTgtType is non-null here because exit code 0 needs a recognised target; H2 falls
			// to the default strategy.
			switch (dbTgtType) {
				case Oracle   : dbCopy = new DBCopyOracle () ; break ;
				case Postgres : dbCopy = new DBCopyPostgre (); break ;
				default       : dbCopy = new DBCopyDefault () ; break ;
			}

			try {
				// Target tables are cleared before the copy, and the sequence update runs last,
				// once the copied rows are in place.
				dbCopy.deleteTables (dbTgt);
				dbCopy.copyData (dbSrc, dbTgt);
				dbCopy.updateSequences (dbTgt) ;
				_LOG.info ("----------------------------------------------------------------------------");
				_LOG.info ("Transfer completed");
			} catch (SQLException e) {
				_LOG.log (Level.SEVERE, "Exception during Database transfer", e);
				// The SQL failure is logged with its cause and rethrown unchecked, so main ends
				// with an exception after the finally block has closed both connections.
				throw new IllegalStateException ("Database transfer failed", e);
			}
			_LOG.info ("----------------------------------------------------------------------------");
		}
		finally
		{
			// Close failures are only logged at INFO, so a failed close of the source does not
			// stop the target from being closed.
			if (dbSrc != null)
			{
				try
				{
					dbSrc.close ();
				}
				catch (SQLException e)
				{
					_LOG.log (Level.INFO, "Exception during close database source", e);
				}
			}
			if (dbTgt != null)
			{
				try
				{
					dbTgt.close ();
				}
				catch (SQLException e)
				{
					_LOG.log (Level.INFO, "Exception during close database target", e);
				}
			}
		}
	}
}
