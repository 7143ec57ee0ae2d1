/*
 * Loads only the cuts of a finished computation into a given store and MCS, with no probabilities.
 * run settles the datum the same way TaskIResultLoadMCS does: a key ending in .Abstract is
 * rewritten to "<base>@<Config>" and fetched from the launcher, and a non-empty tree.error on that
 * datum stops the load. The result.cuts file is then read by TaskIResultLoadMCS.loadCuts into
 * _mcs. Any failure sets _withError, adds the generic load message, and makes
 * continueWhenFinnished return false.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.File;
import java.util.logging.Logger;

public class TaskIResultLoadMCSForMELSimple extends TaskItem
{
  /** Le Logger */
  private static Logger _LOG = Logger.getLogger(TaskIResultLoadMCSForMELSimple.class.getPackage().getName());

  /**
   * Store and MCS are passed in directly, so the caller chooses which MCS the cuts fill.
   */
  BooleanStore _store;
  BooleanMCS   _mcs;
  InfoDatum    _idatum;
  Plugable     _launcher;
  boolean      _withError;
  boolean      _requestStop = false;

  public TaskIResultLoadMCSForMELSimple(TaskContainer container, BooleanStore store, BooleanMCS mcs, InfoDatum idatum, Plugable launcher)
  {
    super(container);
    _store = store;
    _mcs = mcs;
    _idatum = idatum;
    _launcher = launcher;
    _withError = false;
  }

  @Override
  public void run()
  {
    InfoDatum idatum = _idatum;
    if (!_withError)
    {
      String key = _idatum.getKey();
      if (key.endsWith(".Abstract"))
      {
        String config = _idatum.getParameters().get("Config");
        StringBuilder sbKey = new StringBuilder(key.length() + config.length());
        sbKey.append(key.substring(0, key.length() - ".Abstract".length()));
        sbKey.append("@").append(config);
        key = sbKey.toString();
        idatum = _launcher.getDatum(key);
        if (idatum == null)
        {
          addError(ResCompute.getString("MSG_RESULT_ERR_GETDATUM"));
          _withError = true;
        }
        else
        {
          String msgError = idatum.getParameters().get("tree.error");
          if ((msgError != null) && !(msgError.isEmpty()))
          {
            addError(msgError);
            _withError = true;
          }
        }
      }
    }
    if (!_withError)
    {
      // load cuts
      File file = idatum.getInputFiles().get("result.cuts");
      if (file == null)
      {
        _LOG.severe("No input file for key = 'result.cuts'");
        _withError = true;
      }
      else
      {
        // On failure, the cuts read before the error remain in _mcs.
        if (!TaskIResultLoadMCS.loadCuts(file, _store, _mcs))
          _withError = true;
      }
    }
    // Runs after every failing path, so a failed datum lookup adds both its own message and this
    // one.
    if (_withError)
    {
      addError(ResCompute.getString("MSG_RESULT_ERR_LOAD"));
    }
  }

  @Override
  public String getInfo()
  {
    return ResCompute.getString("TASK_INFO_RESULT_LOAD");
  }

  @Override
  public void requestStop()
  {
    _requestStop = true;
  }

  @Override
  public boolean continueWhenFinnished()
  {
    return !_withError;
  }

}
