/*
 * Deletes a user only when none of the user's sessions still locks an object. It then removes
 * those sessions and the user in one transaction, which is aborted on any exception.
 */
package com.ralrolin.cecilia.db.dao.sql.mysql;

import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFactory;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * DAO des users
 */
public class MySQLUser extends DefaultUser {

	/**
	 * Constructeur
	 * @param connect connexion à la BD
	 * @param factory factory en cours d'execution
	 */
	public MySQLUser(Connection connect, DefaultFactory factory) {
		super(connect, factory);
	}

	@Override
	public boolean delete(DBUser obj) {

		// Integer.MAX_VALUE stays in place when the count query fails or yields no row, and the
		// check below then refuses the deletion.
		int nbrLockObj = Integer.MAX_VALUE;
		try {
			// Counts objects whose locking session belongs to this user.
			PreparedStatement prepare = _connect.prepareStatement("SELECT COUNT(*) FROM " +  
					SQLTable.OBJECTS        + 
					" WHERE obj_ses_id IN (SELECT ses_id FROM " + 
					SQLTable.SESSIONS + 
					" WHERE ses_usr_id = ?)");			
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
			this.logSQLException(exc, "MySQLUser::delete(" + obj.getID() + ")");
		}

		if(nbrLockObj > 0) {
			MySQLFactory._LOG.severe("MySQLUser::delete(" + obj.getID() + ") : Impossible de supprimer des sessions (via les users) qui verouille des objets " + nbrLockObj);
			return false;
		}

		try {
			// Sessions are removed before the user, inside the same transaction, so an exception
			// in either delete aborts both.
			_factory.beginTransaction(false);

			// Suppression des sessions des users de la BD
			PreparedStatement prepare = _connect.prepareStatement("DELETE FROM " + 
					SQLTable.SESSIONS    + 
					" WHERE ses_usr_id = ?");			
			_factory.initStatement(prepare);

			try {
				prepare.setLong(1, obj.getID());
				prepare.executeUpdate();				
			}
			finally {
				try{prepare.close();}catch(Exception exc){}
			}

			// Suppression de l'utilisateur
			super.delete(obj);
			// The transaction ends once the parent delete has returned without throwing, whatever
			// boolean it returned.
			_factory.endTransaction();
			return true;
		}
		catch(Exception exc){
			// A failed abort is logged on its own, since the session and user rows may then be
			// partly deleted; the original exception is logged after it.
			try{_factory.abortTransaction();}
			catch(Exception exc2) {
				MySQLFactory._LOG.log(Level.SEVERE,"Exception during abort transaction operation: Risk of corruption of data",exc2);
			}
			this.logException(exc, "MySQLUser::delete(" + obj.getID() + "," + obj.getName() + ")");
		}

		return false;
	}	

}
