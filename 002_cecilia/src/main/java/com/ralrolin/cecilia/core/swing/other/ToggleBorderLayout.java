package com.ralrolin.cecilia.core.swing.other;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Layout of a panel framed by a border whose title is a toggle button (check box or radio button):
 * the toggle sits on the top line of the frame and the content fills the frame under it.
 * The callers keep the enabled state of the content in step with the toggle.
 */
public class ToggleBorderLayout implements LayoutManager2
{
	/** constraint of the toggle button */
	public static final String TOGGLE  = "Toggle";
	/** constraint of the content */
	public static final String CONTENT = "Content";

	/** distance from the left of the frame to the toggle */
	private static final int _INDENT = 8;
	/** space between the frame and the content */
	private static final int _PAD    = 5;

	/**
	 * One toggle and one content per layout; adding another replaces the earlier one here while
	 * the container keeps it.
	 */
	private Component _toggle;
	private Component _content;

	/**
	 * Put the toggle and the content in a panel laid out by a ToggleBorderLayout, and frame it.
	 * @param panel panel with a ToggleBorderLayout (one is set when it has another layout)
	 * @param toggle title of the frame
	 * @param content component inside the frame
	 */
	public static void configure(JComponent panel, AbstractButton toggle, Component content)
	{
		// An existing ToggleBorderLayout is kept with its components.
		if (!(panel.getLayout() instanceof ToggleBorderLayout))
			panel.setLayout(new ToggleBorderLayout());
		panel.add(toggle, TOGGLE);
		panel.add(content, CONTENT);
		// paintBorder finds the toggle through this panel's layout.
		panel.setBorder(new ToggleFrameBorder());
	}

	/**
	 * @param toggle title of the frame
	 * @param content component inside the frame
	 * @return a new panel showing the content in a frame titled by the toggle
	 */
	public static JPanel simulate(AbstractButton toggle, Component content)
	{
		JPanel panel = new JPanel(new ToggleBorderLayout());
		configure(panel, toggle, content);
		return panel;
	}

	/**
	 * @return the toggle button laid out, or null
	 */
	public Component getToggle()
	{
		return _toggle;
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints)
	{
		// Without a constraint, the first button becomes the toggle and anything else becomes the
		// content.
		if (TOGGLE.equals(constraints) || (constraints == null && _toggle == null && comp instanceof AbstractButton))
			_toggle = comp;
		else
			_content = comp;
	}

	@Override
	public void addLayoutComponent(String name, Component comp)
	{
		addLayoutComponent(comp, name);
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
		if (comp == _toggle)
			_toggle = null;
		if (comp == _content)
			_content = null;
	}

	private Dimension layoutSize(Container parent, boolean preferred)
	{
		// A missing component counts as 0x0.
		Dimension tgl = _toggle == null ? new Dimension() : (preferred ? _toggle.getPreferredSize() : _toggle.getMinimumSize());
		Dimension cnt = _content == null ? new Dimension() : (preferred ? _content.getPreferredSize() : _content.getMinimumSize());
		Insets in = parent.getInsets();
		// Example: toggle 100 wide, content 80 wide: max(100 + 16, 80 + 10) = 116, plus the
		// insets.
		int w = Math.max(tgl.width + 2 * _INDENT, cnt.width + 2 * _PAD);
		// The toggle stands over the content, with one pad under the content.
		int h = tgl.height + cnt.height + _PAD;
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return layoutSize(parent, false);
	}

	@Override
	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container parent)
	{
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		int h = parent.getHeight() - in.top - in.bottom;
		// The content starts under the toggle, or at the top when there is no toggle.
		int th = 0;
		if (_toggle != null)
		{
			Dimension tgl = _toggle.getPreferredSize();
			th = tgl.height;
			// The toggle keeps its preferred height; its width is cut to the frame minus both
			// indents and is never negative.
			_toggle.setBounds(in.left + _INDENT, in.top, Math.max(0, Math.min(tgl.width, w - 2 * _INDENT)), th);
		}
		if (_content != null)
			_content.setBounds(in.left + _PAD, in.top + th, Math.max(0, w - 2 * _PAD), Math.max(0, h - th - _PAD));
	}

	@Override
	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target)
	{
	}

	/**
	 * Etched frame starting at the middle of the toggle, and broken behind it.
	 */
	static class ToggleFrameBorder extends AbstractBorder
	{
		/**
		 * The top line runs through the middle of the toggle, and a gap of 2 pixels is left on
		 * each side of it.
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		{
			Rectangle tgl = null;
			if (c instanceof Container && ((Container) c).getLayout() instanceof ToggleBorderLayout)
			{
				Component toggle = ((ToggleBorderLayout) ((Container) c).getLayout()).getToggle();
				if (toggle != null && toggle.isVisible())
					tgl = toggle.getBounds();
			}
			// Example: toggle at y 0 and 20 high: the top line is at y + 10.
			int top = y + (tgl == null ? 0 : tgl.y + tgl.height / 2);
			// Fallback colours when the look and feel defines none.
			Color shadow = UIManager.getColor("controlShadow");
			Color light = UIManager.getColor("controlLtHighlight");
			if (shadow == null)
				shadow = Color.GRAY;
			if (light == null)
				light = Color.WHITE;
			int h = height - (top - y);
			// A shadow frame and a light frame one pixel lower and to the right give the etched
			// look.
			drawFrame(g, shadow, x, top, width - 2, h - 2, tgl);
			drawFrame(g, light, x + 1, top + 1, width - 2, h - 2, tgl);
		}

		private void drawFrame(Graphics g, Color col, int x, int y, int w, int h, Rectangle tgl)
		{
			g.setColor(col);
			if (tgl == null)
				g.drawLine(x, y, x + w, y);
			else
			{
				g.drawLine(x, y, tgl.x - 2, y);
				g.drawLine(tgl.x + tgl.width + 2, y, x + w, y);
			}
			g.drawLine(x, y, x, y + h);
			g.drawLine(x + w, y, x + w, y + h);
			g.drawLine(x, y + h, x + w, y + h);
		}

		@Override
		public Insets getBorderInsets(Component c, Insets insets)
		{
			// Only the right and bottom insets hold the two frame lines; the layout keeps the
			// content off the top and left by itself.
			insets.set(0, 0, 2, 2);
			return insets;
		}
	}
}
