/*
 * Specialises the sequence-based copy for a PostgreSQL target: inserts run with auto-commit off
 * between insertBegin and insertEnd, identifier columns are bound as BIGINT, and sequences are
 * reset by the inherited ALTER SEQUENCE RESTART at max+1. It also holds helpers that switch user
 * triggers off and back on for a fixed list of cec_ tables.
 */
package com.ralrolin.cecilia.migration.db60to60;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class DBCopyPostgre  extends DBCopySequences  {

	@Override
	protected void insertBegin (Connection DBTarget) throws SQLException {
		// With auto-commit off, the inserts that follow stay in one transaction until a commit or
		// insertEnd.
		DBTarget.setAutoCommit (false);
	}

	@Override
	protected void insertEnd (Connection DBTarget) throws SQLException {
		// Per JDBC, switching auto-commit back on commits the transaction still open, so the
		// inserts made since insertBegin become permanent here.
		DBTarget.setAutoCommit (true);
	}

	@Override
	protected int getIDType () { return Types.BIGINT ; }

	@Override
	protected void prepareSetID (ResultSet results, PreparedStatement prep_statement, int idx_def, int idx_newValue) throws SQLException {
			// The ID is read from column idx_def of the source row and bound to parameter
			// idx_newValue as a BigDecimal, so large 64-bit values are kept; a NULL source ID is
			// bound as a typed BIGINT null.
			if (results.getObject (idx_def) !=null)
				prep_statement.setBigDecimal (idx_newValue, results.getBigDecimal (idx_def));
			else
				prep_statement.setNull (idx_newValue, Types.BIGINT);
	}

	/** 
	 * Suspend all constraints
	 * 
	 * @param DBTarget destination connection
	 * @throws SQLException si erreur SQL
	 */
	private void SuspendConstraints (Connection DBTarget) throws SQLException {
		Statement statement = DBTarget.createStatement () ;
		// The USER keyword disables only user-defined triggers on each table; PostgreSQL keeps its
		// internally generated constraint triggers active. The statements run one after another on
		// the same Statement, so a failing ALTER throws and the remaining tables are not
		// processed.
		statement.executeUpdate ("ALTER TABLE cec_egli  DISABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_accesses  DISABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_users DISABLE TRIGGER USER ;");
		statement.executeUpdate ("ALTER TABLE cec_obj_properties  DISABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_objects  DISABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_groups DISABLE TRIGGER USER ;");
		statement.executeUpdate ("ALTER TABLE cec_db_properties  DISABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_obj_models  DISABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_sessions DISABLE TRIGGER USER ;");
		statement.executeUpdate ("ALTER TABLE cec_relations  DISABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_groups_users  DISABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_licenses  DISABLE TRIGGER USER;");

		statement.close () ;
	}

	/** 
	 * Enable all constraints
	 * 
	 * @param DBTarget destination connection
	 * @throws SQLException si erreur SQL
	 */
	private void EnableConstraints (Connection DBTarget) throws SQLException {
		Statement statement = DBTarget.createStatement () ;
		// Re-enables user triggers table by table; a failure throws at that table and the later
		// tables keep their triggers disabled.
		statement.executeUpdate ("ALTER TABLE cec_folders ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_egli  ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_accesses  ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_users ENABLE TRIGGER USER ;");
		statement.executeUpdate ("ALTER TABLE cec_obj_properties  ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_objects  ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_groups ENABLE TRIGGER USER ;");
		statement.executeUpdate ("ALTER TABLE cec_db_properties  ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_obj_models  ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_sessions ENABLE TRIGGER USER ;");
		statement.executeUpdate ("ALTER TABLE cec_relations  ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_groups_users  ENABLE TRIGGER USER;");
		statement.executeUpdate ("ALTER TABLE cec_licenses  ENABLE TRIGGER USER;");

		statement.close () ;
	}

}
