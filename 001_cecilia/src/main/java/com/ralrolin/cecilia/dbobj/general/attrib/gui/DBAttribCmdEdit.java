/*
 * Edit command for attribute folders: it gives the generic DBWrapCmdEdit the ATTRIBUTE family and
 * its label, and editWrap opens a DBAttribFrameEdit on the application's desktop.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

public class DBAttribCmdEdit extends DBWrapCmdEdit {

	public DBAttribCmdEdit(CeciliaAppl application, Component parent, DBFolder folder, boolean readOnly) {
		super(application, parent, folder, readOnly);
	}

	@Override
	protected DBFolder.Family getFamily() {
		return DBFolder.Family.ATTRIBUTE;
	}

	@Override
	protected String getLabel() {
		return ResMsgVoc.getString("VOC_ATTRIBUTE");
	}

	@Override
	protected DBInternalFrame editWrap(DBWrap dbWrap, boolean readOnly) {
		// The wrap must be a DBAttrib, since it is cast before the frame is built.
		DBAttribFrameEdit iframe = new DBAttribFrameEdit((DBAttrib)dbWrap, getAppl());
		// The frame's highest log level is checked before the view is shown.
		verifyLogsLevel(iframe.getLogs().getMaxLevel());
		// The read-only flag is inverted into the frame's editable state.
		iframe.setEditable(!readOnly);
		iframe.showView(getAppl().getTopWindow().getDesktop());
		return iframe;
	}
}
