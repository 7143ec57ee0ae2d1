/*
 * Runs SeqGenerator with a permutation finder of order 2 on the shared model, then checks the
 * sequences kept for the target out2 = false and the XML file written for it.
 */
package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.lib.mbsa.stepper.StepBackTest;
import com.ralrolin.stub.stepper.ModelTextStepper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * A generated sequence reaching a target: out2 = false is lost by either failure alone.
 */
public class SeqGenTargetReachedTest {

	@Test
	public void sequencesReachTheTarget() throws Exception {
		SeqGenerator gen = new SeqGenerator(new ModelTextStepper(StepBackTest.MODEL, "Line"));
		gen.getParams().put("finder", "permutation");
		gen.getParams().put("permutation.order", "2");
		SeqGenTarget target = new SeqGenTarget("out2", "false");
		File result = File.createTempFile("seqgen", ".xml");
		result.deleteOnExit();
		target.setFileRef(result.getAbsolutePath());
		gen.addTarget(target);

		assertEquals(0, gen.execute());
		// [1] is p1.failure, which cuts out1 and therefore out2, and [3] is p2.failure. Each one
		// reaches the target alone.
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(3)), target.getResults());
		String text = new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("<event name=\"p2.failure\"/>"));
	}
}
