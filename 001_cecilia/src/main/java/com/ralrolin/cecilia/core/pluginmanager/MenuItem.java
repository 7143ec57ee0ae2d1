/*
 * A menu item tied to the ItemDescriptor it was created from, which getDescriptor returns. The
 * no-argument form has no descriptor.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import javax.swing.JMenuItem;

/**
 * <p>GUI menu item of the plugin application</p>
 */
public class MenuItem extends JMenuItem implements AttachableComponent
{
	private ItemDescriptor _descriptor;

	public MenuItem()
	{
		super();
	}

	public MenuItem(ItemDescriptor descriptor)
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
}
