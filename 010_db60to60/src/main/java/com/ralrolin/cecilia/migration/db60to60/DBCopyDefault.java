/*
 * Copies every row of a fixed set of cec_ tables from a source JDBC connection into a target
 * connection, keeping each row's ids. deleteTables clears the target first, copyData fills it
 * table by table, and updateSequences moves the generated-id counters past the copied ids. The
 * calls have to come in that order: the migration tables are created with plain CREATE TABLE, so
 * they must already have been dropped, and updateSequences reads MAX over rows that only exist
 * after the copy. Each copy method reads the source with one query, writes each row through one
 * prepared INSERT, logs and skips rows that fail, and then logs the target row count next to the
 * number of rows read. Folders are copied level by level from the roots down. The four migration
 * tables are created and filled only when the source holds rows in any of them.
 */
package com.ralrolin.cecilia.migration.db60to60;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedList;
import java.util.logging.Level;

/**
 * Every step is a protected method, so a database-specific subclass can change one piece (the
 * delete verb, the id type, the constraint and insert hooks, or a single table copy) and keep the
 * rest of the flow.
 */
public class DBCopyDefault implements DBCopyInterface
{
	/**
	 * Returns the SQL verb that deleteTable puts before the table name; with this default,
	 * deleteTable(statement, "cec_users") runs "Delete from cec_users", which removes every row
	 * but keeps the table.
	 */
	protected String getDeleteSQLCmd()
	{
		return "Delete from" ;
	}
	
    /**
     * Empties one table through the shared statement. On failure it logs the command and table and
     * rethrows, so deleteTables stops at that table and the tables after it keep their rows.
     */
    protected void deleteTable(Statement statement,String tableName) throws SQLException
    {
		try
		{
        	statement.executeUpdate(getDeleteSQLCmd()+" "+tableName) ;
        } catch (SQLException exc)
        {
        	_LOG.severe("Exception during "+getDeleteSQLCmd()+" '"+tableName+"'") ;
            throw exc ;
        }
    }

    /**
     * Drops a table only if it is present, so a target that never held migration data raises no
     * error; any other failure is logged and rethrown as in deleteTable.
     */
    protected void dropTableIfExist(Statement statement,String tableName) throws SQLException
    {
		try
		{
        	statement.executeUpdate("DROP TABLE IF EXISTS "+tableName) ;
        } catch (SQLException exc)
        {
        	_LOG.severe("Exception during DROP TABLE IF EXISTS '"+tableName+"'") ;
            throw exc ;
        }
    }
    
	/**
	 * Deletes rows that point to other tables before the rows they point to: cec_groups_users and
	 * cec_users go before cec_groups (grp_grp_id, usr_default_grp_id), cec_accesses before
	 * cec_folders (acc_fol_id), and folders, properties and models before cec_objects (fol_obj_id,
	 * opr_obj_id, mod_obj_id). This order keeps foreign keys on the target from blocking a delete.
	 */
	public void deleteTables(Connection dbTarget)throws SQLException
	{
        Statement statement = dbTarget.createStatement();
        
        _LOG.fine("Delete data started...") ;
        
        // cec_egli and cec_sessions are emptied here although copyData never refills them, so the
        // target ends with no rows in either.
        deleteTable(statement,"cec_egli") ;
        deleteTable(statement,"cec_relations") ;
        deleteTable(statement,"cec_accesses") ;
        deleteTable(statement,"cec_folders") ;
        deleteTable(statement,"cec_obj_properties") ;
        deleteTable(statement,"cec_obj_models") ;
        deleteTable(statement,"cec_objects") ;
        deleteTable(statement,"cec_preferencies") ;
        deleteTable(statement,"cec_sessions") ;
        deleteTable(statement,"cec_groups_users") ;
        deleteTable(statement,"cec_users") ;
        deleteTable(statement,"cec_groups") ;
        deleteTable(statement,"cec_db_properties") ;
        
        // The migration tables are dropped rather than emptied because copyData recreates them
        // with plain CREATE TABLE, which fails if the table still exists. Dropping them also
        // leaves the target without these tables when the source has no migration rows.
        dropTableIfExist(statement,"cec_migration_parameters") ;
        dropTableIfExist(statement,"cec_migration_attributes") ;
        dropTableIfExist(statement,"cec_migration_ccfs") ;
        dropTableIfExist(statement,"cec_migration_refobjects") ;
        
        _LOG.info("Delete data completed...") ;
        
        statement.close() ;		
	}
	
    /**
     * Restarts each identity column just past the highest id the copy inserted, so rows created
     * later do not collide with copied ones. MAX is read on the target, so this only makes sense
     * after copyData. Example: if the largest copied fol_id is 57, the next generated folder id is
     * 58.
     */
    public void updateSequences(Connection dbTarget)throws SQLException
    {
        Statement statement = dbTarget.createStatement();
        
        _LOG.fine("Update sequences started...") ;
        statement.executeUpdate("ALTER TABLE cec_folders ALTER COLUMN fol_id RESTART WITH ((SELECT MAX(fol_id) FROM cec_folders) +1)") ;
        statement.executeUpdate("ALTER TABLE cec_obj_properties ALTER COLUMN opr_id RESTART WITH ((SELECT MAX(opr_id) FROM cec_obj_properties) +1)") ;
        statement.executeUpdate("ALTER TABLE cec_obj_models ALTER COLUMN mod_id RESTART WITH ((SELECT MAX(mod_id) FROM cec_obj_models) +1)") ;
        statement.executeUpdate("ALTER TABLE cec_objects ALTER COLUMN obj_id RESTART WITH ((SELECT MAX(obj_id) FROM cec_objects) +1)") ;
        statement.executeUpdate("ALTER TABLE cec_preferencies ALTER COLUMN upf_id RESTART WITH ((SELECT MAX(upf_id) FROM cec_preferencies) +1)") ;
        statement.executeUpdate("ALTER TABLE cec_users ALTER COLUMN usr_id RESTART WITH ((SELECT MAX(usr_id) FROM cec_users) +1)") ;
        statement.executeUpdate("ALTER TABLE cec_groups ALTER COLUMN grp_id RESTART WITH ((SELECT MAX(grp_id) FROM cec_groups) +1)") ;
        // Sessions are never copied and copyObjects clears obj_ses_id, so the session counter
        // starts over at 1 instead of following a MAX.
        statement.executeUpdate("ALTER TABLE cec_sessions ALTER COLUMN ses_id RESTART WITH 1") ;

        _LOG.info("Update sequences completed...") ;
        
        statement.close() ;		
    }
    
	/**
	 * Hook run at the start of copyData. It does nothing in this class; a subclass can override it
	 * to relax target constraints while the tables are filled.
	 */
	protected void constraintsDisable(Connection dbTarget) throws SQLException
	{
	}
	
	/**
	 * Counterpart of constraintsDisable, run at the end of copyData. It is reached only if every
	 * copy step returned without throwing.
	 */
	protected void constraintsEnable(Connection dbTarget) throws SQLException
	{
	}
	
	
	/**
	 * Copies the tables in an order where referenced rows exist before the rows that refer to
	 * them: groups before users (usr_default_grp_id), users before preferences and memberships,
	 * objects before properties, models and folders, and folders before accesses. Failed row
	 * inserts are logged inside each copy method. An error while preparing, reading or creating a
	 * table leaves this method and leaves the target partly filled.
	 */
	public void copyData(Connection dbSource,Connection dbTarget)throws SQLException
	{
		boolean migrationFlag ;
		
		constraintsDisable(dbTarget) ;
		_LOG.info("Copy started....") ;

		_LOG.fine("Copy Groups...") ;
		copyGroups(dbSource, dbTarget) ;
		_LOG.info("Copy Groups completed...") ;
		
		_LOG.fine("Copy Users...") ;
		copyUsers(dbSource, dbTarget) ;
		_LOG.info("Copy Users completed...") ;

		_LOG.fine("Copy Preferencies...") ;
		copyPreferencies(dbSource, dbTarget) ;
		_LOG.info("Copy Preferencies completed...") ;
		
		_LOG.fine("Copy GroupsUsers...") ;
		copyGroupsUsers(dbSource, dbTarget) ;
		_LOG.info("Copy GroupsUsers completed...") ;
		
		_LOG.fine("Copy Objects...") ;
		copyObjects(dbSource, dbTarget) ;
		_LOG.info("Copy Objects completed...") ;
		
		_LOG.fine("Copy ObjProperties...") ;
		copyObjProperties(dbSource, dbTarget) ;
		_LOG.info("Copy ObjProperties completed...");
		
		_LOG.fine("Copy ObjModels...") ;
		copyObjModels(dbSource, dbTarget) ;
		_LOG.info("Copy ObjModels completed...");
		
		_LOG.fine("Copy Folders...") ;
		copyFolders(dbSource, dbTarget) ;
		_LOG.info("Copy Folders completed...");
		
		_LOG.fine("Copy Relations...") ;
		copyRelations(dbSource, dbTarget) ;
		_LOG.info("Copy Relations completed...");
		
		_LOG.fine("Copy Accesses...") ;
		copyAccesses(dbSource, dbTarget) ;
		_LOG.info("Copy Accesses completed...");
		
		_LOG.fine("Copy DbProperties...") ;
		copyDbProperties(dbSource, dbTarget) ;
		_LOG.info("Copy DbProperties completed...") ;
		
		// verifyMigration looks only at the source. deleteTables dropped the target migration
		// tables, so each one is created just before it is filled.
		migrationFlag = verifyMigration(dbSource) ;
		
		if (migrationFlag)
		{
			_LOG.fine("Copy MigrationParameters...") ;
			createTableMigrationParameters(dbTarget) ;
			copyMigrationParameters(dbSource, dbTarget) ;
			_LOG.info("Copy MigrationParameters completed...") ;
			
			_LOG.fine("Copy MigrationAttributes...") ;
			createTableMigrationAttributes(dbTarget) ;
			copyMigrationAttributes(dbSource, dbTarget) ;
			_LOG.info("Copy MigrationAttributes completed...") ;
			
			_LOG.fine("Copy MigrationCCFs...") ;
			createTableMigrationCCFs(dbTarget) ;
			copyMigrationCCFs(dbSource, dbTarget) ;
			_LOG.info("Copy MigrationCCFs completed...") ;
			
			_LOG.fine("Copy MigrationRefObjects...") ;
			createTableMigrationRefObjects(dbTarget) ;
			copyMigrationRefObjects(dbSource, dbTarget) ;
			_LOG.info("Copy MigrationRefObjects completed...") ;
		}
		
		_LOG.info("Copy completed...") ;
		constraintsEnable(dbTarget) ;
	}
	
	
	/**
	 * Logs the target row count next to the number of source rows read. Example: "Table
	 * 'cec_users': 98/100" means two inserts failed, provided the table was empty beforehand. Any
	 * failure, including a missing table, is logged as a warning and swallowed, so tracing never
	 * aborts the copy.
	 */
	protected void traceInsertCount(Connection dbTarget,String tableName,int nbLigne)
	{
		try
        {
            Statement statement = dbTarget.createStatement();
			try {
	            ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM "+tableName);
				try {
		    		if (resultSet.next())
		    		{
		    			_LOG.fine("Table '"+tableName+"': "+resultSet.getInt(1)+"/"+nbLigne) ;
		    		}
				} finally {
					resultSet.close() ;
				}
	        } finally {
	        	statement.close() ;
	        }
	    }
	    catch(Exception exc)
	    {
			_LOG.log(Level.WARNING,"Exception during count Table '"+tableName+"' : "+nbLigne,exc) ;
	    }
	}

	/**
	 * SQL type passed to setNull for the cleared session reference in copyObjects; a subclass can
	 * return another type when its id columns are not INTEGER.
	 */
	protected int getIDType()
	{
		return Types.INTEGER ;
	}
	
	/**
	 * Copies one integer id from source column idxSrc to parameter idxTgt. getObject is checked
	 * first because getInt returns 0 for SQL NULL; without that check, a root folder's NULL
	 * fol_parent_id would be written as parent 0.
	 */
	protected void prepareSetID(ResultSet resultSet,PreparedStatement prep_statement,int idxSrc,int idxTgt) throws SQLException
	{
		if (resultSet.getObject(idxSrc)!=null)
		{
			prep_statement.setInt(idxTgt,resultSet.getInt(idxSrc)) ;
		}
		else
		{
			prep_statement.setNull(idxTgt,Types.INTEGER) ;
		}
	}
	
	/**
	 * NULL-preserving copy for text columns; NULL is bound as VARCHAR so the driver gets the
	 * parameter type.
	 */
	protected void prepareSetString(ResultSet resultSet,PreparedStatement prep_statement,int idxSrc,int idxTgt) throws SQLException
	{
		if (resultSet.getObject(idxSrc)!=null)
		{
			prep_statement.setString(idxTgt,resultSet.getString(idxSrc)) ;
		}
		else
		{
			prep_statement.setNull(idxTgt,Types.VARCHAR) ;
		}
	}
	
	/**
	 * Copies binary data as one byte array, so each value is held whole in memory while its row is
	 * inserted; NULL is bound as BLOB.
	 */
	protected void prepareSetBlob(ResultSet resultSet,PreparedStatement prep_statement,int idxSrc,int idxTgt) throws SQLException
	{
		if (resultSet.getObject(idxSrc)!=null)
		{
			prep_statement.setBytes(idxTgt,resultSet.getBytes(idxSrc)) ;
		}
		else
		{
			prep_statement.setNull(idxTgt,Types.BLOB) ;
		}
	}
	
	/**
	 * Copies a timestamp value as read, or binds NULL as TIMESTAMP when the source column is NULL.
	 */
	protected void prepareSetTimestamp(ResultSet resultSet,PreparedStatement prep_statement,int idxSrc,int idxTgt) throws SQLException
	{
		if (resultSet.getObject(idxSrc)!=null)
		{
			prep_statement.setTimestamp(idxTgt,resultSet.getTimestamp(idxSrc)) ;
		}
		else
		{
			prep_statement.setNull(idxTgt,Types.TIMESTAMP) ;
		}
	}
	
	
	/**
	 * Hook called just before each table's insert loop; it does nothing in this class.
	 */
	protected void insertBegin(Connection dbTarget) throws SQLException
	{
		
	}
	
	/**
	 * Hook called after a table's insert loop ends normally. If reading the source throws, the
	 * exception leaves the method before this call, so the hook is skipped.
	 */
	protected void insertEnd(Connection dbTarget) throws SQLException
	{
		
	}
	
	/**
	 * Copies cec_groups with their source grp_id, so users, memberships and accesses copied later
	 * still point to the right group.
	 */
	protected void copyGroups(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_groups (grp_id,grp_name,grp_description,grp_flags) VALUES (?,?,?,?)") ;
        
		try
        {
            // The query runs before insertBegin, so a failing query skips both hooks; the outer
            // finally still closes both statements.
            ResultSet resultSet = statement.executeQuery("SELECT grp_id,grp_name,grp_description,grp_flags FROM cec_groups") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetString(resultSet,prep_statement,2,2);
	            	prepareSetString(resultSet,prep_statement,3,3);
	            	// grp_flags is read with getInt, so a NULL flag is written as 0.
	            	prep_statement.setInt(4,resultSet.getInt(4)) ;
	            	// A failed insert is logged with the row index and the group name, and the
	            	// loop goes on. nbLigne still counts the row, so the failure shows as a gap in
	            	// traceInsertCount.
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_groups': name="+resultSet.getString(2)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_groups",nbLigne) ;
	}

	/**
	 * Runs after copyGroups, so usr_default_grp_id (column 5) can point to a group that is already
	 * copied. The password column is copied as text through getString.
	 */
	protected void copyUsers(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_users (usr_id,usr_name,usr_login,usr_password,usr_default_grp_id,usr_description,usr_flags) VALUES (?,?,?,?,?,?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT usr_id,usr_name,usr_login,usr_password,usr_default_grp_id,usr_description,usr_flags FROM cec_users") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetString(resultSet,prep_statement,2,2);
	            	prepareSetString(resultSet,prep_statement,3,3);
	            	prepareSetString(resultSet,prep_statement,4,4);
	            	prepareSetID(resultSet,prep_statement,5,5);
	            	prepareSetString(resultSet,prep_statement,6,6);
	            	prep_statement.setInt(7,resultSet.getInt(7)) ;
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			// The failing row is identified by its login, column 3.
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_users': login="+resultSet.getString(3)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_users",nbLigne) ;
	}
	
	/**
	 * Copies user preferences once their users exist. upf_data goes through prepareSetBlob, while
	 * upf_flags and upf_data_size are copied with getInt, so a NULL in either becomes 0.
	 */
	protected void copyPreferencies(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_preferencies (upf_id,upf_usr_id,upf_key,upf_flags,upf_data,upf_data_size) VALUES (?,?,?,?,?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT upf_id,upf_usr_id,upf_key,upf_flags,upf_data,upf_data_size FROM cec_preferencies") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	prepareSetString(resultSet,prep_statement,3,3);
	            	prep_statement.setInt(4,resultSet.getInt(4)) ;
	            	prepareSetBlob(resultSet,prep_statement,5,5);
	            	prep_statement.setInt(6,resultSet.getInt(6)) ;
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_preferencies': name="+resultSet.getString(2)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_preferencies",nbLigne) ;
	}

	/**
	 * Copies group and user pairs. They stay valid only because groups and users were copied with
	 * unchanged ids.
	 */
	protected void copyGroupsUsers(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_groups_users (grp_grp_id,grp_usr_id) VALUES (?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT grp_grp_id,grp_usr_id FROM cec_groups_users") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_groups_users'") ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_groups_users",nbLigne) ;
	}

	/**
	 * Copies objects with their ids and update times. obj_flags is read with getInt, so a NULL
	 * becomes 0.
	 */
	protected void copyObjects(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_objects (obj_id,obj_flags,obj_ses_id,obj_time_update) VALUES (?,?,?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT obj_id,obj_flags,obj_ses_id,obj_time_update FROM cec_objects") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prep_statement.setInt(2,resultSet.getInt(2)) ;
	            	// sessions are not copied, so the session reference is cleared
	            	prep_statement.setNull(3,getIDType()) ;
	            	prepareSetTimestamp(resultSet,prep_statement,4,4);
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_objects': objID="+resultSet.getInt(1)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_objects",nbLigne) ;
	}

	/**
	 * Runs after copyObjects because mod_obj_id refers to an object id. mod_previous is copied
	 * with getInt/setInt, so a NULL there is written as 0, unlike the ids in columns 1 and 2,
	 * which stay NULL.
	 */
	protected void copyObjModels(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_obj_models (mod_id,mod_obj_id,mod_nature,mod_format,mod_encoding,mod_crc,mod_data,mod_data_size,mod_previous ) VALUES (?,?,?,?,?,?,?,?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT mod_id,mod_obj_id,mod_nature,mod_format,mod_encoding,mod_crc,mod_data,mod_data_size,mod_previous FROM cec_obj_models") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	prepareSetString(resultSet,prep_statement,3,3);
	            	prepareSetString(resultSet,prep_statement,4,4);
	            	prepareSetString(resultSet,prep_statement,5,5);
	            	prepareSetString(resultSet,prep_statement,6,6);
	            	prepareSetBlob(resultSet,prep_statement,7,7);
	            	prep_statement.setInt(8,resultSet.getInt(8)) ;
	            	prep_statement.setInt(9,resultSet.getInt(9)) ;
	            	
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_obj_models': modID="+resultSet.getInt(1)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_obj_models",nbLigne) ;
	}
	
	/**
	 * Copies object properties with opr_type bound as text through prepareSetString; a failing row
	 * is logged with both its id and its name.
	 */
	protected void copyObjProperties(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_obj_properties (opr_id,opr_obj_id,opr_name,opr_value,opr_type) VALUES (?,?,?,?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT opr_id,opr_obj_id,opr_name,opr_value,opr_type FROM cec_obj_properties") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	prepareSetString(resultSet,prep_statement,3,3);
	            	prepareSetString(resultSet,prep_statement,4,4);
	            	prepareSetString(resultSet,prep_statement,5,5);
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_obj_properties': oprID="+resultSet.getInt(1)+", oprName="+resultSet.getString(3)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_obj_properties",nbLigne) ;
	}

	/**
	 * Copies cec_folders breadth-first, so a folder's parent is always inserted before the folder
	 * itself. currentIDs holds inserted folders whose children have not been fetched yet. Each
	 * pass takes up to 1000 of them, and copyFolder_step appends the children it inserts for later
	 * passes. Example: 2500 root folders give parent batches of 1000, 1000 and 500.
	 */
	protected void copyFolders(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;
		
        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_folders (fol_id,fol_parent_id,fol_obj_id,fol_name,fol_description,fol_grp_id,fol_usr_id,fol_access_group,fol_access_other,fol_date_creation,fol_date_modification,fol_last_modifier_usr_id,fol_flags,fol_time_update) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)") ;
        
		try {
			// copy root folders first, then the children of the copied folders,
			// querying parents in batches of at most 1000 ids
			LinkedList<Integer> currentIDs = new LinkedList<Integer>();
			String appendSQL = " WHERE fol_parent_id IS NULL";
			nbLigne = copyFolder_step(dbTarget, statement, prep_statement,
					nbLigne, appendSQL, currentIDs);

			// Loops until no inserted folder is left to expand; a folder with no children adds
			// nothing, so the queue empties after the deepest level. A folder whose parent chain
			// never reaches a NULL parent is never selected.
			while (!currentIDs.isEmpty()) {
				// The capacity is only a starting guess of about three characters per id; the
				// builder grows as needed.
				StringBuilder appendSQLBuffer = new StringBuilder(
						currentIDs.size() * 3 + 100);
				appendSQLBuffer.append(" WHERE fol_parent_id IN (");
				int cpt = 0;
				// A comma goes before every id but the first, giving for example " WHERE
				// fol_parent_id IN (3,7,12)".
				while (cpt < 1000 && !currentIDs.isEmpty()) {
					if (cpt > 0) {
						appendSQLBuffer.append(",");
					}
					appendSQLBuffer.append(currentIDs.removeFirst());
					cpt++;
				}
				appendSQLBuffer.append(")");
				appendSQL = appendSQLBuffer.toString();
				nbLigne = copyFolder_step(dbTarget, statement, prep_statement,
						nbLigne, appendSQL, currentIDs);
			}

		} finally {
			statement.close();
			prep_statement.close();
		}
		traceInsertCount(dbTarget, "cec_folders", nbLigne);
	}

	/**
	 * Runs one SELECT on cec_folders with the given WHERE clause, inserts each row through the
	 * shared prepared statement, and returns nbLigne plus the rows read. The caller reuses one
	 * source statement for every step, which works because this step closes its result set before
	 * the next query.
	 */
	private int copyFolder_step(Connection dbTarget, Statement statement,
			PreparedStatement prep_statement, int nbLigne, String appendSQL,
			LinkedList<Integer> currentIDs) throws SQLException {
		ResultSet resultSet = statement
				.executeQuery("SELECT "
						+ "fol_id,"
						+ "fol_parent_id,"
						+ "fol_obj_id,"
						+ "fol_name,"
						+ "fol_description,"
						+ "fol_grp_id,"
						+ "fol_usr_id,"
						+ "fol_access_group,"
						+ "fol_access_other,"
						+ "fol_date_creation,"
						+ "fol_date_modification,"
						+ "fol_last_modifier_usr_id,"
						+ "fol_flags," + "fol_time_update "
						+ "FROM cec_folders" + appendSQL);
		try {
			while (resultSet.next()) {
				// The trace uses getInt, so a root folder shows fol_parent_id=0 here even though
				// NULL is what gets inserted.
				_LOG.finest("cec_folder(fol_id=" + resultSet.getInt(1)
						+ ",fol_parent_id=" + resultSet.getInt(2)
						+ ",fol_name=" + resultSet.getString(4));
				prepareSetID(resultSet, prep_statement, 1, 1);
				prepareSetID(resultSet, prep_statement, 2, 2);
				prepareSetID(resultSet, prep_statement, 3, 3);
				prepareSetString(resultSet, prep_statement, 4, 4);
				prepareSetString(resultSet, prep_statement, 5, 5);
				prepareSetID(resultSet, prep_statement, 6, 6);
				prepareSetID(resultSet, prep_statement, 7, 7);
				// The two access columns are copied as shorts, so a NULL there is written as 0.
				prep_statement.setShort(8, resultSet.getShort(8));
				prep_statement.setShort(9, resultSet.getShort(9));
				prepareSetTimestamp(resultSet, prep_statement, 10, 10);
				prepareSetTimestamp(resultSet, prep_statement, 11, 11);
				prepareSetID(resultSet, prep_statement, 12, 12);
				prep_statement.setInt(13, resultSet.getInt(13));
				prepareSetTimestamp(resultSet, prep_statement, 14, 14);

				try {
					prep_statement.executeUpdate();
					// A folder is queued only after a successful insert, and only queued folders
					// have their children fetched; when a folder's insert fails, its whole subtree
					// is left out of the copy.
					currentIDs.addLast(resultSet.getInt(1));
				} catch (SQLException e) {
					_LOG.info("Exception during insert line idx=" + nbLigne
							+ " into 'cec_folders': folID="
							+ resultSet.getInt(1) + ", folName=" + resultSet.getString(4));
					_LOG.severe(e.getMessage());
					_LOG
							.log(Level.FINEST, "More informations",
									e);
				}
				nbLigne++;
			}
		} finally {
			resultSet.close();
		}
		_LOG.fine("Copy Folders ... " + nbLigne);
		return nbLigne;
	}

	/**
	 * Copies relations between two ids, with the source and destination types bound as text; both
	 * ids keep their source values.
	 */
	protected void copyRelations(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_relations (rel_src_id,rel_dst_id,rel_src_type,rel_dst_type) VALUES (?,?,?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT rel_src_id,rel_dst_id,rel_src_type,rel_dst_type FROM cec_relations") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	prepareSetString(resultSet,prep_statement,3,3);
	            	prepareSetString(resultSet,prep_statement,4,4);
	            	
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_relations'") ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_relations",nbLigne) ;
	}

	/**
	 * Copies folder access rights after folders and groups exist. acc_rights is copied as a short,
	 * so a NULL becomes 0.
	 */
	protected void copyAccesses(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int 	nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_accesses (acc_fol_id,acc_grp_id,acc_rights) VALUES (?,?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT acc_fol_id,acc_grp_id,acc_rights FROM cec_accesses") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	prep_statement.setShort(3,resultSet.getShort(3)) ;
	            	
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_accesses'") ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_accesses",nbLigne) ;
	}

	/**
	 * Copies the database property rows; all three columns are copied as nullable text.
	 */
	protected void copyDbProperties(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_db_properties (dbp_name,dbp_value,dbp_description) VALUES (?,?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT dbp_name,dbp_value,dbp_description FROM cec_db_properties") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetString(resultSet,prep_statement,1,1);
	            	prepareSetString(resultSet,prep_statement,2,2);
	            	prepareSetString(resultSet,prep_statement,3,3);
	            	
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_db_properties': name="+resultSet.getString(1)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_db_properties",nbLigne) ;
	}
	
	
	/**
	 * Returns true when the four migration tables in the source hold at least one row between
	 * them. Example: counts 0, 3, 0 and 0 give cpt=3 and true. Any SQLException, such as a source
	 * without these tables, counts as no migration data, and copyData then skips all four tables.
	 */
	protected boolean verifyMigration(Connection dbSource) 
	{
		int cpt=0 ;
		
		try
		{
			Statement statement = dbSource.createStatement() ;
			ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM cec_migration_parameters") ;
			// COUNT(*) always returns exactly one row, so the result of next() is not checked.
			resultSet.next() ;
			cpt+=resultSet.getInt(1);
			resultSet.close();

			resultSet = statement.executeQuery("SELECT COUNT(*) FROM cec_migration_attributes") ;
			resultSet.next() ;
			cpt+=resultSet.getInt(1);
			resultSet.close();
			
			resultSet = statement.executeQuery("SELECT COUNT(*) FROM cec_migration_ccfs") ;
			resultSet.next() ;
			cpt+=resultSet.getInt(1);
			resultSet.close();
			
			resultSet = statement.executeQuery("SELECT COUNT(*) FROM cec_migration_refobjects") ;
			resultSet.next() ;
			cpt+=resultSet.getInt(1);
			resultSet.close();
			
			return (cpt>0) ;
		} catch (SQLException exc)
		{
			_LOG.info("No migration informations") ;
			return false ;
		}
	}
	
	
	/**
	 * Creates the table on the target with two NOT NULL integer columns. Plain CREATE TABLE fails
	 * when the table already exists, which is why deleteTables drops it first. The error is logged
	 * and rethrown, which stops copyData.
	 */
	protected void createTableMigrationParameters(Connection dbTarget) throws SQLException
	{
		Statement statement = dbTarget.createStatement() ;
		String sqlCmd=	"CREATE TABLE cec_migration_parameters" +
				" (" +
				"  lpa_id INTEGER not null, " +
				"  lpa_fol_id INTEGER not null " +
				" )" ;
		
		try
		{
			statement.executeUpdate(sqlCmd) ;
		} catch (SQLException e)
		{
			_LOG.severe("Exception during CREATE TABLE 'cec_migration_parameters'") ;
			throw e ;
		}
	}
	/**
	 * Copies lpa_id/lpa_fol_id pairs. The target columns are NOT NULL, so a source row with a NULL
	 * id (bound as NULL by prepareSetID) fails its insert and is logged and skipped.
	 */
	protected void copyMigrationParameters(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_migration_parameters (lpa_id,lpa_fol_id) VALUES (?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT lpa_id,lpa_fol_id FROM cec_migration_parameters") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_migration_parameters': lpa_id=" + resultSet.getInt(1)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_migration_parameters",nbLigne) ;
	}
	
	
	/**
	 * Same two-column NOT NULL layout as createTableMigrationParameters, with att_ columns.
	 */
	protected void createTableMigrationAttributes(Connection dbTarget) throws SQLException
	{
		Statement statement = dbTarget.createStatement() ;
		String sqlCmd=	"CREATE TABLE cec_migration_attributes" +
				" (" +
				"  att_id INTEGER not null, " +
				"  att_fol_id INTEGER not null " +
				" )" ;
		
		try
		{
			statement.executeUpdate(sqlCmd) ;
		} catch (SQLException e)
		{
			_LOG.severe("Exception during CREATE TABLE 'cec_migration_attributes'") ;
			throw e ;
		}
	}
	/**
	 * Copies att_id/att_fol_id pairs with the same per-row logging and counting as the other
	 * migration copies.
	 */
	protected void copyMigrationAttributes(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_migration_attributes (att_id,att_fol_id) VALUES (?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT att_id,att_fol_id FROM cec_migration_attributes") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_migration_attributes': att_id=" + resultSet.getInt(1)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_migration_attributes",nbLigne) ;
	}
	
	
	/**
	 * Same two-column NOT NULL layout, with ccf_ columns.
	 */
	protected void createTableMigrationCCFs(Connection dbTarget) throws SQLException
	{
		Statement statement = dbTarget.createStatement() ;
		String sqlCmd=	"CREATE TABLE cec_migration_ccfs" +
				" (" +
				"  ccf_id INTEGER not null, " +
				"  ccf_fol_id INTEGER not null " +
				" )" ;
		
		try
		{
			statement.executeUpdate(sqlCmd) ;
		} catch (SQLException e)
		{
			_LOG.severe("Exception during CREATE TABLE 'cec_migration_ccfs'") ;
			throw e ;
		}
	}
	/**
	 * Copies ccf_id/ccf_fol_id pairs; a row that breaks the NOT NULL columns is logged and
	 * skipped.
	 */
	protected void copyMigrationCCFs(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_migration_ccfs (ccf_id,ccf_fol_id) VALUES (?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT ccf_id,ccf_fol_id FROM cec_migration_ccfs") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_migration_ccfs': ccf_id=" + resultSet.getInt(1)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_migration_ccfs",nbLigne) ;
	}

	
	/**
	 * Creates the last migration table, with obj_old_id and fol_id as NOT NULL integers.
	 */
	protected void createTableMigrationRefObjects(Connection dbTarget) throws SQLException
	{
		Statement statement = dbTarget.createStatement() ;
		String sqlCmd=	"CREATE TABLE cec_migration_refobjects" +
				" (" +
				"  obj_old_id INTEGER not null, " +
				"  fol_id INTEGER not null " +
				" )" ;
		
		try
		{
			statement.executeUpdate(sqlCmd) ;
		} catch (SQLException e)
		{
			_LOG.severe("Exception during CREATE TABLE 'cec_migration_refobjects'") ;
			throw e ;
		}
	}
	/**
	 * Copies obj_old_id/fol_id pairs last, after the other three migration tables have been
	 * created and filled.
	 */
	protected void copyMigrationRefObjects(Connection dbSource,Connection dbTarget) throws SQLException
	{
		int nbLigne=0 ;

        Statement statement = dbSource.createStatement() ;
        PreparedStatement prep_statement = dbTarget.prepareStatement("INSERT INTO cec_migration_refobjects (obj_old_id,fol_id) VALUES (?,?)") ;
        
		try
        {
            ResultSet resultSet = statement.executeQuery("SELECT obj_old_id,fol_id FROM cec_migration_refobjects") ;

            insertBegin(dbTarget);
            try
            {
	            while(resultSet.next())
	            {
	            	prepareSetID(resultSet,prep_statement,1,1);
	            	prepareSetID(resultSet,prep_statement,2,2);
	            	try
	            	{
	            		prep_statement.executeUpdate();
	            	} catch (SQLException e)
	            	{
	        			_LOG.info("Exception during insert line idx="+nbLigne+" into 'cec_migration_refobjects': obj_old_id=" + resultSet.getInt(1)) ;
	        			_LOG.severe(e.getMessage()) ;
	        			_LOG.log(Level.FINEST,"More informations",e);
	            	}
	            	nbLigne++ ;
	            }
            } finally
            {
            	resultSet.close();
            }
            insertEnd(dbTarget) ;
		} finally
		{
			statement.close() ;
			prep_statement.close();
		}

		traceInsertCount(dbTarget,"cec_migration_refobjects",nbLigne) ;
	}
}
