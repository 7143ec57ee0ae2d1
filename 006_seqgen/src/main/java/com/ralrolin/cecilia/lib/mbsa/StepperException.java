package com.ralrolin.cecilia.lib.mbsa;

/**
 * Error raised by a {@link Stepper} (simulation of a compiled model).
 */
public class StepperException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception: callers of the simulation methods of Stepper must catch it or declare
	 * it.
	 */
	public StepperException() {
		super();
	}

	public StepperException(String message) {
		super(message);
	}

	public StepperException(String message, Throwable cause) {
		super(message, cause);
	}

	public StepperException(Throwable cause) {
		super(cause);
	}
}
