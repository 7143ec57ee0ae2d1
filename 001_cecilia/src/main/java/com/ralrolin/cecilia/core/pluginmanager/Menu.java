/*
 * A menu whose name, text and icon come from its MenuDescriptor. Without a descriptor the name and
 * text are empty.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;

/**
 * <p>GUI menu of the plugin application</p>
 */
public class Menu extends JMenu implements AttachableComponent
{
	private MenuDescriptor _descriptor;

	public Menu()
	{
	}

	public Menu(MenuDescriptor descriptor)
	{
		super();
		_descriptor = descriptor;
	}

  /**
   * @see AttachableComponent
   */
  public AttachableComponentDescriptor getDescriptor()
  {
	return _descriptor;
  }

	public String getName()
	{
		return _descriptor == null ? "" : _descriptor.getName(); //$NON-NLS-1$
	}

	public String getText()
	{
		return _descriptor == null ? "" : _descriptor.getName(); //$NON-NLS-1$
	}
	
	public Icon getIcon() {
		// The application's "vide_pi" icon, which can be null, is the fallback when there is no
		// descriptor, when the path is null or empty, or when the image fails to load and reports
		// a width or height of -1.
		URL url = ResourceAccessor.getInstance().getResource("vide_pi"); //$NON-NLS-1$
		Icon defaultIcon = (url == null) ? null : new ImageIcon(url);
		if (_descriptor == null)
			return defaultIcon;

		if (_descriptor.getIconPath() == null)
			return defaultIcon;

		if (_descriptor.getIconPath().length() == 0)
			return defaultIcon;

		Icon icon = new ImageIcon(_descriptor.getIconPath());
		if ((icon) == null || icon.getIconWidth() == -1 || icon.getIconHeight() == -1) {
			return defaultIcon;
		}
		return icon;
	}
}
