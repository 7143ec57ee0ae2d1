/*
 * Contract for a predicate over rows of type T, optionally configured through a Swing dialog
 * before use.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

import javax.swing.JComponent;

public interface Filter <T> {

    public boolean selectFilter(JComponent owner);

    public boolean withDialog();

    public boolean displayDialog(JComponent owner);

    public boolean filter(T row);

}
