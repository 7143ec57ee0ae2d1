package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import java.awt.Component;

/**
 * Pairs a tab's component with its TabInfo so both travel together in a tab drag and drop.
 */
class TabbedDragDropInfo {

    /** composant du panel */
    public Component _pane;

    /** information du panel */
    public TabInfo _info;

    /** constructeur */
    public TabbedDragDropInfo(Component c, TabInfo info) {
        this._pane = c;
        this._info = info;
    }
}
