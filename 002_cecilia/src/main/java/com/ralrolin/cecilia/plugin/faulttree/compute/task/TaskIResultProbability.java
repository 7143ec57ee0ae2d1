/*
 * Computes the probabilities of a BooleanResult's MCS as one task step. The probability type and
 * mission time are read from the parameters once, at construction, and passed to
 * computeProbabilities. A control passed along with them reports cancellation after requestStop
 * has been called.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.ActionControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computes probabilities of MCS
 */
public class TaskIResultProbability extends TaskItem
{
  /** Le Logger */
  private static Logger _LOG = Logger.getLogger(TaskIResultProbability.class.getPackage().getName());

  BooleanResult  _boolResult;
  TypeProbability _typePr;
  double         _missionTime;
  boolean        _error;
  boolean        _requestStop = false;

  public TaskIResultProbability(TaskContainer container, BooleanResult result, ParamCompute parameters)
  {
    super(container);
    _boolResult = result;
    _typePr = parameters.getTypeProbability();
    _missionTime = parameters.getMissionTimeH();
    _error = false;
  }

  @Override
  public void run()
  {
    // The control reads _requestStop on each query, so a stop request made during the computation
    // is seen.
    ActionControl ctrl = new ActionControl()
    {
      @Override
      public boolean isCanceled()
      {
        return _requestStop;
      }
    };
    try
    {
      _boolResult.computeProbabilities(_typePr, _missionTime, ctrl);
    }
    catch (Throwable e)
    {
      // Any Throwable, errors included, marks the task failed and adds a localized message, so
      // continueWhenFinnished then returns false.
      _error = true;
      addError(ResCompute.getString("MSG_RESULT_ERR_COMPUTE_PROBA"));
      _LOG.log(Level.WARNING, "IOException during compute probability" + e.getMessage(), e);
    }
  }

  @Override
  public String getInfo()
  {
    return ResCompute.getString("TASK_INFO_RESULT_PROBA");
  }

  @Override
  public void requestStop()
  {
    _requestStop = true;
  }

  @Override
  public boolean continueWhenFinnished()
  {
    return !_error;
  }

}
