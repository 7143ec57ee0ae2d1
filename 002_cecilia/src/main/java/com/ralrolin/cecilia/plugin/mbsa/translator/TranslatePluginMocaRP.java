/*
 * Provides a translator plugin for the "MocaRP" output format that adds only its own name,
 * description and icon to the base TranslatePluginFormat behaviour. Unlike the SVG-based siblings,
 * its icon is a GIF loaded as an ImageIcon.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.Plugable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TranslatePluginMocaRP extends TranslatePluginFormat
{
    // ========================================================================================
    // ==
    // == INTERFACE Pluggable
    // ==
    public String getInfo(String name)
    {
        // name must be non-null because equals is called on it; any other key goes to the base
        // class.
        if (name.equals("plugin.name"))
            return ResTrans.getString("PLUG_TRANS_MOCARP_NAME");
        else if (name.equals("plugin.description"))
            return ResTrans.getString("PLUG_TRANS_MOCARP_DESC");
        return super.getInfo(name);
    }

    public Icon getIcon(String name)
    {
        // Looked up with an absolute classpath path, so it does not depend on this class's
        // package.
        if (name.equals("plugin.default"))
            return new ImageIcon(this.getClass().getResource(
                    "/com/ralrolin/cecilia/plugin/mbsa/translator/TransMoca.gif"));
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
        // The base parameters come first; only the format is changed.
        params.setFormat("MocaRP");
    }
}
