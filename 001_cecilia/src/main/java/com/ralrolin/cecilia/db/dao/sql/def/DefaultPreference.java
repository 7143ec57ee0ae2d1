/*
 * Stores and reads per-user preferences in the preferences table over one shared JDBC connection,
 * and each statement is first passed to the factory's initStatement. Values are written as bytes
 * in the factory's charset, with a size column beside them. They are read back by convertString,
 * which decodes with the same charset, so a value round-trips only while that charset stays the
 * same. create goes through createInTransaction, which writes the generated id into the given
 * object; update and delete then address rows by that id. Failures are logged and turned into
 * null, false or an empty collection instead of being thrown, except in createInTransaction, which
 * throws SQLException to its caller.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOPreference;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Class DefaultPreference.
 */
public class DefaultPreference extends DAOPreference {

  /** Connection SQL. */
  protected Connection  _connect  = null;

  /** Factory mère. */
  protected DefaultFactory _factory  = null;

  /**
   * Instantiates a new default preference.
   *
   * @param connect the connect
   * @param factory the factory
   */
  public DefaultPreference(Connection connect,DefaultFactory factory){
    _connect  = connect;
    _factory  = factory;
  }

  /**
   * Creates the in transaction.
   *
   * @param obj the obj
   * @return true, if successful
   * @throws SQLException the SQL exception
   */
  protected boolean createInTransaction(DBPreference obj) throws SQLException{
    // Stays false unless exactly one row is inserted and the driver returns a generated key, so a
    // missing key and an insert that changed no rows both give false.
    boolean result  = false;
		// RETURN_GENERATED_KEYS is required for getGeneratedKeys below; without it the new upf_id
		// could not be read back into obj.
		PreparedStatement prepare = _connect.prepareStatement("INSERT INTO "+SQLTable.PREFERENCIES+" (upf_usr_id, upf_key, upf_flags, upf_data_size, upf_data) VALUES (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
    _factory.initStatement(prepare);
    try{
  		String value = obj.getValue();
  		prepare.setLong(1,obj.getUser().getID());
  		prepare.setString(2,obj.getName());
  		prepare.setInt(3,obj.getFlags());
  		// The size column gets the value's length as a Java string; find later passes it to
  		// convertString only as a buffer size hint.
  		prepare.setLong(4,value.length());
      byte[] bvalue = value.getBytes(_factory.getCharset());
      prepare.setBinaryStream(5,new ByteArrayInputStream(bvalue));
  		int nbrChg = prepare.executeUpdate();
  		if (nbrChg == 1){
  			ResultSet resultSet = prepare.getGeneratedKeys();
  			try{
  				if (resultSet.next()){
  		      // The first generated key column is taken as the row id, which update and delete
  		      // later match on.
  		      obj.setID(resultSet.getLong(1));
  		      result  = true;
  		    }
  			}finally{
          try{resultSet.close();}catch(Exception exc){}
        }
  		}
    }finally{
      // Close errors are swallowed so they cannot replace the result or an exception already
      // thrown from the try block.
      try{prepare.close();}catch(Exception exc){}
    }
    return result;
  }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAOPreference#create(com.ralrolin.cecilia.db.DBPreference)
   */
  @Override
  public DBPreference create(DBPreference obj){
    try{
      // Null means failure, both when no row or key came back and, below, on SQLException; other
      // runtime exceptions are not caught here and reach the caller.
      if (!createInTransaction(obj)) obj  = null;
    }catch(SQLException exc){
      logSQLException(exc,"DefaultPreference::create("+obj.getUser().getID()+","+obj.getName()+")");
      obj = null;
    }
    return obj;
  }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAOPreference#delete(com.ralrolin.cecilia.db.DBPreference)
   */
  @Override
  public boolean delete(DBPreference obj){
    try{
		  PreparedStatement prepare = _connect.prepareStatement("DELETE FROM "+SQLTable.PREFERENCIES+" WHERE upf_id = ?");
      _factory.initStatement(prepare);
      try{
        prepare.setLong(1,obj.getID());
        int nbrChg  = prepare.executeUpdate();
        // The delete matches on upf_id alone, so true means that exact row existed; zero rows
        // falls through to false.
        if (nbrChg == 1) return true;
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      logSQLException(exc,"DefaultPreference::delete("+obj.getID()+","+obj.getName()+")");
    }catch(Exception exc){
      logException(exc,"DefaultPreference::delete("+obj.getID()+","+obj.getName()+")");
    }
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAOPreference#update(com.ralrolin.cecilia.db.DBPreference)
   */
  @Override
  public boolean update(DBPreference obj){
    try{
      // The WHERE clause also requires the owner's user id, so a preference id paired with another
      // user matches no row.
      PreparedStatement prepare = _connect.prepareStatement("UPDATE "+SQLTable.PREFERENCIES+" SET upf_key=?, upf_flags=?, upf_data_size=?, upf_data=? WHERE upf_id = ? AND upf_usr_id = ?");
      _factory.initStatement(prepare);
      try{
        String value  = obj.getValue();
        prepare.setString(1,obj.getName());
        prepare.setInt(2,obj.getFlags());
        prepare.setLong(3,value.length());
        prepare.setBinaryStream(4,new ByteArrayInputStream(value.getBytes(_factory.getCharset())));
        prepare.setLong(5,obj.getID());
        prepare.setLong(6,obj.getUser().getID());
        prepare.executeUpdate();
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      logSQLException(exc,"DefaultPreference::update("+obj.getUser().getName()+","+obj.getName()+")");
      return false;
    }
    return true;
  }

  /**
   * Unused.
   * @return the db preference
   */
  @Override
  public DBPreference find(long id){
    // This lookup by id only logs a severe message and returns null; lookups go through find(user,
    // key).
    DefaultFactory._LOG.severe("DefaultPreference::find("+id+"): appele incongrue a cette methode");
    return null;
  }
  
  /**
   * Convert to string the input stream.
   * 
   * @param input the input
   * @return the string
   * @throws IOException the IO exception
   */
  protected String convertString(InputStream input,int length) throws IOException{
    // Reads in 1024-byte chunks until read reports end of stream, so a 3000-byte value arrives as
    // 1024, 1024 and 952 bytes. The length only sets the output buffer's starting capacity at
    // twice its value, and the buffer grows as needed.
    byte[] buffer       = new byte[1024];
    ByteArrayOutputStream output    = new ByteArrayOutputStream(length*2);
    int len         = 0;
    while ((len=input.read(buffer)) > 0){
      output.write(buffer,0,len);
    }
    buffer  = output.toByteArray();
    return new String(buffer,_factory.getCharset());
  }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAOPreference#find(com.ralrolin.cecilia.db.DBUser, java.lang.String)
   */
  @Override
  public DBPreference find(DBUser user,String key){
    DBPreference result = null;
    try{
      // A scrollable result set is requested because the row is reached with first() rather than
      // next().
      PreparedStatement prepare = _connect.prepareStatement("SELECT upf_id, upf_usr_id, upf_key, upf_flags, upf_data_size, upf_data FROM "+SQLTable.PREFERENCIES+" WHERE upf_usr_id = ? AND upf_key = ?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try{
        prepare.setLong(1,user.getID());
        prepare.setString(2,key);
        ResultSet resultSet = prepare.executeQuery();
        try{
          if (resultSet.first()){
            DBPreference  tmpPref = new DBPreference();
            tmpPref.setID(resultSet.getLong(1));
            // User and name are taken from the arguments, not from the selected columns, since the
            // WHERE clause already fixes them.
            tmpPref.setUser(user);
            tmpPref.setName(key);
            tmpPref.setFlags(resultSet.getInt(4));
            // Column 6 holds the encoded bytes and column 5 the stored size, which is cast to int
            // for the buffer hint.
            tmpPref.setValue(convertString(resultSet.getBinaryStream(6),(int)resultSet.getLong(5)));
            result  = tmpPref;
          }
        }finally{
          try{resultSet.close();}catch(Exception exc){}
        }
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      logSQLException(exc,"DBPreference::find("+user.getID()+","+key+")");
    }catch(Exception exc){
      logException(exc,"DBPreference::find("+user.getID()+","+key+")");
    }
    return result;
  }
  
  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAOPreference#collect(com.ralrolin.cecilia.db.DBUser)
   */
  @Override
  public Collection<String> collect(DBUser user){
    // A TreeMap keyed by upf_id returns keys in ascending id order; for rows with ids 7, 3 and 5,
    // the keys come out in the order of 3, 5, 7.
    Map<Long,String> result = new TreeMap<Long,String>();
    try{
      PreparedStatement prepare = _connect.prepareStatement("SELECT upf_id, upf_key, upf_data_size FROM "+SQLTable.PREFERENCIES+" WHERE upf_usr_id = ?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try{
        prepare.setLong(1,user.getID());
        ResultSet resultSet = prepare.executeQuery();
        try{
          while (resultSet.next()){
            long id   = resultSet.getLong(1);
            String key  = resultSet.getString(2);
            long length = resultSet.getLong(3);
            // Preferences whose stored size is zero are left out, so an empty value is not listed.
            if (length > 0) result.put(id,key);
          }
        }finally{
          try{resultSet.close();}catch(Exception exc){}
        }
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      // On any failure the partial results are discarded and an empty collection is returned.
      result.clear();
      logSQLException(exc,"DefaultPreference::collect("+user.getName()+")");
    }catch(Exception exc){
      result.clear();
      logException(exc,"DefaultPreference::collect("+user.getName()+")");
    }
    return result.values();
  }
}
