/*
 * Reads and writes named properties in the properties table over the shared connection, keyed by
 * name. insert replaces a property by deleting any row with that name and then inserting the new
 * one between the factory's transaction calls, aborting on failure. delete, find and findAll each
 * run a single statement and make no transaction calls. Errors are logged and reported as false,
 * null or an empty collection instead of being thrown.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBProperty;
import com.ralrolin.cecilia.db.dao.DAOProperty;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Classe qui represente la table des propriétés.
 */
public class DefaultProperty extends DAOProperty {

  /** Connection SQL. */
  protected Connection  _connect  = null;

  /** Factory mère. */
  protected DefaultFactory _factory  = null;

  /**
   * Instantiates a new default property.
   *
   * @param connect the connect
   * @param factory the factory
   */
  public DefaultProperty(Connection connect,DefaultFactory factory){
    _connect  = connect;
    _factory  = factory;
  }

  /**
   * Insert or update the value of an existing property.
   *
   * @param obj - the updated object
   * @return true, if property was inserted/update, false otherwise
   */
  @Override
  public boolean insert(DBProperty obj){
    try{
      int nbrChg  = 0;
      // beginTransaction comes before the delete so that the delete and the insert sit inside the
      // same beginTransaction/endTransaction pair, with abortTransaction called below on failure.
      _factory.beginTransaction(false);
      PreparedStatement prepare = _connect.prepareStatement("DELETE FROM "+SQLTable.PROPERTIES+" WHERE dbp_name = ?");
      _factory.initStatement(prepare);
      try{
        prepare.setString(1,obj.getName());
        // Zero deleted rows is normal for a new name; the count is kept and added to the insert's
        // count.
        if ((nbrChg  = prepare.executeUpdate()) > 0) DefaultFactory._LOG.finer("DefaultProperty::insert("+obj.getName()+"): delete old value.");
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
      PreparedStatement prepareInsert = _connect.prepareStatement("INSERT INTO "+SQLTable.PROPERTIES+" (dbp_name, dbp_value, dbp_description) VALUES (?, ?, ?)");
      _factory.initStatement(prepareInsert);
      try{
        prepareInsert.setString(1,obj.getName());
        prepareInsert.setString(2,obj.getValue());
        prepareInsert.setString(3,obj.getDescription());
        // Replacing an existing name gives 1 + 1 = 2 and a new name gives 0 + 1 = 1; either way
        // the result below is true.
        nbrChg  += prepareInsert.executeUpdate();
      }finally{
        try{prepareInsert.close();}catch(Exception exc){}
      }
      _factory.endTransaction();
      return nbrChg > 0;
    }catch(Exception exc){
      try{
        // Any exception, not only SQLException, aborts the transaction; a failure of the abort
        // itself is logged on its own before the original exception is logged.
        _factory.abortTransaction();
      }catch(Exception exc2){
        DefaultFactory._LOG.log(Level.SEVERE,"Exception during abort transaction operation: Risk of corruption of data",exc2);
      }
      logException(exc,"DefaultProperty::insert("+obj.getName()+")");
    }
    return false;
  }

  /** 
   * Delete the property whose name is given.
   *
   * @param obj the property to delete
   * @return true, if successful
   */
  @Override
  public boolean delete(DBProperty obj){
    try{
		  PreparedStatement prepare = _connect.prepareStatement("DELETE FROM "+SQLTable.PROPERTIES+" WHERE dbp_name = ?");
      _factory.initStatement(prepare);
      try{
        prepare.setString(1,obj.getName());
        int nbrChg  = prepare.executeUpdate();
        // True only when exactly one row matched the name; no row, or several rows sharing the
        // name, give false even though those rows are still deleted.
        if (nbrChg == 1) return true;
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      logSQLException(exc,"DefaultProperty::delete("+obj.getName()+")");
    }catch(Exception exc){
      logException(exc,"DefaultProperty::delete("+obj.getName()+")");
    }
    return false;
  }

  /**
   * Find the property whose name is given.
   *
   * @param name the name of the property to find
   * @return the DBProperty corresponding to the given name
   */
  @Override
  public DBProperty find(String name){
    DBProperty obj  = null;
    try{
      // A scrollable type is requested because the row is read through first(); when several rows
      // share the name, only the first is used.
      PreparedStatement prepare = _connect.prepareStatement("SELECT dbp_name, dbp_value, dbp_description FROM "+SQLTable.PROPERTIES+" WHERE dbp_name = ?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try{
        prepare.setString(1,name);
        ResultSet resultSet = prepare.executeQuery();
        try{
          if (resultSet.first()){
            // The object takes its name from the argument, while columns 2 and 3 supply the value
            // and description.
            obj = new DBProperty(name);
            obj.setValue(resultSet.getString(2));
            obj.setDescription(resultSet.getString(3));
          }
        }finally{
          try{resultSet.close();}catch(Exception exc){}
        }
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      logSQLException(exc,"DefaultProperty::find("+name+")");
    }catch(Exception exc){
      logException(exc,"DefaultProperty::find("+name+")");
    }
    return obj;
  }

  /*
   * (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAOProperty#findAll()
   */
  @Override
  public Collection<DBProperty> findAll(){
    // A TreeMap keyed by name returns properties sorted by name, and a name that appears in
    // several rows keeps only the last row read.
    Map<String,DBProperty> result = new TreeMap<String,DBProperty>();
    try{
      PreparedStatement prepare = _connect.prepareStatement("SELECT dbp_name, dbp_value, dbp_description FROM "+SQLTable.PROPERTIES,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try{
        ResultSet resultSet = prepare.executeQuery();
        try{
          while (resultSet.next()){
          	String name = resultSet.getString(1);
            DBProperty obj  = new DBProperty(name);
            obj.setValue(resultSet.getString(2));
            obj.setDescription(resultSet.getString(3));
            result.put(name,obj);
          }
        }finally{
          try{resultSet.close();}catch(Exception exc){}
        }
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      // Any failure empties the map, so callers get an empty collection rather than a partial one.
      result.clear();
      logSQLException(exc,"DefaultProperty::findAll()");
    }catch(Exception exc){
      result.clear();
      logException(exc,"DefaultProperty::findAll()");
    }
    return result.values();
  }
}
