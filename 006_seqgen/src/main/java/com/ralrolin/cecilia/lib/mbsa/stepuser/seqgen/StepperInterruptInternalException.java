package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import com.ralrolin.cecilia.lib.mbsa.stepuser.StepperInterruptException;

/**
 * Stop of the sequence generation by the generation itself (the maximum number of errors is
 * reached), not by the user: the results found so far are kept.
 */
public class StepperInterruptInternalException extends StepperInterruptException {

	private static final long serialVersionUID = 1L;

	/**
	 * A subclass of StepperInterruptException, so it stops the same loops. Catch it before its
	 * superclass to keep the results.
	 */
	public StepperInterruptInternalException() {
		super("Maximum number of errors reached");
	}
}
