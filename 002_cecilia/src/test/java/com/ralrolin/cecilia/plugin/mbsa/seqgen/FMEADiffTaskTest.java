package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.mbsa.stepper.StepBackTest;
import com.ralrolin.cecilia.lib.mbsa.stepuser.fmea.GenFMEA;
import com.ralrolin.stub.stepper.ModelTextStepper;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The FMEA comparison task of the mbsa tools (PluginTaskFMEADiff, run by PluginCmdFMEADiff) on
 * two FMEA generated from two models that differ (in the second, the failure of p2 no more cuts
 * out2): the differences go to the output file and to the panel given to the launcher.
 */
public class FMEADiffTaskTest {

	private static File fmea(String model) throws Exception {
		File file = File.createTempFile("fmea", ".xml");
		file.deleteOnExit();
		// The FMEA is generated from node Line; the test expects run to return false.
		assertFalse(new GenFMEA(new ModelTextStepper(model, null), "Line", file).run());
		return file;
	}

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
	public void differencesShownAndWritten() throws Exception {
		File fmea1 = fmea(StepBackTest.MODEL);
		File fmea2 = fmea(StepBackTest.MODEL.replace("out2 = (out1 and p2 = ok)", "out2 = out1"));
		StringBuilder panel = new StringBuilder();
		// Only addPanel is recorded; every other launcher call gets null.
		Plugable launcher = (Plugable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Plugable.class },
				(proxy, method, args) -> {
					if (!method.getName().equals("addPanel"))
						return null;
					panel.append(text(((PlugPanel) args[0]).getPanel()));
					return Boolean.TRUE;
				});
		File output = File.createTempFile("fmeadiff", ".txt");
		output.deleteOnExit();

		PluginTaskFMEADiff task = new PluginTaskFMEADiff(launcher, fmea1, fmea2);
		task.setOutputFile(output);
		// The task runs on the test thread, so the panel and the file are complete when it
		// returns.
		task.run();

		assertTrue(panel.toString(), panel.toString().contains("p2.failure"));
		// The difference on p2.failure has to appear in both the panel and the output file.
		assertTrue(new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).contains("p2.failure"));
	}
}
