/*
 * Creates the base row for an object in the OBJECTS table, taking obj_id from the table sequence
 * via SeqFactory and reading it back as a generated key onto the object. Unlike the boolean insert
 * overrides in this package, createObjectIntoTable reports failure by throwing. Callers therefore
 * get either an object with its ID set or an SQLException.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class SeqObject extends DefaultObject {
    
    public SeqObject(final Connection connect, final SeqFactory factory) {
        super(connect, factory);
    }
    
    /** Generated keys for INSERT INTO OBJECTS table. */
    private final static String[] __GENERATED_KEYS = {
        "obj_id"
    };

    
    /**
     * Throws an SQLException built here when the update did not touch exactly one row or returned
     * no key, so a silent failure never reaches the caller.
     */
    @Override
    protected void createObjectIntoTable(final DBObject obj)
    throws SQLException {
        boolean result = false;

        //
        // Create into OBJECTS:
        final StringBuilder sqlQuery = new StringBuilder(240)
            .append("INSERT INTO " + SQLTable.OBJECTS
                    + " (obj_id, obj_flags, obj_ses_id)");
        // The primary key is taken from the table sequence:
        sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.OBJECTS));
        // Two placeholders follow the sequence value: 1 is obj_flags and 2 is obj_ses_id.
        sqlQuery.append(", ?, ?)");

        final PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString(), __GENERATED_KEYS);
        _factory.initStatement(prepare);
        try {
            prepare.setInt(1, obj.getFlags());
            // Associated locked session ?
            final DBSession session = obj.getLockedSession();
            // An object without a locked session stores SQL NULL in obj_ses_id, typed BIGINT to
            // match the long bound when a session exists.
            if (session == null) {
                prepare.setNull(2, Types.BIGINT);
            } else {
                prepare.setLong(2, session.getID());
            }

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
            // Only the flags are appended to the logged statement; the session parameter is shown
            // as a question mark.
            sqlQuery.append("[").append(obj.getFlags());
            sqlQuery.append(",?]");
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

        if (!result) {
            throw new SQLException("Internal error during INSERT INTO "
                                   + SQLTable.OBJECTS + ": " + obj.getFolder().getID());
        }
    }
}
