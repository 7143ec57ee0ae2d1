/*
 * Provides a translator plugin that selects the "Mec5" output format and supplies its own name,
 * description and SVG icon, leaving any other key to TranslatePluginFormat. Its one extra
 * parameter is a flatness flag read from the launcher through TranslateOptions.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;

public class TranslatePluginMec5 extends TranslatePluginFormat
{
    // ========================================================================================
    // ==
    // == INTERFACE Pluggable
    // ==
    public String getInfo(String name)
    {
        // name must be non-null because equals is called on it; unknown keys fall through to the
        // base class.
        if (name.equals("plugin.name"))
            return ResTrans.getString("PLUG_TRANS_MEC5_NAME");
        else if (name.equals("plugin.description"))
            return ResTrans.getString("PLUG_TRANS_MEC5_DESC");
        return super.getInfo(name);
    }

    public Icon getIcon(String name)
    {
        if (name.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(this.getClass().getResource("C-03.svg"));
        return super.getIcon(name);
    }

    // ========================================================================================
    // ==
    // == INTERFACE Translator
    // ==
    @Override
    protected void prepareParameters(Plugable p, TranslateParameters params)
    {
        super.prepareParameters(p, params);
        params.setFormat("Mec5");
        // The flag is passed as the string "true" or "false" under "altr.write.mec5.flatness".
        params.addOpt("altr.write.mec5.flatness", Boolean.toString(TranslateOptions.
                                                                   withFlatnessMec5(p)));
    }
}
