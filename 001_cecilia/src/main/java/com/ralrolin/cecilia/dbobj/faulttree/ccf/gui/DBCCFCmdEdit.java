/*
 * Opens CCF model folders for editing by giving the generic wrap edit command the CCF model family
 * and label, and by building the CCF editor frame for the chosen wrap.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ccf.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

public class DBCCFCmdEdit
	extends DBWrapCmdEdit
{
	public DBCCFCmdEdit(CeciliaAppl appl, Component component, DBFolder dbFolder, boolean readOnly)
	{
		super(appl, component, dbFolder, readOnly);
	}

	@Override
	protected DBFolder.Family getFamily() {return DBFolder.Family.CCF_MODEL;}

	@Override
	protected String getLabel() { return ResMsgVoc.getString("VOC_CCF_MODELS");}

	@Override
	protected DBInternalFrame editWrap(DBWrap dbWrap, boolean readOnly)
	{
		CCFFrameEdit iframe = new CCFFrameEdit((CCF)dbWrap, getAppl());

		//Affichage du level des logs
		verifyLogsLevel(iframe.getLogs().getMaxLevel());

		iframe.setEditable( ! readOnly);
		iframe.showView(getAppl().getTopWindow().getDesktop());
		return iframe;
	}
}
