/*
 * Deletes a group only after checking that no session of any member user still locks an object. It
 * then removes those users' sessions and the group itself in one transaction, which is aborted if
 * either step fails.
 */
package com.ralrolin.cecilia.db.dao.sql.mysql;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFactory;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * DAO des groups
 */
public class MySQLGroup extends DefaultGroup {

	/**
	 * Constructeur
	 * @param connect connexion à la BD
	 * @param factory factory en cours d'execution
	 */
	public MySQLGroup(Connection connect, DefaultFactory factory) {
		super(connect, factory);
	}

	@Override
	public boolean delete(DBGroup obj) {
		// The count starts at the maximum, so a failed count query or a result with no row counts
		// as locked and blocks the deletion.
		int nbrLockObj = Integer.MAX_VALUE;
		try {
			// Counts objects whose obj_ses_id points to a session owned by any user linked to this
			// group through the group-user join table.
			PreparedStatement prepare = _connect.prepareStatement("SELECT COUNT(*) " +  
					"FROM "                 + 
					SQLTable.OBJECTS        + 
					" WHERE obj_ses_id IN (SELECT ses_id FROM " + 
					SQLTable.SESSIONS       + 
					" WHERE ses_usr_id IN (SELECT DISTINCT usr_id "        +
					"FROM "                 + 
					SQLTable.USERS          + ", " + SQLTable.GROUPS + ", " + SQLTable.GRP_USR +
					" WHERE grp_grp_id = grp_id AND grp_usr_id = usr_id AND grp_id = ?) )");
			_factory.initStatement(prepare);

			try {
				prepare.setLong(1, obj.getID());

				ResultSet resultSet = prepare.executeQuery();

				try {
					if(resultSet.first())
						nbrLockObj = resultSet.getInt(1);
				}
				finally {
					try{resultSet.close();}catch(Exception exc){}
				}
			}
			finally {
				try{prepare.close();}catch(Exception exc){}
			}

		} catch (SQLException exc) {
			this.logSQLException(exc, "MySQLGroup::delete(" + obj.getID() + ")");
		}

		// A positive count, or the untouched starting value, stops the call here before any row is
		// deleted.
		if(nbrLockObj > 0) {
			MySQLFactory._LOG.severe("MySQLGroup::delete(" + 
					obj.getID() + 
					") : Impossible de supprimer des sessions (via les groups et les users) qui verouillent des objets " + 
					nbrLockObj);
			return false;
		}

		try {
			// Sessions are deleted first and the group second, inside one transaction, so a failed
			// group delete also undoes the session removal.
			_factory.beginTransaction(false);

			// Suppression des sessions des users de la BD
			PreparedStatement prepare = _connect.prepareStatement("DELETE FROM " + 
					SQLTable.SESSIONS    + 
					" WHERE ses_usr_id IN (SELECT DISTINCT usr_id " +
					"FROM "              + 
					SQLTable.USERS       + ", " + SQLTable.GROUPS + ", " + SQLTable.GRP_USR + 
					" WHERE grp_grp_id = grp_id AND grp_usr_id = usr_id AND grp_id = ?)");			
			_factory.initStatement(prepare);

			try {
				prepare.setLong(1, obj.getID());
				prepare.executeUpdate();
			}
			finally {
				try{prepare.close();}catch(Exception exc){}
			}

			// Suppression du group
			if(!super.delete(obj))
				throw new SQLException("Suppression du group impossible");
			// This is reached only when the parent delete reported success; a false result was
			// turned into an exception so that the catch block aborts the transaction.
			_factory.endTransaction();

			return true;
		}
		catch(Exception exc){
			// A failed abort can leave data half deleted, so that second error is logged on its
			// own before the original one.
			try{_factory.abortTransaction();}
			catch(Exception exc2) {
				MySQLFactory._LOG.log(Level.SEVERE,"Exception during abort transaction operation: Risk of corruption of data",exc2);
			}
			this.logException(exc, "MySQLGroup::delete(" + obj.getID() + "," + obj.getName() + ")");
		}

		return false;
	}	

}
