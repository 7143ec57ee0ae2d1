/*
 * Gathers the event names for a MEL engine run from the parameters and store, and serves them
 * through the TargetsAccessor interface. run must be called first; before that iterate returns
 * null and size returns 0.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class PrepareMELSimple implements EngineBDDMEL.TargetsAccessor
{
	Collection<String> _events;
	ParamComputeMEL _parameters;
	BooleanStore _store;
	boolean _error;

	public PrepareMELSimple(ParamComputeMEL parameters, BooleanStore store)
	{
		_parameters = parameters;
		_store = store;
	}

	boolean _bPrepareEngine = false;
	
	public void run() throws IOException
	{
		// The error flag is set first, so it stays true if getEvents throws or the list is empty.
		_error = true;
		_events = _parameters.getEvents(_store, null);
		if (_events.size() == 0)
			throw new IOException("No events selected");
		_error = false;
	}
	
	public Iterator<String> iterate()
	{
		if (_events != null)
			return _events.iterator();
		return null;
	}

	public int size()
	{
		if (_events != null)
			return _events.size();
		return 0;
	}
	
	public int getNbrEvents()
	{
		// When the flag is false the events are read again from the parameters, which may parse
		// the list file again, and an IO failure counts as zero events.
		if (_bPrepareEngine)
			return size();
		try
		{
			Collection<String> events = _parameters.getEvents(_store, null);
			return events.size();
		}
		catch (IOException e)
		{
			return 0;
		}		
	}
}
