package com.ralrolin.cecilia.core.pluginmanager;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Describes an action item that can be attached to a toolbar or a menu.
 */
class ItemDescriptor extends AbstractAttachableComponentDescriptor
{
	PluginAction _action;

	public ItemDescriptor()
	{
		super("ITEM_ACTION");
	}

	public ItemDescriptor(PluginAction action)
	{
		super("ITEM_ACTION");
		_action = action;
	}

	public PluginAction getAction() 
	{
		return _action;
	}
	
	/**
	 * Creates an instance of the corresponding component.
	 */
	public Component createComponent()
	{
		// Only the "JToolBar" and "JMenu" container types produce a component. Any other type
		// gives null.
		if (_containerType.equals("JToolBar"))
		{
			return createButton();
		}
		else if (_containerType.equals("JMenu")) //$NON-NLS-1$
		{
			return createMenuItem();
		}
		return null;
	}
	private Button createButton()
	{
		Button component = new Button(this);
		// Toolbar buttons are sized to a fixed 22x22.
		component.setPreferredSize(new Dimension(22, 22));

		return component;
	}

	private MenuItem createMenuItem()
	{
		return new MenuItem(this);
	}

	public String toString()
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append("Item ["); //$NON-NLS-1$
		// Needs a non-null _action, which the no-argument constructor does not set.
		buffer.append("key='").append(_action.getPluginKey()).append("' "); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("name='").append(_action.getName()).append("' "); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(super.toString());
		buffer.append("]"); //$NON-NLS-1$

		return buffer.toString();
	}

}
