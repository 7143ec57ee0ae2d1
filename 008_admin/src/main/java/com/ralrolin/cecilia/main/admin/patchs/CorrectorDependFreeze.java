package com.ralrolin.cecilia.main.admin.patchs;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.db.dao.DAORelation;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;
import java.util.Collection;

/**
 * A frozen element may only use frozen elements (freezing checks the dependencies downward):
 * every element used by a frozen element and not frozen itself is frozen.
 */
public class CorrectorDependFreeze extends CorrectorAbstract {

	public CorrectorDependFreeze(CAppl appl, Component c) {
		super(appl, c);
	}

	@Override
	String getTitle() {
		return ResMsgAdmin.getString("PATCH_FREEZE_DEPENDS_TITLE");
	}

	@Override
	void correct() {
		DAORelation daoRelation = _appl.getDAOFactory().createRelationDAO();
		DAOObject daoObject = _appl.getDAOFactory().createObjectDAO();
		for (DBFolder dbFolder : findAllFolders()) {
			// Only frozen elements carrying an object are checked.
			if (dbFolder.getObject() == null || !dbFolder.isFreeze())
				continue;
			// Relations whose source is this folder: the elements it uses
			Collection<DBRelation> relations = daoRelation.getDestinationRelations(dbFolder);
			if (relations == null)
				continue;
			for (DBRelation relation : relations) {
				// Relations whose source type is TYPE_WORKING are left out of the rule.
				if (DBRelation.TYPE_WORKING.equals(relation.getTypeSource()))
					continue;
				DBFolder used = relation.getDestination();
				// A missing destination, a destination without an object, or one already frozen
				// needs nothing.
				if (used == null || used.getObject() == null || used.isFreeze())
					continue;
				// Each element frozen counts as one correction; a failed freeze is reported as an
				// error and not counted.
				if (daoObject.setFreeze(used.getObject(), true)) {
					_nbrCorrected++;
					addError(used, ResMsgAdmin.msgFormat("PATCH_FREEZE_DEPENDS_FIXED", used.getRefPath(),
							dbFolder.getRefPath()), MsgType.WARNING);
				} else
					addError(used, ResMsgAdmin.msgFormat("PATCH_FREEZE_DEPENDS_ERROR", used.getRefPath(),
							dbFolder.getRefPath()), MsgType.ERROR);
			}
		}
	}
}
