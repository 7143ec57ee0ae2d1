/*
 * Base for filters without a dialog: keeps a display label returned by toString and accepts
 * selection unconditionally.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

import javax.swing.JComponent;

public abstract class FilterAbstract <T> implements Filter <T> {

    String  _strLabel;

    public FilterAbstract ( String strLabel ) {
        _strLabel = strLabel;
    }

    public String toString () {
        return _strLabel;
    }

    public boolean withDialog () {
        return false;
    }

    public boolean displayDialog ( JComponent owner ) {
        return false;
    }

    /**
     * Returns true without showing anything, so selecting a subclass that keeps this default
     * always succeeds.
     */
    public boolean selectFilter ( JComponent owner ) {
        return true;
    }

}
