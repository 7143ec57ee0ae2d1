/*
 * Reads the text result of an MCS computation into a BooleanResult and then removes the file. run
 * wraps the file in a buffered reader and passes it to BooleanResult.parse, together with the
 * store root and a cancel callback tied to requestStop. _error is set at the start and cleared
 * only once parsing has finished, so continueWhenFinnished returns false after any failure.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCSReaderHelper;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses the result file of Abstract
 */
public class TaskIResultParser extends TaskItem
{
  /** Le Logger */
  private static Logger _LOG = Logger.getLogger(TaskIResultParser.class.getPackage().getName());

  BooleanResult _boolResult;
  File          _resFile;
  boolean       _error;
  boolean       _requestStop = false;

  public TaskIResultParser(TaskContainer container, BooleanResult result, File resFile)
  {
    super(container);
    _boolResult = result;
    _resFile = resFile;
    _error = false;
  }

  @Override
  public void run()
  {
    _error = true;
    BooleanNode root = _boolResult.getStore().getRoot();
    // With no root the task fails without adding an error message, and because the return comes
    // before the try, the result file is not deleted.
    if (root == null)
    {
      _LOG.log(Level.SEVERE, "No root for current store !!");
      return;
    }

    Reader resReader = null;
    try
    {
      resReader = new BufferedReader(new FileReader(_resFile));
      // The helper lets parse poll for cancellation; requestStop sets the flag that it reads.
      MCSReaderHelper helper = new MCSReaderHelper()
      {
        @Override
        public boolean isCanceled()
        {
          return _requestStop;
        }
      };
      _boolResult.parse(root, resReader, helper);
      if (_LOG.isLoggable(Level.FINER))
      {
        _LOG.finer("Abstract MCS resultat (juste after read): " + _boolResult.getResultAbstract());
      }

      // A limited read is added as an error only when the MCS is neither always true nor always
      // false, so constant results produce no message.
      if (helper.hasLimited())
      {
        if (!_boolResult.getMCS().isAlwaysTrue() && !_boolResult.getMCS().isAlwaysFalse())
        {
          addError(helper.getWarningMsg());
        }
      }

      _error = false;
    }
    catch (IOException e)
    {
      addError(ResCompute.getString("MSG_RESULT_ERR_READ"));
      _LOG.log(Level.WARNING, "IOException during read result" + e.getMessage(), e);
    }
    finally
    {
      if (resReader != null)
      {
        try
        {
          resReader.close();
        }
        catch (IOException e)
        {
          _LOG.log(Level.FINEST, "IOException during close stream result", e);
        }
      }
      // The result file is deleted after every parse attempt, whether or not it succeeded; if
      // deletion fails, it is scheduled for removal when the JVM exits.
      if (!_resFile.delete())
        _resFile.deleteOnExit();
    }
  }

  @Override
  public String getInfo()
  {
    return ResCompute.getString("TASK_INFO_RESULT_READ");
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
