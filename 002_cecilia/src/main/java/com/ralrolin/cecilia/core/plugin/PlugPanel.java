package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Store a Panel with his own layout
 *
 */
public interface PlugPanel extends Plug
{
/**
 * Keys passed to getInfo; an absent value comes back as null.
 */
String INFO_PPANEL_TITLE="ppanel.title";						// return a String of the Title	(can be null)
String INFO_PPANEL_BUTTON="ppanel.button";					// return a String if PluginPanel can be launch with a button on left-panel
String INFO_PPANEL_WIDTH="ppanel.default.width";		// return a String which is the dimension of the panel, used to define size
String INFO_PPANEL_HEIGHT="ppanel.default.height";	// example: ppanel.default.width=400
String ICON_PPANEL="ppanel.icon";

Component getPanel();
void trash();
 
String getInfo(String info);
Icon getIcon(String key);

/**
 * By default the frame position is always remembered; override to change this.
 */
default CInternalFrame.MemorizedLocation withMemorizedLocation() { return CInternalFrame.MemorizedLocation.ALWAYS; }

/** return true if frame is choiced to reorganize the frame. */
default boolean withReorganizedFrame() { return true; }
}
