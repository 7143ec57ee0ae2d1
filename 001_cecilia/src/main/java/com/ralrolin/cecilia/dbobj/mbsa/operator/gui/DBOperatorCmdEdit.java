/*
 * Supplies the operator-specific parts of the generic wrap edit command: the folder family, a
 * label taken from the vocabulary resources, and the editor frame. To build that frame, editWrap
 * wraps the operator in an AltaEditOperator, checks the frame's log level, sets whether it can be
 * edited, and shows it on the top window's desktop.
 */
package com.ralrolin.cecilia.dbobj.mbsa.operator.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/**
 * Commande d'edition d'un operateur.
 */
public class DBOperatorCmdEdit extends DBWrapCmdEdit {

    public DBOperatorCmdEdit(CeciliaAppl appl, Component c, DBFolder folder, boolean readOnly) {
        super(appl, c, folder, readOnly);
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit#getFamily()
     */
    @Override
    protected DBFolder.Family getFamily() {
        return DBFolder.Family.OPERATOR;
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit#getLabel()
     */
    @Override
    protected String getLabel() {
        return ResMsgVoc.getString("VOC_OPERATOR");
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit#editWrap(com.ralrolin.cecilia.dbobj.wrap.DBWrap, boolean)
     */
    @Override
    protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly) {
    	// The cast requires the wrap to be an AltaOperator; any other wrap type throws
    	// ClassCastException here.
    	AltaEditOperator iframe = new AltaEditOperator(getAppl(), (AltaOperator)wrap);
    	// The frame's highest log level is checked before the frame is shown.
    	verifyLogsLevel(iframe.getLogs().getMaxLevel());
    		// A read-only request gives a frame that can be viewed but not edited.
    		iframe.setEditable(!readOnly);
    		iframe.showView(getAppl().getTopWindow().getDesktop());
    	return iframe;
    }
}
