/*
 * Provides a translator plugin for the "OToolsFlatness" output format. It reuses the OTools name
 * and description resource keys and the same icon, so in the plugin list it differs from
 * TranslatePluginOTools only in the format it selects.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;

public class TranslatePluginOToolsF extends TranslatePluginFormat
{
    // ========================================================================================
    // ==
    // == INTERFACE Pluggable
    // ==
    public String getInfo(String name)
    {
        // These are the same resource keys TranslatePluginOTools uses; other keys fall through to
        // the base class.
        if (name.equals("plugin.name"))
            return ResTrans.getString("PLUG_TRANS_OTOOLS_NAME");
        else if (name.equals("plugin.description"))
            return ResTrans.getString("PLUG_TRANS_OTOOLS_DESC");
        return super.getInfo(name);
    }

    public Icon getIcon(String name)
    {
        // Same SVG as TranslatePluginOTools, resolved relative to this class's package.
        if (name.equals("plugin.default"))
            return ResIcoAbstract.getIconRes(this.getClass().getResource("A1-05.svg"));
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
        // Set after the base parameters, so this format value is the one that applies.
        params.setFormat("OToolsFlatness");
    }
}
