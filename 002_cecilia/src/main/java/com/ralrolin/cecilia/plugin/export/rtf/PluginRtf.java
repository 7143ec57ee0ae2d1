/*
 * Answers the plugin framework's queries about the RTF export action by key. getInfo maps info
 * names either to localized text from ResExportRtf or to fixed values, and getIcon supplies a
 * bundled SVG icon. The action methods declare that the plugin has no options and no parameters,
 * while createSession asks the launcher for its "rtf.file" model.
 */
package com.ralrolin.cecilia.plugin.export.rtf;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;

/**
 *  PluginRtf is the model of the RTF export plugin.
 *  it's a PluginAction.
 */
public class PluginRtf extends AbstractPluginModel implements PluginMAction {

	/**
	 *  Constructs a plugin model.
	 */
	public PluginRtf() { }
	
	//------------------------ Plugin Info -------------------------
	
	public String getInfo(String info) {
        // Keys are tested in order with equals on the argument, so a null key throws
        // NullPointerException; description and tooltip share one message.
        if (info.equals("plugin.name"))    return  ResExportRtf.getString(ResExportRtf.PLUG_EXPORT_RTF_NAME);
        else
        if (info.equals("plugin.description") ||
            info.equals("plugin.tooltip"))     return  ResExportRtf.getString(ResExportRtf.PLUG_EXPORT_RTF_DESC);
        else
        // Specify the type
        // - PluginAction
        // - PluginASyncAction
        // - PluginFilter
        if (info.equals("type"))			return  "PluginAction";  
        else
        if (info.equals("plugin.shortcut")) return "alt R";
        
        // Any key not matched above yields the literal "Info", not null.
        return ("Info");
    }
    
    public Icon getIcon(String key) {
        // Only "plugin.default" is handled here: the SVG name resolves relative to this class's
        // package, and every other key falls back to the superclass.
        if (key.equals("plugin.default")) {	// Icone par defaut
        	return ResIcoAbstract.getIconRes(getClass().getResource("C-04.svg"));
        }
        return (super.getIcon(key));
    }
    
	public void createSession(Plugable launcher, Object parameters) {
		// Look up the RTF file model of the launcher
		launcher.getModel("rtf.file");
	}

	//------------------------ PluginAction -------------------------	
	
	public boolean withOption(Plugable launcher) {
		return (false);
	}

	public PlugPanel displayOption(Plugable launcher) {
		return (null);
	}

	public void refreshOptions(Plugable launcher) {
		// nothing
	}

	public boolean withParameters() {
		return (false);
	}

	public Object getDefaultParameters(PluginManager parent) {
		// nothing
		return (null);
	}

	public Object changeParameters(PluginManager parent, Object oldParameters) {
		// nothing
		return (null);
	}

	public IOParameters getIOParameters() {
		// Unknown
		return (null);
	}

}
