/*
 * Checks that a DelegateAction forwards a button click to its most recently added delegate. It
 * also checks that the button's enabled state follows the action only when the current delegate
 * changes. Two anonymous actions record their names in one shared list, so the list order shows
 * which delegate fired on each click.
 */
package com.ralrolin.cecilia.core.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.cecilia.action.DelegateAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * A DelegateAction (a CeciliaAction shared by several menus) passes its firing to its current
 * delegate, and only that delegate changes the enabled state of the buttons built on it.
 */
public class CeciliaActionTest
{
	@Test
	public void delegateActionFiresCurrentDelegateAndFollowsItsEnabledState()
	{
		// Both anonymous actions share this list, and each click appends one name, so index 0
		// holds the first click and index 1 the second.
		final List<String> fired = new ArrayList<String>();
		AbstractAction first = new AbstractAction("first")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fired.add("first");
			}
		};
		AbstractAction second = new AbstractAction("second")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fired.add("second");
			}
		};

		DelegateAction save = new DelegateAction("Save");
		// The order of adding matters: the first click must reach second, the delegate added last.
		save.addDelegate(first).addDelegate(second);
		AbstractButton button = save.createButton(CeciliaAction.BorderStyle.LIGHT);

		button.doClick();
		assertEquals("the last added delegate is the current one", "second", fired.get(0));

		// Disabling first has no effect on the button while second is still the current delegate.
		save.setEnabled(first, false);
		assertTrue("a delegate that is not the current one does not disable the action", button.isEnabled());
		save.setEnabled(second, false);
		assertFalse(save.isEnabled());
		assertFalse("the button follows the action", button.isEnabled());

		// Removing second makes first current again, so enabling first is enough to enable the
		// button, and the next click reaches first.
		save.delDelegate(second);
		save.setEnabled(first, true);
		assertTrue(button.isEnabled());
		button.doClick();
		assertEquals("first", fired.get(1));
	}
}
