/*
 * MEL variant of the preparation step that also serves as the target list for the MEL engine.
 * prepareEngineCommand loads the selected events from the ParamComputeMEL parameters and fails
 * when none are selected. The iterate, size and getNbrEvents accessors then read that cached
 * collection. Before preparation, getNbrEvents queries the parameters directly, so a progress
 * estimate exists before this step has run.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task Item : Prepare engine MEL computation 
 */
public class TaskIEnginePrepareMEL extends TaskIEnginePrepareAbstract implements EngineBDDMEL.TargetsAccessor
{
	private static Logger _LOG = Logger.getLogger(TaskIEnginePrepareMEL.class.getPackage().getName());
	
	//----------------------------------------------------------------------------------------------------
	//Data
	//----------------------------------------------------------------------------------------------------
	
	//Selected events (from ParamComputeMEL) 
	Collection<String> _events;

	//----------------------------------------------------------------------------------------------------
	//Constructors
	//----------------------------------------------------------------------------------------------------

	/** Constructor */
	public TaskIEnginePrepareMEL(TaskContainer container, EngineBDDAbstract engine, ParamComputeMEL parameters, BooleanStore store)
	{
		super(container, engine, parameters, store);
	}

	//--------------------------------------------------------------------------
	//Prepare Engine
	//--------------------------------------------------------------------------

	boolean _bPrepareEngine = false;
	
	@Override
	protected boolean prepareEngineCommand()
	{
		try
		{
			// Already true from the parent's run, which overwrites it with this method's result.
			_error = true;
			try
			{
				//Init list of events (for later) 
				_events = ((ParamComputeMEL)_parameters).getEvents(_store, null);

				//Check at least one events
				if (_events.size() == 0)
					throw new IOException("No events selected");
				
				//all OK (for the moment)
				return true;
			}
			catch(IOException e)
			{
				// Both an empty selection and a read failure end here and make the step fail.
				addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
				_LOG.log(Level.WARNING, "IOException during write probabilities : "+e.getMessage(), e);
				return false;
			}
		}
		finally
		{
			// Marked in every outcome, so afterwards getNbrEvents uses the cached list, which
			// gives 0 if loading failed.
			_bPrepareEngine = true;
		}
	}
	
	//--------------------------------------------------------------------------
	//Overrides
	//--------------------------------------------------------------------------

	@Override
	public Iterator<String> iterate()
	{
		// Returns null, not an empty iterator, before the events are loaded.
		if (_events != null)
			return _events.iterator();
		return null;
	}

	@Override
	public int size()
	{
		if (_events != null)
			return _events.size();
		return 0;
	}

	//--------------------------------------------------------------------------
	//Overrides (for progress bar)
	//--------------------------------------------------------------------------

	@Override
	public int getNbrEvents()
	{
		// Once prepared, the cached size is used even when it is 0.
		if (_bPrepareEngine)
			return size();
		
		// Before preparation the events are read again on every call, and a read failure counts as
		// 0 events.
		try 
		{
			Collection<String> events = ((ParamComputeMEL)_parameters).getEvents(_store, null);
			return events.size();
		} 
		catch (IOException e) { return 0; }
	}
}
