/*
 * Runs the generic translator into a temporary text file and shows that file in an information
 * panel registered under the source model's UID. If no translator can be created or the temporary
 * file cannot be made, an error dialog is shown and nothing runs. A failed translation returns
 * silently, and the finally block cleans up the temporary file on every path once it exists.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.AbstractPlugPanelInfo;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Action plugin that runs the generic translator
 * and displays its result file in a panel.
 */
public class PluginCmdTranslateGeneric extends TranslatePluginAbstract implements PluginMAction {

    /** {@inheritDoc} */
    @Override
    public boolean withParameters() {
        // Declares that this action takes parameters; createSession passes them unchanged to the
        // generic translator.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String getInfo(String key) {
        if (key.equals("plugin.name"))
            return ResTrans.getString("PLUG_CMD_TRANS_GENERIC_NAME");
        else if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
            return ResTrans.getString("PLUG_CMD_TRANS_GENERIC_DESC");
        else if (key.equals("type"))
            return "PluginAction";
        return super.getInfo(key);
    }

    /** {@inheritDoc} */
    @Override
    public Icon getIcon(String key) {
        if (key.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(getClass().getResource("A1-06.svg"));
        return super.getIcon(key);
    }

    /** {@inheritDoc} */
    @Override
    public void createSession(Plugable launcher, Object params) {
        // Translate model to a temporary file
        PluginMTranslate plugTrans = new TranslatePluginGeneric();
        Translator trans = plugTrans.createTranslator(launcher, params);
        // A null translator is reported to the user as an error and stops the session before any
        // file is created.
        if (trans == null) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
                        ResTrans.getString("ERR_TRANSLATOR"), ResTrans.getString("DEF_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Stays true unless the panel's load returns false; in that case the file is kept and
        // removed only when the JVM exits.
        boolean deleteOutFile = true;
        File outFile;
        try {
            outFile = File.createTempFile("TransOut", ".txt");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
                        ResTrans.getString("ERR_TMP_FILE"), ResTrans.getString("DEF_TITLE"),
                        JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The finally block covers every exit from here on, including the early return when
        // translation fails.
        try {
            // Launch translation
            if (!trans.translate(outFile, true))
                return;

            // Create result panel
            IModel model = trans.getSourceModel();
            AbstractPlugPanelInfo pPane = new AbstractPlugPanelInfo() {
                @Override
                protected String getLabel() {
                    return ResTrans.getString("PRV_PLUG_GENERIC_LBL");
                }
            };
            try {
                if (!pPane.load(outFile))
                    deleteOutFile = false;
                // The panel is registered under the source model's UID.
                launcher.addPanel(pPane, model.getUID());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
                            "Display result file : " + e.getMessage(), ResTrans.getString("DEF_TITLE"),
                            JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        finally {
            // Delete generated file
            if (deleteOutFile) {
                // If the immediate delete fails, deleteOnExit retries it when the JVM exits.
                if (!outFile.delete())
                    outFile.deleteOnExit();
            }
            else
                outFile.deleteOnExit();
        }
    }

}
