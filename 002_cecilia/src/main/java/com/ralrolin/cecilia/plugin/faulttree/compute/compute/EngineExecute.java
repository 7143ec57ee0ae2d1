/*
 * Runs one engine computation; single-step engines report step 1 of 1 by default.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

public interface EngineExecute {

	EngineBDDConfig.ResultType	execute(  EngineControl	ctrl);
	
	default int getMaxStep() {
		return 1;
	};

	default int getCurStep() {
		return 1;
	};
	
}
