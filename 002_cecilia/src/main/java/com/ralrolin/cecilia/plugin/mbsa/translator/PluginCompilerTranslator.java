package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMCompiler;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.File;

import javax.swing.Icon;

/**
 * Plugin for compiler.
 * Implements the plugin interface PluginMCompiler
 * and uses methods of the class Translator.
 */
public class PluginCompilerTranslator extends PluginSimulTranslator implements PluginMCompiler {

    /** {@inheritDoc} */
    @Override
    public String getInfo(String key) {
        if (key.equals("plugin.name"))
            return ResTrans.getString("PLUG_COMPILER_TRANS_NAME");
        else if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
            return ResTrans.getString("PLUG_COMPILER_TRANS_DESC");
        else if (key.equals("type"))
            return "PluginCompiler";
        else
            return super.getInfo(key);
    }

    /** {@inheritDoc} */
    @Override
    public Icon getIcon(String key) {
        if (key.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(getClass().getResource("A1-02.svg"));
        return super.getIcon(key);
    }

    /**
     * Compiles an AltaRica file to an other format
     * @param launcher Application interface which calls the compiler
     * @param parameters Translation parameters
     * @param result Result of the compilation file
     * @return Function return value
     */
    @Override
    public boolean compileFile(Plugable launcher, Object parameters, final File result) {
        // Get AltaRica AST of source file
        IModel model = launcher.getModel("altarica.file");
        // Compilation needs the AltaRica model currently loaded; without one nothing is run and
        // false is returned.
        if (model == null)
            return false;

        // Launch compilation process with Ban :
        BanEntry ban = banExecute(launcher, null, model, result);
        // Success is defined only as the Ban process yielding an entry; failures are reported
        // through catchBanException.
        return ban != null;
    }


    /** {@inheritDoc} */
    @Override
    protected void prepareBanEntry(Plugable launcher, Object... objects) {
        // Argument order must match the call in compileFile: the model first, then the result
        // file.
        prepareCompilBanEntry(launcher, (IModel) objects[0], (File) objects[1], null);
    }

    /** {@inheritDoc} */
    @Override
    protected void catchBanException(Plugable launcher, BanProcessException e, Object... objects) {
        catchProcessBanException(launcher, e, (IModel) objects[0]);
    }

    /** {@inheritDoc} */
    @Override
    protected String getNameOfBanScript() {
        return "BanScriptStepper.xml";
    }


    /** {@inheritDoc} */
    @Override
    public Stepper createStepper(Plugable launcher, Object parameters, File compil) {
        try {
            ResTrans.LOG.finer("[PluginCompilerTranslator.createStepper] Start " + Integer.toHexString(super.hashCode()));
            return createCompiledStepper(launcher, compil, parameters, launcher.getModel("altarica.file"));
        }
        finally {
            ResTrans.LOG.finer("[PluginCompilerTranslator.createStepper] End " + Integer.toHexString(super.hashCode()));
        }
    }

}
