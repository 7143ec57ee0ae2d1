package com.ralrolin.cecilia.dbobj.mbsa.simul.seq;

public interface SeqSetModelListener
{
	/**
	 * Call when something concerning data seq. set change:
	 *
	 * - Change model after the end of control action (separate step stepper reset),
	 * - plug with stepper,
	 * - load seq. set file,
	 * ...
	 */
	public void changeModel();

	/**
	 * Call when structural information on seq. set doesn't change.
	 *
	 * - select new seq.
	 * - add one event in stepper.
	 * - reset steper.
	 * - ...
	 */
	public void changeState();
}
