package com.ralrolin.cecilia.migration.db60to60;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class DBCopySequences  extends DBCopyDefault {
	/**
	 * Return the max value
	 * @param DBTarget destination connection
	 * @param sql_stmt select max
	 * @return max value
	 * @throws SQLException si erreur SQL
	 */
	protected int getMaxValue (Connection DBTarget, String sql_stmt) throws SQLException
	{
		int max;
		Statement statement = DBTarget.createStatement () ;
		ResultSet results = statement.executeQuery (sql_stmt);
		results.next ();
		max= results.getInt (1);
		statement.close () ;
		return max ;
	}

	/**
	 * Update a sequence for this table
	 * @param DBTarget destination connection
	 * @param seq_name name of the sequence
	 * @param table_name table name for field to update
	 * @param field_name field to update
	 * @throws SQLException si erreur SQL
	 */
	protected void updateSequence (Connection DBTarget, String seq_name, String table_name, String field_name) throws SQLException
	{
		int max = getMaxValue (DBTarget, "SELECT MAX(" + field_name + ") FROM " + table_name) ;
		Statement statement = DBTarget.createStatement () ;
		// Restarts at one above the current maximum so the next generated key cannot collide with
		// a copied row; an empty table restarts at 1.
		statement.executeUpdate ("ALTER SEQUENCE " + seq_name + " RESTART " + (max+1));
		statement.close () ;
	}

	// --------------------------------------------------------
	// DBCopy
	// --------------------------------------------------------
	public void updateSequences (Connection DBTarget) throws SQLException
	{
		_LOG.fine ("Update sequences started...");
		updateSequence (DBTarget, "cec_groups_pk_seq", "cec_groups", "grp_id");
		updateSequence (DBTarget, "cec_users_pk_seq", "cec_users", "usr_id");
		updateSequence (DBTarget, "cec_preferencies_pk_seq", "cec_preferencies", "upf_id");
		updateSequence (DBTarget, "cec_objects_pk_seq", "cec_objects", "obj_id");
		updateSequence (DBTarget, "cec_obj_models_pk_seq", "cec_obj_models", "mod_id");
		updateSequence (DBTarget, "cec_obj_properties_pk_seq", "cec_obj_properties", "opr_id");
		updateSequence (DBTarget, "cec_folders_pk_seq", "cec_folders", "fol_id");

		_LOG.info ("Update sequences completed...");
	}
}
