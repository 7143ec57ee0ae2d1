/*
 * Stores, reads, counts and removes session rows over JDBC, reading the user columns through a
 * join with the users table. Each method prepares a statement, passes it to the factory's
 * initStatement, binds its parameters and runs it, then closes the result set and the statement in
 * finally blocks that ignore close errors. Errors are logged and turned into null, false, an empty
 * collection or -1 rather than thrown. create may save an unsaved user first, then reads the new
 * row back through find. delete runs deleteInTransaction inside a factory transaction, and freeze
 * makes update a no-op.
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

/**
 * Implementation par default du DAO pour la classe 'DBSession'
 *
 */
public class DefaultSession extends DAOSession {

	/**
	 * Connection used by every statement in this class; it is never closed here.
	 */
	protected Connection _connect = null;

	/**
	 * Supplies the user DAO, statement setup and transaction control.
	 */
	protected DefaultFactory _factory = null;

	public DefaultSession(Connection connect, DefaultFactory factory) {
		this._connect = connect;
		this._factory = factory;
	}

	@Override
	public DBSession create(DBSession obj) {
		try {
			// Stays -1 when no generated key was read, which is how the code below detects a
			// failed insert.
			long id = -1;
			IUser curUser = obj.getUser();
			// A DBUser whose ID is zero or negative counts as unsaved and is inserted first;
			// curUser is replaced by the returned user so its new ID gets bound, and a null return
			// aborts with no session row written.
			if (curUser instanceof DBUser) {
				if (curUser.getID() <= 0) {
					curUser = _factory.createUserDAO().create((DBUser) curUser);
					if (curUser == null) {
						return null;
					}
				}
			}
			{
				// RETURN_GENERATED_KEYS lets the database-assigned ses_id be read back after the
				// insert.
				PreparedStatement prepare = _connect.prepareStatement("INSERT INTO " + SQLTable.SESSIONS
						+ " (ses_usr_id, ses_module, ses_flags, ses_expire)"
						+ " VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				_factory.initStatement(prepare);
				try {
					prepare.setLong(1, curUser.getID());
					prepare.setString(2, obj.getModule());
					prepare.setInt(3, obj.getFlags());
					prepare.setLong(4, obj.getExpire());
					int nbrChg = prepare.executeUpdate();
					// Keys are read only when exactly one row was inserted; otherwise id stays -1.
					if (nbrChg == 1) {
						ResultSet resultSet = prepare.getGeneratedKeys();
						try {
							if (resultSet.next()) {
								id = resultSet.getLong(1);
							}
						} finally {
							try {
								resultSet.close();
							} catch (Exception _ex) {
							}
						}
					}
				} finally {
					try {
						prepare.close();
					} catch (Exception _ex) {
					}

				}
			}
			if (id != -1) {
				// The result is rebuilt from the database, so the caller gets a new object with a
				// MinimalUser, not the one passed in.
				return find(id);
			} else {
				this.logError("Error during DefaultSession::create(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
			}
		} catch (SQLException exc) {
			this.logSQLException(exc, "DefaultSession::create(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		} catch (Exception exc) {
			this.logException(exc, "DefaultSession::create(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		}
		return null;
	}

	@Override
	public boolean delete(DBSession obj) {
		boolean result = false;
		try {
			// Any exception aborts the transaction; a false result from deleteInTransaction still
			// ends it normally.
			_factory.beginTransaction(false);
			result = deleteInTransaction(obj);
			_factory.endTransaction();
		} catch(Exception e) {
			try {
				_factory.abortTransaction();
			} catch (Exception abortExc) {
				// A failed abort is logged at SEVERE, and the original exception is then logged as
				// well.
				DefaultFactory._LOG.log(Level.SEVERE, "Exception during abort transaction operation: Risk of corruption of data", abortExc);
			}
			this.logException(e, "DefaultSession::delete(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
        }
		return result;
    }

	/**
	 * The WORKING relations must be deleted before objects are unlocked: the subquery finds
	 * folders through obj_ses_id, which the unlock step sets to NULL, so the reverse order would
	 * match nothing. Runs on the shared connection and relies on the caller's transaction.
	 */
	protected boolean deleteInTransaction(DBSession obj) throws SQLException {
		{
			// Supprime les relations WORKING dont la source est un
			// repertoire contenant un objet lie a la session.
			PreparedStatement prepare = _connect.prepareStatement(new StringBuilder()
					.append("DELETE FROM ").append(SQLTable.RELATIONS)
					.append(" WHERE rel_src_type = '").append("WORKING").append("'")
					.append(" AND rel_src_id IN (SELECT fol_id FROM ").append(SQLTable.OBJECTS).append(", ").append(SQLTable.FOLDERS)
					.append(" WHERE fol_obj_id = obj_id AND obj_ses_id = ?)").toString());
			_factory.initStatement(prepare);
			try {
				prepare.setLong(1, obj.getID());
				prepare.executeUpdate();
			} finally {
				try {
					prepare.close();
				} catch (Exception _ex) {
				}
			}
		}
		// Objects held by the session are released only when it is inactive.
		if (!obj.isActive()) {
			int nbrUpdate = -1;
			PreparedStatement prepareUnlock = _connect
					.prepareStatement("UPDATE " + SQLTable.OBJECTS + " SET obj_ses_id = NULL WHERE obj_ses_id = ?");
			_factory.initStatement(prepareUnlock);
			try {
				prepareUnlock.setLong(1, obj.getID());
				nbrUpdate = prepareUnlock.executeUpdate();
			} finally {
				try {
					prepareUnlock.close();
				} catch (Exception _ex) {
				}
			}
			// Logged only when at least one object was actually released.
			if ( nbrUpdate > 0) {
				DefaultFactory._LOG.info(Long.toString(nbrUpdate) + " objet(s) etai(en)t verrouille(s) par la session inactive '" + obj.getID() + "' [user="
						+ obj.getUser().getLogin() + "]");
			}
		}
		PreparedStatement prepareDelete = _connect.prepareStatement("DELETE FROM " + SQLTable.SESSIONS + " WHERE ses_id = ?");
		_factory.initStatement(prepareDelete);
		try {
			prepareDelete.setLong(1, obj.getID());
			int nbrChg = prepareDelete.executeUpdate();
			// True only when exactly one session row was removed; a session that is already gone
			// yields false.
			if (nbrChg == 1) {
				return true;
			}
		} finally {
			try {
				prepareDelete.close();
			} catch (Exception _ex) {
			}
		}
		return false;
	}

	/**
	 * While true, update writes nothing and still reports success.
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
			// Overwrites all four session columns, keyed by ses_id; the update count is not
			// checked, so true is returned even when no row matched.
			PreparedStatement prepare = _connect
					.prepareStatement("UPDATE " + SQLTable.SESSIONS
							+ " SET ses_usr_id=?, ses_module=?, ses_flags=?, ses_expire=?" + " WHERE ses_id = ?");
			_factory.initStatement(prepare);
			try {
				prepare.setLong(1, obj.getUser().getID());
				prepare.setString(2, obj.getModule());
				prepare.setInt(3, obj.getFlags());
				prepare.setLong(4, obj.getExpire());
				prepare.setLong(5, obj.getID());
				prepare.executeUpdate();
			} finally {
				try {
					prepare.close();
				} catch (Exception _ex) {
				}
			}
			return true;
		} catch (SQLException exc) {
			this.logSQLException(exc, "DefaultSession::update(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		} catch (Exception exc) {
			this.logException(exc, "DefaultSession::update(" + obj.getID() + "," + obj.getUser().getLogin() + ")");
		}
		return false;
	}

	@Override
	public Collection<DBSession> findAll() {
		// TreeMap keyed by ses_id returns sessions in ascending id order, one per id.
		Map<Long, DBSession> result = new TreeMap<Long, DBSession>();
		try {
			PreparedStatement prepare = _connect.prepareStatement(
					"SELECT ses_id, usr_id, usr_login, usr_flags, ses_module, ses_flags, ses_expire FROM "
							+ SQLTable.SESSIONS + ", " + SQLTable.USERS + " WHERE ses_usr_id = usr_id",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try {
				ResultSet resultSet = prepare.executeQuery();
				try {
					while (resultSet.next()) {
						long id = resultSet.getLong(1);
						DBSession obj = new DBSession(id, resultSet.getString(5));
						// The user is rebuilt as a MinimalUser from the joined id, login and flags
						// columns.
						obj.setUser(new IUser.MinimalUser(resultSet.getLong(2), resultSet.getString(3), resultSet.getInt(4)));
						obj.setFlags(resultSet.getInt(6));
						obj.setExpire(resultSet.getLong(7));
						result.put(id, obj);
					}
				} finally {
					try {
						resultSet.close();
					} catch (Exception _ex) {
					}
				}
			} finally {
				try {
					prepare.close();
				} catch (Exception _ex) {
				}
			}
		} catch (SQLException exc) {
			// Rows read before the error are dropped so the caller gets an empty collection
			// instead of a partial one.
			result.clear();
			this.logSQLException(exc, "DefaultSession::findAll()");
		} catch (Exception exc) {
			result.clear();
			this.logException(exc, "DefaultSession::findAll()");
		}
		return result.values();
	}

	@Override
	public Collection<DBSession> findAll(IUser user) {
		Map<Long, DBSession> result = new TreeMap<Long, DBSession>();
		try {
			// USERS appears in FROM with no condition on it, so each session can come back once
			// per user row; keying the map by ses_id keeps one entry per session.
			PreparedStatement prepare = _connect.prepareStatement(
					"SELECT ses_id, ses_module, ses_flags, ses_expire FROM " + SQLTable.SESSIONS + ", " + SQLTable.USERS
							+ " WHERE ses_usr_id = ?", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try {
				prepare.setLong(1, user.getID());
				ResultSet resultSet = prepare.executeQuery();
				try {
					while (resultSet.next()) {
						long id = resultSet.getLong(1);

						DBSession obj = new DBSession(id, resultSet.getString(2));
						// Every returned session shares the caller's user object instead of one
						// built from columns.
						obj.setUser(user);
						obj.setFlags(resultSet.getInt(3));
						obj.setExpire(resultSet.getLong(4));
						result.put(id, obj);
					}
				} finally {
					try {
						resultSet.close();
					} catch (Exception _ex) {
					}
				}
			} finally {
				try {
					prepare.close();
				} catch (Exception _ex) {
				}
			}
		} catch (SQLException exc) {
			result.clear();
			this.logSQLException(exc, "DefaultSession::findAll(" + user.getLogin() + ")");
		} catch (Exception exc) {
			result.clear();
			this.logException(exc, "DefaultSession::findAll(" + user.getLogin() + ")");
		}
		return result.values();
	}

	@Override
	public DBSession find(long id) {
		DBSession obj = null;
		try {
			// A scroll-insensitive result set is requested because the code below calls first(),
			// which a forward-only result set does not allow.
			PreparedStatement prepare = _connect.prepareStatement(
					"SELECT usr_id, usr_login, usr_flags, ses_module, ses_flags, ses_expire FROM " + SQLTable.SESSIONS + ", "
							+ SQLTable.USERS + " WHERE ses_usr_id = usr_id AND ses_id = ?", ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try {
				prepare.setLong(1, id);
				ResultSet resultSet = prepare.executeQuery();
				try {
					// With no matching row, obj stays null; a logged error also returns null.
					if (resultSet.first()) {
						obj = new DBSession(id, resultSet.getString(4));
						obj.setUser(new IUser.MinimalUser(resultSet.getLong(1), resultSet.getString(2), resultSet.getInt(3)));
						obj.setFlags(resultSet.getInt(5));
						obj.setExpire(resultSet.getLong(6));
					}
				} finally {
					try {
						resultSet.close();
					} catch (Exception _ex) {
					}
				}
			} finally {
				try {
					prepare.close();
				} catch (Exception _ex) {
				}
			}
		} catch (SQLException exc) {
			this.logSQLException(exc, "DefaultSession::find(" + id + ")");
		} catch (Exception exc) {
			this.logException(exc, "DefaultSession::find(" + id + ")");
		}
		return obj;
	}

	/**
	 * Counts sessions by comparing ses_expire with the current time: (true,false) counts expired
	 * ones, (false,true) unexpired ones, and both true or both false add no WHERE clause and count
	 * all. Returns -1 on error or if no row comes back.
	 */
	public int countNbrSession(boolean expireSession, boolean notExpireSession) {
		int result = -1;

		try {
			String whereClause = "";

			if (expireSession && (! notExpireSession)) {
				whereClause = " WHERE ses_expire < ?";
			} else if ((!expireSession) && notExpireSession) {
				whereClause = " WHERE ses_expire >= ?";
			}

			PreparedStatement prepare = _connect
					.prepareStatement("SELECT COUNT(*) FROM " + SQLTable.SESSIONS + whereClause,
							ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			_factory.initStatement(prepare);
			try {

				// Only bind the date when the query has a parameter
				if (whereClause.length() > 0) {
					Date currentDate = new Date();
					// Milliseconds are divided by 1000 to match ses_expire in whole seconds, e.g.
					// 1700000000500 ms becomes 1700000000.
					long expire = currentDate.getTime() / 1000;
					prepare.setLong(1, expire);
				}

				ResultSet resultSet = prepare.executeQuery();
				try {
					if (resultSet.next()) {
						result = resultSet.getInt(1);

					}
				} finally {
					try {
						resultSet.close();
					} catch (Exception _ex) {
					}
				}
			} finally {
				try {
					prepare.close();
				} catch (Exception _ex) {
				}
			}
		} catch (SQLException exc) {
			this.logSQLException(exc, "DefaultSession::countNbrSession(" + expireSession + "," + notExpireSession + ")");
		} catch (Exception exc) {
			this.logException(exc, "DefaultSession::countNbrSession(" + expireSession + "," + notExpireSession + ")");
		}
		return result;

	}
}
