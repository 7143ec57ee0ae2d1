package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAO;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation en base de donnee SQL standard de la definition d'une propriété associée
 * à un objet de conception.
 *
 */
public class DefaultObjProperty extends DAO<DBObjProperty> {
    
    /**
     * Every statement in this class is prepared on this connection, and the class never closes it.
     */
    protected Connection _connect = null;
    protected DefaultFactory _factory = null;
    
    /**
     * Constructeur.
     * 
     * @param connect Connexion à la base de donnee.
     * @param factory Usine d'obtention des DAO.
     */
    public DefaultObjProperty(Connection connect, DefaultFactory factory) {
        _connect = connect;
        _factory = factory;
    }
    
    /**
     * Methode interne de persistance de la propriété.
     * 
     * @param obj Propriété.
     * @return true si la persistance est un succes.
     * @throws SQLException Probleme de persistance.
     */
    protected boolean createInTransaction(DBObjProperty obj) 
        throws SQLException {
        // Suppose un echec
        boolean result = false;
        // Prepare la requete d'ecriture
        PreparedStatement prepare = _connect.prepareStatement(
                "INSERT INTO " + SQLTable.OBJ_PROPS + " (opr_obj_id, opr_name, opr_value, opr_type) VALUES (?, ?, ?, ?)", 
                Statement.RETURN_GENERATED_KEYS
                );
        // The factory prepares every statement before its parameters are bound.
        _factory.initStatement(prepare);
        try {
            // Renseigne la requette
            prepare.setLong(1, obj.getObject().getID());
            prepare.setString(2, obj.getName());
            prepare.setString(3, obj.getValue());
            prepare.setString(4, obj.getType());
            
            int nbrChg = prepare.executeUpdate();
            // The generated opr_id is read only when exactly one row was inserted. Otherwise false
            // is returned and the property keeps its previous ID.
            if (nbrChg == 1) {
                // Demande la derniere id genere
                ResultSet resultSet = prepare.getGeneratedKeys();
                try {
                    if (resultSet.next()) {
                        // Met a jour l'ID de la propriete
                        obj.setID(resultSet.getLong(1));
                        // Nous avons resussit
                        result = true;
                    }
                } finally {
                    // Errors on close are ignored so they cannot hide the outcome of the insert.
                    try { resultSet.close(); } catch (Exception ignored) { }
                }
            }
        } finally {
            try { prepare.close(); } catch (Exception ignored) { }
        }
        return result;
    }
    
    @Override
    public DBObjProperty create(DBObjProperty obj) {
        try {
            // Tente la persistance de la propriete dans une transaction
            if (!createInTransaction(obj)) {
                // Null tells the caller that no row was created. An SQLException is logged and
                // also gives null.
                return null;
            }
            return obj;
        } catch (SQLException e) {
            logSQLException(e, 
                    "DefaultObjProperty::create(" + obj.getObject().getID() + "," + 
                    obj.getName() + ")");
            return null;
        }
    }
    
    /**
     * Methode interne de suppression de la propriété
     * 
     * @param obj La propriété.
     * @return true si reussir
     * @throws SQLException Probleme de suppression.
     */
    protected boolean deleteInTransaction(DBObjProperty obj) 
        throws SQLException {
        // Prepare la requete
        PreparedStatement prepare = _connect.prepareStatement(
                "DELETE FROM " + SQLTable.OBJ_PROPS + " WHERE opr_id = ?");
        _factory.initStatement(prepare);
        try {
            prepare.setLong(1, obj.getID());
            int nbrChg = prepare.executeUpdate();
            // Only a single deleted row counts as success. No row for this opr_id gives false
            // without an exception.
            if (nbrChg == 1) {
                // Un succes
                return true;
            }
        } finally {
            try { prepare.close(); } catch (Exception ignored) { }
        }
        return false;
    }
    
    @Override
    public boolean delete(DBObjProperty obj) {
        try {
            // Tente la suppression
            return deleteInTransaction(obj);
        } catch (SQLException e) {
            logSQLException(e, 
                    "DefaultObjProperty::delete(" + obj.getObject().getID() + "," + 
                    obj.getName() + ")");
        } catch (Exception e) {
            // Errors outside JDBC, such as a property with no object while the log message is
            // built, are also turned into false.
            logException(e, 
                    "DefaultObjProperty::delete(" + obj.getObject().getID() + "," + 
                    obj.getName() + ")");
        }
        // L'echec
        return false;
    }
    
    /**
     * Removes every property row of the object in one statement.
     */
    public boolean deleteAll(DBObject obj) {
        try {
            // Prepare le requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "DELETE FROM " + SQLTable.OBJ_PROPS + " WHERE opr_obj_id = ?");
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
            logSQLException(e, "DefaultObjProperty::deleteAll(" + obj.getID() + ")");
        } catch (Exception e) {
            logException(e, "DefaultObjProperty::deleteAll(" + obj.getID() + ")");
        }
        return false;
    }
    
    /**
     * Methode interne de mise a jour de la propriete.
     * 
     * @param obj Propriété.
     * @return true si reussir.
     * @throws SQLException Probleme de mise a jour.
     */
    protected boolean updateInTransaction(DBObjProperty obj) 
        throws SQLException {
        // Prepare la requete
        PreparedStatement prepare = _connect.prepareStatement(
                "UPDATE " + SQLTable.OBJ_PROPS + " " + 
                "SET opr_name=?, opr_value=?, opr_type=? " + 
                "WHERE opr_id = ? AND opr_obj_id = ?");
        _factory.initStatement(prepare);
        try {
            // Renseigne la requette
            prepare.setString(1, obj.getName());
            prepare.setString(2, obj.getValue());
            prepare.setString(3, obj.getType());
            prepare.setLong(4, obj.getID());
            // Matching on both the property ID and the object ID keeps a property from being
            // rewritten under another object.
            prepare.setLong(5, obj.getObject().getID());
            // Met a jour la donnee dans la BD
            prepare.executeUpdate();
        } finally {
            try { prepare.close(); } catch (Exception ignore) { }
        }
        // True is returned whatever number of rows the update changed, including zero.
        return true;
    }
    
    @Override
    public boolean update(DBObjProperty obj) {
        try {
            // Lance la transaction
            return updateInTransaction(obj);
        } catch (SQLException e) {
            logSQLException(e, 
                    "DefaultObjProperty::update(" + obj.getObject().getID() + "," + 
                    obj.getName() + ")");
            // L'echec
            return false;
        }
    }
    
    @Override
    public DBObjProperty find(long id) {
        // Properties are only looked up through their object and name. This lookup always returns
        // null and logs at severe level.
        DefaultFactory._LOG.severe("DefaultObjProperty::find(" + id + "): appele incongrue a cette methode");
        return null;
    }
    
    public DBObjProperty find(DBObject obj, String name) {
        DBObjProperty objProp = null;
        try {
            // Prepare la requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "SELECT opr_id, opr_obj_id, opr_name, opr_value, opr_type FROM " + SQLTable.OBJ_PROPS + 
                    " WHERE opr_obj_id = ? AND opr_name = ?", 
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
           	_factory.initStatement(prepare);
           	try {
                // Renseigne la requette
                prepare.setLong(1, obj.getID());
                prepare.setString(2, name);
                // Execute la requette
                ResultSet resultSet = prepare.executeQuery();
                try {
                    // first needs the scrollable statement type requested above. If several rows
                    // share the object and name, only the first one is used.
                    if (resultSet.first()) {
                        // Cree l'objet
    	               	objProp = new DBObjProperty();
    	               	objProp.setID(resultSet.getLong(1));
    	               	objProp.setObject(obj);
    	               	// The name comes from the argument, not from column 3, so it matches what
    	               	// the caller asked for exactly.
    	               	objProp.setName(name);
    	               	objProp.setValue(resultSet.getString(4));
    	               	objProp.setType(resultSet.getString(5));
                    }
                } finally {
                    try { resultSet.close(); } catch (Exception ignored) { }
                }
           	} finally {
                try { prepare.close(); } catch (Exception ignored) { }
           	}
        } catch (SQLException e) {
            logSQLException(e, 
            		"DefaultObjProperty::find(" + obj.getID() + "," + name + ")");
        } catch (Exception e) {
            logException(e, 
            		"DefaultObjProperty::find(" + obj.getID() + "," + name + ")");
        }
        // Null means no matching row or a logged error; the caller cannot tell the two apart.
        return objProp;
    }
    
    public Collection<DBObjProperty> findAll(DBObject obj) {
        // Cree la collection
        Map<Long, DBObjProperty> result = new LinkedHashMap<Long, DBObjProperty>();
        try {
            // Prepare la requete
            PreparedStatement prepare = _connect.prepareStatement(
                    "SELECT opr_id, opr_obj_id, opr_name, opr_value, opr_type FROM " + SQLTable.OBJ_PROPS + 
                    " WHERE opr_obj_id = ?", 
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
    	               	DBObjProperty objProp = new DBObjProperty();
    	               	long id = resultSet.getLong(1);
    	               	objProp.setID(id);
    	               	objProp.setObject(obj);
    	               	objProp.setName(resultSet.getString(3));
    	               	objProp.setValue(resultSet.getString(4));
    	               	objProp.setType(resultSet.getString(5));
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
            // The map is emptied so the caller gets either the complete list or an empty one.
            result.clear();
            logSQLException(e, "DefaultObjProperty::findAll(" + obj + ")");
        } catch (Exception e) {
            result.clear();
            logException(e, "DefaultObjProperty::findAll(" + obj + ")");
        }
        // La collection ne contiendra soit rien soit un resultat complet
        return result.values();
    }
    
}
