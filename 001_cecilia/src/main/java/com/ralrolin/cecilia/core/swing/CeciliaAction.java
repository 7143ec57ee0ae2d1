package com.ralrolin.cecilia.core.swing;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 * Action of Cecilia: a name (menu text), an icon and a tooltip, from which the panels build their
 * buttons (toolbars, side bars of lists) and the menus their items.
 */
public abstract class CeciliaAction extends AbstractAction
{
	/**
	 * Look of the buttons built by {@link CeciliaAction#createButton(BorderStyle)}
	 */
	public enum BorderStyle
	{
		/** icon only, no border at all */
		NONE,
		/** icon only, border shown only while the mouse is over the button */
		LIGHT,
		/** icon only, standard button border */
		NORMAL
	}

	/**
	 * Space between two buttons of a toolbar (Box.createRigidArea)
	 */
	public static final Dimension RIGID_AREA = new Dimension(2, 2);

	/**
	 * Border of the toolbars of the panels
	 */
	public static final Border STANDARD_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);

	/**
	 * Border of a toolbar drawn with a line under it
	 */
	public static final Border LINE_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY), STANDARD_BORDER);

	/**
	 * Margin of the icon buttons
	 */
	private static final Insets _BUTTON_MARGIN = new Insets(1, 1, 1, 1);

	/**
	 * @param name text of the action (menu text)
	 */
	public CeciliaAction(String name)
	{
		super(name);
	}

	/**
	 * @param icon icon of the action (may be null)
	 * @param strMenu text of the action (menu text)
	 */
	public CeciliaAction(Icon icon, String strMenu)
	{
		super(strMenu, icon);
	}

	/**
	 * @param icon icon of the action (may be null)
	 * @param strMenu text of the action (menu text)
	 * @param strTooltip tooltip of the buttons (the menu text when null)
	 */
	public CeciliaAction(Icon icon, String strMenu, String strTooltip)
	{
		super(strMenu, icon);
		// When null, no description is stored, so getToolTip and createButton fall back to the
		// name.
		if (strTooltip != null)
			putValue(Action.SHORT_DESCRIPTION, strTooltip);
	}

	/**
	 * @param name text of the action (menu text)
	 * @param icon icon of the action (may be null)
	 * @param desc tooltip of the action
	 * @param mnemo mnemonic key (0 for none)
	 * @param keyStroke accelerator of the menu item (may be null)
	 */
	public CeciliaAction(String name, Icon icon, String desc, int mnemo, KeyStroke keyStroke)
	{
		super(name, icon);
		if (desc != null)
			putValue(Action.SHORT_DESCRIPTION, desc);
		if (mnemo != 0)
			putValue(Action.MNEMONIC_KEY, Integer.valueOf(mnemo));
		if (keyStroke != null)
			putValue(Action.ACCELERATOR_KEY, keyStroke);
	}

	/**
	 * @param name new text of the action (menu text)
	 * @return this action
	 */
	public CeciliaAction setName(String name)
	{
		// Returns this so the setters chain after construction. Bound buttons and menu items
		// follow the change through the action's property events.
		putValue(Action.NAME, name);
		return this;
	}

	/**
	 * @param icon new icon of the action
	 * @return this action
	 */
	public CeciliaAction setIcon(Icon icon)
	{
		putValue(Action.SMALL_ICON, icon);
		return this;
	}

	/**
	 * @param desc new tooltip of the action
	 * @return this action
	 */
	public CeciliaAction setDesc(String desc)
	{
		putValue(Action.SHORT_DESCRIPTION, desc);
		return this;
	}

	/**
	 * @param keyStroke accelerator of the menu items of the action
	 * @return this action
	 */
	public CeciliaAction setKey(KeyStroke keyStroke)
	{
		putValue(Action.ACCELERATOR_KEY, keyStroke);
		return this;
	}

	/**
	 * @return text of the action
	 */
	public String getName()
	{
		// Throws ClassCastException if NAME was set to something other than a String.
		return (String) getValue(Action.NAME);
	}

	/**
	 * @return icon of the action
	 */
	public Icon getIcon()
	{
		return (Icon) getValue(Action.SMALL_ICON);
	}

	/**
	 * @return tooltip of the action, its name when it has none
	 */
	public String getToolTip()
	{
		Object tip = getValue(Action.SHORT_DESCRIPTION);
		return tip != null ? tip.toString() : getName();
	}

	/**
	 * Build a button bound to this action. When the action has an icon the button shows the icon
	 * only and the text goes to the tooltip.
	 * @param style look of the button
	 * @return the button
	 */
	public AbstractButton createButton(BorderStyle style)
	{
		JButton but = new JButton(this);
		if (getIcon() != null)
		{
			// The text is hidden, not removed, so menus built from the same action still show the
			// name.
			but.setHideActionText(true);
			but.setMargin(_BUTTON_MARGIN);
		}
		// JButton takes its tooltip from SHORT_DESCRIPTION. Without one, an icon-only button would
		// show no text at all, so the name is used instead.
		if (getValue(Action.SHORT_DESCRIPTION) == null && getIcon() != null)
			but.setToolTipText(getName());
		// A null style throws NullPointerException here.
		switch (style)
		{
		case NONE:
			but.setBorderPainted(false);
			but.setContentAreaFilled(false);
			// Buttons never take the focus, so a click leaves it in the component that had it.
			but.setFocusable(false);
			break;
		case LIGHT:
			but.setRolloverEnabled(true);
			but.setBorderPainted(false);
			but.setContentAreaFilled(false);
			but.setFocusable(false);
			// Border and background appear only while the mouse is over an enabled button. The
			// model fires on every rollover, press and arm change, so the look is recomputed each
			// time.
			but.getModel().addChangeListener(e -> {
				boolean over = but.getModel().isRollover() && but.isEnabled();
				but.setBorderPainted(over);
				but.setContentAreaFilled(over);
			});
			break;
		case NORMAL:
		default:
			but.setFocusable(false);
			break;
		}
		return but;
	}

	/**
	 * @return a menu item bound to this action
	 */
	public JMenuItem createMenuItem()
	{
		return new JMenuItem(this);
	}
}
