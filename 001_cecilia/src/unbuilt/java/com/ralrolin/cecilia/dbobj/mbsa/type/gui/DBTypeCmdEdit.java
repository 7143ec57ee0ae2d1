/*
 * Edit command for type folders. It gives the generic wrapper edit command the TYPE family and its
 * label, and opens each wrapper in an AltaTypeFrame.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/**
 * Commande d'edition des types.
 */
public class DBTypeCmdEdit extends DBWrapCmdEdit {
	
	public DBTypeCmdEdit(CeciliaAppl appl, Component source, DBFolder dbFolder, boolean readOnly ) {
		super( appl, source, dbFolder, readOnly );
	}

	@Override
	protected DBFolder.Family getFamily() {
		return DBFolder.Family.TYPE;
	}

	@Override
	protected String getLabel() {
		return ResMsgVoc.getString("VOC_TYPE");
	}

	/**
	 * Cree la fenetre d'edition d'un wrap.
	 */
	@Override
	protected DBInternalFrame editWrap( DBWrap wrap, boolean readOnly ) {
		// The cast throws ClassCastException for any wrapper that is not a DBType. The frame's
		// highest log level goes to verifyLogsLevel, then the frame is made editable unless
		// read-only and shown on the application desktop.
		AltaTypeFrame iframe = new AltaTypeFrame( (DBType)wrap, getAppl() );
		verifyLogsLevel(iframe.getLogs().getMaxLevel());
		iframe.setEditable(!readOnly);
		iframe.showView( getAppl().getTopWindow().getDesktop() );
		return iframe;
	}
}
