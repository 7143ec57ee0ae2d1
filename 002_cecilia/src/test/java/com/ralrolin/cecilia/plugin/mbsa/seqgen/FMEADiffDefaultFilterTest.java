/*
 * Generates two FMEA files, one from the two-pump model and one where sysOk needs both pumps, then
 * drives PluginCmdFMEADiff through a proxy launcher that records the tasks and the panel text. The
 * test finds the dialog among the open windows, fills in both paths and fires its Enter action. It
 * then runs the single queued task and checks that the panel names both failure events on sysOk.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.distrib.compute.BANComputor;
import com.ralrolin.cecilia.lib.mbsa.stepuser.fmea.GenFMEA;
import com.ralrolin.stub.stepper.ModelTextStepper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Compare FMEA from the Safety model menu (PluginCmdFMEADiff): two FMEA of models of two pumps
 * that differ in a flow (sysOk = pumpA or pumpB, then pumpA and pumpB), compared with the filters
 * the dialog gives by default (flows: ^\*NO\*), show the differences on the flow.
 */
public class FMEADiffDefaultFilterTest {

	/**
	 * A false result from run is taken as success here, and the temporary file is deleted when the
	 * JVM exits.
	 */
	private static File fmea(String model) throws Exception {
		File file = File.createTempFile("fmea", ".xml");
		file.deleteOnExit();
		assertFalse(new GenFMEA(new ModelTextStepper(model, null), "main", file).run());
		return file;
	}

	/**
	 * A JTextArea returns its text without descending into it, and other containers join their
	 * children's text depth first. For example, a panel holding two text areas gives their texts
	 * end to end, and a leaf that is not a text area gives the empty string.
	 */
	private static String text(Component c) {
		if (c instanceof JTextArea)
			return ((JTextArea) c).getText();
		StringBuilder sb = new StringBuilder();
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				sb.append(text(child));
		return sb.toString();
	}

	@Test
	public void flowDifferenceShown() throws Exception {
		File fmea1 = fmea(SeqGenBooleanTargetTest.MODEL);
		File fmea2 = fmea(SeqGenBooleanTargetTest.MODEL.replace("pumpA or pumpB", "pumpA and pumpB"));
		JFrame window = new JFrame();
		List<PlugTask> tasks = new ArrayList<>();
		StringBuilder panel = new StringBuilder();
		// Any method other than the three names returns null, which throws NullPointerException if
		// that method returns a primitive.
		Plugable launcher = (Plugable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Plugable.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getWindow":
						return window;
					case "addTask":
						tasks.add((PlugTask) args[0]);
						return Boolean.TRUE;
					case "addPanel":
						panel.append(text(((PlugPanel) args[0]).getPanel()));
						return Boolean.TRUE;
					default:
						return null;
					}
				});
		new BANComputor();
		// The session runs on its own thread so that this thread can poll for the dialog and press
		// OK, and the join below waits for the session to return.
		Thread session = new Thread(() -> new PluginCmdFMEADiff().createSession(launcher, null));
		session.start();
		PluginDlgFMEADiff dlg = null;
		// The loop polls at most 100 times, 100 ms apart, for about 10 seconds. If no dialog
		// shows, dlg stays null and the lambda below throws NullPointerException.
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof PluginDlgFMEADiff && w.isShowing())
					dlg = (PluginDlgFMEADiff) w;
		}
		// The lambda cannot capture dlg because dlg is reassigned, so it gets this effectively
		// final copy.
		PluginDlgFMEADiff shown = dlg;
		// invokeAndWait sets the paths and fires the action on the event dispatch thread, and it
		// returns only after they have run.
		SwingUtilities.invokeAndWait(() -> {
			shown._ctrlInput1Path.setText(fmea1.getAbsolutePath());
			shown._ctrlInput2Path.setText(fmea2.getAbsolutePath());
			// OK (the Enter key of the dialog), the filters left as the dialog gives them
			shown.getRootPane().getActionMap().get("CECILIA_ENTER").actionPerformed(null);
		});
		session.join(10000);
		assertEquals(1, tasks.size());
		// The task runs on a daemon thread with a 20 second join, so a task that hangs cannot keep
		// the JVM alive. The proxy's addPanel case fills panel during the run.
		Thread run = new Thread(tasks.get(0));
		run.setDaemon(true);
		run.start();
		run.join(20000);

		assertTrue(panel.toString(), panel.toString().contains("Event failA, flow sysOk"));
		assertTrue(panel.toString(), panel.toString().contains("Event failB, flow sysOk"));
	}
}
