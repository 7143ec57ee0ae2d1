package com.ralrolin.cecilia.migration.db60to60;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Contract for copying one database into another: main calls deleteTables, then copyData, then
 * updateSequences on the target, so each step may assume the previous one completed.
 */
public interface DBCopyInterface {
	/**
	 * Shared by implementors through the interface; it logs under the package name, the same
	 * logger DBTransfer uses.
	 */
	static final Logger _LOG = Logger.getLogger (DBCopyInterface.class.getPackage ().getName ())  ;

	/**
	 * Delete all tables
	 *
	 * @param dbTarget destination connection
	 * @throws SQLException si erreur SQL
	 */
	void deleteTables (Connection dbTarget) throws SQLException ;

	/**
	 * Copy all tables
	 *
	 * @param dbSource source connection
	 * @param dbTarget destination connection
	 * @throws SQLException si erreur SQL
	 */
	void copyData (Connection dbSource, Connection dbTarget) throws SQLException ;

	/**
	 * Update all sequences 
	 * 
	 * @param dbTarget destination connection
	 * @throws SQLException si erreur SQL
	 */
	void updateSequences (Connection dbTarget) throws SQLException ;
}
