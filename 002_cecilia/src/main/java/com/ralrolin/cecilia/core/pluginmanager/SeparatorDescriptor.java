package com.ralrolin.cecilia.core.pluginmanager;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Describe a separator attached to a toolbar or a menu.
 */
public class SeparatorDescriptor extends AbstractAttachableComponentDescriptor
{
	public SeparatorDescriptor()
	{
		// The type is fixed to separator; only the container type varies.
		super(TYPE_SEPARATOR);
	}

	/**
	 * Creates the separator of the container type: a toolbar or a menu one.
	 */
	public Component createComponent()
	{
		if (JTOOLBAR.equals(_containerType))
			return new ToolBarSeparator(this);
		else if (JMENU.equals(_containerType))
			return new MenuSeparator(this);
		// Any container type other than toolbar or menu gives null, so callers must handle a null
		// component.
		return null;
	}

	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("Separator ["); //$NON-NLS-1$
		buffer.append(super.toString());
		buffer.append("]"); //$NON-NLS-1$
		return buffer.toString();
	}

	/**
	 * Separator of a menu that keeps the descriptor used to save it.
	 */
	public static class MenuSeparator extends JPopupMenu.Separator implements AttachableComponent
	{
		private static final long serialVersionUID = 1L;
		private final SeparatorDescriptor _descriptor;

		public MenuSeparator(SeparatorDescriptor descriptor)
		{
			// The descriptor is kept so the placed separator can hand it back when the layout is
			// saved.
			_descriptor = descriptor;
		}

		public AttachableComponentDescriptor getDescriptor()
		{
			return _descriptor;
		}
	}

	/**
	 * Separator of a toolbar that keeps the descriptor used to save it.
	 */
	public static class ToolBarSeparator extends JToolBar.Separator implements AttachableComponent
	{
		private static final long serialVersionUID = 1L;
		private final SeparatorDescriptor _descriptor;

		public ToolBarSeparator(SeparatorDescriptor descriptor)
		{
			_descriptor = descriptor;
		}

		public AttachableComponentDescriptor getDescriptor()
		{
			return _descriptor;
		}
	}
}
