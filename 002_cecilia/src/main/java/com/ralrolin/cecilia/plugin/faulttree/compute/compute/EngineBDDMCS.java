/*
 * Runs an MCS computation through the base engine class, either locally with an empty extra
 * argument or on a distributed service. A distributed run returns ErrCompute if the memory check
 * fails or no computation is started. Otherwise it waits for the computation and downloads into
 * the file given to setResFile.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.crc.common.pojo.InitComputationResponse;

import java.io.File;

public class EngineBDDMCS extends EngineBDDAbstract {
	
	private File	_resFile;

	public EngineBDDMCS(EngineBDDConfig config) {
		super( config );
	}

	public void prepareComputeType() {
	}

	public void setResFile(File resFile) {
		_resFile = resFile;
	}
	
	protected File getResFile() {
		return _resFile;
	}
	
	protected EngineBDDConfig.ResultType executeDistrib(EngineControl ctrl) {
		if( ! verifyMaxMemory(ctrl, true))
			return EngineBDDConfig.ResultType.ErrCompute;

		InitComputationResponse compute = initAndLaunch( ctrl, false, getEngineType() == EngineBDDConfig.EngineType.Aralia4, _command.toString() );
		if( compute == null )
			return EngineBDDConfig.ResultType.ErrCompute;
		
		return waitAndDownload( ctrl, compute, getResFile() );
	}
	
	protected EngineBDDConfig.ResultType executeLocal(EngineControl ctrl) {
		// Execute command
		return executeCompute( ctrl, "" );
	}
	
}
