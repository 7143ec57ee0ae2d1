package com.ralrolin.cecilia.lib.mbsa.stepuser;

import com.ralrolin.cecilia.lib.mbsa.StepperException;

/**
 * Raised in a stepper user when a stop was requested.
 */
public class StepperInterruptException extends StepperException {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the exception thrown by the checkpoints of MsgQuitableByUser.
	 */
	public StepperInterruptException() {
		super("Interrupted");
	}

	public StepperInterruptException(String message) {
		super(message);
	}
}
