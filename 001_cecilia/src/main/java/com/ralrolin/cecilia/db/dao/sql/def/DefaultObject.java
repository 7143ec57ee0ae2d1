package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Impl&eacute;mentation par d&eacute;faut du DAO Object
 * pour une BdD sous structur&eacute;e (SQL)
 *
 */
public class DefaultObject extends DAOObject
{
  protected Connection       _connect = null;
  protected DefaultFactory   _factory = null;

  /**
   * Construit un acc&eacute;s au donn&eacute;es pour la classe DBObject
   *
   * @param connect connexion a &agrave; la base de donn&eacute;es
   */
  public DefaultObject(Connection  connect,
                       DefaultFactory factory)
  {
    _connect = connect;
    _factory = factory;
  }

  //=========================================================================
  //
  //   OPERATION D'ECRITURE
  //
  //=========================================================================

  /**
   * Insertion dans la table des objets de l'objet (rangee)
   *
   * @param obj   Objet a inserer
   * @throws SQLException
   */
  protected void createObjectIntoTable(DBObject obj)
    throws SQLException
  {
    boolean result = false;
    PreparedStatement prepare = _connect.prepareStatement(
      "INSERT INTO " + SQLTable.OBJECTS +
      " (obj_flags, obj_ses_id, obj_time_update) VALUES" +
      " (?, ?, " + _factory.getSQLFunctionNow() + ")",
      Statement.RETURN_GENERATED_KEYS);
    _factory.initStatement(prepare);
    try
    {
      prepare.setInt(1, obj.getFlags());
      
      // Session de verrouillage
      DBSession session = obj.getLockedSession();
      if (session == null) prepare.setNull(2, Types.BIGINT);
      else                 prepare.setLong(2, session.getID());

      // Execution de la requete
      int nbrChg = prepare.executeUpdate();
      if (nbrChg == 1)
      {
        // The generated key becomes the object's ID. It must be set before the properties and
        // models are created, because they are linked to obj through setObject.
        ResultSet resultSet = prepare.getGeneratedKeys();
        try
        {
          // Recupere l'ID
          if (resultSet.next())
          {
            obj.setID(resultSet.getLong(1));
            result = true;
          }
        }
        finally
        {
          try { resultSet.close(); } catch (Exception e1) {}
        }
      }
    }
    finally
    {
      try { prepare.close(); } catch (Exception e1) {}
    }
    // Both an insert count other than 1 and a missing generated key end up here as an exception.
    // The caller's transaction then gets aborted.
    if (!result)
    {
      throw new SQLException("Internal error during INSERT INTO " +
                             SQLTable.OBJECTS + ": " +
                             obj.getFolder().getID());
    }
  }

  /**
   * Cr&eacute;ation d'un objet
   * (Sous-method a la methode create() devant &ecirc;tre dans une
   *  transaction)
   *
   * @param obj       Objet a inserer
   * @return <code>true</code> si l'operation a reussi,
   *         <code>false</code> sinon
   * @throws SQLException
   */
  protected boolean createInTransaction(DBObject obj) throws SQLException
  {
    boolean result = true;
    createObjectIntoTable(obj);
    // Cree les proprietes de l'objet
    Collection<DBObjProperty> properties = obj.getProperties();
    if (properties.size() > 0)
    {
      DefaultObjProperty daoObjProp = _factory.createObjPropertyDAO();
      for (DBObjProperty prop : properties)
      {
        // Each property and model is bound to the newly inserted object before it is created, so
        // it carries the new ID. A single failed child makes the result false, but the loop still
        // creates the remaining children.
        prop.setObject(obj);
        result &= daoObjProp.createInTransaction(prop);
      }
    }
    // Cree les modeles de l'objet
    Collection<DBObjModel> models = obj.getModels();
    if (models.size() > 0)
    {
      DefaultObjModel daoModel = _factory.createObjModelDAO();
      for (DBObjModel model : models)
      {
        model.setObject(obj);
        result &= daoModel.createInTransaction(model);
      }
    }

    return result;
  }

  /**
   * Cr&eacute;ation d'un objet
   *
   * @param obj       Objet &agrave; enregistrer dans la base de donn&eacute;e
   * @return L'objet cr&eacute;&eacute;
   */
  public DBObject create(DBObject obj)
  {
    boolean result = true;
    try
    {
      // Object, properties and models are written in one transaction. Any exception aborts all of
      // them. A false result from a sub-DAO still commits what was written.
      _factory.beginTransaction(false);
      // Appel a l'operation
      result = createInTransaction(obj);
      _factory.endTransaction();
    }
    catch(Exception e0)
    {
      result = false;
      // Arret de la transaction avec abort
      try { _factory.abortTransaction(); }
      catch (Exception e)
      {
        DefaultFactory._LOG.log(Level.SEVERE,
                 "Exception during abort transaction operation: Risk of corruption of data", e);
      }
      logException(e0, "DefaultObject::create(" + obj.getID() + ")");
    }
    // On success the object is read back from the database so that values set by the server, such
    // as the generated ID and the update time, are present. On failure create() returns null.
    if (result) return find(obj.getID());
    else        return null;
  }

  /**
   * Suppression d'un objet
   * (Sous-method a la methode delete() devant &ecirc;tre dans une
   *  transaction)
   *
   * @param obj   Objet a supprimer
   * @throws SQLException
   */
  protected boolean deleteInTransaction(DBObject obj) throws SQLException
  {
    PreparedStatement prepare = null;
    try
    {
      // Suppression des elements de l'objet
      prepare = _connect.prepareStatement("DELETE FROM " + SQLTable.OBJECTS +
                                          " WHERE obj_id = ?");
      _factory.initStatement(prepare);
      prepare.setLong(1, obj.getID());

      // Execution de la requete
      int nbrChg = prepare.executeUpdate();
      // Returns false when no row, or more than one, matched the ID. In that case no exception is
      // thrown.
      if (nbrChg != 1) return false;
      else             return true;
    }
    catch(SQLException e)
    {
      DefaultFactory._LOG.info("SQLException during DefaultObject::delete(" +
                 obj.getID() + ")");
      throw e;
    }
    finally
    {
      try { if (prepare != null) prepare.close(); } catch (Exception e1) {}
    }
  }

  /**
   * Suppression d'un objet
   *
   * @param obj   Objet a supprimer
   * @return <code>true</code> si l'operation a reussi,
   *         <code>false</code> sinon
   */
  public boolean delete(DBObject obj)
  {
    // Unlike create and update, the delete runs without opening a transaction of its own.
    try
    {
      // Enregistre
      return deleteInTransaction(obj);
    }
    catch(SQLException e0)
    {
      logSQLException(e0, "DefaultObject::delete(" + obj.getID() + ")");
    }
    catch(Exception e0)
    {
      logException(e0, "DefaultObject::delete(" + obj.getID() + ")");
    }
    return false;
  }

  /** 
   * Mise a jour d'un objet 
   *
   * @param obj   Objet a mettre a jour
   * @throws SQLException
   */
  protected boolean updateInTransaction(DBObject obj) throws SQLException
  {
    boolean bUpdateProps = true;
    boolean bUpdateModels = true;

    // Teste le gel de l'objet (si la propriete n'est pas positionnee a "true")
    if (!isFreeze(obj) || _factory.ignoreFreezeState())
    {
      // L'objet n'est pas  gele !
    }
    else
    {
      throw new SQLException("Cecilia constraint: Object freezed not be update");
    }

    // Met a jour l'objet
    PreparedStatement prepare = _connect.prepareStatement(
      "UPDATE " + SQLTable.OBJECTS + " SET obj_flags=?" +
      ", obj_time_update = " + _factory.getSQLFunctionNow() +
      " WHERE obj_id = ?");
    _factory.initStatement(prepare);
    try
    {
      prepare.setInt(1, obj.getFlags());
      prepare.setLong(2, obj.getID());

      // Execution de la requete
      prepare.executeUpdate();
    }
    finally
    {
      try { prepare.close(); } catch (Exception e1) {}
    }

    // Met a jour les proprietes
    DefaultObjProperty daoObjProp  = _factory.createObjPropertyDAO();
    DefaultObjModel     daoObjModel = _factory.createObjModelDAO();

    // - Proprietes
    Collection<DBObjProperty> properties = obj.getProperties();
    if (!properties.isEmpty())
    {
      List<DBObjProperty> dels = new ArrayList<DBObjProperty>(3);
      try
      {
        for(DBObjProperty prop : properties)
        {
          if (prop.isAtDeleted())
          {
            // ID -1 marks a property not yet in the database, so it is created instead of updated.
            // A stored property stays on the object if its delete touches no row.
            if (prop.getID() == -1L) { dels.add(prop); }
            else
            {
              if (daoObjProp.deleteInTransaction(prop)) dels.add(prop);
            }
          }
          else if (prop.getID() == -1L)
          {
            prop.setObject(obj);
            bUpdateProps &= daoObjProp.createInTransaction(prop);
          }
          else bUpdateProps &= daoObjProp.updateInTransaction(prop);
        }
      }
      finally
      {
        // Properties marked for deletion leave the object only after the loop, for the same
        // iteration reason. A property with ID -1 was never stored, so it is dropped without any
        // SQL.
        for(int i=dels.size()-1; i>=0; i--) obj.delProperty(dels.get(i));
      }
    }

    // - Modeles
    Collection<DBObjModel> models = obj.getModels();
    if (!models.isEmpty())
    {
      List<DBObjModel> dels = new ArrayList<DBObjModel>(3);
      try
      {
        for(DBObjModel model : models)
        {
          try
          {
            if (model.getID() == -1L)
            {
              model.setObject(obj);
              bUpdateModels &= daoObjModel.createInTransaction(model);
            }
            else
            {
              // A stored model is rewritten only when it has a stream waiting to be saved.
              // Unchanged models cost no SQL.
              if (model.getStreamToSave() != null)
              {
                bUpdateModels &= daoObjModel.updateInTransaction(model);
              }
            }
          }
          catch (SQLException e)
           {
            // Only models whose nature starts with "tree.compute" or "system.stepper" are
            // optional. A write failure on one of them is logged and the model is dropped from the
            // object. Any other nature rethrows the exception, and the transaction is aborted.
            if (   !model.getNature().startsWith("tree.compute") 
                && !model.getNature().startsWith("system.stepper"))
             throw e;
            dels.add(model);
            // Ecriture dans le fichier trace le message de l'exception
            DefaultFactory._LOG.log(Level.INFO,
                     "Exception lors de l'ecriture d'un flux 'optionnel' : " + model.getNature(), e);
           }
         }
      }
      finally
      {
        // Dropped models are removed after the loop, not during it, because removing them while
        // iterating getModels() would disturb the iteration. The finally block also drops the
        // models collected before a rethrown exception.
        for(int i=dels.size()-1; i>=0; i--) obj.delModel(dels.get(i));
      }
    }

    // Met a jour l'objet avec les donnees en BdD
    if (bUpdateProps && bUpdateModels)
    {
      // The reload happens only when every property and model write succeeded. refresh() compares
      // timestamps and evicts the object from the wrap cache.
      refresh(obj);
      return true;
    }
    else return false;
  }

  /**
   * Mise &agrave; jour de l'objet {@link DBObject} dans la base de donn&eacute;e
   *
   * @param obj      Objet &agrave; mettre &agrave; jour
   * @return <code>true</code> si l'operation a reussi,
   *         <code>false</code> sinon
   */
  public boolean update(DBObject obj)
  {
    try
    {
      boolean result = true;
      _factory.beginTransaction(false);
      // Appel a l'operation
      result = updateInTransaction(obj);
      _factory.endTransaction();
      return result;
    }
    catch(Exception e0)
    {
      // Arret de la transaction avec abort
      try { _factory.abortTransaction(); }
      catch (Exception e)
      {
        DefaultFactory._LOG.log(Level.SEVERE,
                 "Exception during abort transaction operation: Risk of corruption of data", e);
      }
      logException(e0, "DefaultObject::update(" + obj.getID() + ")");
      return false;
    }
  }

  //=========================================================================
  //
  //   OPERATION DE LECTURE
  //
  //=========================================================================

  /**
   * Chargement d'un objet de la base de donn&eacute;es
   *
   * @param id  Identifiant de l'objet a retourner
   * @param obj Objet a renseigner s'il ne vaut pas <code>null</code>
   * @return L'objet correspondant
   */
  private DBObject load(long id, DBObject obj) throws SQLException
  {
    PreparedStatement prepare =
        _connect.prepareStatement(
                       "SELECT obj_flags, obj_ses_id, obj_time_update" +
                       " FROM " + SQLTable.OBJECTS + " WHERE obj_id = ? ",
                       ResultSet.TYPE_SCROLL_INSENSITIVE,
                       ResultSet.CONCUR_READ_ONLY);
    _factory.initStatement(prepare);
    try
    {
      prepare.setLong(1, id);
      // Execution de la requete
      ResultSet resultSet = prepare.executeQuery();
      try
      {
        // first() needs the scrollable result type chosen when the statement is prepared. No row
        // returns null, even when an object was passed in to fill.
        if (resultSet.first())
        {
          if (obj == null) { obj = new DBObject(id); }
          // Flags
          obj.setFlags(resultSet.getInt(1));
          // Le lock ?
          long sesID = resultSet.getLong(2);
          // A session ID of 0 or below means no lock, because getLong returns 0 for SQL NULL. If
          // the lock points to a session that no longer exists, it is logged and the object's lock
          // state is left as it was.
          if (sesID > 0)
          {
            DBSession session = _factory.createSessionDAO().find(sesID);
            if (session != null) { obj.setLocked(session); }
            else
            {
              DefaultFactory._LOG.warning("Objet verouille par une session qui n'existe pas : SessionID="+
                           sesID + ", ObjectID="+id);
            }
          }
          else                 { obj.setUnlocked(); }
          // Date de mises a jour
          obj.setTimeUpdate(resultSet.getTimestamp(3).getTime());
        }
        else obj = null;
      }
      finally
      {
        try { resultSet.close(); } catch (Exception e) {}
      }
    }
    finally
    {
      try { prepare.close(); } catch (Exception e1) {}
    }
    return obj;
  }

  /**
   * Recherche d'un objet {@link DBObject} par son identifiant DBId
   *
   * @param id     Identifiant de l'objet &agrave; retourner
   * @return L'objet demand&eacute;, <code>null</code> s'il n'a pas pu &ecirc;tre
   * trouve
   */
  public DBObject find(long id)
  {
    DBObject obj = null;
    try
    {
      obj = load(id, null);
      if (obj != null)
      {
        // Recupere les proprietes
        Collection<DBObjProperty> properties =
          _factory.createObjPropertyDAO().findAll(obj);
        if (properties != null) obj.setProperties(properties);
        else                    obj = null;
      }
      if (obj != null)
      {
        // Recupere les modeles
        Collection<DBObjModel> models =
          _factory.createObjModelDAO().findAll(obj);
        if (models != null) obj.setModels(models);
        else                obj = null;
      }
    }
    catch(SQLException e0)
    {
      logSQLException(e0, "DefaultObject::find(" + id + ")");
    }
    catch(Exception e0)
    {
      logException(e0, "DefaultObject::find(" + id + ")");
    }
    return obj;
  }

  /**
   * Met &agrave; jour l'objet {@link DBObject} &agrave; partir des
   * donn&eacute;e en base.<br>
   * Met &agrave; jour les champs du DS, 
   * y compris les informations/donn&eacute;e des DM
   * (les donn&eacute;e en m&eacute;moires sont alors perdues).
   *
   * @param obj      Objet &agrave; mettre &agrave; jour
   * @return <code>true</code> si la mises-a-jour a &eacute;t&eacute;
   *         effectu&eacute;e, <code>false</code> sinon
   */
  protected boolean refresh(DBObject obj)
  {
    boolean result = false;
    try
    {
      // Mise a jour de l'objet
      long time = obj.getTimeUpdate();
      obj = load(obj.getID(), obj);
      if (  (obj != null)
          &&(obj.getTimeUpdate() != time))
      {
        result = true;
        // Supprime l'objet des caches
        _cacheWrap.remove(obj);
        // Cree les proprietes de l'objet
        Collection<DBObjProperty> properties = _factory.createObjPropertyDAO().findAll(obj);
        if (properties != null) obj.setProperties(properties);
        // Cree les modeles de l'objet
        Collection<DBObjModel> models = _factory.createObjModelDAO().findAll(obj);
        if (models != null) { obj.setModels(models); }
      }
    }
    catch(SQLException e0)
    {
      logSQLException(e0, "DefaultObject::refresh(" + obj.getID() + ")");
    }
    catch(Exception e0)
    {
      logException(e0, "DefaultObject::refresh(" + obj.getID() + ")");
    }
    return result;
  }

  //=========================================================================
  //
  //   MECANISME DE CACHE (WRAPPER)
  //
  //=========================================================================

  Map<DBObject, IWrap> _cacheWrap = new HashMap<DBObject, IWrap>();

  public IWrap getWrap(DBObject object)
  {
    // The system property turns the wrap cache off: every lookup then misses, and puts still store
    // entries.
    if (Boolean.getBoolean("cecilia.db.doa.NoCacheWrap")) return null;

    IWrap wrap = _cacheWrap.get(object);
    // Statistique
    _statNbrGet++;
    if (wrap != null) 
    { 
      DefaultFactory._LOG.finest("getWrap(" + object.getFolder().getRefPath() +
                  ") => Exist");
      _statNbrGetTrue++; 
    }
    else              
    { 
      DefaultFactory._LOG.finest("getWrap(" + object.getFolder().getRefPath() + ") => Null"); 
    }
    return wrap;
  }

  public boolean putWrap(DBObject object, IWrap wrap)
  {
    _statNbrPut++;
    // put replaces any wrap already stored for this object, and the replacement is counted
    // separately. Keys use DBObject equality.
    IWrap oldWrap = _cacheWrap.put(object, wrap);
    if (oldWrap != null)
    {
      _statNbrPutOld++;
      DefaultFactory._LOG.finest("putWrap(" + object.getFolder().getRefPath() + ", " +
                  ((wrap==null) ? "Null" :"Exist") + ") : Crush old wrap");
    }
    else
      DefaultFactory._LOG.finest("putWrap(" + object.getFolder().getRefPath() + ", " +
                  ((wrap==null) ? "Null" :"Exist") + ")");
    return true;
  }

  public void clearWraps()
  {
    _cacheWrap.clear();
  }

  //=========================================================================
  //
  //   VERROUILLAGE/DEVERROUILLAGE D'OBJETS
  //
  //=========================================================================

  public boolean lock(DBObject obj, DBSession session)
  {
    if (!session.isCurrent())
    {
      DefaultFactory._LOG.warning("Impossible de verrouiller un objet avec une session non courante");
      return false;
    }
    // Recupere la session de lock de l'objet
    DBSession curSession = obj.getLockedSession();
    // Locking again with the same session counts as success and issues no SQL. A lock held by a
    // different session is refused.
    if (curSession != null)
    {
      if (curSession.equals(session))
      { DefaultFactory._LOG.info("Objet deja verouille par la meme session"); return true; }
      else
      { DefaultFactory._LOG.warning("Objet deja verouille par une autre session : " +
                     curSession); return false; }
    }
    DefaultFactory._LOG.finer("Verrouillage en BdD de '" + obj.getFolder().getRefPath() +
               "' par " + session.getUser().getLogin());
    // L'objet peut etre verouille
    int nbrUpdate = -1;
    try
    {
      PreparedStatement prepare =
        _connect.prepareStatement("UPDATE " + SQLTable.OBJECTS +
                                  " SET obj_ses_id = ?" +
                                  " WHERE obj_id = ?" +
                                  " AND obj_ses_id IS NULL");
      _factory.initStatement(prepare);
      try
      {
        prepare.setLong(1, session.getID());
        prepare.setLong(2, obj.getID());
        nbrUpdate = prepare.executeUpdate();
      }
      finally
      {
        try { prepare.close(); } catch (Exception e) {}
      }
      if (nbrUpdate == 1)
      {
        obj.setLocked(session);
        _factory.createFolderDAO().updateTimeUpdate(obj.getFolder());
      }
    }
    catch(SQLException e0)
    {
      logSQLException(e0, "DefaultObject::lock(" + obj.getID() +
                      "," + session + ")");
    }
    if (nbrUpdate != 1)
    {
      DefaultFactory._LOG.warning("Probleme rencontre lors du verouillage de l'objet : " +
                   "nbrUpdate=" + nbrUpdate);
    }
    return (nbrUpdate == 1);
  }

  public boolean unlock(DBObject obj, DBSession session)
  {
    if (!session.isCurrent())
    {
      DefaultFactory._LOG.warning("Impossible de deverrouiller un objet avec une session non courante");
      return false;
    }
    // Recupere la session de lock de l'objet
    DBSession curSession = obj.getLockedSession();
    if (curSession == null)
    { DefaultFactory._LOG.warning("Impossible de deverrouiller un objet deja deverrouiller");
      return false; }
    if (!curSession.equals(session))
    {
      DefaultFactory._LOG.info("Objet verrouille par une autre session : " + curSession);
      return false;
    }
    return doUnlock(obj, session);
  }

  public boolean unlock(DBObject obj, DBUser user)
  {
    // Recupere la session de lock de l'objet
    DBSession curSession = obj.getLockedSession();
    if (curSession == null)
    {
      DefaultFactory._LOG.warning("Impossible de deverrouiller un objet deja deverrouiller");
      return false;
    }
    // Unlocking by user only releases a lock left by a session that is no longer active. The lock
    // must also belong to that user. doUnlock is then called with the stale session so that its ID
    // matches obj_ses_id.
    if (curSession.isActive())
    {
      DefaultFactory._LOG.info("Objet verrouille par une session encore active : " +
                      curSession);
      return false;
    }
    if (!curSession.getUser().equals(user))
    {
      DefaultFactory._LOG.info("Objet verrouille par un autre utilisateur : " +
                curSession);
      return false;
    }
    return doUnlock(obj, curSession);
  }

  private boolean doUnlock(DBObject obj, DBSession session)
  {
    DefaultFactory._LOG.finer("Déverrouillage en BdD de '" + obj.getFolder().getRefPath() +
               "' par " + session.getUser().getLogin());
    // L'objet peut etre deverrouille
    int nbrUpdate = -1;
    try
    {
      PreparedStatement prepare =
        _connect.prepareStatement("UPDATE " + SQLTable.OBJECTS +
                                  " SET obj_ses_id = NULL" +
                                  " WHERE obj_id = ?" +
                                  " AND obj_ses_id = ?");
      _factory.initStatement(prepare);
      try
      {
        prepare.setLong(1, obj.getID());
        prepare.setLong(2, session.getID());
        nbrUpdate = prepare.executeUpdate();
      }
      finally
      {
        try { prepare.close(); } catch (Exception e1) {}
      }
      if (nbrUpdate == 1)
      {
        obj.setUnlocked();
        _factory.createFolderDAO().updateTimeUpdate(obj.getFolder());
      }
    }
    catch(SQLException e0)
    {
      logSQLException(e0, "DefaultObject::lock(" + obj.getID() +
                  "," + session + ")");
    }
    if (nbrUpdate != 1)
    {
      DefaultFactory._LOG.warning("Probleme rencontre lors du deverouillage de l'objet : " +
                   "nbrUpdate=" + nbrUpdate);
    }
    return (nbrUpdate == 1);
  }

  /**
   * Met a jour le flag de gel de l'objet
   *
   * @param obj   Objet a mettre a jour
   * @param freeze <code>true</code> l'objet a geler<br>
   *               <code>false</code> Si c'est un objet normal (pas gele)
   */
  public boolean setFreeze(DBObject obj, boolean freeze)
  {
    boolean oldFreeze = obj.isFreeze();
    // Asking for the state the object already has is refused and issues no SQL.
    if (oldFreeze == freeze)
    {
      DefaultFactory._LOG.warning("L'objet est deja " + (freeze ? "fige" : "normal"));
      return false;
    }
    int nbrUpdate = -1;
    try
    {
      // The in-memory flag changes before the UPDATE. If the statement fails, the object keeps the
      // new flag while the row keeps the old one.
      if (freeze) obj.setBinFlag(2);
      else        obj.unsetBinFlag(2);
      PreparedStatement prepare =
        _connect.prepareStatement("UPDATE " + SQLTable.OBJECTS +
                                  " SET obj_flags = ?" +
                                  " WHERE obj_id = ?");
      _factory.initStatement(prepare);
      try
      {
        prepare.setLong(1, obj.getFlags());
        prepare.setLong(2, obj.getID());
        nbrUpdate = prepare.executeUpdate();
      }
      finally
      {
        try { prepare.close(); } catch (Exception e1) {}
      }
    }
    catch(SQLException e0)
    {
      logSQLException(e0, "DefaultObject::setFreeze(" + obj.getID() + "," + freeze + ")");
    }
    return (nbrUpdate == 1);
  }

  public boolean isFreeze(DBObject obj)
  {
    try
    {
      PreparedStatement prepare =
        _connect.prepareStatement("SELECT obj_flags" +
                                  " FROM " + SQLTable.OBJECTS +
                                  " WHERE obj_id = ? ",
                                  ResultSet.TYPE_SCROLL_INSENSITIVE,
                                  ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try
      {
        prepare.setLong(1, obj.getID());
        // Execution de la requete
        ResultSet resultSet = prepare.executeQuery();
        try
        {
         // Existe l'objet ?
         if (resultSet.first())
         {
            int flag = resultSet.getInt(1);
            // Bit 2 of obj_flags is the freeze bit, the same bit that setFreeze sets and clears.
            // The value is read from the table, not from the cached flags on the object.
            return ((flag & 2) != 0);
         }
        }
        finally
        {
          try { resultSet.close(); } catch (Exception e) {}
        }
      }
      finally
      {
        try { prepare.close(); } catch (Exception e1) {}
      }
    }
    catch(SQLException e)
    {
      logSQLException(e, "DefaultObject::isFreeze(" + obj.getID() + ")");
    }
    return false;
  }

  public boolean isLockBy(DBObject obj, DBSession session)
  {
    try
    {
      PreparedStatement prepare =
        _connect.prepareStatement("SELECT obj_ses_id" +
                                  " FROM " + SQLTable.OBJECTS +
                                  " WHERE obj_id = ? ",
                                  ResultSet.TYPE_SCROLL_INSENSITIVE,
                                  ResultSet.CONCUR_READ_ONLY);
      _factory.initStatement(prepare);
      try
      {
        prepare.setLong(1, obj.getID());
        // Execution de la requete
        ResultSet resultSet = prepare.executeQuery();
        try
        {
         // Existe l'objet ?
         if (resultSet.first()) return (resultSet.getLong(1) == session.getID());
        }
        finally
        {
          try { resultSet.close(); } catch (Exception e) {}
        }
      }
      finally
      {
        try { prepare.close(); } catch (Exception e1) {}
      }
    }
    catch(SQLException e0)
    {
      logSQLException(e0, "DefaultObject::isLockBy(" + obj.getID() + ")");
    }
    return false;
  }

  int _statNbrGet = 0;
  int _statNbrGetTrue = 0;
  int _statNbrPut = 0;
  int _statNbrPutOld = 0;

  public void logStats()
  {
    // Nothing is logged until the cache has been read at least once. The four numbers are gets,
    // hits, puts and replaced puts.
    if (_statNbrGet == 0) return;
    DefaultFactory._LOG.fine("Cache wrap:[" + _statNbrGet + ";" + _statNbrGetTrue +
              ";" + _statNbrPut + ";" + _statNbrPutOld + "]");
  }
}
