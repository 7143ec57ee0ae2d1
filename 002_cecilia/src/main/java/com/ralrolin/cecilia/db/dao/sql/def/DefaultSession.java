/*
 * Stores and loads DBSession records in the sessions table through one JDBC connection, with the
 * factory supplying statement setup, transactions, the user DAO and the logger. create inserts a
 * row, first creating its user if needed, then reloads it through find. delete wraps
 * deleteInTransaction in a factory transaction, which clears the session's working relations,
 * unlocks its objects when inactive, and then removes the session row. Errors are logged, not
 * thrown, and come back as null, false, an empty collection or -1. freeze turns update into a
 * no-op that reports success.
 */
package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.DAOSession;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

public class DefaultSession extends DAOSession {
	
	/**
	 * Every statement is prepared on this connection; only statements and result sets are closed
	 * here, never the connection itself.
	 */
	protected Connection _connect = null;
	protected DefaultFactory _factory = null;
	
	public DefaultSession(Connection connect, DefaultFactory factory) {
		_connect = connect;
		_factory = factory;
	}
	
	@Override
	public DBSession create(DBSession obj) {
		try {
			long id = -1;
			IUser curUser = obj.getUser();
			
			// Only a DBUser whose id is zero or negative is inserted first; any other IUser is
			// taken as already stored. If that insert returns null, no session row is written.
			if (curUser instanceof DBUser && curUser.getID() <= 0) { // Creer l'utilisateur s'il n'existe pas encore
				curUser = _factory.createUserDAO().create((DBUser)curUser);
				if (curUser == null)
					return null;
			}
			
			// RETURN_GENERATED_KEYS lets the new ses_id be read back after the insert.
			PreparedStatement prepare = _connect.prepareStatement("INSERT INTO " + SQLTable.SESSIONS + " (ses_usr_id, ses_module, ses_flags, ses_expire) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			_factory.initStatement(prepare);
			try {
				prepare.setLong(1, curUser.getID());
				prepare.setString(2, obj.getModule());
				prepare.setInt(3, obj.getFlags());
				prepare.setLong(4, obj.getExpire());
				
				// Execute la requete
				int nbrChg = prepare.executeUpdate();
				// The key is read only when exactly one row was inserted; otherwise id stays -1
				// and the error branch below is reached.
				if (nbrChg == 1) {
					ResultSet resultSet = prepare.getGeneratedKeys();
					try {
						if (resultSet.next())
							id = resultSet.getLong(1);
					} finally {
						try { resultSet.close(); } catch (Exception ignore) { }
					}
				}
				
			} finally {
				try { prepare.close(); } catch (Exception ignore) { }
			}
			
			// Reloading through find returns the session joined with its stored user row rather
			// than the caller's object; a failed find also yields null.
			if (id != -1) {
				return find(id);
			}
		
			logError("Error during DefaultSession::create(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		}
		catch(SQLException se) {
			logSQLException(se, "DefaultSession::create(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		}
		catch(Exception exc) {
			logException(exc, "DefaultSession::create(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		}
		return null;
	}
	
	@Override
	public boolean delete(DBSession obj) {
		// Stays false if any step throws, because the exception skips the assignment.
		boolean result = false;
		
		try {
			// Debut de transaction
			_factory.beginTransaction(false);
			
			// All statements use the same connection as the transaction, so an abort rolls back a
			// partial deletion.
			result = deleteInTransaction(obj);
			
			// Fin de transaction
			_factory.endTransaction();
			
		} catch (Exception e) {
			
			try {
				// A failing abort is only logged, and the original exception is still logged
				// below.
				_factory.abortTransaction();
			} catch (Exception temp) {
				DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", temp);
			}
			
			logException(e, "DefaultSession::delete(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		}
		
		return result;
	}
	
	/**
	 * Must run inside a transaction opened by the caller and lets SQLException escape so delete
	 * can abort. The order matters: both the relation delete and the folder update find folders
	 * through obj_ses_id, so they must run before that column is set to NULL.
	 */
	protected boolean deleteInTransaction(DBSession session) throws SQLException {
		// Delete relations
		PreparedStatement prepare = _connect.prepareStatement(  "DELETE FROM " + SQLTable.RELATIONS
				+ " WHERE rel_src_type = 'WORKING'"
				+ " AND rel_src_id IN (SELECT fol_id FROM " + SQLTable.OBJECTS + ", " + SQLTable.FOLDERS 
				+                   " WHERE fol_obj_id = obj_id AND obj_ses_id = ?)");
		_factory.initStatement(prepare);
		try {
			prepare.setLong(1, session.getID());
			prepare.executeUpdate();
		} finally {
			try { prepare.close(); } catch (Exception ignore) { }
		}
		
		// Si la session est inactive, mettre a jour la date de derniere mise a jour des
		// dossiers contenant les objets de travail et mettre a NULL l'id de session
		if (session.isActive() == false) {
			PreparedStatement prepareFolders = _connect.prepareStatement("UPDATE " + SQLTable.FOLDERS 
					+ " SET fol_time_update = " + _factory.getSQLFunctionNow()
					+ " WHERE fol_id IN ("
					+ "   SELECT fol_id FROM " + SQLTable.FOLDERS + ", " + SQLTable.OBJECTS
					+ "      WHERE fol_obj_id = obj_id AND obj_ses_id = ?)");
			_factory.initStatement(prepareFolders);
			try {
				prepareFolders.setLong(1, session.getID());
				prepareFolders.executeUpdate();
			} finally {
				try { prepareFolders.close(); } catch (Exception ignore) { }
			}
		
			// Only used for the log message; it is logged only when at least one object was
			// unlocked.
			int nbrUpdate = -1;
			PreparedStatement prepareObjects = _connect.prepareStatement("UPDATE " + SQLTable.OBJECTS 
					+ " SET obj_ses_id = NULL WHERE obj_ses_id = ?");
			_factory.initStatement(prepareObjects);
			try {
				prepareObjects.setLong(1, session.getID());
				nbrUpdate = prepareObjects.executeUpdate();
			} finally {
				try { prepareObjects.close(); } catch (Exception ignore) { }
			}
			
			if (nbrUpdate > 0) {
				DefaultFactory._LOG.info(Long.toString(nbrUpdate) + " objet(s) etai(en)t verrouille(s) par la session inactive '" + session.getID() + "' [user=" + session.getUser().getLogin() + "]");
			}
		}
		
		PreparedStatement prepareSession = _connect.prepareStatement("DELETE FROM " + SQLTable.SESSIONS + " WHERE ses_id = ?");
		_factory.initStatement(prepareSession);
		try {
			prepareSession.setLong(1, session.getID());
			int nbrChg = prepareSession.executeUpdate();
			
			// Returns true only when exactly one session row was removed. If the row was already
			// gone, the result is false, yet the relation and object changes above still commit.
			if (nbrChg == 1) {
				return true;
			}
		} finally {
		    try { prepareSession.close(); } catch (Exception ignore) { }
		}
		
		return false;
	}
	
	/**
	 * Package-visible flag; while true, update skips the database and returns true. create and
	 * delete ignore it.
	 */
	boolean _bFreeze = false;
	@Override
	public void freeze(boolean bFreeze) {
		_bFreeze = bFreeze;
	}
	@Override
	public boolean update(DBSession obj) {		
		if (_bFreeze)
			return true;
		
		try {
			// Every column except ses_id is overwritten. The row count is not checked, so an id
			// that matches no row still returns true.
			PreparedStatement prepare = _connect.prepareStatement("UPDATE " + SQLTable.SESSIONS + " SET ses_usr_id=?, ses_module=?, ses_flags=?, ses_expire=? WHERE ses_id = ?");
			_factory.initStatement(prepare);
			try {
				prepare.setLong(1, obj.getUser().getID());
				prepare.setString(2, obj.getModule());
				prepare.setInt(3, obj.getFlags());
				prepare.setLong(4, obj.getExpire());
				prepare.setLong(5, obj.getID());
				// Execute la requete
				prepare.executeUpdate();
			} finally {
			    try { prepare.close(); } catch (Exception ignore) { }
			}
			
			return true;			
		}
		catch(SQLException se) {
			logSQLException(se, "DefaultSession::update(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		}
		catch(Exception exc) {
			logException(exc, "DefaultSession::update(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		}
		
		return false;
	}

	@Override
	public Collection<DBSession> findAll() {
		// The TreeMap is keyed by ses_id, so values come back in ascending id order and a repeated
		// id keeps only its last row.
		Map<Long, DBSession> result = new TreeMap<Long, DBSession>();
		
		try {
			// Inner join on ses_usr_id = usr_id, so a session whose user row is absent is left
			// out. Each user is rebuilt as a MinimalUser holding only id, login and flags.
			PreparedStatement prepare = _connect.prepareStatement(	"SELECT ses_id, usr_id, usr_login, usr_flags, ses_module, ses_flags, ses_expire"
																+ " FROM " + SQLTable.SESSIONS + ", " + SQLTable.USERS
																+ " WHERE ses_usr_id = usr_id", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try {
				ResultSet resultSet = prepare.executeQuery();
				try {
					while(resultSet.next()) {
						long id = resultSet.getLong(1);
						
						DBSession obj = new DBSession(id, resultSet.getString(5));
						obj.setUser(new IUser.MinimalUser(resultSet.getLong(2), resultSet.getString(3), resultSet.getInt(4)));
						obj.setFlags(resultSet.getInt(6));
						obj.setExpire(resultSet.getLong(7));
						result.put(id, obj);
					}
				} finally {
					try { resultSet.close(); } catch (Exception ignore) { }
				}
			} finally {
				try { prepare.close(); } catch (Exception ignore) { }
			}
		}
		catch(SQLException se) {
			// Rows read before the failure are dropped, so callers get an empty collection rather
			// than a partial one.
			result.clear();
			logSQLException(se, "DefaultSession::findAll()");
		}			
		catch(Exception exc) {
			result.clear();
			logException(exc, "DefaultSession::findAll()");
		}
		return result.values();
	}

	@Override
	public Collection<DBSession> findAll(IUser user) {
		Map<Long, DBSession> result = new TreeMap<Long, DBSession>();
		
		try {
			// Rows are keyed by ses_id below, so a session id returned more than once yields a
			// single entry.
			PreparedStatement prepare = _connect.prepareStatement(	"SELECT ses_id, ses_module, ses_flags, ses_expire FROM " + SQLTable.SESSIONS + ", " + SQLTable.USERS
																+ " WHERE ses_usr_id = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try {
				prepare.setLong(1, user.getID());
				
				ResultSet resultSet = prepare.executeQuery();
				try {
					while(resultSet.next()) {
						long id = resultSet.getLong(1);
						
						DBSession obj = new DBSession(id, resultSet.getString(2));
						// The caller's user object is attached as-is to every returned session.
						obj.setUser(user);
						obj.setFlags(resultSet.getInt(3));
						obj.setExpire(resultSet.getLong(4));
						result.put(id, obj);
					}
				} finally {
					try { resultSet.close(); } catch (Exception ignore) { }
				}
			} finally {
				try { prepare.close(); } catch (Exception ignore) { }
			}
		}
		catch(SQLException se) {
			result.clear();
			logSQLException(se, "DefaultSession::findAll(" + user.getLogin() + ")");
		}			
		catch(Exception exc) {
			result.clear();
			logException(exc, "DefaultSession::findAll(" + user.getLogin() + ")");
		}
		return result.values();
	}

	@Override
	public DBSession find(long id) {
		DBSession obj = null;
		
		try {
			// The join means a session whose user row is missing is reported as not found.
			PreparedStatement prepare = _connect.prepareStatement(	"SELECT usr_id, usr_login, usr_flags, ses_module, ses_flags, ses_expire"
					+ " FROM " + SQLTable.SESSIONS + ", " + SQLTable.USERS
					+ " WHERE ses_usr_id = usr_id AND ses_id = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try {
				prepare.setLong(1, id);
				
				ResultSet resultSet = prepare.executeQuery();
				try {
					// first() needs a scrollable result set, which is why the statement is created
					// TYPE_SCROLL_INSENSITIVE.
					if (resultSet.first()) {
						obj = new DBSession(id, resultSet.getString(4));
						obj.setUser(new IUser.MinimalUser(resultSet.getLong(1), resultSet.getString(2), resultSet.getInt(3)));
						obj.setFlags(resultSet.getInt(5));
						obj.setExpire(resultSet.getLong(6));
					}
				} finally {
					try { resultSet.close(); } catch (Exception ignore) { }
				}
			} finally {
				try { prepare.close(); } catch (Exception ignore) { }
			}
		}
		catch(SQLException se) {
			logSQLException(se, "DefaultSession::find(" + id + ")");
		}			
		catch(Exception exc) {
			logException(exc, "DefaultSession::find(" + id + ")");
		}
		// Null when no row matched or when an error was logged.
		return obj;
	}

	/**
	 * Counts sessions by expiry: (true,false) counts ses_expire below now, (false,true) counts
	 * ses_expire at or above now, and (true,true) or (false,false) counts every row. For example,
	 * with now = 5000 and expiries 4999 and 5000, the first pair counts 1, the second counts 1,
	 * and the both-same pairs count 2. Returns -1 on error.
	 */
	public int countNbrSession(boolean expireSession, boolean notExpireSession) {
		int result = -1;
		
		try {
			
			String whereDate = "";
			if (expireSession && !notExpireSession) {
				whereDate = " WHERE ses_expire < ?";
			} else if (!expireSession && notExpireSession) {
				whereDate = " WHERE ses_expire >= ?";
			}
				
			PreparedStatement prepare = _connect.prepareStatement("SELECT COUNT(*) FROM " + SQLTable.SESSIONS + whereDate, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try {
				// The parameter is bound only when exactly one flag is set, which matches the
				// cases where a WHERE clause with a placeholder was built.
				if (expireSession != notExpireSession) {
					// Milliseconds are divided down to whole seconds, so 5000999 ms becomes 5000;
					// ses_expire is compared in these units.
					long currentDate = new Date().getTime() / 1000L;
					prepare.setLong(1, currentDate);
				}
				
				ResultSet resultSet = prepare.executeQuery();
				try {
					if(resultSet.next()) {
						result = resultSet.getInt(1);
					}
				} finally {
					try { resultSet.close(); } catch (Exception ignore) { }
				}
			} finally {
				try { prepare.close(); } catch (Exception ignore) { }
			}
		}
		catch(SQLException se) {
			logSQLException(se, "DefaultSession::countNbrSession(" + expireSession + "," + notExpireSession + ")");
		}			
		catch(Exception exc) {
			logException(exc, "DefaultSession::countNbrSession(" + expireSession + "," + notExpireSession + ")");
		}
		
		return result;
	}	
}
