/*
 * Stores and loads a folder's global events in the SQLTable.EGLI table, using the connection and
 * DefaultFactory given at construction. insertAll replaces a folder's rows inside a factory
 * transaction: doDeleteAll clears them by folder id, then createInTransaction inserts each event,
 * and any exception leads to abortTransaction. findAll reads rows back by the owning object's id
 * and rebuilds DBGlobEvent instances. Every statement first goes through the factory's
 * initStatement, which counts it and applies the configured query timeout.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOGlobEvent;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Object that defines a DAO object DefaultGlobalEvent global event utilities
 *
 */
public class DefaultGlobEvent extends DAOGlobEvent{

   /** for sharing the same instance of prepare statement into a transaction **/
   protected Connection _connect = null;
   protected DefaultFactory _factory = null;

   /** Default Constructor **/
   public DefaultGlobEvent(Connection connect, DefaultFactory factory) {
      _connect = connect;
      _factory = factory;
   }

   /**
    * delete all global events of a folder to a database. Do not commit connection
    * @param folder - dbFolder to remove all global event
    * @throws SQLException if an error occurred
    */
   protected boolean doDeleteAll(DBFolder folder) throws SQLException{
      boolean result = false;
      PreparedStatement prepare = _connect.prepareStatement("DELETE FROM "+SQLTable.EGLI+" WHERE "
            +"egli_fol_id = ?");
      // initStatement may set the configured timeout, so the zero timeout set next must come after
      // this call or it would be replaced.
      _factory.initStatement(prepare);
      // no timeout for this deletion
      prepare.setQueryTimeout(0);
      try {
         // Before insertion, remove all existing items from the table
         prepare.setLong(1,folder.getID());
         int nbrChg = prepare.executeUpdate();
         // True only if at least one row was removed, so a folder with no events gives false
         // without any error; insertAllIntoTransaction ignores this value.
         result = (nbrChg > 0);
      } finally {
          try { prepare.close(); } catch (Exception e) {}
      }
      return result;
   }
   
   @Override
   public boolean deleteAll(DBFolder folder) {
      boolean result = false;
      try{
         // Not wrapped in a factory transaction, so the delete runs in whatever commit mode the
         // connection is in; failures are logged and give false.
         result = doDeleteAll(folder);
      } catch (SQLException e) {
         logSQLException(e,"DefaultGlobEvent::deleteAll("+folder+")");
      } catch (Exception e) {
         logException(e,"DefaultGlobEvent::deleteAll("+folder+")");
      }
      return result;
   }

   /**
    * create one global event to a database
    * @param gEvt - DBGlobEvent to create in the folder
    * @throws SQLException if an error occurred
    */
   protected boolean createInTransaction(DBGlobEvent gEvt )throws SQLException{
      PreparedStatement prepare = _connect.prepareStatement("INSERT INTO "+SQLTable.EGLI+" ("
            + "egli_obj_id, "
            + "egli_fol_id, "
            + "egli_evt_name, "
            + "egli_evt_comment, "
            + "egli_evt_type, "
            + "egli_evt_data)"
            + " VALUES (?, ?, ?, ?, ?, ?)");
      _factory.initStatement(prepare);
      try {
         // The event's object and folder must be non-null; a NullPointerException here is not
         // caught by the SQLException handler, though finally still closes the statement.
         prepare.setLong(1, gEvt.getObject().getID());
         prepare.setLong(2, gEvt.getFolder().getID());
         prepare.setString(3, gEvt.getName());
         prepare.setString(4, gEvt.getComment());
         // This stored short is what findAll reads back and splits with convertCodeToType and
         // convertCodeToLink.
         prepare.setShort( 5, gEvt.getCode());
         prepare.setBinaryStream(6, gEvt.getLObStream() );
         
         return (prepare.executeUpdate() > 0);
      } catch (SQLException e) {
         DefaultFactory._LOG.fine("DefaultGlobEvent::insert("+gEvt.getName()+")");
         throw e;
      } finally {
          try { prepare.close(); } catch (Exception e) {}
      }
   }
   protected boolean insertAllIntoTransaction(DBFolder dbFolder, Collection<DBGlobEvent> events) throws SQLException{
      doDeleteAll(dbFolder);
      boolean result = true;
      // The &= does not short-circuit, so every event is inserted even after one reports no row;
      // an empty collection still deletes the folder's rows and returns true.
      for(DBGlobEvent evt : events) result &= createInTransaction(evt);
      return result;
   }

   @Override
   public boolean insertAll(DBFolder dbFolder, Collection<DBGlobEvent> events){
      try{
         boolean result = true;
         // If a cumulative transaction is pending, this only raises its counter (say 0 to 1), so
         // endTransaction lowers it back and the outer caller commits; otherwise it turns
         // autocommit off and throws if it was already off.
         _factory.beginTransaction(false);
         result = insertAllIntoTransaction(dbFolder, events);
         _factory.endTransaction();
         return result;
      }
      catch(Exception e) {
         // Mirrors endTransaction: it lowers the counter or rolls back; its own failure is logged
         // separately so the original exception is still logged below.
         try{ _factory.abortTransaction(); }
         catch(Exception abortExc){          
            DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data",abortExc);
         }
         logException(e,"DefaultGlobEvent::insertAll("+dbFolder+")");
      }
      return false;
   }
   
   @Override
   public Collection<DBGlobEvent> findAll(DBFolder dbFolder) {
      // Null inputs throw at once instead of taking the logged, null-returning path below.
      if(dbFolder == null) throw new NullPointerException();
      if(dbFolder.getObject() == null) throw new NullPointerException();
      DBObject dbObj = dbFolder.getObject();
      Map<String,DBGlobEvent> result = new LinkedHashMap<String, DBGlobEvent>();
      try {
         PreparedStatement prepare = _connect.prepareStatement("SELECT "
               + "egli_evt_name, "      // 1
               + "egli_evt_comment, "   // 2
               + "egli_evt_type, "      // 3
               + "egli_evt_data"        // 4
               + " FROM "+SQLTable.EGLI
               + " WHERE egli_obj_id = ?"
               ,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
         _factory.initStatement(prepare);
         
         try{
            prepare.setLong(1, dbObj.getID());
            ResultSet resultSet = prepare.executeQuery();
            try{
               while (resultSet.next()){
                  DBGlobEvent dbGEvt = new DBGlobEvent(dbObj);
                  String name = resultSet.getString(1);
                  dbGEvt.setName( name );
                  dbGEvt.setComment( resultSet.getString(2) );
                  short code =  resultSet.getShort(3);
                  dbGEvt.setType( DBGlobEvent.convertCodeToType(code) );
                  dbGEvt.setLink( DBGlobEvent.convertCodeToLink(code) );
                  dbGEvt.setLOb( DBGlobEvent.convertBlobToLOb( resultSet.getBinaryStream(4) ));
                  // Keyed by name: if two rows share a name, the later row's event replaces the
                  // earlier one but keeps the position where that name first appeared.
                  result.put(name, dbGEvt);
               }
            } finally {
               try { resultSet.close(); } catch (Exception e) {}
            }
         } finally {
            try { prepare.close(); } catch (Exception e) {}
         }
      } catch (SQLException e) {
         // Any failure returns null rather than partial results, while no matching rows gives an
         // empty collection.
         result = null;
         logSQLException(e,"DefaultGlobEvent::findAll("+dbFolder+")");
      } catch (Exception e) {
         result = null;
         logException(e,"DefaultGlobEvent::findAll("+dbFolder+")");
      }
      return (result == null) ? null :result.values();
   }

}
