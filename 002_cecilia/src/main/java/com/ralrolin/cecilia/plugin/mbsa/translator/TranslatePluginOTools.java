/*
 * Provides a translator plugin for the "OTools" output format. It supplies its own name,
 * description and SVG icon and otherwise keeps the base TranslatePluginFormat parameters.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;

public class TranslatePluginOTools extends TranslatePluginFormat
{
    // ========================================================================================
    // ==
    // == INTERFACE Pluggable
    // ==
    public String getInfo(String name)
    {
        // name must be non-null because equals is called on it; other keys fall through to the
        // base class.
        if (name.equals("plugin.name"))
            return ResTrans.getString("PLUG_TRANS_OTOOLS_NAME");
        else if (name.equals("plugin.description"))
            return ResTrans.getString("PLUG_TRANS_OTOOLS_DESC");
        return super.getInfo(name);
    }

    public Icon getIcon(String name)
    {
        // The SVG is resolved relative to this class's package.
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
        // Only the format differs from the base parameters.
        params.setFormat("OTools");
    }
}
