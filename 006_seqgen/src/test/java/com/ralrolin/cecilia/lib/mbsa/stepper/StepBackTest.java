/*
 * Fires one transition on a ModelTextStepper over a small model and then steps back. Transitions,
 * states and flows are checked by index from 1 at the start, after the step and after the step
 * back.
 */
package com.ralrolin.cecilia.lib.mbsa.stepper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.stub.stepper.ModelTextStepper;

import org.junit.Test;

/**
 * A step and a step back on the stand-in engine over a tiny model.
 */
public class StepBackTest {

	/**
	 * Shared with the FMEA and sequence-generation tests, whose expected results follow from it.
	 * Transitions are numbered 1 p1.failure, 2 p1.repair, 3 p2.failure.
	 */
	public static final String MODEL = "domain Status = {ok, lost};\n"
			+ "node Line\n"
			+ "  flow out1 : bool : out; out2 : bool : out;\n"
			+ "  state p1, p2 : Status;\n"
			+ "  event p1.failure, p1.repair, p2.failure;\n"
			+ "  trans\n"
			+ "    p1 = ok |- p1.failure -> p1 := lost;\n"
			+ "    p1 = lost |- p1.repair -> p1 := ok;\n"
			+ "    p2 = ok |- p2.failure -> p2 := lost;\n"
			+ "  assert out2 = (out1 and p2 = ok); out1 = (p1 = ok);\n"
			+ "  init p1 := ok, p2 := ok;\n"
			+ "edon\n";

	@Test
	public void stepAndBack() throws Exception {
		Stepper stepper = new ModelTextStepper(MODEL, null);
		assertTrue(stepper.goInitialState());
		assertEquals("p1.failure", stepper.getNameOfTransition(1));
		assertEquals("true", stepper.getValueStringOfFlow(2));
		// Transition 2 (p1.repair) needs p1 = lost, so a negative value is expected at the start.
		assertTrue(stepper.isValidTransition(2) < 0d);

		assertTrue(stepper.goForward(1));
		assertEquals("lost", stepper.getValueStringOfState(1));
		// Flow 2 turns false because out2 requires out1, which holds only while p1 = ok.
		assertEquals("false", stepper.getValueStringOfFlow(2));
		assertTrue(stepper.isValidTransition(1) < 0d);
		assertTrue(stepper.isValidTransition(2) >= 0d);

		assertTrue(stepper.goBackward(1));
		assertEquals("ok", stepper.getValueStringOfState(1));
		assertEquals("true", stepper.getValueStringOfFlow(2));
		assertTrue(stepper.isValidTransition(1) >= 0d);
	}
}
