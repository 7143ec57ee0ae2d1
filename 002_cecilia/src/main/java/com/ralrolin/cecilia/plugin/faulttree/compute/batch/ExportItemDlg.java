package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * Base modal dialog whose centre panel comes from the subclass and whose validation is delegated
 * to verifyPanel.
 */
public abstract class ExportItemDlg
extends JDialogCecilia {

    public ExportItemDlg( Window owner, String title) {
        super( owner, title, true);
        init();
        this.getContentPane().setLayout( new BorderLayout());
        // createPanel is called during superclass construction, before subclass field initializers
        // run, so implementations must not rely on them.
        this.getContentPane().add( createPanel(), "Center");
        this.getContentPane().add( createButPanel( true), "South");
    }

    /**
     * Check the parameters verify
     *
     * @return {@link Boolean} True if is valid
     **/
    @Override
    protected boolean verifyParameters() {
        return verifyPanel();
    }

    /**
     * Create the panel.
     * 
     * @return (JPanel) - The panel full created.
     **/
    protected abstract JPanel createPanel();

    /**
     * Verify the panel, used to verify values in the panel
     *
     * @return {@link Boolean} True if is valid
     **/
    protected abstract boolean verifyPanel();

}
