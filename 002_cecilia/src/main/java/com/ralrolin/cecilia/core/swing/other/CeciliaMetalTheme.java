/*
 * Supplies a Metal look-and-feel theme that keeps the default Metal colours but replaces the
 * fonts: control, menu, system, user and window-title text share one plain 12-point Dialog font,
 * and sub-text uses a plain 10-point Dialog font.
 */
package com.ralrolin.cecilia.core.swing.other;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme of Cecilia: the default Metal colours with plain (not bold) fonts.
 */
public class CeciliaMetalTheme extends DefaultMetalTheme
{
	/**
	 * Shared by five of the font getters, so each of them returns this same instance on every
	 * call.
	 */
	private static final FontUIResource _CONTROL_FONT = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);
	private static final FontUIResource _SMALL_FONT   = new FontUIResource(Font.DIALOG, Font.PLAIN, 10);

	@Override
	public String getName()
	{
		return "Cecilia";
	}

	@Override
	public FontUIResource getControlTextFont()
	{
		return _CONTROL_FONT;
	}

	@Override
	public FontUIResource getMenuTextFont()
	{
		return _CONTROL_FONT;
	}

	@Override
	public FontUIResource getSystemTextFont()
	{
		return _CONTROL_FONT;
	}

	@Override
	public FontUIResource getUserTextFont()
	{
		return _CONTROL_FONT;
	}

	@Override
	public FontUIResource getWindowTitleFont()
	{
		return _CONTROL_FONT;
	}

	@Override
	public FontUIResource getSubTextFont()
	{
		return _SMALL_FONT;
	}
}
