package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBLicense;
import com.ralrolin.cecilia.db.dao.DAOLicense;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.lib.util.CryptUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * DAO for license rows; the version, host, token and expiry columns are stored encrypted with the
 * company value as the key.
 */
public class DefaultLicense extends DAOLicense {

    //
    // FIELDS
    //

    /** SQL Connection for the factory.            */
    protected SQLConnection _sqlConnect        = null;

    /**     Connection to the data base for the factory.            */
    protected Connection _connect              = null;

    /**     Factory used to create this DAO object.                 */
    protected DefaultFactory _factory          = null;

    //
    // CONSTRUCTOR
    //

    /**
     * Default constructor.
     * 
     * @param sqlConnect SQL Connection for the factory.
     * @param factory   Factory used to create this DAO object.
     */
    public DefaultLicense(
        SQLConnection sqlConnect,
        DefaultFactory factory )
    {
        this._sqlConnect    = sqlConnect;
        // The raw connection is taken once here; _sqlConnect is kept for getHostConnection.
        this._connect       = sqlConnect.getConnection();
        this._factory       = factory;
    }

    /**
     * Verify if the licence is concerne the local host.
     * Default implement use jsut equals method.
     */
    @Override
    public boolean verifyHost(
        String dbHost,
        String localHost )
    {
        // Throws NullPointerException if localHost is null; callers pass a non-null current host.
        return localHost.equals( dbHost );
    }

    /**
     * Specific find for a particular License.
     *
     * @param id        Read from data base
     * @param module    Sotred in data base.
     * @param company   Sotred in data base.
     * @param host      Read from data base and decrypt
     * @param version   Read from data base and decrypt
     * @param token     Read from data base and decrypt
     * @param expire    Read from data base and decrypt
     *
     * @return a valide Internal license object or null if the current parameters not fill this License object.
     */
    protected DBLicense specificFind(
        long id,
        String module,
        String company,
        String host,
        String version,
        int token,
        Date expire )
    {
        // Defaut nothing to do.
        return null;
    }

    /**
     * Find the License object from its module.
     * 
     * @param module        Key for the research.
     * @return the internal object.
     */
    @Override
    public DBLicense find( String module )
    {
        // Looked up lazily, only when a row reaches the host check, and at most once per call.
        String currentHost = null;
        DBLicense obj       = null;

        try {
            // Preparing statement
            PreparedStatement prepare =
                this._connect.prepareStatement (
                    "SELECT lic_id, lic_company, lic_version, lic_host, lic_token, lic_expire"
                    + " FROM " + SQLTable.LICENSES + " WHERE lic_module = ?",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
            this._factory.initStatement( prepare );
            try {
                prepare.setString( 1, module );

                ResultSet resultSet = prepare.executeQuery(); 
                try {
                    while( resultSet.next() ) {
                        long id         = resultSet.getLong(1);
                        String company  = resultSet.getString(2);
                        // The company column is plain text and is used as the decryption key for
                        // the other license fields.
                        String host     = CryptUtility.decryptData( resultSet.getString(4), company );
                        String version  = CryptUtility.decryptData( resultSet.getString(3), company );
                        int token       = DBLicense.parseToken( CryptUtility.decryptData( resultSet.getString(5), company ) );
                        Date expire     = DBLicense.parseDate( CryptUtility.decryptData( resultSet.getString(6), company ) );
                        
                        // The subclass hook sees every decrypted row before the default host
                        // matching.
                        obj = this.specificFind( id, module, company, host, version, token, expire );
                        if( obj != null )
                            break;

                        // Check if the license correspond to the current Company-Module-Host
                        if( currentHost == null )
                            currentHost = this.getHostConnection();
                        // Rows whose decrypted host does not match the connection URL are skipped;
                        // with no URL, no row can match.
                        if( (currentHost == null) || !this.verifyHost( host, currentHost ) )
                            continue;

                        obj = new DBLicense(id);
                        obj.setCompany( company ).setModule( module ).setHost( host );
                        obj.setVersion( version ).setToken( token ).setExpire( expire );
                        // The first matching row wins; any later rows for the same module are
                        // ignored.
                        break;
                    }
                } finally {
                    try { resultSet.close(); } catch( Exception ignored ) {}
                }
            } finally {
                try { prepare.close(); } catch( Exception ignored ) {}
            }
        } catch( SQLException e ) {
            this.logSQLException( e, "DefaultLicense::find("+module+")" );
        } catch( Exception e ) {
            this.logException( e, "DefaultLicense::find("+module+")" );
        }

        // Null when no row matched or on any error; errors are only logged.
        return obj;

    }

    /**
     * Insert a new License object in the data base.
     * Two different license can be install for the same module if company are differentes
     * or the host are differentes.
     * 
     * @param obj           The Object to insert.
     * @return true is ok; false in case of error(s)
     */
    @Override
    public boolean insert( DBLicense obj )
    {
        String company  = obj.getCompany();
        String module   = obj.getModule();
        try {
            // Only licenses for the same company and module whose host matches are replaced; other
            // hosts keep their rows.
            List<Long> deleteLicenses = new ArrayList<Long>();

            // Find all entry in the data base for the Company / Module.
            // The licences for the same Host must be deleted.
            PreparedStatement prepare =
                this._connect.prepareStatement (
                    "SELECT lic_id, lic_host FROM " + SQLTable.LICENSES
                    + " WHERE lic_module = ? AND lic_company = ?",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
            this._factory.initStatement( prepare );
            try {
                prepare.setString( 1, module );
                prepare.setString( 2, company );
                
                ResultSet resultSet = prepare.executeQuery(); 
                try {
                    while( resultSet.next() ) {
                        long id         = resultSet.getLong(1);
                        String host     = CryptUtility.decryptData( resultSet.getString(2), company );
                        
                        if( this.verifyHost( host, obj.getHost() ) )
                            deleteLicenses.add(id);
                    }
                } finally {
                    try { resultSet.close(); } catch( Exception ignored ) {}
                }
            } finally {
                try { prepare.close(); } catch( Exception ignored ) {}
            }

            // The matching rows are selected before the transaction, so only the deletes and the
            // insert are covered by it.
            this._factory.beginTransaction( false );

            // Delete all license return by the Statement
            int nbrChg = 0;
            if( deleteLicenses.size() > 0 ) {
                PreparedStatement prepareDelete =
                    this._connect.prepareStatement (
                        "DELETE FROM " + SQLTable.LICENSES + " WHERE lic_id = ?" );
                this._factory.initStatement( prepareDelete );
                try {
                    for( int i = 0 ; i < deleteLicenses.size() ; i++ ) {
                        prepareDelete.setLong( 1, deleteLicenses.get(i) );

                        int res = prepareDelete.executeUpdate();

                        nbrChg += res;
                    }
                } finally {
                    try { prepareDelete.close(); } catch( Exception ignored ) {}
                }
            }
            
            // Now insert this new licence.
            nbrChg += this.doInsert( obj );
            
            this._factory.endTransaction();

            // Verify information
            if( nbrChg != (deleteLicenses.size()+1) ) {
                DefaultFactory._LOG.info( "DefaultLicense::insert(...): Number change in DB ("
                    +nbrChg+") not equal at "+(deleteLicenses.size()+1) );
            }

            return true;
        } catch( Exception e ) {
            try {
                this._factory.abortTransaction();
            } catch (Exception ignored) {
                DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", ignored);
            }
            this.logException( e, "DefaultLicense::insert("+obj.getCompany()+","+obj.getModule()+","+obj.getHost()+")" );
            return false;
        }
    }

    /**
     * Writes one license row with the same encryption keyed on company that find and findAll
     * decrypt; returns the insert count.
     */
    protected int doInsert( DBLicense obj )
        throws SQLException
    {
        String company  = obj.getCompany();
        String module   = obj.getModule();
        // Preparing statement
        PreparedStatement prepare =
            this._connect.prepareStatement (
                "INSERT INTO " + SQLTable.LICENSES
                + " (lic_company, lic_module, lic_version, lic_host, lic_token, lic_expire)"
                + " VALUES (?, ?, ?, ?, ?, ?)" );
        this._factory.initStatement( prepare );
        try {
            int col     = 1;
            prepare.setString( col++, company );
            prepare.setString( col++, module );
            // Company and module stay in plain text because the queries filter on them.
            prepare.setString( col++, CryptUtility.cryptData( obj.getVersion(), company ) );
            prepare.setString( col++, CryptUtility.cryptData( obj.getHost(), company ) );
            prepare.setString( col++, CryptUtility.cryptData( DBLicense.printToken( obj.getToken() ), company ) );
            prepare.setString( col++, CryptUtility.cryptData( DBLicense.printDate( obj.getExpire() ), company ) );

            return prepare.executeUpdate();
        } finally {
            try { prepare.close(); } catch( Exception ignored ) {}
        }
    }

    /**
     * Delete LIcense object in the data base
     * 
     * @param obj       The Object to delete.
     * @return true is ok; false in case of error(s)
     */
    @Override
    public boolean delete( DBLicense obj )
    {
        try {
            // Preparing statement
            PreparedStatement prepare =
                this._connect.prepareStatement (
                    "DELETE FROM " + SQLTable.LICENSES + " WHERE lic_id = ?" );
            this._factory.initStatement( prepare );
            try {
                prepare.setLong( 1, obj.getID() );

                int nbrChg = prepare.executeUpdate();

                // True only when exactly one row was deleted; an unknown ID gives false without an
                // exception.
                return( nbrChg == 1 );
            } finally {
                try { prepare.close(); } catch( Exception ignored ) {}
            }
        } catch( SQLException e ) {
            this.logSQLException( e, "DefaultLicense::delete("+obj.getID()+","+obj.getCompany()+")" );
        } catch( Exception e ) {
            this.logException( e, "DefaultLicense::delete("+obj.getID()+","+obj.getCompany()+")" );
        }

        return false;
    }

    /**
     * Find all the License objects from data base.
     *
     * @return a Collection with all different License internal objects.
     */
    @Override
    public Collection<DBLicense> findAll()
    {
        Map<Long, DBLicense> result = new TreeMap<Long, DBLicense>();

        try {
            // Preparing statement
            PreparedStatement prepare =
                this._connect.prepareStatement (
                    "SELECT lic_id, lic_company, lic_module, lic_version, lic_host, lic_token, lic_expire"
                    + " FROM " + SQLTable.LICENSES,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
            this._factory.initStatement( prepare );
            try {
                ResultSet resultSet = prepare.executeQuery(); 
                try {
                    while( resultSet.next() ) {

                        long id = resultSet.getLong(1);

                        DBLicense obj = new DBLicense(id);

                        String company = resultSet.getString(2);
                        obj.setCompany( company );
                        obj.setModule( resultSet.getString(3) );
                        // Decrypted with the plain-text company from the same row, as written by
                        // doInsert.
                        obj.setVersion( CryptUtility.decryptData( resultSet.getString(4), company ) );
                        obj.setHost( CryptUtility.decryptData( resultSet.getString(5), company ) );
                        obj.setToken( DBLicense.parseToken( CryptUtility.decryptData( resultSet.getString(6), company ) ) );
                        obj.setExpire( DBLicense.parseDate( CryptUtility.decryptData( resultSet.getString(7), company ) ) );


                        result.put(id, obj);
                    }
                } finally {
                    try { resultSet.close(); } catch( Exception ignored ) {}
                }
            } finally {
                try { prepare.close(); } catch( Exception ignored ) {}
            }

        } catch( SQLException e ) {
            // On any error an empty collection is returned instead of a partly filled one.
            result.clear();
            this.logSQLException( e, "DefaultLicense::findAll()" );
        } catch( Exception e ) {
            result.clear();
            this.logException( e, "DefaultLicense::findAll()" );
        }

        return result.values();
    }

    /**
     * Give the number of SQL connection define in the used data base.
     * Not make sense with the default License DAO implement.
     *
     * @return -1 is case of unknown, error or undifined; else the true value.
     */
    @Override
    public int getCountConnection()
    {
        // This default implementation always reports the count as unknown.
        return -1;
    }

    /**
     * Give the host key for the current data base.
     *
     *
     * @return null is undefined or error; else the key for local machine.
     */
    @Override
    public String getHostConnection()
    {
        // The connection URL acts as the host key matched against each license's decrypted host in
        // find.
        return this._sqlConnect.getConnectionUrl();
    }
}
