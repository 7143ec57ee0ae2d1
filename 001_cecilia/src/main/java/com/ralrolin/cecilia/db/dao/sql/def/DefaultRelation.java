/*
 * Reads and rewrites directed, typed links between folders stored in the relations table, where
 * each row holds a source folder id and type and a destination folder id and type. The two getters
 * turn rows into DBRelation objects by loading the other end's folder through the factory's folder
 * DAO. updateRelations replaces a source folder's outgoing rows via updateDestinationRelations.
 * All statements share the factory's connection and pass through initStatement first. Failures are
 * logged and reported as true, null or false depending on the method, not thrown.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAORelation;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Class DefaultRelation.
 */
public class DefaultRelation extends DAORelation {

  /** Connection SQL. */
  protected Connection  _connect  = null;

  /** Factory mère. */
  protected DefaultFactory _factory  = null;

  /**
   * Instantiates a new default relation.
   *
   * @param connect the connect
   * @param factory the factory
   */
  public DefaultRelation(Connection connect,DefaultFactory factory){
    _connect  = connect;
    _factory  = factory;
  }

  /*
   * (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAORelation#withSourceRelations(com.ralrolin.cecilia.db.DBFolder)
   */
  @Override
  public boolean withSourceRelations(DBFolder dbDest) {
    // Starts as true, so a failed query or a missing count row reports that relations exist; only
    // a successful count of zero gives false.
    boolean result = true;
    try{
      // A scrollable result set is needed because the single COUNT row is read with first().
      PreparedStatement prepare = _connect.prepareStatement("SELECT COUNT(*) FROM " + SQLTable.RELATIONS + " WHERE rel_dst_id = ?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try{
        prepare.setLong(1,dbDest.getID());
        ResultSet resultSet = prepare.executeQuery();
        try{
          if (resultSet.first()){
            result = resultSet.getInt(1) > 0;
          }
        }finally{
          try{resultSet.close();}catch(Exception exc){}
        }
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      logSQLException(exc,"DefaultRelation::withSrcRelations("+dbDest+")");
    }catch(Exception exc){
      logException(exc,"DefaultRelation::withSrcRelations("+dbDest+")");
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAORelation#getSourceRelations(com.ralrolin.cecilia.db.DBFolder)
   */
  @Override
  public Collection<DBRelation> getSourceRelations(DBFolder dbDest) {
    List<DBRelation> result = new ArrayList<DBRelation>();
    try{
      PreparedStatement prepare = _connect.prepareStatement("SELECT rel_src_id, rel_src_type, rel_dst_type FROM "+SQLTable.RELATIONS+" WHERE rel_dst_id = ?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try{
        prepare.setLong(1,dbDest.getID());
        ResultSet resultSet = prepare.executeQuery();
        try{
          while (resultSet.next()){
            long id = resultSet.getLong(1);
            // Each row triggers a folder lookup by id, and rows whose source folder cannot be
            // found are skipped rather than returned with a null end.
            DBFolder dbSrc  = _factory.createFolderDAO().find(id);
            if (dbSrc == null) continue;
            String typeSrc = resultSet.getString(2);
            String typeDst = resultSet.getString(3);
            // The given destination object is reused as the destination of every relation built
            // here.
            result.add(new DBRelation(dbSrc,typeSrc,dbDest,typeDst));
          }
        }finally{
          try{resultSet.close();}catch(Exception exc){}
        }
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      // An empty list means no matches, while null means an error, so callers must check for null.
      result  = null;
      logSQLException(exc,"DefaultRelation::getSrcRelations("+dbDest+")");
    }catch(Exception exc){
      result  = null;
      logException(exc,"DefaultRelation::getSrcRelations("+dbDest+")");
    }
    return result;
  }

  /* (non-Javadoc)
   * @see com.ralrolin.cecilia.db.dao.DAORelation#getDestinationRelations(com.ralrolin.cecilia.db.DBFolder)
   */
  @Override
  public Collection<DBRelation> getDestinationRelations(DBFolder dbSrc) {
    List<DBRelation> result = new ArrayList<DBRelation>();
    try{
      PreparedStatement prepare = _connect.prepareStatement("SELECT rel_src_type, rel_dst_id, rel_dst_type FROM "+SQLTable.RELATIONS+" WHERE rel_src_id = ?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try{
        prepare.setLong(1,dbSrc.getID());
        ResultSet resultSet = prepare.executeQuery();
        try{
          while (resultSet.next()){
            // Columns are ordered differently from getSourceRelations: here column 2 is the
            // destination id and columns 1 and 3 are the types.
            long id = resultSet.getLong(2);
            DBFolder dbDest = _factory.createFolderDAO().find(id);
            if (dbDest == null) continue;
            String typeSrc = resultSet.getString(1);
            String typeDst = resultSet.getString(3);
            result.add(new DBRelation(dbSrc,typeSrc,dbDest,typeDst));
          }
        }finally{
          try{resultSet.close();}catch(Exception exc){}
        }
      }finally{
        try{prepare.close();}catch(Exception exc){}
      }
    }catch(SQLException exc){
      result  = null;
      logSQLException(exc,"DefaultRelation::getDstRelations("+dbSrc+")");
    }catch(Exception exc){
      result  = null;
      logException(exc,"DefaultRelation::getDstRelations("+dbSrc+")");
    }
    return result;
  }
  
  /**
   * Reports only whether the replacement succeeded; any exception from updateDestinationRelations
   * is logged and turned into false.
   */
  @Override
  public boolean updateRelations(DBFolder dbSrc,String filterSrc,Collection<DBRelation> relations){
    try{
      updateDestinationRelations(dbSrc,filterSrc,relations);
      return true;
    }catch(SQLException exc){
      logSQLException(exc,"DefaultRelation::getDstRelations("+dbSrc+")");
    }catch(Exception exc){
      logException(exc,"DefaultRelation::getDstRelations("+dbSrc+")");
    }
    return false;
  }
    
  /**
   * Replaces the relations of the source folder, only those of the given source type when filterSrc is set.
   */
  protected void updateDestinationRelations(DBFolder dbSrc,String filterSrc,Collection<DBRelation> relations) throws SQLException{
    // With a filter, the WHERE clause gains a second placeholder so the delete removes only rows
    // of that source type; without one, every outgoing row of the folder is removed.
    PreparedStatement prepare = _connect.prepareStatement("DELETE FROM "+SQLTable.RELATIONS+" WHERE rel_src_id = ?"+(filterSrc != null ? " and rel_src_type = ?" : ""));
    _factory.initStatement(prepare);
    try{
      prepare.setLong(1,dbSrc.getID());
      if (filterSrc != null) prepare.setString(2,filterSrc);
      // The delete always runs before any insert, so an empty collection leaves the folder with no
      // outgoing rows of the filtered type, or none at all when there is no filter.
      prepare.executeUpdate();
    }finally{
      try{prepare.close();}catch(Exception exc){}
    }
    if (relations.size() > 0){
      PreparedStatement prepareInsert = _connect.prepareStatement("INSERT INTO "+SQLTable.RELATIONS+" (rel_src_id, rel_src_type, rel_dst_id, rel_dst_type) VALUES (?, ?, ?, ?)");
      _factory.initStatement(prepareInsert);
      try{
        for (DBRelation dbRelation : relations){
          // Relations whose source folder is not equal to dbSrc by equals are logged and skipped.
          if (!dbRelation.getSource().equals(dbSrc)){
            DefaultFactory._LOG.warning("Mise à jour des relations avec une mauvaise source");
            continue;
          }
          // With a filter, relations of other source types are skipped to match the narrower
          // delete above; for example, filter "A" with relations typed A and B inserts only the A
          // one.
          if (filterSrc != null && !filterSrc.equals(dbRelation.getTypeSource())) continue;
          prepareInsert.setLong(1,dbRelation.getSource().getID());
          prepareInsert.setString(2,dbRelation.getTypeSource());
          prepareInsert.setLong(3,dbRelation.getDestination().getID());
          prepareInsert.setString(4,dbRelation.getTypeDestination());
          // Each relation is inserted by its own executeUpdate on the one prepared statement,
          // which is reused with new parameters.
          prepareInsert.executeUpdate();
        }
      }finally{
        try{prepareInsert.close();}catch(Exception exc){}
      }
    }
  }
}
