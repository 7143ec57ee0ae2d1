/*
 * Variant of the compiler translator that swaps in the JF Ban scripts and sets the Ban property
 * stepper.create to false. It refuses to build a stepper when the running Java has no system
 * compiler. It reports false for plugin.default.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.mbsa.Stepper;

import java.io.File;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.tools.ToolProvider;

/**
 * Compiler plugin whose steppers require the system Java compiler.
 */
public class PluginCompilerJTranslator extends PluginCompilerTranslator {

    /** {@inheritDoc} */
    @Override
    public String getInfo(String key) {
        // plugin.default answers "false"; every other unlisted key goes up the parent chain.
        if (key.equals("plugin.name"))
            return ResTrans.getString("PLUG_JFCOMPILER_TRANS_NAME");
        else if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
            return ResTrans.getString("PLUG_JFCOMPILER_TRANS_DESC");
        else if (key.equals("plugin.default"))
            return "false";
        return super.getInfo(key);
    }

    /** {@inheritDoc} */
    @Override
    protected String getNameOfBanScript() {
        // Change script for stepper creation in JF
        return "BanScriptJFStepper.xml";
    }

    /** {@inheritDoc} */
    @Override
    protected String getNameOfBanScriptCompiler() {
        // Change script for stepper creation in JF
        return "BanScriptJFCompiler.xml";
    }

    /** {@inheritDoc} */
    @Override
    protected void prepareBanEntry(Plugable launcher, Object... objects) {
        // The parent prepares the Ban entry first, so the stepper.create property set below lands
        // on that prepared entry.
        super.prepareBanEntry(launcher, objects);

        BanEntry ban = getBanEntry();
        ban.setUserProperty("stepper.create", "false");
    }

    /** {@inheritDoc} */
    @Override
    public Stepper createStepper(Plugable launcher, Object parameters, File compil) {
        // ToolProvider returns null on a Java runtime that has no javac. The message then goes to
        // a dialog when a window exists, or to a warning log otherwise, and no stepper is built.
        if (ToolProvider.getSystemJavaCompiler() == null) {
            String msg = ResTrans.getString("ERR_STEPPER_JAVA");
            if (launcher.getWindow() != null)
                JOptionPane.showMessageDialog(launcher.getWindow(), msg,
                            getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);
            else
                Logger.getLogger(PluginCompilerJTranslator.class.getPackage().getName()).warning(msg);
            return null;
        }
        return super.createStepper(launcher, parameters, compil);
    }
}
