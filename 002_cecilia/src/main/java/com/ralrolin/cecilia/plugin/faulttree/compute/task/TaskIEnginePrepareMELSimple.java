/*
 * Gathers the events selected for a MEL engine run and exposes them to the engine as its targets.
 * run() asks the parameters for the events chosen in the store, keeps them in _events, and marks
 * the task as failed when the lookup throws or finds nothing, so continueWhenFinnished then
 * returns false. iterate() and size() read only what run() stored. getNbrEvents() can instead
 * query the parameters again on its own.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskIEnginePrepareMELSimple extends TaskItem implements EngineBDDMEL.TargetsAccessor
{
  private static Logger _LOG = Logger.getLogger(TaskIEnginePrepareMELSimple.class.getPackage().getName());

  Collection<String>  _events;
  
  ParamComputeMEL _parameters;
  BooleanStore     _store;
  
  boolean _error;
  
  public TaskIEnginePrepareMELSimple(TaskContainer taskContainer, ParamComputeMEL parameters, BooleanStore store)
  {
    super(taskContainer);    
    
    _parameters = parameters;
    _store = store;
  }
  
  boolean _bPrepareEngine = false;
  
  /** @see com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskItem#run() */
  public void run() 
  {
    // _error starts true so that every failure path, including an empty selection, leaves the task
    // marked as failed.
    _error = true;
    try
    {
      _events    = _parameters.getEvents(_store, null);
      // An empty selection is turned into an IOException so it takes the same error-reporting path
      // as a failed lookup.
      if (_events.size() == 0)
        throw new IOException("No events selected");
      _error     = false;
    }
    catch (IOException e)
    {
      addError(ResCompute.getString("MSG_ENGINE_ERR_PREPARE"));
      _LOG.log(Level.WARNING, "IOException during write probabilities : " + e.getMessage(), e);
    }
  }
  
  public Iterator<String> iterate()
  {
    // Before run() has filled _events, iterate returns null and size returns 0.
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
    // With _bPrepareEngine set, the count comes from the list run() stored; otherwise getEvents is
    // called again, and a lookup that throws counts as zero events.
    if (_bPrepareEngine)
      return size();
    try
    {
      Collection<String>  events    = _parameters.getEvents(_store, null);
      return events.size();
    }
    catch (IOException e)
    {
      return 0;
    }
    
  }
  
  public String getInfo()
  {
    return ResCompute.getString("TASK_INFO_ENGINE_PREPARE");
  }
  
  public void requestStop()
  {
  }

  public boolean continueWhenFinnished()
  {
    return ! _error;
  }
}
