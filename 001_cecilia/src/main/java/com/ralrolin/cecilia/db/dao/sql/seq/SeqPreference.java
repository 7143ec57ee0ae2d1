/*
 * Stores one user preference in the PREFERENCIES table, turning its string value into bytes in the
 * factory's charset and binding them as a binary stream. The key comes from the table sequence
 * inside the INSERT and is copied back onto the preference from the generated keys. The owning
 * user must already have an ID, which is bound as upf_usr_id.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultPreference;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SeqPreference extends DefaultPreference {
    
    public SeqPreference(final Connection connect, final SeqFactory factory) {
        super(connect, factory);
    }
    /** Generated keys for INSERT INTO PREFERENCIES table. */
    private final static String[] __GENERATED_KEYS = {
        "upf_id"
    };

    
    /**
     * Returns true only when one row is inserted and a key is returned. SQLExceptions are logged
     * with a shortened value and rethrown, and the statement is closed in every case.
     */
    @Override
    protected boolean createInTransaction(final DBPreference obj)
    throws SQLException {
        boolean result = false;
        final StringBuilder sqlQuery = new StringBuilder(320)
            .append("INSERT INTO "
                    + SQLTable.PREFERENCIES + " (upf_id, upf_usr_id, upf_key, upf_flags, upf_data_size, upf_data)");

        // The primary key is taken from the table sequence:
        sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.PREFERENCIES));
        // Five placeholders follow the sequence value: 1 upf_usr_id, 2 upf_key from getName, 3
        // upf_flags, 4 upf_data_size, 5 upf_data.
        sqlQuery.append(", ?, ?, ?, ?, ?)");

        final PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString(), __GENERATED_KEYS);
        _factory.initStatement(prepare);
        try {
            final String value = obj.getValue();
            prepare.setLong(1, obj.getUser().getID());
            prepare.setString(2, obj.getName());
            prepare.setInt(3, obj.getFlags());
            // The value is saved as bytes in the factory charset:
            prepare.setLong(4, value.length());
            // The bytes written depend on the charset returned by the factory, so the same string
            // can be stored as different bytes under different factory settings.
            final byte[] bvalue = value.getBytes(_factory.getCharset());
            prepare.setBinaryStream(5, new ByteArrayInputStream(bvalue));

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
            sqlQuery.append("[").append(obj.getUser().getID());
            sqlQuery.append(",").append(obj.getName());
            sqlQuery.append(",").append(obj.getFlags());
            final String value = obj.getValue();
            sqlQuery.append(",").append(value.length());
            sqlQuery.append(",");
            // Values shorter than 16 chars are logged whole, and longer ones are cut. For example,
            // a 20-char value logs its first 16 chars plus "...", and a value of exactly 16 chars
            // is logged whole but still gets "..." appended.
            if (value.length() < 16) {
                sqlQuery.append(value);
            } else {
                sqlQuery.append(value.substring(0, 16)).append("...");
            }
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
        
        return result;
    }
}
