package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/**
 * Commande pour ouvrir l'éditeur d'un système (modèle MBSA d'un projet).
 */
public class DBSystemCmdEdit extends DBWrapCmdEdit {

	public DBSystemCmdEdit(CeciliaAppl appl, Component source, DBFolder dbFolder, boolean readOnly) {
		super(appl, source, dbFolder, readOnly);
	}

	/** Systems are stored under the project folders. */
	@Override
	protected DBFolder.Family getFamily() {
		return DBFolder.Family.PROJECT;
	}

	@Override
	protected String getLabel() {
		return ResMsgVoc.getString("VOC_SYSTEM");
	}

	@Override
	protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly) {
		// The frame edits a copy of the system; the object read stays unchanged until saved.
		final AltaSystemFrame iframe = new AltaSystemFrame(getAppl(), (AltaSystem)wrap);
		verifyLogsLevel(iframe.getLogs().getMaxLevel());
		// Editability is set before the view is shown, so the frame opens already in read-only or
		// edit mode.
		iframe.setEditable(!readOnly);
		iframe.showView(getAppl().getTopWindow().getDesktop());
		return iframe;
	}
}
