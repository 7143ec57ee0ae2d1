package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ProbabilityVerify;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.File;

/**
 * Task to prepare basic events and preparation of the risk.
 */
public class TaskIStorePrepare extends TaskItem {

  /** to prepare. */
  BooleanStore _store;

  /** Parameters. */
  ParamCompute _parameters;

  /** Existing xmlFile. */
  File _xmlFile;


  /** error. */
  boolean _error;

  /** Constructor.
   * @param container The parent container
   * @param store The store to initialize
   * @param parameters Parameters
   */
  public TaskIStorePrepare(TaskContainer container, BooleanStore store, ParamCompute parameters) {
    super(container);
    _store = store;
    _parameters = parameters;
    _error = false;
  }


  /** {@inheritDoc} */
  @Override
  public void run() {
    // ************************************************
    // on ne se preoccupe pas des probas.
    if (_parameters.getTypeProbability() == TypeProbability.NONE) {
      // Without a probability type there is nothing to prepare, so the task ends with no error and
      // the chain goes on.
      return;
    }
    double missionTime = _parameters.getMissionTimeH();
    if (missionTime < 0) {
      // A negative mission time stops the task quietly; no error is raised, so
      // continueWhenFinnished still returns true.
      return;
    }

    // ************************************************
    // mise a jour des probabilites.
    ProbabilityVerify ctrl = new ProbabilityVerify();
    // Leaf probabilities must be computed first, because the average risk is built on them.
    _store.computeLeavesProbability(missionTime, ctrl);
    if (!ctrl.withError()) {
      // The risk is prepared only when the leaves had no error; a failed leaf step leaves its
      // message in ctrl for the report below.
      _store.prepareComputeAverageRisk(_parameters.getTypeProbability(), missionTime, ctrl);
    }
    String msg = ctrl.getMessage();
    if (msg != null) {
      // A message with no error is a warning: it goes to both the store and the container, and the
      // chain goes on.
      _error = ctrl.withError();
      if (_error) {
        addError(msg);
      }
      else {
        _store.addWarning(msg);
        addWarning(msg);
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public String getInfo() {
    return ResCompute.getString("TASK_INFO_STORE_PREPARE");
  }

  /** {@inheritDoc} */
  @Override
  public void requestStop() {
    // rien a faire.
  }

  /** {@inheritDoc} */
  @Override
  public boolean continueWhenFinnished() {
    // An error in run stops the following tasks; a warning or an early return lets them run.
    return !_error;
  }
}
