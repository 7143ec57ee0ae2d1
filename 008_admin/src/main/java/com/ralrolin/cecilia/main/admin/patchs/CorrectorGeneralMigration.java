/*
 * Scans every folder reached from the root for versions that have a model whose nature is in
 * ReplayLimitedMigrationThread.OLD_NATURES, and records each such version once with an info
 * finding. Unlike the base command, it then asks for confirmation and hands the list to a
 * ReplayLimitedMigrationThread. correct fills _toMigrate during run, so firstDo must call run
 * before it reads that list.
 */
package com.ralrolin.cecilia.main.admin.patchs;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Finds the versions whose models are still stored under a nature of the 5.1 migration that the
 * replay reads ("type.enumerated.51", "operator.51", ...) and, after confirmation, replays the
 * migration of these versions ({@link ReplayLimitedMigrationThread}).
 */
public class CorrectorGeneralMigration extends CorrectorAbstract {

	List<DBFolder> _toMigrate = new ArrayList<DBFolder>();

	public CorrectorGeneralMigration(CAppl appl, Component c) {
		super(appl, c);
	}

	@Override
	String getTitle() {
		return ResMsgAdmin.getString("PATCH_MIGRATION_TITLE");
	}

	@Override
	void correct() {
		// Reset at each run so that versions found by an earlier run are not kept.
		_toMigrate = new ArrayList<DBFolder>();
		for (DBFolder dbFolder : findAllFolders()) {
			if (!dbFolder.isVersion() || dbFolder.getObject() == null)
				continue;
			for (DBObjModel dbModel : dbFolder.getObject().getModels()) {
				String nature = dbModel.getNature();
				if (ReplayLimitedMigrationThread.OLD_NATURES.contains(nature)) {
					_toMigrate.add(dbFolder);
					addError(dbFolder, ResMsgAdmin.msgFormat("PATCH_MIGRATION_FOUND", dbFolder.getRefPath(), nature),
							MsgType.INFO);
					// One matching model is enough; the break keeps a version from being listed
					// twice when several of its models carry old natures.
					break;
				}
			}
		}
	}

	/** @return the versions found by the last run. */
	List<DBFolder> getFoldersToMigrate() {
		return _toMigrate;
	}

	@Override
	protected void firstDo() {
		run();
		Window win = JOptionCecilia.getWindowOf(getSource());
		if (_toMigrate.isEmpty()) {
			JOptionPane.showMessageDialog(win, ResMsgAdmin.getString("PATCH_NOTHING_FOUND"), getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (JOptionPane.showConfirmDialog(win, ResMsgAdmin.msgFormat("PATCH_MIGRATION_CONFIRM", _toMigrate.size()),
				getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		// The replay starts only after a yes answer. correct never increments _nbrCorrected, so
		// run does not refresh the folders here.
		new ReplayLimitedMigrationThread(_appl, getSource(), _toMigrate).setTitle(getTitle()).realiseDo();
	}
}
