/*
 * Loads the results of a fault-tree computation from two files: an XML file of probabilities and
 * importance factors, and a binary file of cuts. run first settles which datum holds the files. It
 * then loads the probabilities into the compute's store and results, and loads the cuts into that
 * results' MCS, each step only if everything before it succeeded. The static loaders log their
 * errors and return false instead of throwing. Any failure sets _withError, which adds a generic
 * load message and makes continueWhenFinnished return false.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanCut;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.MCSInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TaskIResultLoadMCS extends TaskItem
{
  /** Le Logger */
  private static Logger _LOG = Logger.getLogger(TaskIResultLoadMCS.class.getPackage().getName());

  /**
   * Supplies the store and results that run fills; the static loaders take these as arguments
   * instead.
   */
  ComputeMCS _compute;
  InfoDatum  _idatum;
  Plugable   _launcher;
  /**
   * Set by run at the first failing step; each later step checks it, and continueWhenFinnished
   * returns its negation.
   */
  boolean    _withError;
  boolean    _requestStop = false;

  public TaskIResultLoadMCS(TaskContainer container, ComputeMCS compute, InfoDatum idatum, Plugable launcher)
  {
    super(container);
    _compute = compute;
    _idatum = idatum;
    _launcher = launcher;
    _withError = false;
  }

  /**
   * Created on the first stream parse and reused by all later calls, so its settings are applied
   * only once.
   */
  private static DocumentBuilderFactory _dbf = null;

  /**
   * Load xml stream into results
   * @param inputStream is the stream of xml file
   * @param store is the model
   * @param results is the results
   */
  public static void loadProbabilitiesFromXML(InputStream inputStream, BooleanStore store, BooleanResult results) throws IOException
  {
    if (_dbf == null)
    {
      _dbf = DocumentBuilderFactory.newInstance();
      _dbf.setValidating(false); // default is false
      _dbf.setIgnoringComments(true); // default is false
      _dbf.setIgnoringElementContentWhitespace(true); // default is false
      _dbf.setCoalescing(false); // default is false
      _dbf.setExpandEntityReferences(true); // default is true
      // no external entities or DTDs
      try
      {
        _dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        _dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        _dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (ParserConfigurationException pce)
      {
        // An unsupported feature is only logged at FINE level; the factory is kept and parsing
        // goes on with its default for that feature.
        _LOG.log(Level.FINE, "XML parser feature not supported", pce);
      }
    }
    try
    {
      DocumentBuilder db = _dbf.newDocumentBuilder();
      Document doc = db.parse(inputStream);
      Element root = doc.getDocumentElement();
      // The document element must be named ftc; any other root is rejected before anything is
      // written into store or results.
      if (!root.getNodeName().equals("ftc")) { throw new IOException(ResMsgCore.msgFormat("FILE_ERROR_OPEN_XML_ROOT", "ftc")); }
      loadProbabilitiesFromXML(root, store, results);
    }
    catch (IOException ioe)
    {
      // IOExceptions, including the root check and the name mismatches raised by the element walk,
      // pass through unchanged.
      throw ioe;
    }
    catch (Exception e)
    {
      // Every other exception, such as a SAXException from parsing or from the element walk, or a
      // runtime exception, is logged and turned into an IOException whose text is the class name,
      // " : ", then the message or <null>.
      _LOG.log(Level.WARNING, "Exception during read file parameters", e);
      StringBuffer sb = new StringBuffer(32);
      sb.append(e.getClass().getName());
      sb.append(" : ");
      String mess = e.getMessage();
      if (mess == null)
      {
        sb.append("<null>");
      }
      else
      {
        sb.append(mess);
      }
      throw new IOException(sb.toString());
    }
  }

  /**
   * Load xml stream into results
   * @param xmlElt is the node to read in file
   * @param store is the model
   * @param results is the results
   */
  @SuppressWarnings("boxing")
  public static void loadProbabilitiesFromXML(Element xmlElt, BooleanStore store, BooleanResult results) throws SAXException, IOException
  {
    // Only direct children of the root are visited, in document order; text nodes and elements
    // with other names match neither test and are ignored.
    NodeList childs = xmlElt.getChildNodes();
    for (int i = 0; i < childs.getLength(); i++)
    {
      Node xmlChild = childs.item(i);
      String xmlChildName = xmlChild.getNodeName();
      if (xmlChildName.equals("ftc.warning"))
      {
        String msg = ((Element)xmlChild).getAttribute("msg");
        results.addWarning(msg);
      }
      if (xmlChildName.equals("ftc.probability"))
      {
        boolean isEvt = false;
        int idx = -1; // index event/gate
        // id
        String att = ((Element)xmlChild).getAttribute("id");
        // The id prefix selects the table: "e12" reads leaf 12, "g3" reads gate 3, and an id with
        // neither prefix, like "7", is read as gate 7 because isEvt stays false.
        if (att.startsWith("e"))
        {
          isEvt = true;
          att = att.substring(1);
        }
        else if (att.startsWith("g"))
        {
          att = att.substring(1);
        }
        try
        {
          // A non-numeric remainder, including the empty remainder of an id that is just "e",
          // fails here as a SAXException.
          idx = Integer.parseInt(att);
        }
        catch (NumberFormatException nfe)
        {
          throw new SAXException(nfe);
        }
        if ((idx < 0) || (idx > (isEvt ? store.getNbrLeaves() : store.getNbrGates()))) { throw new SAXException("Incompatible store/result [id=" + (isEvt ? "e" : "g") + Integer.toString(idx) + "]"); }
        // name
        String name = ((Element)xmlChild).getAttribute("name");
        double dblvalue = Double.NaN;

        // Probability
        String att1 = ((Element)xmlChild).getAttribute("pr");
        try
        {
          // The pr attribute is required: DOM returns an empty string for an absent attribute, and
          // Double.parseDouble rejects it.
          dblvalue = Double.parseDouble(att1);
        }
        catch (NumberFormatException nfe)
        {
          throw new SAXException(nfe);
        }
        if (isEvt)
        {
          BooleanNode leaf = store.getLeaf(idx);
          // The name in the file must match the leaf's name at that index, so a results file
          // written for another tree is rejected.
          if ((leaf == null) || (!leaf.getName().equals(name))) { throw new IOException("Incompatible store/result [leaf '" + name + "," + idx + "']"); }
          // Leaf probabilities are stored on the store's node itself, not in results.
          leaf.setProbability(dblvalue);
          for (ParamCompute.TypeImportanceFactor tif : ParamCompute.TypeImportanceFactor.values())
          {
            // Each importance factor is looked up under its enum name in lower case; absent
            // factors are skipped, so a leaf can carry any subset of them.
            String att2 = ((Element)xmlChild).getAttribute(tif.toString().toLowerCase());
            if ((att2 != null) && !(att2.isEmpty()))
            {
              try
              {
                dblvalue = Double.parseDouble(att2);
              }
              catch (NumberFormatException nfe)
              {
                throw new SAXException(nfe);
              }
              results.addImportanceFactor(tif, idx, dblvalue);
            }
          }
        }
        else
        {
          BooleanNode gate = store.getGate(idx);
          if ((gate == null) || (!gate.getName().equals(name))) { throw new IOException("Incompatible store/result [gate '" + name + "," + idx + "']"); }
          // Gate probabilities go into results and are recorded against the store's root together
          // with the gate.
          results.addProbability(store.getRoot(), gate, dblvalue);
        }
      }
    }
  }

  /**
   * Load computed probabilties from the file
   * @param file is the input file
   * @param store is the model
   * @param results is the results
   * @return true if no error
   */
  public static boolean loadProbabilities(File file, BooleanStore store, BooleanResult results)
  {
    // A null file fails at once with NullPointerException; any other failure is logged and
    // reported through the false return.
    if (file == null) { throw new NullPointerException(); }
    InputStream input = null;
    boolean bSuccess = false;
    try
    {
      input = new BufferedInputStream(new FileInputStream(file));
      loadProbabilitiesFromXML(input, store, results);
      bSuccess = true;
    }
    catch (IOException e)
    {
      _LOG.log(Level.SEVERE, "Error during load 'probabilities file'", e);
    }
    finally
    {
      // The stream is closed whether or not parsing succeeded; a failure to close is only logged
      // and does not change the returned value.
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          _LOG.log(Level.INFO, "Error during close 'probabilities file'", e);
        }
      }
    }
    if (bSuccess)
      _LOG.finest("Load probabilities < " + file.toString());
    return bSuccess;
  }

  /**
   * Load computed MCS (cuts) from the file
   * @param file is the input file
   * @param store is the model
   * @param mcs is the computed MCS (filled here)
   * @return true if no error
   */
  public static boolean loadCuts(File file, BooleanStore store, BooleanMCS mcs)
  {
    if (file == null) { throw new NullPointerException(); }
    boolean bSuccess = false;
    MCSInputStream inStream = null;
    try
    {
      int nbrLeaves = store.getNbrLeaves();
      inStream = new MCSInputStream(new BufferedInputStream(new FileInputStream(file)), nbrLeaves + 2);
      int format = inStream.read();
      // The file must start with a format marker equal to 1.
      if (format != 1) { throw new IOException("Incompatible data format [format = " + format + "]"); }
      int nbrCuts = -1;
      // After the marker come a cut count and then, for each cut, its order followed by that many
      // leaf indexes; two cuts of orders 2 and 1 read as 2, then 2, a, b, then 1, c.
      nbrCuts = inStream.readInt();
      if (nbrCuts < 0) { throw new IOException("Bad number cuts (nbrCuts=" + nbrCuts + ")"); }
      for (int i = 0; i < nbrCuts; ++i)
      {
        int order = inStream.readIndex();
        // A negative order aborts the load; an order of 0 yields an empty cut.
        if (order < 0) { throw new IOException("Bad order cut (idxCut=" + i + ", order=" + order + ")"); }
        ArrayList<BooleanNode> cut = new ArrayList<BooleanNode>(order);
        for (int j = 0; j < order; ++j)
        {
          int idx = inStream.readIndex();
          // Each index must address an existing leaf, from 0 to nbrLeaves - 1.
          if ((idx < 0) || (idx >= nbrLeaves)) { throw new IOException("Bad index event for cut (idxCut=" + i + ", idxEvt=" + j + ", idx=" + idx + ")"); }
          cut.add(store.getLeaf(idx));
        }
        // Each cut is added to mcs as soon as it is read, so a failure partway leaves the earlier
        // cuts in mcs while the method returns false.
        mcs.addCut(new BooleanCut(cut, false));
      }
      bSuccess = true;
    }
    catch (IOException e)
    {
      _LOG.log(Level.SEVERE, "Error during save 'cuts file'", e);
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
          _LOG.log(Level.INFO, "Error during close 'cuts file'", e);
        }
      }
    }
    if (bSuccess)
      _LOG.finest("Load cuts < " + file.toString());
    return bSuccess;
  }

  @Override
  public void run()
  {
    InfoDatum idatum = _idatum;
    if (!_withError)
    {
      String key = _idatum.getKey();
      // An abstract key names a separate datum: for key "Tree.Abstract" and Config "C1" the lookup
      // key becomes "Tree@C1", and that datum's files are used below.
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
          // A non-empty tree.error parameter on the resolved datum is reported as the error text,
          // and loading is skipped.
          String msgError = idatum.getParameters().get("tree.error");
          if ((msgError != null) && !(msgError.isEmpty()))
          {
            addError(msgError);
            _withError = true;
          }
        }
      }
    }
    // Probabilities load first; the cuts step below runs only if this step succeeded.
    if (!_withError)
    {
      // load probabilities
      File file = idatum.getInputFiles().get("result.abstract");
      if (file == null)
      {
        _LOG.severe("No input file for key = 'result.abstract'");
        _withError = true;
      }
      else
      {
        if (!loadProbabilities(file, _compute.getStore(), _compute.getResults()))
          _withError = true;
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
        // Cuts go into the MCS of the same results object that received the probabilities.
        if (!loadCuts(file, _compute.getStore(), _compute.getResults().getMCS()))
          _withError = true;
      }
    }
    // Runs after every path, so a failed datum lookup or a tree.error adds both its own message
    // and this one.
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
    // Returns false after any failed step of run.
    return !_withError;
  }

}
