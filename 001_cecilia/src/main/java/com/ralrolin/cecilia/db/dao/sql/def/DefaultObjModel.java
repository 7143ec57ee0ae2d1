/*
 * Stores and loads design-object models (nature, format, encoding, CRC, size and a binary payload
 * tied to an owning object) in the SQL table named by SQLTable.OBJ_MODELS, over one shared JDBC
 * connection. Each method prepares a statement on _connect, passes it to _factory.initStatement
 * before binding parameters, and closes result sets and statements in finally blocks while
 * ignoring close errors. create and update delegate to protected helpers that throw SQLException;
 * the public methods log failures and return null, false or an empty collection instead of
 * throwing. find and findAll return metadata only, getBinaryStream fetches the payload bytes
 * separately, and writes take the payload from the model's stream-to-save, which is set to null
 * once the statement has executed.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Implementation en base de donnee SQL standard de la definition d'un modele 
 * associe a un objet de conception.
 *
 */
public class DefaultObjModel extends DAOObjModel {
    
    /**
     * Shared by every statement of this DAO and never closed here, so its lifetime belongs to
     * whoever built this object.
     */
    protected Connection _connect = null;
    /**
     * Configures each prepared statement, provides the folder DAO used by delete, and holds the
     * _LOG logger used throughout.
     */
    protected DefaultFactory _factory = null;
    
    /**
     * Constructeur.
     * 
     * @param connect Connexion a la base de donnee.
     * @param factory Usine d'obtention des DAO.
     */
    public DefaultObjModel(Connection connect, DefaultFactory factory) {
        _connect = connect;
        _factory = factory;
    }
    
    /**
     * Methode interne de persistance du modele.
     * 
     * @param obj Modele.
     * @return true si la persistance est un succes.
     * @throws SQLException Probleme de persistance.
     */
    protected boolean createInTransaction(DBObjModel obj) 
        throws SQLException {
        // The level check avoids building the message, and calling obj.toString(), unless FINEST
        // is enabled; the other methods follow the same pattern.
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::createInTransaction(" + obj + ")");
        }
        // Suppose un echec
        boolean result = false;
        // Prepare la requete d'ecriture
        PreparedStatement prepare = _connect.prepareStatement(
                "INSERT INTO " + SQLTable.OBJ_MODELS + " (mod_obj_id, mod_nature, mod_format, mod_encoding, mod_crc, mod_data_size, mod_data) VALUES (?, ?, ?, ?, ?, ?, ?)", 
                Statement.RETURN_GENERATED_KEYS
                );
        // Every statement in this class goes through the factory before its parameters are bound,
        // so statement-wide settings are kept in one place.
        _factory.initStatement(prepare);
        try {
            // Renseigne la requette
            prepare.setLong(1, obj.getObject().getID());
            prepare.setString(2, obj.getNature());
            prepare.setString(3, obj.getFormat());
            prepare.setString(4, obj.getEncoding());
            prepare.setString(5, obj.getCRC());
            prepare.setLong(6, obj.getSize());
            // The payload is streamed from getStreamToSave, and mod_data_size comes from getSize
            // rather than from the stream. Unlike updateInTransaction, a null stream is not
            // rejected here.
            prepare.setBinaryStream(7, obj.getStreamToSave());
            // Success requires exactly one inserted row and a returned key. Any other count leaves
            // result false without an exception.
            int nbrChg = prepare.executeUpdate();
            if (nbrChg == 1) {
                // Demande la derniere id genere
                ResultSet resultSet = prepare.getGeneratedKeys();
                // The key comes back because the statement was prepared with
                // RETURN_GENERATED_KEYS. Column 1 is the new mod_id, stored in obj so that delete,
                // update and getBinaryStream can address the row.
                try {
                    if (resultSet.next()) {
                        // Met a jour l'ID du modele
                        obj.setID(resultSet.getLong(1));
                        // Nous avons resussit
                        result = true;
                    }
                } finally {
                    // A failure on close is ignored so it cannot replace the result or an
                    // exception thrown from the try body.
                    try { resultSet.close(); } catch (Exception ignored) { }
                }
            }
            // Vide le flux a sauver
            obj.setStreamToSave(null);
        } finally {
            try { prepare.close(); } catch (Exception ignored) { }
        }
        return result;
    }
    
    @Override
    public DBObjModel create(DBObjModel obj) {
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::create(" + obj + ")");
        }
        // Maps the helper's boolean onto the DAO contract. On success it returns the same obj
        // instance, now carrying its generated ID. It returns null when no row or key came back,
        // or after a logged SQLException.
        try {
            // Tente la persistance du modele dans une transaction
            if (!createInTransaction(obj)) {
                return null;
            }
            return obj;
        } catch (SQLException e) {
            // The log message reads obj.getObject().getID() and getNature(), so the owning object
            // must be non-null even on this failure path.
            logSQLException(e, 
                    "DefaultObjModel::create(" + obj.getObject().getID() + "," + 
                    obj.getNature() + ")");
            return null;
        }
    }
    
    @Override
    public boolean delete(DBObjModel obj) {
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::delete(" + obj + ")");
        }
        try {
            // Prepare la requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "DELETE FROM " + SQLTable.OBJ_MODELS + " WHERE mod_id = ?");
            _factory.initStatement(prepare);
            try {
                // The row is addressed by the model's own mod_id, so obj must carry an ID set by
                // create or read by find/findAll.
                prepare.setLong(1, obj.getID());
                int nbrChg = prepare.executeUpdate();
                // Side effects run only when exactly one row was removed: the owning folder's
                // update time is refreshed through the folder DAO, then the model is detached from
                // its object in memory. With zero rows, for example an unknown ID, the method
                // returns false and changes nothing.
                if (nbrChg == 1) {
                    // Met a jour la date du dernier changement dans le repertoire
                    _factory.createFolderDAO().updateTimeUpdate(obj.getObject().getFolder());
                    // Supprime le lien de l'objet sur le modele
                    obj.getObject().delModel(obj);
                    // Un succes
                    return true;
                }
            } finally {
                try { prepare.close(); } catch (Exception ignored) { }
            }
        } catch (SQLException e) {
            logSQLException(e, 
                    "DefaultObjModel::delete(" + obj.getObject().getID() + "," + 
                    obj.getNature() + ")");
        } catch (Exception e) {
            // Catches failures outside JDBC, such as in the folder DAO or delModel. These run
            // after the DELETE has executed, so false can be returned after the row is already
            // gone.
            logException(e, 
                    "DefaultObjModel::delete(" + obj.getObject().getID() + "," + 
                    obj.getNature() + ")");
        }
        // Reached after any logged exception, or when the DELETE did not remove exactly one row.
        return false;
    }
    
    /**
     * Removes every model row whose mod_obj_id equals the object's ID. Unlike delete, it neither
     * touches the folder time nor unlinks models in memory. It returns true when at least one row
     * went away, so 3 deleted rows give true and an object with no models gives false.
     */
    public boolean deleteAll(DBObject obj) {
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::deleteAll(" + obj + ")");
        }
        try {
            // Prepare le requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "DELETE FROM " + SQLTable.OBJ_MODELS + " WHERE mod_obj_id = ?");
            _factory.initStatement(prepare);
            try {
                prepare.setLong(1, obj.getID());
                int nbrChg = prepare.executeUpdate();
                if (nbrChg >= 1) {
                    return true;
                }
            } finally {
                try { prepare.close(); } catch (Exception ignored) { }
            }
        } catch (SQLException e) {
            logSQLException(e, "DefaultObjModel::deleteAll(" + obj.getID() + ")");
        } catch (Exception e) {
            logException(e, "DefaultObjModel::deleteAll(" + obj.getID() + ")");
        }
        return false;
    }

    @Override
    public boolean update(DBObjModel obj) {
        // No FINEST trace here, because updateInTransaction logs under the update name. A
        // SQLException already reported at INFO by the helper is logged again here and turned into
        // false.
        try {
            return updateInTransaction(obj);
        } catch (SQLException e) {
            logSQLException(e, 
                    "DefaultObjModel::update(" + obj.getObject().getID() + "," + 
                    obj.getNature() + ")");
            return false;
        }
    }
        
    /**
     * Methode interne de mise a jour du modele.
     * 
     * @param obj Modele.
     * @return true si reussir.
     * @throws SQLException Probleme de mise a jour.
     */
    protected boolean updateInTransaction(DBObjModel obj) 
        throws SQLException {
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::update(" + obj + ")");
        }
        try {
            // Verifie le flux
            InputStream input = obj.getStreamToSave();
            // The payload is checked before any statement is prepared, so every update rewrites
            // mod_data. Because create and update set the stream to null after use, a second
            // update on the same model needs a fresh stream.
            if (input == null) {
                throw new SQLException(
                        "Le flux de donnee n'a pas ete initialise: null");
            }
            // Prepare la requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "UPDATE " + SQLTable.OBJ_MODELS + " " + 
                    "SET mod_nature=?, mod_format=?, mod_encoding=?, mod_crc=?, mod_data_size=?, mod_data=? " + 
                    "WHERE mod_id = ? AND mod_obj_id = ?");
            _factory.initStatement(prepare);
            try {
                // Renseigne la requette
                prepare.setString(1, obj.getNature());
                prepare.setString(2, obj.getFormat());
                prepare.setString(3, obj.getEncoding());
                prepare.setString(4, obj.getCRC());
                prepare.setLong(5, obj.getSize());
                // Reads getStreamToSave again, which returns the same stream checked above.
                prepare.setBinaryStream(6, obj.getStreamToSave());
                // The WHERE clause matches both mod_id and the owner's ID, so a model whose owner
                // differs from the stored row changes nothing.
                prepare.setLong(7, obj.getID());
                prepare.setLong(8, obj.getObject().getID());
                // Met a jour la donnee dans la BD
                prepare.executeUpdate();
                // Vide le flux a sauver
                obj.setStreamToSave(null);
            } finally {
                // The statement is closed whether or not executeUpdate throws, and the stream is
                // set to null only when it succeeded.
                try { prepare.close(); } catch (Exception ignore) { }
            }
        } catch (SQLException e) {
            // log le probleme
            DefaultFactory._LOG.info(
                    "Exception during DefaultObjModel::updateInTransaction(" + 
                    obj.getObject().getID() + "," + obj.getNature() + ")");
            // Logs at INFO and rethrows, letting update choose the return value. The SQLException
            // for a null stream also passes through here.
            throw e;
        }
        // The count from executeUpdate is discarded, so true means only that no exception
        // occurred, even when the WHERE clause matched no row.
        return true;
    }
    
    @Override
    public DBObjModel find(long id) {
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::find(" + id + ")");
        }
        // Lookup by bare ID always logs at SEVERE and returns null. Callers use find(DBObject,
        // String) or findAll instead.
        DefaultFactory._LOG.severe("DefaultObjModel::find(" + id + "): appele incongrue a cette methode");
        return null;
    }
    
    /**
     * Loads the metadata of obj's model with the given nature, without mod_data. The result is
     * bound to the obj instance passed in and takes its nature from the argument rather than the
     * column. If several rows match, only the first is used; no row, or any exception, gives null.
     */
    public DBObjModel find(DBObject obj, String nature) {
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::find(" + obj + "," + nature + ")");
        }
        DBObjModel objProp = null;
        try {
            // Prepare la requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "SELECT mod_id, mod_obj_id, mod_nature, mod_format, mod_encoding, mod_crc, mod_data_size FROM " + SQLTable.OBJ_MODELS + 
                    " WHERE mod_obj_id = ? AND mod_nature = ?", 
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
           	_factory.initStatement(prepare);
           	try {
                // Renseigne la requette
                prepare.setLong(1, obj.getID());
                prepare.setString(2, nature);
                // Execute la requette
                ResultSet resultSet = prepare.executeQuery();
                try {
                    // first() needs a scrollable result set, hence TYPE_SCROLL_INSENSITIVE in the
                    // prepareStatement call above.
                    if (resultSet.first()) {
                        // Cree l'objet
    	               	objProp = new DBObjModel();
    	               	// Columns are read by position in the SELECT list: 1 is mod_id, 4 to 6 are
    	               	// format, encoding and CRC, and 7 is the data size. Columns 2 and 3 are
    	               	// not read.
    	               	objProp.setID(resultSet.getLong(1));
    	               	objProp.setObject(obj);
    	               	objProp.setNature(nature);
    	               	objProp.setFormat(resultSet.getString(4));
    	               	objProp.setEncoding(resultSet.getString(5));
    	               	objProp.setCRC(resultSet.getString(6));
    	               	objProp.setSize(resultSet.getLong(7));
                    }
                } finally {
                    try { resultSet.close(); } catch (Exception ignored) { }
                }
           	} finally {
                try { prepare.close(); } catch (Exception ignored) { }
           	}
        } catch (SQLException e) {
            logSQLException(e, 
            		"DefaultObjModel::find(" + obj.getID() + "," + nature + ")");
        } catch (Exception e) {
            logException(e, 
            		"DefaultObjModel::find(" + obj.getID() + "," + nature + ")");
        }
        return objProp;
    }

    /**
     * Builds every model of obj, bound to that instance, with payloads not loaded. A LinkedHashMap
     * keyed by mod_id keeps result-set order; a repeated mod_id keeps its first position and takes
     * the last row's values.
     */
    public Collection<DBObjModel> findAll(DBObject obj) {
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::findAll(" + obj + ")");
        }
        // Cree la collection
        Map<Long, DBObjModel> result = new LinkedHashMap<Long, DBObjModel>();
        try {
            // Prepare la requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "SELECT mod_id, mod_obj_id, mod_nature, mod_format, mod_encoding, mod_crc, mod_data_size FROM " + SQLTable.OBJ_MODELS + 
                    " WHERE mod_obj_id = ?", 
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
           	_factory.initStatement(prepare);
           	try {
                // Renseigne la requette
                prepare.setLong(1, obj.getID());
                // Execute la requette
                ResultSet resultSet = prepare.executeQuery();
                try {
                    while (resultSet.next()) {
                        // Cree l'objet
    	               	DBObjModel objProp = new DBObjModel();
    	               	long id = resultSet.getLong(1);
    	               	objProp.setID(id);
    	               	objProp.setObject(obj);
    	               	// Unlike find, the nature comes from column 3, since each row can have a
    	               	// different one.
    	               	objProp.setNature(resultSet.getString(3));
    	               	objProp.setFormat(resultSet.getString(4));
    	               	objProp.setEncoding(resultSet.getString(5));
    	               	objProp.setCRC(resultSet.getString(6));
    	               	objProp.setSize(resultSet.getLong(7));
                        // Ajoute l'objet a la collection resultat
                        result.put(id, objProp);
                    }
                } finally {
                    try { resultSet.close(); } catch (Exception ignored) { }
                }
           	} finally {
                try { prepare.close(); } catch (Exception ignored) { }
           	}
        } catch (SQLException e) {
            // The partial map is cleared on failure, so callers get either every row or nothing.
            // For example, an error after reading 2 of 5 rows returns an empty collection.
            result.clear();
            logSQLException(e, "DefaultObjModel::findAll()");
        } catch (Exception e) {
            result.clear();
            logException(e, "DefaultObjModel::findAll()");
        }
        // La collection ne contiendra soit rien soit un resultat complet
        return result.values();
    }

    @Override
    public InputStream getBinaryStream(DBObjModel model) {
        if (DefaultFactory._LOG.isLoggable(Level.FINEST)) {
            DefaultFactory._LOG.finest("DefaultObjModel::getBinaryStream(" + model + ")");
        }
        InputStream stream = null;
        try {
            // Prepare la requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "SELECT mod_data FROM " + SQLTable.OBJ_MODELS + " WHERE mod_id = ?", 
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
           	_factory.initStatement(prepare);
           	try {
                // Renseigne la requette
                prepare.setLong(1, model.getID());
                // Execute la requette
                ResultSet resultSet = prepare.executeQuery();
                try {
                    if (resultSet.first()) {
                        // Recupere le flux des donnees
                        byte[] data = resultSet.getBytes(1);
                        stream = (data == null) ? null : new ByteArrayInputStream(data);
                    }
                } finally {
                    try { resultSet.close(); } catch (Exception ignored) { }
                }
           	} finally {
                try { prepare.close(); } catch (Exception ignored) { }
           	}
        } catch (SQLException e) {
            // The log message walks model.getObject().getFolder().getName(), so the model needs an
            // object and the object needs a folder, even on failure.
            logSQLException(e, 
            		"DefaultObjModel::getBinaryStream(" + model.getID() + 
            		"[" + model.getObject().getFolder().getName() + "])");
        } catch (Exception e) {
            logException(e, 
            		"DefaultObjModel::getBinaryStream(" + model.getID() + 
            		"[" + model.getObject().getFolder().getName() + "])");
        }
        // Returns null when no row has the model's ID, when mod_data is NULL, or after a logged
        // exception.
        return stream;
    }
    
}
