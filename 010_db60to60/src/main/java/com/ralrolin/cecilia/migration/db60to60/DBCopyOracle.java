/*
 * Adapts the sequence-based copy to an Oracle target by overriding the delete command, the
 * drop-if-present check and the per-table sequence update that the inherited updateSequences calls
 * for each sequence. Sequences are realigned by reading nextval and briefly changing the
 * increment, so the next value handed out follows the table's current maximum key.
 */
package com.ralrolin.cecilia.migration.db60to60;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBCopyOracle  extends DBCopySequences {
	/** 
	 * Suspend all constraints
	 * 
	 * @param DBcible destination connection
	 * @throws SQLException si erreur SQL
	 */
	private void SuspendConstraints (Connection DBcible) throws SQLException {
		Statement statement = DBcible.createStatement () ;
		statement.executeUpdate ("set log 0;");
		statement.executeUpdate ("set referential_integrity false;");
		statement.close () ;
	}

	/** 
	 * Enable all constraints
	 * 
	 * @param DBcible destination connection
	 * @throws SQLException si erreur SQL
	 */
	@SuppressWarnings ("unused")
	private void EnableConstraints (Connection DBcible) throws SQLException {
		Statement statement = DBcible.createStatement () ;
		statement.executeUpdate ("set referential_integrity true;");
		statement.close () ;
	}

	@Override
	protected String getDeleteSQLCmd () {
		return "DELETE FROM" ;
	}

	@Override
	protected void dropTableIfExist (Statement statement, String table_name) throws SQLException
	{
		boolean exists = false ;
		try
		{
			// A failing probe query marks the table as absent and the exception is swallowed; only
			// a DROP that fails after a successful probe is logged and rethrown.
			ResultSet results = statement.executeQuery("SELECT COUNT(*) FROM " + table_name);
			results.close ();
			exists = true;

			statement.executeUpdate("DROP TABLE " + table_name);
		}
		catch (SQLException e)
		{
			if (exists)
			{
				_LOG.severe ("Exception during DROP TABLE '" + table_name + "'");
				throw e;
			}
		}
	}

	@Override
	protected void updateSequence (Connection DBTarget, String seq_name, String table_name, String field_name) throws SQLException
	{
		// JDBC getInt gives 0 for the NULL that MAX returns on an empty table, so an empty table
		// realigns the sequence towards 0.
		int max = getMaxValue (DBTarget, "SELECT MAX(" + field_name + ") FROM " + table_name) ;
		updateSequence (DBTarget, seq_name, max) ;
	}

	protected void updateSequence (Connection DBTarget, String seq_name, int max) throws SQLException {
		Statement statement = DBTarget.createStatement () ;
		try {
			// Reading nextval already consumes one value, so the branches aim to make that
			// consumed value equal max; when it already does, nothing changes and the next caller
			// gets max+1.
			ResultSet results = statement.executeQuery ("SELECT " + seq_name + ".nextval FROM dual");
			results.next ();
			int nextval= results.getInt (1);
			// Example: nextval 10 and max 4 set the increment to -6, one nextval lands on 4, the
			// increment goes back to 1 and the next caller gets 5; with max 20 the increment is
			// 10, landing on 20, so the next value is 21.
			if (max < nextval)
			{
				// La valeur maximale est inférieur au nextval => on décrémente la valeur du séquenceur
				statement.executeUpdate ("ALTER SEQUENCE " + seq_name + " INCREMENT BY -" +(nextval - max) + " MINVALUE 0");
				statement.executeQuery ("SELECT "+ seq_name + ".nextval FROM dual");
				statement.executeUpdate ("ALTER SEQUENCE " + seq_name + " INCREMENT BY 1");
			}
			else if (max > nextval)
			{
				// La valeur maximale est supérieur au nextval => on incrémente la valeur du séquenceur
				statement.executeUpdate ("ALTER SEQUENCE " + seq_name + " INCREMENT BY " + (max - nextval));
				statement.executeQuery ("SELECT "+ seq_name + ".nextval FROM dual");
				statement.executeUpdate ("ALTER SEQUENCE " + seq_name + " INCREMENT BY 1");
			}
		}
		finally
		{
			statement.close () ;
		}
	}

}
