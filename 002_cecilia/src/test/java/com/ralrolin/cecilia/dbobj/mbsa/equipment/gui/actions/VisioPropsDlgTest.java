package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaPlugable;

import java.awt.GraphicsEnvironment;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The size fields of the drawing properties dialog. Needs a display (Xvfb in CI).
 */
public class VisioPropsDlgTest
{
	/** An application whose options come from a plugable of its own, without a main window */
	static class Appl extends CeciliaAppl
	{
		final CeciliaPlugable _plugable = new CeciliaPlugable(this, null);

		Appl()
		{
			super(false);
		}

		@Override
		public CeciliaPlugable getPlugable()
		{
			return _plugable;
		}
	}

	/** The user edits the field, as focus in, new text, focus out. */
	private static void edit(JTextField field, String text)
	{
		for (FocusListener l : field.getFocusListeners())
			l.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
		field.setText(text);
		for (FocusListener l : field.getFocusListeners())
			l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
	}

	/** With keep proportion, a width set from 0 leaves the height, which has no ratio to follow. */
	@Test
	public void widthFromZeroKeepsHeight() throws Exception
	{
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			VisioPropsDlg dlg = new VisioPropsDlg(null, new Appl());
			dlg.setVisibleSize(true, 0, 40);
			dlg._keepProportion.setSelected(true);
			edit(dlg._ctrlW, "150");
			assertEquals("40", dlg._ctrlH.getText());
			edit(dlg._ctrlW, "300");
			assertEquals("80", dlg._ctrlH.getText());
			dlg.dispose();
		});
	}
}
