/*
 * Engine-launch step for the MEL computation: run first prepares the engine with the chosen
 * targets and helper, then runs the inherited execute step. Until that preparation is done, the
 * step count is estimated from the targets' event count.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineMELHelper;

/**
 * Task Item : Execute engine with a local java implementation (MEL)
 */
public class TaskIEngineLaunchMEL extends TaskIEngineExecute
{
	//----------------------------------------------------------------------------------------------------
	//Data
	//----------------------------------------------------------------------------------------------------

	EngineBDDMEL _engineMEL;
	EngineBDDMEL.TargetsAccessor _targets;
	EngineMELHelper _melHelper;
	
	//----------------------------------------------------------------------------------------------------
	//Constructors
	//----------------------------------------------------------------------------------------------------

	/** Constructor */
	public TaskIEngineLaunchMEL(TaskContainer container, EngineBDDMEL engine, EngineBDDMEL.TargetsAccessor targets, EngineMELHelper melHelper)
	{
		// The same engine is kept twice: as the generic EngineExecute in the parent and as
		// EngineBDDMEL here for its preparation call.
		super(container, engine);
		_engineMEL = engine;
		_targets = targets;
		_melHelper = melHelper;
	}

	//----------------------------------------------------------------------------------------------------
	//Run and...
	//----------------------------------------------------------------------------------------------------

	boolean _bPrepareMEL = false;

	@Override
	public void run()
	{
		//Prepare parameters
		_engineMEL.prepareCompute(_targets, _melHelper);
		_bPrepareMEL = true;
		
		super.run();
	}

	@Override
	protected int getMaxStep()
	{
		// The container sums getMaxStep before any item runs, so this estimate is what enters its
		// total; e.g. 40 events give 41. After preparation the engine's own count is used.
		if (_bPrepareMEL)
			return _engineMEL.getMaxStep();
		else
			return _targets.getNbrEvents()+1;
	}
}
