package com.ralrolin.cecilia.db.dao.sql.oracle;

import com.ralrolin.cecilia.db.IGroup;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqFactory;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqFolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;

/**
 * Implementation SQL of the table of objects of folders
 */
public class OracleFolder extends SeqFolder
{	
	/**
	 * Number of placeholders in the IN list below; changing it means changing the "?, ?, ?" text
	 * too.
	 */
	private static final int UPDATE_FOLDER_IN_SIZE = 3; 
	
	public OracleFolder(Connection connect, SeqFactory factory)
	{
		super(connect, factory);
	}

	/**
	 * Mise à jour des dossiers pour des modifications sur les groupes
	 * @param delGrp les groupes du dossier qui ont été supprimé du groupe 
	 * @param addGrp les groupes réellement ajouté au groupe 
	 * @throws SQLException en cas d'erreur SQL
	 */
	@SuppressWarnings("null")
	protected void myupdateFolders(Collection<IGroup> delGrp, Collection<IGroup> addGrp) throws SQLException
	{
		// Total IDs still to bind; it reaches zero only after every group of both collections is
		// used, one statement per batch of three.
		int nbrGrp = delGrp.size() + addGrp.size();
		if (nbrGrp == 0) {
			return;
		}
		//						      1    2    3   
		PreparedStatement prepare = _connect.prepareStatement(
				"UPDATE " + SQLTable.FOLDERS + " SET fol_time_update = " + _factory.getSQLFunctionNow() + 
				" WHERE fol_id IN (" +
				"  SELECT DISTINCT fol_id FROM (" +
				"    SELECT fol_id, fol_name, fol_grp_id, grp_id" +
				"      FROM " + SQLTable.FOLDERS + ", " + SQLTable.ACCESSSES + ", " + SQLTable.GROUPS + 
				"      WHERE fol_id = acc_fol_id AND grp_id = acc_grp_id" +
				"    UNION" + 
				"    SELECT fol_id, fol_name, fol_grp_id , fol_grp_id AS grp_id FROM " + SQLTable.FOLDERS + 
				"  ) WHERE grp_id IN (?, ?, ?) )");
				// Exemple de MySQL: grp_id IN (3,2,1)
		_factory.initStatement(prepare);
		try {
			Iterator<IGroup> iterDel = delGrp.iterator();
			Iterator<IGroup> iterAdd = addGrp.iterator();
			// Deleted groups are consumed before added ones; with 2 deleted and 2 added, the first
			// run binds del1, del2, add1 and the second add2, null, null.
			while (nbrGrp > 0) {
				// Set groups action or no action
				int nbrStep = 1;
				while (nbrStep <= UPDATE_FOLDER_IN_SIZE && iterDel.hasNext()) {
					prepare.setLong(nbrStep++, iterDel.next().getID());
					--nbrGrp;
				}
				while (nbrStep <= UPDATE_FOLDER_IN_SIZE && iterAdd.hasNext()) {
					prepare.setLong(nbrStep++, iterAdd.next().getID());
					--nbrGrp;
				}
				// Complete list
				while (nbrStep <= UPDATE_FOLDER_IN_SIZE) {
					// Unused slots get NULL, which matches no grp_id in IN, so a short batch only
					// touches the given groups.
					prepare.setNull(nbrStep++, Types.NUMERIC);
				}
				// Execute
				prepare.executeUpdate();
			}
		}
		finally {
			try { prepare.close(); } catch (Exception e) { }
		}
	}

}
