/*
 * Inserts one object-model row, with its binary payload, into the OBJ_MODELS table for a database
 * that numbers rows from sequences, overriding the default DAO's createInTransaction. The key is
 * produced inside the INSERT by the factory's next-value SQL for that table. It is read back
 * through the JDBC generated-keys mechanism and stored on the model with setID. The connection and
 * factory are inherited fields set by the constructor, and the factory is cast to SeqFactory to
 * reach the sequence helper.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObjModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class SeqObjModel extends DefaultObjModel {

    public SeqObjModel(final Connection connect, final SeqFactory factory) {
        super(connect, factory);
    }
    
    /** Generated keys for INSERT INTO OBJECT_MODELS table. */
    private final static String[] __GENERATED_KEYS = {
        "mod_id"
    };
    
    
    /**
     * Returns true only when exactly one row was inserted and the driver returned a key row;
     * otherwise it returns false. Any SQLException is logged at FINE and rethrown.
     */
    @Override
    protected boolean createInTransaction(final DBObjModel obj)
    throws SQLException {
        if (SeqFactory._LOG.isLoggable(Level.FINEST)) {
            SeqFactory._LOG.finest("SeqObjModel::createInTransaction(" + obj + ")");
        }

        boolean result = false;
        final StringBuilder sqlQuery = new StringBuilder(320)
            .append("INSERT INTO " + SQLTable.OBJ_MODELS
                    + " (mod_id, mod_obj_id, mod_nature, mod_format, mod_encoding, mod_crc, mod_data_size, mod_data)");

        // The primary key is taken from the table sequence:
        sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.OBJ_MODELS));
        // Because the first value is the sequence expression, placeholder 1 binds mod_obj_id and
        // placeholder 7 binds mod_data, so the seven setters below follow that shift.
        sqlQuery.append(", ?, ?, ?, ?, ?, ?, ?)");

        // Naming mod_id asks the driver to return that column's value, since the sequence number
        // is only chosen by the database when the statement runs.
        final PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString(), __GENERATED_KEYS);
        _factory.initStatement(prepare);
        try {
            prepare.setLong(1, obj.getObject().getID());
            prepare.setString(2, obj.getNature());
            prepare.setString(3, obj.getFormat());
            prepare.setString(4, obj.getEncoding());
            prepare.setString(5, obj.getCRC());
            prepare.setLong(6, obj.getSize());
            // The payload is bound as a stream taken from the model, while mod_data_size receives
            // getSize separately.
            prepare.setBinaryStream(7, obj.getStreamToSave());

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
            // Reset the stream:
            obj.setStreamToSave(null);

        } catch (SQLException sqlExc) {
            // The failing statement is logged with its bound values appended in brackets; the
            // binary data is not written, only a trailing marker.
            sqlQuery.append("[").append(obj.getObject().getID());
            sqlQuery.append(",").append(obj.getNature());
            sqlQuery.append(",").append(obj.getFormat());
            sqlQuery.append(",").append(obj.getEncoding());
            sqlQuery.append(",").append(obj.getSize());
            sqlQuery.append(",!]");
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
