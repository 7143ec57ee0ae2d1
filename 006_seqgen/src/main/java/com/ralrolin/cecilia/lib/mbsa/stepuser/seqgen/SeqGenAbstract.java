package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.MsgQuitableByUser;

import java.io.IOException;

/**
 * A way to run a sequence generation (on this computer or distributed on the peer network).
 */
public abstract class SeqGenAbstract extends MsgQuitableByUser {

	/**
	 * Runs the generation.
	 * @return number of errors found
	 * @throws IOException error while reading or writing files
	 * @throws StepperException error of the stepper, or stop requested
	 *             ({@link com.ralrolin.cecilia.lib.mbsa.stepuser.StepperInterruptException})
	 */
	public abstract int execute() throws IOException, StepperException;

	/**
	 * Information on the running generation: "process.msg", "process.msg.high" (text of the
	 * progress), "process.p1000" (progress from 0 to 1000).
	 * @param key key of the information
	 * @return the information or null
	 */
	public abstract String getInfo(String key);
}
