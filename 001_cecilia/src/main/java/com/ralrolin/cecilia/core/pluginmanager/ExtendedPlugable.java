/*
 * Plugable application that also exposes its toolbars, menu bar and per-tab page format, and takes
 * refresh and plugin-change notifications from the plugin manager.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.plugin.Plugable;

import java.awt.print.PageFormat;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * Extended plug-able application interface.
 */
public interface ExtendedPlugable extends Plugable
{
	List getToolbars();

	JToolBar getToolbar(String tbName);

	JMenuBar getJMenuBar();

	void refreshMenubarAndToolbars();

	void pluginChange();
	
	PageFormat getPageFormat(String tabname);
	
}
