/*
 * Minimal-cut-set variant of the preparation step: it gives the engine its result file, then
 * generates the compute script into the engine's command buffer from the parameters and the
 * store's root and events. A failure to generate the script is reported and makes the step fail.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task Item : Prepare engine MCS computation 
 */
public class TaskIEnginePrepareMCS extends TaskIEnginePrepareAbstract
{
	private static Logger _LOG = Logger.getLogger(TaskIEnginePrepareMCS.class.getPackage().getName());
	
	//----------------------------------------------------------------------------------------------------
	//Data
	//----------------------------------------------------------------------------------------------------

	File _resFile;
	
	//----------------------------------------------------------------------------------------------------
	//Constructors
	//----------------------------------------------------------------------------------------------------

	/** Constructor */
	public TaskIEnginePrepareMCS(TaskContainer container, EngineBDDMCS engine, ParamCompute parameters, BooleanStore store, File resFile)
	{
		super(container, engine, parameters, store);
		_resFile = resFile;
	}

	protected EngineBDDMCS getEngineBDD()
	{
		// Narrows the engine passed to the constructor, which accepts only an EngineBDDMCS.
		return (EngineBDDMCS)_engineBDD;
	}

	@Override
	protected boolean prepareEngineCommand()
	{
		getEngineBDD().setResFile(_resFile);
		
		// A distributed engine gets the bare file name; a local one gets the absolute path.
		String resFileID = getEngineBDD().isDistrib() ? _resFile.getName() : _resFile.getAbsolutePath(); 
		try
		{
			// The boolean argument is true only for the Aralia4 engine type, so the generated
			// script depends on which engine is configured.
			_parameters.generateComputeScript(getEngineBDD().getCmdsAppendable(), _store.getRoot(), getEngineBDD().getEngineType() == EngineBDDConfig.EngineType.Aralia4, resFileID, _store.iterate());
		}
		catch(IOException e)
		{
			addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
			_LOG.log(Level.WARNING, "IOException during generate script : "+e.getMessage(), e);
			// Returning false leaves _error set in the parent's run, so the container stops before
			// the launch step.
			return false;
		}

		return true;
	}
}
