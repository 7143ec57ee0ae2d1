/*
 * Inserts a group row whose ID comes from the factory's sequence expression and copies the
 * generated grp_id back into the DBGroup. Name, description and flags are bound as parameters 1 to
 * 3. On an SQL error, the values are appended to the query text, logged at fine level, and the
 * error is rethrown.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementation SQL of the table of objects of groups
 */
public class SeqGroup extends DefaultGroup
{
	public SeqGroup(Connection connect, SeqFactory factory)
	{
		super(connect, factory);
	}

	private static final String[] __GENERATED_KEYS = { "grp_id" };
	
	@Override
	protected void createGroupIntoTable(DBGroup obj) throws SQLException 
	{
		// Create object
		boolean result = false;
		StringBuilder sqlQuery = new StringBuilder(240);
		sqlQuery.append(
				"INSERT INTO " + SQLTable.GROUPS + 
				" (grp_id, grp_name, grp_description, grp_flags)");
		// Example on PostgreSQL: VALUES (nextval('t_pk_seq'), ?, ?, ?) for table "t".
		sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.GROUPS));
		sqlQuery.append(", ?, ?, ?)");
		
		//				                          1  2  3
		PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString(), __GENERATED_KEYS);
		_factory.initStatement(prepare);
		try {
			prepare.setString(1, obj.getName());
			// The description is bound as given; unlike SeqFolder, an empty string is not turned
			// into NULL.
			prepare.setString(2, obj.getDescription());
			prepare.setInt(3, obj.getFlags());
			// Execute
			int nbrChg = prepare.executeUpdate();
			// Only a single-row insert that also returns a key sets result; otherwise the
			// exception below is thrown.
			if (nbrChg == 1) {
				ResultSet resultSet = prepare.getGeneratedKeys();
				try {
					if (resultSet.next()) {
						obj.setID(resultSet.getLong(1));
						result = true;
					}
				}
				finally {
					try { resultSet.close(); } catch (Exception e) { }
				}
			}
		}
		catch (SQLException exc) {
			sqlQuery.append("[").append(obj.getName());
			sqlQuery.append(",").append(obj.getDescription());
			sqlQuery.append(",").append(obj.getFlags());
			sqlQuery.append("]");						
			SeqFactory._LOG.fine("sqlQuery="+sqlQuery.toString());
			// The original exception propagates after logging, so the check on result is skipped.
			throw exc;
		}
		finally {
			try { prepare.close(); } catch(Exception e) { }
		}
		// Bilan
		if (!result) {
			// Reached when the row count was not 1 or no key came back; obj keeps its previous ID.
			throw new SQLException("Internal error during INSERT INTO "+SQLTable.GROUPS+": "+obj.getName());
		}
	}
}
