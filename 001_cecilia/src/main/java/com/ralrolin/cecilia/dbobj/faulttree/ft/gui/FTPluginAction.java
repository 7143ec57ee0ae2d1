/*
 * Runs a plugin looked up by key in the application's plugin host. When the key names a
 * PluginMAction, the action takes the plugin's name and default icon and starts a session when
 * triggered. Otherwise the action stays disabled.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.CeciliaAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

@SuppressWarnings("serial")
public class FTPluginAction extends CeciliaAction {
	PluginMAction	_pluginAction;
	Plugable		_launcher;

	public FTPluginAction(String key,FTEquationFrame frame) {
		super(key);
		_launcher = frame.getApplication().getPlugable();
		PluginModel	plug = _launcher.getPlugin(key);
		if ( plug != null && plug instanceof PluginMAction ) {
			_pluginAction = (PluginMAction)plug;
			setName(_pluginAction.getInfo("plugin.name"));
			Icon icon = _pluginAction.getIcon("plugin.default");
			if ( icon != null )		{
				setIcon(icon);
			}			
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	@Override
	public boolean isEnabled() {
		if ( _pluginAction == null ) {
			return false;
		}
		return super.isEnabled();
	}
	
	@Override
	public void setEnabled(boolean newValue) {
		// Enabling is refused without a plugin, so the action never turns on when the key lookup
		// failed.
		super.setEnabled(_pluginAction != null && newValue);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		_pluginAction.createSession(_launcher, null);
	}
}
