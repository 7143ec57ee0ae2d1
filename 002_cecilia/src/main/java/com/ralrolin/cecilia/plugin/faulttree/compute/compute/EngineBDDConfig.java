/*
 * Declares what a BDD engine run needs: the engine for local or distributed runs, the compute
 * mode, memory choices and limits, the local command line, and the result codes of a run.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.util.Collection;
import java.util.List;

public interface EngineBDDConfig {
	
	public enum ResultType { ErrNoEngine, ErrPrepareEngine, ErrCompute, ErrMemoryExhaustid, NoError }
	public enum EngineType { Aralia4, CeciliaBDD }
	public enum ComputeType { LOCAL, AUTOMATIC, DISTRIB }
	
	EngineType getEngineType(boolean distrib);
	ComputeType getComputeType();

	Collection<Integer> getMemoryItems();

	int getMemoryMax(EngineType engine);
	int getMemoryMax(ComputeType compute);
	
	List<String> createExecLine();
}
