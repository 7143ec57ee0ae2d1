package com.ralrolin.cecilia.main.admin.patchs;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.dbgui.DAOTools;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOUtility;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;

/**
 * Verification of the objects: the coherency checks of the folder tree and of their objects
 * (the program's own {@link DAOTools}), then two repairs: the locks held by sessions that no
 * longer exist are released, and the relations whose source or destination folder no longer
 * exists are deleted.
 */
public class CorrectorObjects extends CorrectorAbstract {

	public CorrectorObjects(CAppl appl, Component c) {
		super(appl, c);
	}

	@Override
	String getTitle() {
		return ResMsgAdmin.getString("PATCH_VERIFYOBJECT_TITLE");
	}

	@Override
	void correct() {
		DAOTools daoTools = new DAOTools(_appl.getDAOFactory());
		daoTools.verify();
		// The findings of DAOTools come first, then those of the two SQL repairs.
		_errors.addAll(daoTools.getErrors());

		// The SQL repairs are not tied to one folder, so their findings are attached to the root.
		DBFolder root = _appl.getDAOFactory().createFolderDAO().getRootID("ROOT");
		DAOUtility daoUtility = _appl.getDAOFactory().createUtilityDAO();

		// Locks of sessions that were deleted
		int nbrUnlock = daoUtility.updateOrDeleteDirectDB("UPDATE " + SQLTable.OBJECTS
				+ " SET obj_ses_id = NULL WHERE obj_ses_id IS NOT NULL AND obj_ses_id NOT IN (SELECT ses_id FROM "
				+ SQLTable.SESSIONS + ")");
		// The value is the number of rows changed; a negative value means the statement failed.
		// For example, 3 locks released and 2 relations deleted give 5 corrections.
		if (nbrUnlock > 0) {
			_nbrCorrected += nbrUnlock;
			addError(root, ResMsgAdmin.msgFormat("PATCH_VERIFYOBJECT_UNLOCK", nbrUnlock), MsgType.WARNING);
		} else if (nbrUnlock < 0)
			addError(root, ResMsgAdmin.getString("PATCH_ERROR_SQL"), MsgType.ERROR);

		// Relations of folders that were deleted
		int nbrRelations = daoUtility.updateOrDeleteDirectDB("DELETE FROM " + SQLTable.RELATIONS
				+ " WHERE rel_src_id NOT IN (SELECT fol_id FROM " + SQLTable.FOLDERS + ")"
				+ " OR rel_dst_id NOT IN (SELECT fol_id FROM " + SQLTable.FOLDERS + ")");
		if (nbrRelations > 0) {
			_nbrCorrected += nbrRelations;
			addError(root, ResMsgAdmin.msgFormat("PATCH_VERIFYOBJECT_RELATIONS", nbrRelations), MsgType.WARNING);
		} else if (nbrRelations < 0)
			addError(root, ResMsgAdmin.getString("PATCH_ERROR_SQL"), MsgType.ERROR);
	}
}
