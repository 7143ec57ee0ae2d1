/*
 * Inserts a user into the USERS table for a sequence-based database, taking usr_id from the table
 * sequence and setting the generated value onto the DBUser. createUserIntoTable either leaves the
 * user with its new ID or throws, so it returns nothing. The user must have a default group whose
 * ID is already known, since that ID is bound as usr_default_grp_id.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SeqUser extends DefaultUser {

    public SeqUser(final Connection connect, final SeqFactory factory) {
        super(connect, factory);
    }
    /** Generated keys for INSERT INTO USERS table. */
    private final static String[] __GENERATED_KEYS = {
        "usr_id"
    };
    

    /**
     * Throws an SQLException naming the user when no row or no key came back. Driver SQLExceptions
     * are logged with the bound values, with the password masked, and rethrown.
     */
    @Override
    protected void createUserIntoTable(final DBUser obj)
    throws SQLException {
        boolean result = false;
        final StringBuilder sqlQuery = new StringBuilder(320)
            .append("INSERT INTO "
                    + SQLTable.USERS + " (usr_id, usr_name, usr_login, usr_password, usr_description, usr_flags, usr_default_grp_id)");

        // The primary key is taken from the table sequence:
        sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.USERS));
        sqlQuery.append(", ?, ?, ?, ?, ?, ?)");

        final PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString(), __GENERATED_KEYS);
        _factory.initStatement(prepare);
        try {
            // A running column index keeps the six setters in placeholder order, which starts at
            // usr_name because usr_id is filled by the sequence expression.
            int col = 1;
            prepare.setString(col++, obj.getName());
            prepare.setString(col++, obj.getLogin());
            prepare.setString(col++, obj.getPassword());
            prepare.setString(col++, obj.getDescription());
            prepare.setInt(col++, obj.getFlags());
            prepare.setLong(col++, obj.getDefaultGroup().getID());

            final int nbrChg = prepare.executeUpdate();
            if (nbrChg == 1) {
                // Retrieve generated key.
                final ResultSet resultSet = prepare.getGeneratedKeys();
                try {
                    if (resultSet.next()) {
                        obj.setID(resultSet.getLong(1));
                        result = true;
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
            sqlQuery.append("[").append(obj.getName());
            sqlQuery.append(",").append(obj.getLogin());
            // Never write the password into the log:
            sqlQuery.append(",").append("***");
            sqlQuery.append(",").append(obj.getDescription());
            sqlQuery.append(",").append(obj.getFlags());
            sqlQuery.append(",").append(obj.getDefaultGroup().getID());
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

        // result stays false if the update changed no row or the key result set was empty, and
        // that case becomes an exception instead of a return value.
        if (!result) {
            throw new SQLException("Internal error during INSERT INTO "
                                   + SQLTable.USERS + ": " + obj.getName());
        }
    }
}
