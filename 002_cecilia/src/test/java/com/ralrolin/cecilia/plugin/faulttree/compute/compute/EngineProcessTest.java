/*
 * Runs EngineProcess on an executable path that does not exist and checks that the failure reaches
 * the error channel of the EngineControl.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Run of an engine process whose executable cannot be started.
 */
public class EngineProcessTest {

	@Test
	public void engineThatCannotStartGivesAnError() {
		final StringBuilder err = new StringBuilder();
		EngineControl ctrl = new EngineControl() {
			public boolean isCanceled() { return false; }
			public void appendUserMsg(String msg) { }
			public void appendOut(String str) { }
			public void appendErr(String str) { err.append(str); }
		};
		// The nanoTime suffix makes an existing file of that name unlikely.
		File missing = new File(System.getProperty("java.io.tmpdir"), "no-such-engine-" + System.nanoTime());
		new EngineProcess(new String[] { missing.getAbsolutePath() }, null, "", ctrl).run();
		// Only the error text is captured; any appended text passes.
		assertTrue(err.length() > 0);
	}
}
