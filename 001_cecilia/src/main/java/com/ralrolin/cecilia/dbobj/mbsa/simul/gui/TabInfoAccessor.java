/*
 * Lets a tab's component report the TabInfo that created it.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

public interface TabInfoAccessor {
    public TabInfo getTabInfo();
}
