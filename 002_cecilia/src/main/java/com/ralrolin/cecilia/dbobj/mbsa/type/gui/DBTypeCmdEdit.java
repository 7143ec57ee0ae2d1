package com.ralrolin.cecilia.dbobj.mbsa.type.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapCmdEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.awt.Component;
import java.awt.Dimension;

/**
 * This class represents the command to edit a DBType.
 * It extends DBWrapCmdEdit.
 */
public class DBTypeCmdEdit extends DBWrapCmdEdit {

    // Constants
    /** This constant represents the default number max of rows to view  */
    public static final int DEFAULT_MAX_ROWS_VIEW = 15;

    /** This constant represents the name of the MaxRowsView property  */
    public static final String PROP_MAX_ROWS_VIEW = "cecilia.mbsa.type.MaxRowsView";

    /**
     * This constructor is used to initialize a command
     *
     * @param appl The given cecilia application
     * @param act The given component
     * @param folder The given DB folder
     * @param readOnly If true, the DBType is read only
     */
    public DBTypeCmdEdit(CeciliaAppl appl, Component act,
                         DBFolder folder, boolean readOnly) {
        super(appl, act, folder, readOnly);
    }

    /**
     * This method return the family of DB type
     *
     * @return the family of DB type
     */
    @Override
    protected DBFolder.Family getFamily() {
        return DBFolder.Family.TYPE;
    }

    /**
     * This method return the type label
     *
     * @return the type label
     */
    @Override
    protected String getLabel() {
        return ResMsgVoc.getString("VOC_TYPE");
    }

    /**
     * This method edit the given DBType
     *
     * @param wrap The given DBType
     * @param readOnly If true, the object is read only
     * @return the DBType internal frame
     */
    @Override
    protected DBInternalFrame editWrap(DBWrap wrap, boolean readOnly) {
        DBType dbType = (DBType) wrap;
        AltaTypeFrame iframe = new AltaTypeFrame(dbType, getAppl());
        verifyLogsLevel(iframe.getLogs().getMaxLevel());
        iframe.setEditable(!readOnly);
        // The table viewport is sized from the value count, at 20 pixels per row, with one extra
        // row for the header.
        int nbRow = dbType.getValueCount();
        int rowHeight = 20;
        // The row limit can be overridden with a system property; it falls back to 15 when the
        // property is unset or not an integer.
        int max = Integer.getInteger(PROP_MAX_ROWS_VIEW, DEFAULT_MAX_ROWS_VIEW);
        int dialogSize = 5 * rowHeight;
        // With the default limit of 15, 3 values give 100 pixels (5-row minimum), 10 values give
        // 220, and 40 values give 320 and a scroll bar.
        if (nbRow >= max) {
            // max rows visible
            dialogSize = (max+1) * rowHeight;
        } else {
            // show all rows, at least 5 rows
            if (nbRow > 5) {
                dialogSize = (nbRow+1) * rowHeight;
            }
        }
        iframe.getTable().setPreferredScrollableViewportSize(new Dimension(350, dialogSize));
        iframe.pack();
        iframe.showView(getAppl().getTopWindow().getDesktop());
        return iframe;
    }
}
