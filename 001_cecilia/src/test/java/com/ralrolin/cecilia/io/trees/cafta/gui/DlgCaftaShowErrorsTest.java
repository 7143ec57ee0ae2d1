package com.ralrolin.cecilia.io.trees.cafta.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;

import org.junit.Test;

/**
 * The messages of a CAFTA import, shown before the import goes on.
 */
public class DlgCaftaShowErrorsTest
{
	/** OK closes the dialog and lets the import go on */
	@Test
	public void okGoesOnWithTheImport() throws Exception
	{
		DlgCaftaShowErrors dlg = new DlgCaftaShowErrors(null);
		dlg.setModal(false);
		dlg.setVisible(true);
		try
		{
			findButton(dlg.getContentPane(), "OK").doClick();

			assertFalse(dlg.isVisible());
			assertTrue(dlg.getResult());
		}
		finally
		{
			dlg.dispose();
		}
	}

	private static JButton findButton(Container container, String text)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
			if (c instanceof Container)
			{
				JButton b = findButton((Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
