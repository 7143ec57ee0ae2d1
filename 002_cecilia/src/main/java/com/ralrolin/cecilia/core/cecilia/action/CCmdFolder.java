/*
 * Base for commands tied to a DBFolder, keeping the folder alongside the application and component
 * handed to CCmd. The folder's reference path is added to the command's identifying code.
 */
package com.ralrolin.cecilia.core.cecilia.action;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Component;

/** Base d'un Ojet commandable par processCommand */
public abstract class CCmdFolder extends CCmd
{
    DBFolder _dbFolder;
    /** Constructor */
    public CCmdFolder(CAppl appl, Component c, DBFolder dbFolder) {
        super(appl, c);
        _dbFolder = dbFolder;
    }

    protected DBFolder getFolder() {
        return _dbFolder;
    }

    @Override
    protected String getIDCode() {
        // Appends the folder's reference path to the parent's ID, or "???" when the folder is
        // null, giving for example "<parent id> - ???".
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.getIDCode()).append(" - ");
        if (_dbFolder != null) {
            buffer.append(_dbFolder.getRefPath());
        } else {
            buffer.append("???");
        }

        return buffer.toString();
    }


    @Override
    public boolean realiseDo() {
        return super.realiseDo();
    }
}
