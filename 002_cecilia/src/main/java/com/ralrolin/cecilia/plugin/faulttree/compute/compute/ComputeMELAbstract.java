/*
 * Holds the MEL results and parameters shared by MEL computations. The two-argument constructor
 * adopts the results' store as the inherited _store, so results and tasks work on one store.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;

public abstract class ComputeMELAbstract extends ComputeAbstract {

	BooleanMEL		_results;
	ParamComputeMEL	_parameters;
	
	public BooleanMEL getResults() {
		return _results;
	}
	@Override
	public ParamComputeMEL getParameters() {
		return _parameters;
	}

	public ComputeMELAbstract() {
	}
	
	public ComputeMELAbstract(ParamComputeMEL parameters, BooleanMEL results) {
		_parameters = parameters;
		_store = results.getStore();
		_results = results;
	}
}
