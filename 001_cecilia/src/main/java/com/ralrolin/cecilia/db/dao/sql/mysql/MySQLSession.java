/*
 * Refuses to delete an active session while it still locks any object, and otherwise leaves the
 * deletion to DefaultSession.
 */
package com.ralrolin.cecilia.db.dao.sql.mysql;

import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO des sessions
 */
public class MySQLSession extends DefaultSession {

	/**
	 * Constructeur
	 * @param connect connexion
	 * @param factory factory
	 */
	public MySQLSession(Connection connect, MySQLFactory factory) {
		super(connect, factory);
	}

	@Override
	public boolean delete(DBSession obj) {
		// Inactive sessions skip the lock check and go straight to the parent delete.
		if(obj.isActive()){
			// Check qu'une session active ne verouille pas/plus un objet
			int nbrLockObj = Integer.MAX_VALUE;
			// The count starts at Integer.MAX_VALUE, so if the query throws or returns no row, the
			// session is treated as locking objects and is kept.
			try {
				PreparedStatement prepare = _connect.prepareStatement("SELECT COUNT(*) FROM " + SQLTable.OBJECTS + " WHERE obj_ses_id = ?");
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
				this.logSQLException(exc, "MySQLSession::delete(" + obj.getID() + ")");
			}

			// For example, a count of 3 logs the session ID, the owning user's login and nbr=3,
			// then returns false without changing the database.
			if(nbrLockObj > 0) {
				MySQLFactory._LOG.severe("Impossible de supprimer la session '" + obj.getID() + "' [user=" + obj.getUser().getLogin()
						+ "] - Des objets sont toujours verouilles [nbr=" + nbrLockObj + "]");
				return false;
			}
		}

		return super.delete(obj);

	}
}
