/*
 * Creates login sessions in the SESSIONS table for a sequence-based database, first saving the
 * session's user when that user has not been stored yet. The session key comes from the table
 * sequence and is read back through the generated keys. The new row is then reloaded with the
 * inherited find. Unlike the other insert overrides in this package, create is public and never
 * throws: every failure is logged and turned into a null result.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SeqSession extends DefaultSession {
    
    public SeqSession(final Connection connect, final SeqFactory factory) {
        super(connect, factory);
    }
    /** Generated keys for INSERT INTO SESSION table. */
    private final static String[] __GENERATED_KEYS = {
        "ses_id"
    };

    
    @Override
    public DBSession create(final DBSession obj) {
        try {
            // Stays -1 unless the driver returns a key row, and that value decides between
            // returning the session and logging an error below.
            long id   = -1;
            IUser curUser = obj.getUser();
            // if the user is not saved: create it
            if ( (curUser instanceof DBUser) && (curUser.getID() <= 0) ) {
                curUser = _factory.createUserDAO().create((DBUser) curUser);
                // A null from the user DAO ends creation with null before any session row is
                // written.
                if (curUser == null) {
                    return (null);
                }
            }
            
            // Insert into SESSIONS
            final StringBuilder sqlQuery = new StringBuilder(240)
                .append("INSERT INTO "
                        + SQLTable.SESSIONS + " (ses_id, ses_usr_id, ses_module, ses_flags, ses_expire)");
            // The primary key is taken from the table sequence:
            sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.SESSIONS));
            // Placeholders start after the sequence value: 1 is ses_usr_id, 2 ses_module, 3
            // ses_flags, 4 ses_expire.
            sqlQuery.append(", ?, ?, ?, ?)");

            final PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString(), __GENERATED_KEYS);
            _factory.initStatement(prepare);
            try {
                // curUser, not obj.getUser(), supplies the ID, so a user created above is linked
                // by its new key.
                prepare.setLong(1, curUser.getID());
                prepare.setString(2, obj.getModule());
                prepare.setInt(3, obj.getFlags());
                prepare.setLong(4, obj.getExpire());

                final int nbrChg = prepare.executeUpdate();
                if (nbrChg == 1) {
                    // Retrieve generated key.
                    final ResultSet resultSet = prepare.getGeneratedKeys();
                    try {
                        if (resultSet.next()) {
                            id = resultSet.getLong(1);
                        }
                    } finally {
                        try {
                            resultSet.close();
                        }
                        catch (Exception exc) {
                            // Ignore close exc:
                        }
                    }
                }

            } catch (SQLException sqlExc) {
                // After the bound values are logged, the rethrown exception reaches the outer
                // catch of create, which logs it again and returns null.
                sqlQuery.append("[").append(curUser.getID());
                sqlQuery.append(",").append(obj.getModule());
                sqlQuery.append(",").append(obj.getFlags());
                sqlQuery.append(",").append(obj.getExpire());
                sqlQuery.append("]");
                SeqFactory._LOG.fine("sqlQuery=" + sqlQuery.toString());
                // Throw again the exception to the caller:
                throw sqlExc;

            } finally {
                // Close the statement:
                try {
                    prepare.close();
                }
                catch (Exception exc) {
                    // Ignore close exc:
                }
            }

            if (id != -1) {
                // everything is ok, return the session:
                return (find(id));
                
            } else {
                logError("Error during OracleSession::create("
                         + obj.getID() + "," + obj.getUser().getLogin() + ")");
            }

        } catch (SQLException exc) {
            logSQLException(exc, "OracleSession::create("
                            + obj.getID() + "," + obj.getUser().getLogin() + ")");
        } catch (Exception exc) {
            logException(exc, "OracleSession::create("
                         + obj.getID() + "," + obj.getUser().getLogin() + ")");
        }

        return (null);
    }
}
