/*
 * Runs XsltFactory.modify on its own thread, because it blocks while its modal dialog is open, and
 * meanwhile the test thread searches Window.getWindows for the showing DlgChangeFactory. The
 * dialog is then driven on the event thread by calling actions from its root pane action map by
 * key. Each test loads a factory description first, then joins the session thread and checks both
 * the boolean returned by modify and the factory state afterwards.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The XSLT factory configured through its dialog. Needs a display (Xvfb in CI).
 */
public class XsltFactoryTest
{
	/** Cancelling the dialog (Escape) keeps the factory name and attributes. */
	@Test
	public void cancelKeepsFactory() throws Exception
	{
		// Skips the test on a headless JVM instead of failing it, since the dialog cannot be shown
		// there.
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		XsltFactory factory = new XsltFactory();
		assertTrue(factory.load("<factory name=\"my.Factory\"><attribute name=\"indent\" value=\"yes\"/></factory>"));
		// The owner button sits in a frame, which gives it a window ancestor when modify opens the
		// dialog from it.
		JFrame frame = new JFrame();
		JButton owner = new JButton();
		frame.getContentPane().add(owner);
		// Starts at true so that assertFalse passes only if modify really returned false.
		AtomicBoolean result = new AtomicBoolean(true);
		// modify does not return until the dialog closes, so it cannot run on the test thread that
		// has to find and close that dialog.
		Thread session = new Thread(() -> result.set(factory.modify(owner)));
		session.start();
		XsltFactory.DlgChangeFactory dlg = null;
		// Polls every 100 ms, at most 100 times (about 10 seconds), and stops at the first showing
		// DlgChangeFactory.
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof XsltFactory.DlgChangeFactory && w.isShowing())
					dlg = (XsltFactory.DlgChangeFactory) w;
		}
		assertNotNull(dlg);
		// Copies the result into an effectively final variable so the lambda below can use it.
		XsltFactory.DlgChangeFactory shown = dlg;
		// invokeAndWait runs the cancel action on the event thread and returns only after the
		// action has run.
		SwingUtilities.invokeAndWait(() -> shown.getRootPane().getActionMap().get("CECILIA_CANCEL").actionPerformed(null));
		// The join is bounded to 10 seconds so that a dialog that never closes cannot hang the
		// build.
		session.join(10000);
		frame.dispose();

		assertFalse(result.get());
		assertEquals("my.Factory", factory.getName());
		assertEquals("yes", factory.getAttributes().get("indent"));
	}

	/** Confirming the dialog with a cleared name returns to the default factory (null name), which loads back. */
	@Test
	public void clearedNameMeansDefaultFactory() throws Exception
	{
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		XsltFactory factory = new XsltFactory();
		assertTrue(factory.load("<factory name=\"my.Factory\"/>"));
		JFrame frame = new JFrame();
		JButton owner = new JButton();
		frame.getContentPane().add(owner);
		// Starts at false so that assertTrue passes only if modify returned true on confirm.
		AtomicBoolean result = new AtomicBoolean(false);
		Thread session = new Thread(() -> result.set(factory.modify(owner)));
		session.start();
		XsltFactory.DlgChangeFactory dlg = null;
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof XsltFactory.DlgChangeFactory && w.isShowing())
					dlg = (XsltFactory.DlgChangeFactory) w;
		}
		assertNotNull(dlg);
		XsltFactory.DlgChangeFactory shown = dlg;
		SwingUtilities.invokeAndWait(() -> {
			// Clears the field and fires the enter action in one event-thread task, so the
			// confirmation reads the empty name.
			shown._ctrlName.setText("");
			shown.getRootPane().getActionMap().get("CECILIA_ENTER").actionPerformed(null);
		});
		session.join(10000);
		frame.dispose();

		assertTrue(result.get());
		assertNull(factory.getName());
		// A default factory saves as the empty string, and loading that empty string must still
		// succeed.
		assertEquals("", factory.save());
		assertTrue(factory.load(factory.save()));
	}
}
