package com.ralrolin.cecilia.main.admin.patchs;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;

/**
 * Checks each folder against its parent: a folder keeps the family of its parent, a version lies
 * in a model, a model or a folder lies in a folder (or a system folder). The findings are only
 * reported: moving a folder is left to the administrator.
 */
public class CorrectorLocalFolder extends CorrectorAbstract {

	public CorrectorLocalFolder(CAppl appl, Component c) {
		super(appl, c);
	}

	@Override
	String getTitle() {
		return ResMsgAdmin.getString("PATCH_LOCAL_FOLDER_TITLE");
	}

	@Override
	void correct() {
		for (DBFolder dbFolder : findAllFolders()) {
			DBFolder parent = dbFolder.getParent();
			// System folders and the root, which has no parent, have no parent rule to check.
			if (dbFolder.isSystem() || parent == null)
				continue;
			// Family values are enum constants, so they are compared by identity.
			if (dbFolder.getFamily() != parent.getFamily())
				addError(dbFolder, ResMsgAdmin.msgFormat("PATCH_LOCAL_FOLDER_FAMILY", dbFolder.getRefPath(),
						String.valueOf(dbFolder.getFamily()), String.valueOf(parent.getFamily())), MsgType.ERROR);
			// Both rules are checked, so one folder can give two findings. Nothing is written, so
			// the count of corrections stays 0.
			boolean badParent;
			if (dbFolder.isVersion())
				badParent = !parent.isModel();
			else
				badParent = !(parent.isFolder() || parent.isSystem());
			if (badParent)
				addError(dbFolder, ResMsgAdmin.msgFormat("PATCH_LOCAL_FOLDER_PARENT", dbFolder.getRefPath()),
						MsgType.ERROR);
		}
	}
}
