/*
 * Opens the editor of a model law. The base DBWrapCmdEdit command is given the BTP_MODEL family,
 * the event model label, and editWrap, which builds and shows the frame.
 */
package com.ralrolin.cecilia.dbobj.modellaw;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.modellaw.gui.DBModelLawFrameEdit;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/**
 * Commande d'ouverture de l'éditeur d'un modèle de loi (modèle d'événement de la BTP).
 */
public class DBModelLawCmdEdit extends DBWrapCmdEdit {

	public DBModelLawCmdEdit(CeciliaAppl appl, Component parent, DBFolder folder, boolean readOnly) {
		super(appl, parent, folder, readOnly);
	}

	@Override
	protected DBFolder.Family getFamily() {
		return DBFolder.Family.BTP_MODEL;
	}

	@Override
	protected String getLabel() {
		return ResMsgVoc.getString("VOC_EVENTS_MODEL");
	}

	@Override
	protected DBInternalFrame editWrap(DBWrap dbWrap, boolean readOnly) {
		// The frame edits a copy of the model law.
		DBModelLawFrameEdit iframe = new DBModelLawFrameEdit((DBModelLaw)dbWrap, getAppl());
		// Passes the highest level among the frame's logs to the base command's check.
		verifyLogsLevel(iframe.getLogs().getMaxLevel());
		// Set before showView, so the frame appears already read-only when that was asked for.
		iframe.setEditable(!readOnly);
		iframe.showView(getAppl().getTopWindow().getDesktop());
		return iframe;
	}
}
