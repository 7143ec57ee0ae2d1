package com.ralrolin.cecilia.dbobj.general.nparam.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;

/**
 * Edit command for parameter objects; it supplies the parameter family and label and opens a
 * DBParamFrameEdit for each wrap to edit.
 */
public class DBParamCmdEdit extends DBWrapCmdEdit {
    /***************************************************************************
     * Creates a new instance of DBParamCmdEdit.
     **************************************************************************/
    public DBParamCmdEdit(CeciliaAppl appl, Component parent, DBFolder folder, boolean readOnly) {
        super(appl, parent, folder, readOnly);
    }

    /***************************************************************************
     * Get the family of the object to create.
     * 
     * @return the family of the object to create.
     **************************************************************************/
    @Override
    protected DBFolder.Family getFamily() {
        return DBFolder.Family.PARAMETER;
    }

    /***************************************************************************
     * Get the label of the DBWrap.
     * 
     * @return the label of the DBWrap.
     **************************************************************************/
    @Override
    protected String getLabel() {
        return ResMsgVoc.getString("VOC_PARAMETER");
    }

    /***************************************************************************
     * Edit the specified DBWrap.
     * 
     * @param wrap the DBWrap to edit.
     * @param readOnly true to open the frame in read-only mode.
     * @return the edition frame.
     **************************************************************************/
    @Override
    protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly) {
        DBParamFrameEdit iframe;
        // Cree la fenetre de saisie.
        iframe = new DBParamFrameEdit((DBParam)wrap, getAppl());
        // The log level is checked after the frame is built, because building the frame is what
        // fills its logs.
        verifyLogsLevel(iframe.getLogs().getMaxLevel());
        // Editability is set before the frame is shown, so a read-only frame never appears
        // editable even briefly.
        iframe.setEditable(!readOnly);
        // Montre la fenetre interne.
        iframe.showView(getAppl().getTopWindow().getDesktop());
        return iframe;
    }

}
