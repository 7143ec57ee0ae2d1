/*
 * Inserts one name/value/type property row for an object into the OBJ_PROPS table, as the
 * sequence-based counterpart of the default property DAO. The primary key comes from the factory's
 * next-value SQL placed directly in the VALUES list. The driver hands it back as a generated key,
 * which is written onto the property. The owning object must already have an ID, since its getID
 * is bound as opr_obj_id.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObjProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SeqObjProperty extends DefaultObjProperty {

    public SeqObjProperty(final Connection connect, final SeqFactory factory) {
        super(connect, factory);
    }
    /** Generated keys for INSERT INTO OBJECT_PROPERTIES table. */
    private final static String[] __GENERATED_KEYS = {
        "opr_id"
    };

    
    /**
     * Returns true when one row was inserted and a key came back, and false when either step
     * yields nothing. SQL errors are logged with the bound values and rethrown. The statement and
     * result set are closed in every case, with close failures ignored.
     */
    @Override
    protected boolean createInTransaction(final DBObjProperty obj)
    throws SQLException {
        boolean result = false;
        final StringBuilder sqlQuery = new StringBuilder(240)
            .append("INSERT INTO " + SQLTable.OBJ_PROPS
                    + " (opr_id, opr_obj_id, opr_name, opr_value, opr_type)");

        // The primary key is taken from the table sequence:
        sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.OBJ_PROPS));
        // Four placeholders follow the sequence expression, so parameter 1 is opr_obj_id and
        // parameter 4 is opr_type.
        sqlQuery.append(", ?, ?, ?, ?)");

        final PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString(), __GENERATED_KEYS);
        _factory.initStatement(prepare);
        try {
            prepare.setLong(1, obj.getObject().getID());
            prepare.setString(2, obj.getName());
            prepare.setString(3, obj.getValue());
            prepare.setString(4, obj.getType());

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
            sqlQuery.append("[").append(obj.getObject().getID());
            sqlQuery.append(",").append(obj.getName());
            sqlQuery.append(",").append(obj.getValue());
            sqlQuery.append(",").append(obj.getType());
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
