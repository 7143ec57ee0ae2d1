/*
 * Looks up stored folder IDs in migration tables and runs caller-supplied update or delete SQL,
 * using the factory's JDBC connection. Each lookup binds one long ID and reads the single column
 * of the first row, found with first() on a scrollable result set. Lookups return -1 when no row
 * matches or after an error is logged. updateOrDeleteDirectDB runs a raw SQL string on a plain
 * Statement and returns its update count. Each statement passes through initStatement and is
 * closed in a finally block that ignores close errors.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.dao.DAOUtility;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

    /**
     * DAOUtility implementation for JDBC connection and default queries.
     */
    public class DefaultUtility extends DAOUtility
    {
        /** SQL connection */
        protected Connection        _connect = null;
        /** DAOFactory that have created this instance */
        protected DefaultFactory    _factory = null;

        /**
         * Constructor.
         *
         * @param   connect     SQL connection.
         * @param   factory     Factory designer that have created this instance.
         */
        public DefaultUtility( Connection connect, DefaultFactory factory )
        {
            // Both references are kept as given; the connection runs every query and the factory
            // prepares each statement.
            _connect = connect;
            _factory = factory;
        }

        /**
         * Search into migration parameter table the source folder.
         *
         * @param   idParam     Parameter ID.
         *
         * @return  The folder ID stored (-1 if not exists).
         */
        @Override
        public long convertMigrationIDParamToIDFolder( long idParam )
        {
            // -1 is returned both when no row matches and after a logged error, so callers cannot
            // tell the two cases apart.
            long     folID = -1;

            try
            {
                // Scroll-insensitive type is needed because the result is read with first();
                // lpa_id selects the parameter row.
                PreparedStatement prepare = _connect.prepareStatement( "SELECT lpa_fol_id FROM "+SQLTable.MIG_PARAMETERS+" WHERE lpa_id = ?",  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
                _factory.initStatement( prepare );
                try
                {
                    // The parameter ID is bound as the single placeholder; if no row matches,
                    // folID keeps -1.
                    prepare.setLong( 1, idParam );
                    ResultSet   resultSet = prepare.executeQuery();
                    try
                    {
                        // get result
                        if( resultSet.first() )
                            folID = resultSet.getLong( 1 );
                    }
                    finally
                    {
                        try
                        {
                            resultSet.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
                        }
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                // SQL errors and other errors are logged separately; both leave folID at -1.
                logSQLException( e, "DefaultUtility::convertMigrationIDParamToIDFolder("+idParam+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUtility::convertMigrationIDParamToIDFolder("+idParam+")" );
            }

            return folID;
        }

        /**
         * Search into migration attribute table the source folder.
         *
         * @param   idAttr      Attribute ID.
         *
         * @return  The folder ID stored (-1 if not exists).
         */
        @Override
        public long convertMigrationIDAttributeToIDFolder( long idAttr )
        {
            // Same contract as the parameter lookup: -1 when no attribute row matches or after an
            // error.
            long     folID = -1;

            try
            {
                // att_id selects the attribute row and att_fol_id is the only column read.
                PreparedStatement prepare = _connect.prepareStatement( "SELECT att_fol_id FROM "+SQLTable.MIG_ATTRIBUTES+" WHERE att_id = ?",  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
                _factory.initStatement( prepare );
                try
                {
                    prepare.setLong( 1, idAttr );
                    ResultSet   resultSet = prepare.executeQuery();
                    try
                    {
                        // get result
                        if( resultSet.first() )
                            folID = resultSet.getLong( 1 );
                    }
                    finally
                    {
                        try
                        {
                            resultSet.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
                        }
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                logSQLException( e, "DefaultUtility::convertMigrationIDAttributeToIDFolder("+idAttr+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUtility::convertMigrationIDAttributeToIDFolder("+idAttr+")" );
            }

            return folID;
        }

        /**
         * Search into migration CCF table the source folder.
         *
         * @param   idCCF       CCF ID.
         *
         * @return  The folder ID stored (-1 if not exists).
         */
        @Override
        public long convertMigrationIDCCFToIDFolder( long idCCF )
        {
            // Same contract as the other lookups: -1 when no CCF row matches or after an error.
            long     folID = -1;

            try
            {
                // ccf_id selects the row and ccf_fol_id is the only column read.
                PreparedStatement prepare = _connect.prepareStatement( "SELECT ccf_fol_id FROM "+SQLTable.MIG_CCFS+" WHERE ccf_id = ?",  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
                _factory.initStatement( prepare );
                try
                {
                    prepare.setLong( 1, idCCF );
                    ResultSet   resultSet = prepare.executeQuery();
                    try
                    {
                        // get result
                        if( resultSet.first() )
                            folID = resultSet.getLong( 1 );
                    }
                    finally
                    {
                        try
                        {
                            resultSet.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
                        }
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                logSQLException( e, "DefaultUtility::convertMigrationIDCCFToIDFolder("+idCCF+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUtility::convertMigrationIDCCFToIDFolder("+idCCF+")" );
            }

            return folID;
        }

        /**
         * Search into migration reference object table the source folder.
         * <p>
         * If multiple object have same ID, return the first found.
         * </p>
         *
         * @param   idObj   Object ID.
         *
         * @return  The folder ID stored (-1 if not exists).
         */
        @Override
        public long convertMigrationOldIDObjectToIDFolder( long idObj )
        {
            // -1 when no reference-object row carries this old ID, or after an error.
            long     folID = -1;

            try
            {
                // Several rows may share obj_old_id. With no ORDER BY, which row first() lands on
                // depends on the database.
                PreparedStatement prepare = _connect.prepareStatement( "SELECT fol_id FROM "+SQLTable.MIG_REFOBJECTS+" WHERE obj_old_id = ?",  ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
                _factory.initStatement( prepare );
                try
                {
                    prepare.setLong( 1, idObj );
                    ResultSet   resultSet = prepare.executeQuery();
                    try
                    {
                        // get result
                        if( resultSet.first() )
                            folID = resultSet.getLong( 1 );
                    }
                    finally
                    {
                        try
                        {
                            resultSet.close();
                        }
                        catch( Exception ignore )
                        {
                            // ignore
                        }
                    }
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                logSQLException( e, "DefaultUtility::convertMigrationOldIDObjectToIDFolder("+idObj+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUtility::convertMigrationOldIDObjectToIDFolder("+idObj+")" );
            }

            return folID;
        }

        /**
         * Execute an SQL command to update or delete some row into tables.
         *
         * @param   sqlCmd      Command to execute
         *
         * @return  the number of updated or deleted rows.
         */
        @Override
        public int updateOrDeleteDirectDB( String sqlCmd )
        {
            // Stays -1 when execution or logging fails.
            int   result = -1;

            try
            {
                // A plain Statement is used because the command arrives as complete SQL text;
                // nothing is bound, and the text runs exactly as given.
                Statement prepare = _connect.createStatement();
                _factory.initStatement( prepare );
                try
                {
                    // execute's boolean result is ignored. Per JDBC, getUpdateCount returns -1
                    // when the command produced a result set instead of a row count.
                    prepare.execute( sqlCmd );
                    result = prepare.getUpdateCount();
                }
                finally
                {
                    try
                    {
                        prepare.close();
                    }
                    catch( Exception ignore )
                    {
                        // ignore
                    }
                }
            }
            catch( SQLException e )
            {
                // The full SQL text is written into the log message along with the exception.
                logSQLException( e, "DefaultUtility::updateOrDeleteDirectDB("+sqlCmd+")" );
            }
            catch( Exception e )
            {
                logException( e, "DefaultUtility::updateOrDeleteDirectDB("+sqlCmd+")" );
            }

            return result;
        }
    }
