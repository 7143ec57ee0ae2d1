package com.ralrolin.cecilia.dbobj.fmea.ihm;

import javax.swing.JToolTip;

/**
 * Tool tip using the table tool tip UI.
 */
public class TableToolTip extends JToolTip {

    /**
     * Swaps in TableToolTipUI in place of the default tool tip UI.
     */
    TableToolTip() {
        super();
        setUI(TableToolTipUI.createUI(this));
    }
}
