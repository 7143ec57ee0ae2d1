package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaPlugable;

import java.awt.GraphicsEnvironment;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The size fields of the component icon and size dialog. Needs a display (Xvfb in CI).
 */
public class AltaIconAndSizeDlgTest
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

	private static Object field(Object dlg, String name) throws Exception
	{
		Field f = AltaIconAndSizeDlg.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(dlg);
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
			try {
				AltaIconAndSizeDlg dlg = new AltaIconAndSizeDlg(null, new Appl());
				JTextField width = (JTextField) field(dlg, "_width");
				JTextField height = (JTextField) field(dlg, "_height");
				width.setText("0");
				height.setText("40");
				((JCheckBox) field(dlg, "_keepProportion")).setSelected(true);
				edit(width, "150");
				assertEquals("40", height.getText());
				dlg.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
