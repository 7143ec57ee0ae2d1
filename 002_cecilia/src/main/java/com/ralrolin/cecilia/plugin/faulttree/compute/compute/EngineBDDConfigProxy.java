/*
 * Wraps another engine configuration. It fixes the local and distributed engine types and the
 * local command line at construction. Compute mode and memory questions still go to the wrapped
 * object on each call.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import java.util.Collection;
import java.util.List;

public class EngineBDDConfigProxy implements EngineBDDConfig {

	EngineBDDConfig 	_delegate;
	EngineType 			_engineTypeLocal;
	EngineType 			_engineTypeDistrib;
	List<String>		_execLineLocal;
	
	public EngineBDDConfigProxy(EngineBDDConfig delegate) {
		super();

		_delegate = delegate;
		_engineTypeLocal = _delegate.getEngineType(false);
		_engineTypeDistrib = _delegate.getEngineType(true);
		// The command line is built only when a local engine exists; otherwise createExecLine
		// returns null.
		if (_engineTypeLocal != null)
			_execLineLocal = _delegate.createExecLine();
	}

	@Override
	public List<String> createExecLine() {
		// The same list built at construction is returned on every call.
		return _execLineLocal;
	}

	@Override
	public EngineType getEngineType(boolean distrib) {
		return distrib ? _engineTypeDistrib : _engineTypeLocal;
	}

	@Override
	public ComputeType getComputeType() {
		return _delegate.getComputeType();
	}

	@Override
	public Collection<Integer> getMemoryItems() {
		return _delegate.getMemoryItems();
	}

	@Override
	public int getMemoryMax(EngineType engine) {
		return _delegate.getMemoryMax(engine);
	}

	@Override
	public int getMemoryMax(ComputeType compute) {
		return _delegate.getMemoryMax(compute);
	}

}
