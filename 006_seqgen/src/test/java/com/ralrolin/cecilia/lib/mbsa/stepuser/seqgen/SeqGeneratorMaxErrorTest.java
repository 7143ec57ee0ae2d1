/*
 * Runs the same search as the target test, but the step back always throws and error.max is 1.
 */
package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepper.StepBackTest;
import com.ralrolin.stub.stepper.ModelTextStepper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * A stepper error ending the search at the maximum number of errors keeps the sequences found.
 */
public class SeqGeneratorMaxErrorTest {

	@Test
	public void resultsKeptAfterStepperError() throws Exception {
		// Every step back throws, so the search cannot come back from the first transition it
		// fires.
		SeqGenerator gen = new SeqGenerator(new ModelTextStepper(StepBackTest.MODEL, "Line") {
			@Override
			public boolean goBackward(int nbrTrans) throws StepperException {
				throw new StepperException("step back failed");
			}
		});
		gen.getParams().put("finder", "permutation");
		gen.getParams().put("permutation.order", "2");
		gen.getParams().put("error.max", "1");
		SeqGenTarget target = new SeqGenTarget("out2", "false");
		File result = File.createTempFile("seqgen", ".xml");
		result.deleteOnExit();
		target.setFileRef(result.getAbsolutePath());
		gen.addTarget(target);

		assertEquals(1, gen.execute());
		// Only [1] (p1.failure), found before the step back fails, is expected, with [3] missing.
		// execute is expected to return 1.
		assertEquals(Arrays.asList(Arrays.asList(1)), target.getResults());
		String text = new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("<event name=\"p1.failure\"/>"));
	}
}
