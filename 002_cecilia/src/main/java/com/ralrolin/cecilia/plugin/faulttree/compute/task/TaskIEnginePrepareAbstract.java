/*
 * Shared preparation step for the BDD engine: run sets up the compute type, optionally appends
 * probability laws written by the BooleanStore, then calls the subclass's prepareEngineCommand.
 * The _error flag starts true and is cleared only when that last call succeeds. Any early exit
 * therefore makes continueWhenFinnished false and stops the container before the engine is
 * launched.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDAbstract;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task Item : Prepare engine computation (TODO : generalize this class for all engine)
 */
public abstract class TaskIEnginePrepareAbstract extends TaskItem
{
	private static Logger _LOG = Logger.getLogger(TaskIEnginePrepareAbstract.class.getPackage().getName());
	
	//----------------------------------------------------------------------------------------------------
	//Data
	//----------------------------------------------------------------------------------------------------

	/** Engine instance */
	EngineBDDAbstract _engineBDD;
	
	/** Parameters of script */
	ParamCompute _parameters;
	
	/** BoolenStore buffer */
	BooleanStore _store;
	
	//----------------------------------------------------------------------------------------------------
	//Constructors
	//----------------------------------------------------------------------------------------------------

	/** Constructor */
	public TaskIEnginePrepareAbstract(TaskContainer container, EngineBDDAbstract engine, ParamCompute parameters, BooleanStore store)
	{
		super(container);
		_engineBDD = engine;
		_parameters = parameters;
		_store = store;
	}

	//----------------------------------------------------------------------------------------------------
	//Run and...
	//----------------------------------------------------------------------------------------------------

	boolean _error;
	@Override
	public void run()
	{
		// Set before any work so that an early return or an exception leaves the step marked as
		// failed.
		_error = true;
		
		//Prepare engine : Prepare the command and "compute cuts" type
		_engineBDD.prepareComputeType();
		
		//Prepare law probabilities
		double missionTime = _parameters.getMissionTimeH();
		// Laws are added only when the mission time is zero or more and a probability type other
		// than NONE is selected.
		if (missionTime >= 0. && _parameters.getTypeProbability() != TypeProbability.NONE)
		{
			try
			{
				// Laws are written into memory first and passed to the engine as one string; 5096
				// is only the initial capacity.
				StringBuilder laws = new StringBuilder(5096);
					_store.writeProbabilities(laws);
					_engineBDD.appendLawProbabilities(laws.toString());
			}
			catch(IOException e)
			{
				// A write failure is reported, the general command is skipped, and _error stays
				// true.
				addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
				_LOG.log(Level.WARNING, "IOException during write probabilities : "+e.getMessage(), e);
				return;
			}
		}
		//Prepare engine : general command
		_error = ! prepareEngineCommand(); 
	}

	/** Prepare engime script general command (abstract method) */
	protected abstract boolean prepareEngineCommand();

	@Override
	public String getInfo()
	{
		return ResCompute.getString("TASK_INFO_ENGINE_PREPARE");
	}

	/**
	 * Preparation has no cancel point; a stop takes effect in the container after this step
	 * returns.
	 */
	@Override
	public void requestStop()
	{
	}

	@Override
	public boolean continueWhenFinnished()
	{
		return !_error;
	}
}
