package com.ralrolin.cecilia.lib.mbsa;

/**
 * Raised when the instantaneous transitions fired automatically loop more than the limit given by
 * the option {@link Stepper#OPTION_INSTANTANEOUS_LOOP}; the simulation may go on.
 */
public class StepperInstantaneousLoopException extends StepperException {

	private static final long serialVersionUID = 1L;

	/**
	 * A subclass of StepperException, so a catch of StepperException also catches a loop overrun.
	 */
	public StepperInstantaneousLoopException(String message) {
		super(message);
	}
}
