/*
 * A button that shows a colour as its background swatch. Clicking it opens a colour chooser titled
 * with the given text and seeded with the current colour. A confirmed choice becomes the new
 * background, which getColor returns.
 */
package com.ralrolin.cecilia.core.swing.other;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class ColorButton extends JButton
{
public ColorButton(String title)
	{
	super("...");
	addActionListener(new ActionListener()
		{
        @Override public void actionPerformed(ActionEvent e)
        	{
        	Color color=JColorChooser.showDialog(ColorButton.this, title, ColorButton.this.getBackground());
        	// The chooser returns null on cancel, so the colour is kept.
        	if(color!=null)
				{
				ColorButton.this.setBackground(color);
				ColorButton.this.repaint();
				}
        	}
		});
	
	setPreferredSize(new Dimension(60, 24));
	// Turning off content-area filling and making the button opaque lets the plain background
	// paint as the swatch.
	setContentAreaFilled(false);
	setOpaque(true);
	setBackground(null);
	setBorder(BorderFactory.createEtchedBorder());
	}

public Color getColor() { return getBackground(); }
public void setColor(Color color)
	{
	setBackground(color);
	repaint();
	}
}
