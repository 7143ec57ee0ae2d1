package com.ralrolin.cecilia.lib.distrib.ihm;

import static org.junit.Assert.assertFalse;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The server mode of the admin server card hides the rows it names.
 */
public class BoxInfoServerAdminTest
{
	@Test
	public void testServerModeHidesCurrentRequestRow()
	{
		BoxInfoServerAdmin card = new BoxInfoServerAdmin(new JFrame());
		card.setServerMode(true);
		assertFalse(SwingUtilities.isDescendingFrom(card._currentReqLbl, card));
	}
}
