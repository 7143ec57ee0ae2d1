/*
 * Walks every non-system folder from the root and rebuilds the list of relations it is the source
 * of. Relations to folders outside the FRB families are kept unchanged. A relation to a BTP_MODEL
 * model is pointed at that model's last child, and the destination type is reset to what
 * DBRelation.defineTypeFromFolder returns. Only folders where something changed are written back
 * with updateRelations, and each successful write counts as one correction.
 */
package com.ralrolin.cecilia.main.admin.patchs;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAORelation;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Links to the FRB (law models and their applications, authors and substantiations) made by
 * older versions: a link to a law model itself is moved to its last version, and a link whose
 * destination type is not the one of the FRB family gets that type.
 */
public class CorrectorSpecficLinkFRB extends CorrectorAbstract {

	public CorrectorSpecficLinkFRB(CAppl appl, Component c) {
		super(appl, c);
	}

	@Override
	String getTitle() {
		return ResMsgAdmin.getString("PATCH_LINK_OLD_FRB_TITLE");
	}

	/**
	 * A folder is FRB only if its family is one of these four BTP families; any other family is
	 * left alone.
	 */
	static boolean isFRB(DBFolder dbFolder) {
		switch (dbFolder.getFamily()) {
		case BTP_MODEL:
		case BTP_APPLICATION:
		case BTP_AUTHOR:
		case BTP_SUBSTANTIATION:
			return true;
		default:
			return false;
		}
	}

	@Override
	void correct() {
		DAORelation daoRelation = _appl.getDAOFactory().createRelationDAO();
		DAOFolder daoFolder = _appl.getDAOFactory().createFolderDAO();
		for (DBFolder dbFolder : findAllFolders()) {
			if (dbFolder.isSystem())
				continue;
			// Relations whose source is this folder
			Collection<DBRelation> relations = daoRelation.getDestinationRelations(dbFolder);
			if (relations == null || relations.isEmpty())
				continue;
			boolean change = false;
			// Collects every relation of the folder, changed or not, because updateRelations is
			// handed the full list.
			List<DBRelation> result = new ArrayList<DBRelation>();
			for (DBRelation relation : relations) {
				DBFolder dest = relation.getDestination();
				// The null check comes first so that isFRB never switches on a null family.
				if (dest.getFamily() == null || !isFRB(dest)) {
					result.add(relation);
					continue;
				}
				if (dest.getFamily() == DBFolder.Family.BTP_MODEL && dest.isModel()) {
					List<DBFolder> versions = dest.getChildren();
					if (versions == null)
						versions = daoFolder.findChildren(dest);
					if (versions != null && !versions.isEmpty()) {
						// The last child is taken as the latest version, so the order returned by
						// getChildren or findChildren decides which version is chosen.
						DBFolder last = versions.get(versions.size() - 1);
						addError(dbFolder, ResMsgAdmin.msgFormat("PATCH_LINK_OLD_FRB_VERSION", dbFolder.getRefPath(),
								dest.getRefPath(), last.getRefPath()), MsgType.WARNING);
						relation.setDestination(last);
						// dest is moved as well, so the type check below works on the version, not
						// the model.
						dest = last;
						change = true;
					} else
						addError(dbFolder, ResMsgAdmin.msgFormat("PATCH_LINK_OLD_FRB_NO_VERSION", dbFolder.getRefPath(),
								dest.getRefPath()), MsgType.ERROR);
				}
				String type = DBRelation.defineTypeFromFolder(dest, relation.getTypeDestination());
				if (!type.equals(relation.getTypeDestination())) {
					addError(dbFolder, ResMsgAdmin.msgFormat("PATCH_LINK_OLD_FRB_TYPE", dbFolder.getRefPath(),
							dest.getRefPath(), relation.getTypeDestination(), type), MsgType.WARNING);
					relation.setTypeDestination(type);
					change = true;
				}
				result.add(relation);
			}
			if (!change)
				continue;
			// One successful update counts as one correction, however many relations of this
			// folder changed.
			if (daoRelation.updateRelations(dbFolder, null, result))
				_nbrCorrected++;
			else
				addError(dbFolder, ResMsgAdmin.msgFormat("PATCH_LINK_OLD_FRB_ERROR", dbFolder.getRefPath()),
						MsgType.ERROR);
		}
	}
}
