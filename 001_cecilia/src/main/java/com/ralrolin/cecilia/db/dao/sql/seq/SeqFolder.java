/*
 * Inserts a folder row whose ID comes from a database sequence and writes that ID back into the
 * DBFolder. createFolderIntoTable builds the INSERT text using the factory's next-value expression
 * for fol_id and its now function for fol_time_update. It binds the other twelve columns in order,
 * then reads fol_id from the generated keys. On an SQL error it appends the bound values to the
 * query text, logs it at fine level and rethrows; if no key was read, it throws its own
 * SQLException.
 */
package com.ralrolin.cecilia.db.dao.sql.seq;

import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Implementation SQL of the table of objects of folders
 */
public class SeqFolder extends DefaultFolder
{	
	public SeqFolder(Connection connect, SeqFactory factory)
	{
		super(connect, factory);
	}

	/**
	 * Names the column whose generated value the driver returns, so getGeneratedKeys yields the ID
	 * the sequence produced.
	 */
	private static final String[] __GENERATED_KEYS = { "fol_id" };
	
	@Override
	protected void createFolderIntoTable(DBFolder obj) throws SQLException 
	{
		// Create object
		boolean result = false;
		// The size is an initial capacity only. The builder is kept after the statement is
		// prepared so the catch block can append the bound values to it for the log.
		StringBuilder sqlQuery = new StringBuilder(560);
		sqlQuery.append(
				"INSERT INTO " + SQLTable.FOLDERS + 
				"(fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)");
		// The ID is a sequence expression such as nextval('t_pk_seq') rather than a placeholder,
		// so the twelve ? markers start at fol_parent_id.
		sqlQuery.append(" VALUES (").append(((SeqFactory)_factory).getSQLNextVal(SQLTable.FOLDERS));
		sqlQuery.append(", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ").append(_factory.getSQLFunctionNow()).append(")");
		
		//				                      1  2  3  4  5  6  7  8  9  10 11 12
		PreparedStatement prepare = _connect.prepareStatement(sqlQuery.toString(), __GENERATED_KEYS);
		_factory.initStatement(prepare);
		try {
			// col advances after each bind, so the binds below must follow the column order:
			// parent, object, name, description, group, user, two rights, two dates, modifier,
			// flags.
			int col = 1;
			// Folder parent
			if (obj.getParent() == null) {
				// A missing parent is stored as SQL NULL.
				prepare.setNull(col++, Types.BIGINT);
			}
			else {
				prepare.setLong(col++, obj.getParent().getID());
			}
			// Object
			if (obj.getObject() == null) {
				prepare.setNull(col++, Types.BIGINT);
			}
			else {
				prepare.setLong(col++, obj.getObject().getID());
			}
			// Folder name
			prepare.setString(col++, obj.getName());
			// Description
			if (obj.getDescription() == null || obj.getDescription().isEmpty()) {
				// Null and empty descriptions are both stored as NULL, so an empty string is never
				// written.
				prepare.setNull(col++, Types.VARCHAR);
			}
			else {
				prepare.setString(col++, obj.getDescription());
			}
			// Owner
			prepare.setLong(col++, obj.getGroupOwner().getID());
			prepare.setLong(col++, obj.getUserOwner().getID());
			// Access
			prepare.setInt(col++, DBAccess.formatRight(obj.getRightGroup()));
			prepare.setInt(col++, DBAccess.formatRight(obj.getRightOther()));
			// Date creation/modification
			prepare.setTimestamp(col++, new Timestamp(obj.getDateCreate().getTime()));
			prepare.setTimestamp(col++, new Timestamp(obj.getDateModify().getTime()));
			// Modification user
			prepare.setLong(col++, obj.getUserModify().getID());
			// Flags
			prepare.setLong(col++, obj.getFlags());
			 
			// Execute
			int nbrChg = prepare.executeUpdate();
			// Keys are read only when exactly one row was inserted; any other count leaves result
			// false and leads to the internal-error exception below.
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
			// The values are logged in the same order as the binds, as [parent,object,name,...]; a
			// null parent or object shows as <null>, and the description is quoted.
			if (obj.getParent() == null) {
				sqlQuery.append("[<null>");
			}
			else {
				sqlQuery.append("[").append(obj.getParent().getID());
			}
			// Object
			if (obj.getObject() == null) {
				sqlQuery.append(",<null>");
			}
			else {
				sqlQuery.append(",").append(obj.getObject().getID());
			}
			sqlQuery.append(",").append(obj.getName());
			// Description
			if (obj.getDescription() == null || obj.getDescription().isEmpty()) {
				sqlQuery.append(",<null>");
			}
			else {
				sqlQuery.append(",\"").append(obj.getDescription()).append("\"");
			}
			sqlQuery.append(",").append(obj.getGroupOwner().getID());
			sqlQuery.append(",").append(obj.getUserOwner().getID());
			sqlQuery.append(",").append(DBAccess.formatRight(obj.getRightGroup()));
			sqlQuery.append(",").append(DBAccess.formatRight(obj.getRightOther()));
			sqlQuery.append(",").append(new Timestamp(obj.getDateCreate().getTime()));
			sqlQuery.append(",").append(new Timestamp(obj.getDateModify().getTime()));
			sqlQuery.append(",").append(obj.getUserModify().getID());
			sqlQuery.append(",").append(obj.getFlags());
			sqlQuery.append("]");						
			SeqFactory._LOG.fine("sqlQuery="+sqlQuery.toString());
			// The driver's exception is rethrown after logging, so callers still receive it.
			throw exc;
		}
		finally {
			// Runs on success and on error; close failures are ignored.
			try { prepare.close(); } catch(Exception e) { }
		}
		// Bilan
		if (!result) {
			// Reached when the insert count was not 1 or no generated key came back; obj keeps its
			// previous ID.
			throw new SQLException("Internal error during INSERT INTO "+SQLTable.FOLDERS+": "+obj.getName());
		}
	}
}
