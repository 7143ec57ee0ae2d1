/*
 * Reads a binary MEL result file into a BooleanMEL, with per-order entries for the whole tree and
 * for each listed target leaf. loadMELWithError reads the file in a single pass through a
 * DataInputStream, so the order of reads below is the file layout. loadMEL reduces its
 * message-or-null result to a boolean. run takes the result.mel file straight from the datum and
 * loads it into the compute's store and results; on failure it adds the generic load message, and
 * continueWhenFinnished returns false.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMEL;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskIResultLoadMEL extends TaskItem
{
  /** Le Logger */
  private static Logger _LOG = Logger.getLogger(TaskIResultLoadMEL.class.getPackage().getName());

  ComputeMEL _compute;
  InfoDatum  _idatum;
  boolean    _withError;
  boolean    _requestStop = false;

  public TaskIResultLoadMEL(TaskContainer container, ComputeMEL compute, InfoDatum idatum)
  {
    super(container);
    _compute = compute;
    _idatum = idatum;
    _withError = false;
  }

  public static boolean loadMEL(File file, BooleanStore store, BooleanMEL results)
  {
    // Any returned message, whether from reading or from closing, counts as failure.
    return (loadMELWithError(file, store, results) == null);

  }

  /**
   * Load computed MEL from the file
   * @param file is the input file
   * @param store is the model
   * @param results is the computed mel (filled here)
   * @return success success as null otherwise the error message
   */

  public static String loadMELWithError(File file, BooleanStore store, BooleanMEL results)
  {
    DataInputStream inStream = null;
    try
    {
      inStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      int format = -1;
      format = inStream.readInt();
      // Formats 1 to 3 are accepted; format 3 adds the simplified flag here, and format 2 and
      // above add the per-item warning read in loadItem.
      if ((format < 1) || (format > 3)) { throw new IOException("Incompatible data format [format = " + format + "]"); }
      if (format >= 3)
      {
        boolean simplified = inStream.readBoolean();
        results.setSimplified(simplified);
      }
      boolean withProba = inStream.readBoolean();
      int nbrTargets = inStream.readInt();
      int nbrOrders = inStream.readInt();
      // total
      BooleanMEL.ModifiableItem item = results.createItem(null, nbrOrders + 1);
      loadItem(inStream, format, item, nbrOrders, withProba);
      // targets
      for (int i = 0; i < nbrTargets; ++i)
      {
        // Each target record holds a leaf index, then the leaf's name to check against the store,
        // then an item in the same layout as the total.
        int idx = inStream.readInt();
        final BooleanNode node = store.getLeaf(idx);
        String name = inStream.readUTF();
        BooleanNode leaf = store.getLeaf(idx);
        if (!leaf.getName().equals(name)) { throw new IOException("Incompatible store/result [leaf '" + name + "," + idx + "']"); }
        BooleanMEL.ModifiableItem item1 = results.createItem(node, nbrOrders + 1);
        loadItem(inStream, format, item1, nbrOrders, withProba);
      }
    }
    catch (IOException e)
    {
      _LOG.log(Level.SEVERE, "Error during load 'mel file'", e);
      // Errors return the exception message instead of throwing; items created before the error
      // stay in results.
      return e.getMessage();
    }
    finally
    {
      if (inStream != null)
      {
        try
        {
          inStream.close();
        }
        catch (IOException e)
        {
          _LOG.log(Level.INFO, "Error during close 'mel file'", e);
          // A close failure returns its own message even after a successful read, because a return
          // in finally replaces the normal result.
          return "Error during close 'mel file'";
        }
      }
    }
    return null;
  }

  @SuppressWarnings("boxing")
  private static void loadItem(DataInputStream inStream, int format, BooleanMEL.ModifiableItem item, int nbrOrders, boolean withProba) throws IOException
  {
    // Item layout: the always-true and always-false flags, an optional warning from format 2,
    // nbrOrders + 1 counts, then, if withProba, a total probability and nbrOrders + 1 order
    // probabilities; with nbrOrders 3 that is 4 longs and 5 doubles.
    item.setAlwaysTrue(inStream.readBoolean());
    item.setAlwaysFalse(inStream.readBoolean());
    if (format >= 2)
    {
      boolean bWarning = inStream.readBoolean();
      if (bWarning)
      {
        item.setWarning(inStream.readUTF());
      }
    }
    for (int j = 0; j <= nbrOrders; ++j)
    {
      item.setOrderNumber(j, inStream.readLong());
    }
    if (withProba)
    {
      item.setProbability(inStream.readDouble());
      for (int j = 0; j <= nbrOrders; ++j)
      {
        item.setOrderProbability(j, inStream.readDouble());
      }
    }
  }

  @Override
  public void run()
  {
    if (!_withError)
    {
      // The datum key is not resolved here as the MCS loaders resolve it; the file comes from the
      // datum given at construction.
      File file = _idatum.getInputFiles().get("result.mel");
      if (!loadMEL(file, _compute.getStore(), _compute.getResults()))
        _withError = true;
    }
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
