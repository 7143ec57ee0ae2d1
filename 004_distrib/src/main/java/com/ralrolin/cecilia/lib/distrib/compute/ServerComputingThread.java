/*
 * Single worker thread that polls the server's request stock and runs each request, one at a time,
 * on the computor registered for its engine. For each request it checks that the engine is both
 * registered and authorized and that every needed file exists inside the temporary directory. It
 * then fires automaton events before and after the computor's compute call. Other threads call
 * stopComputing to halt the current computor, and shutDownComputor followed by isFinished to end
 * the loop.
 */
package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.AppPeer;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonServer;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestStock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ServerComputingThread takes pending requests and passes them to the right computor.
 */
public class ServerComputingThread extends Thread {

  /**
   * Set of engines
   */
  private Map<String, Computor> _computors;

  /**
   * The queue of requests.
   */
  private RequestStock _stock;

  /**
   * The peer in which this object is.
   */
  private CECILIAServer _serveur;

  /**
   * The request being computed.
   */
  private Request _currentReq;

  /**
   * Set just before compute and not cleared afterwards, so stopComputing() calls stop on the last
   * computor used even when no request is running.
   */
  private Computor _currentProcess;

  /**
   * Names of engines this server accepts; isEngineOK passes only if an engine is both here and in
   * _computors.
   */
  private List<String> _autorizedComputors;

  /**
   * NORMAL while running. shutDownComputor moves it to LAST, and the loop turns LAST into FINISHED
   * at the top of its next iteration. FINISHED is also set when the loop ends on an exception.
   */
  private enum ComputeInfo {
    NORMAL,
    LAST,
    FINISHED
  };
  
  private ComputeInfo _computeInfo = ComputeInfo.NORMAL;
  
  /**
   * Create the computor
   */
  public ServerComputingThread(CECILIAServer serveur) {
    super("COMPUTOR");
    setPriority(Thread.MIN_PRIORITY);
    _serveur = serveur;
    _stock = serveur.getRequestStock();
    _computors = new HashMap<String,Computor>();
    _autorizedComputors = new ArrayList<String>();
  }

  /**
   * Put a computor in the computor's list if not already contained.
   * @param name the name of the computor. The name of this computor will be used in the request, which contains the request of the engine.
   * @param computor
   * @see Request#getEngine()
   * @see Computor
   */
  public void addComputor(String name, Computor computor) {
    // A name already registered keeps its first computor and is not added to the authorized list a
    // second time.
    if (_computors.get(name) == null){
      _computors.put(name, computor);
      _autorizedComputors.add(name);
    }
  }

  public void run() {
    Request req;
    boolean hasComputedInPreviousLoop = false;
    try {
      while (true) {
        // Shutdown is checked only here, so a compute already in progress runs to its end before
        // the loop exits.
        if(_computeInfo == ComputeInfo.LAST) {
          _computeInfo = ComputeInfo.FINISHED;
          break;
        }
        req = _stock.getNextRequestToCompute();
        try {
          // Every iteration waits at least 50 ms after asking the stock, whether or not a request
          // came back.
          sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (req == null) {
          // Info is sent once when the stock turns up empty after a computation, not on every
          // empty poll.
          if (hasComputedInPreviousLoop)
            _serveur.sendInfo();
          hasComputedInPreviousLoop = false;
          continue;
        }
        StringBuffer found = new StringBuffer();
        found.append("Found request  : ").append(req.getAllID());
        Loggeur.log(getClass(), Loggeur.DEBUG, found.toString());
        // A request whose engine is missing, unauthorized or cleared by shutDownComputor is given
        // to the automaton as a missing-engine event and is not computed.
        if (!isEngineOK(req)) {
          ReqAutomatonServer.fireEvent(req, ReqAutomatonServer.EvtServer.WAIT_COMPUTING_2_SERVER_DOESNTT_HAVE_ENGINE);
          continue;
        }
        if (!areFilesReady(req)) {
          ReqAutomatonServer.fireEvent(req,
              ReqAutomatonServer.EvtServer.WAIT_COMPUTING_2_MISSING_FILE_TO_COMPUTE);
          continue;
        }
        
        Computor computor = _computors.get(req.getEngine());
        StringBuffer sb = new StringBuffer(128);
        sb.append(req.getEngine()).append(" : ").append(ResJXTA.getString("ENGINE_LAUNGING")).append(" ").append(
            req.getAllID());
				Loggeur.log(getClass(), Loggeur.INFO, sb.toString());
        // Set before sendInfo so that the info sent shows this request as running; stopComputing
        // reads it from other threads.
        _currentReq = req;
        //Send all info to monitor, to show that _currentReq has started computing
        _serveur.sendInfo();
        _currentProcess = computor;
        // The automaton moves to COMPUTING before compute starts, then to COMPUTE_FINISHED or
        // ENGINE_ERROR depending on the boolean that compute returns.
        ReqAutomatonServer.fireEvent(req, ReqAutomatonServer.EvtServer.WAIT_COMPUTING_2_COMPUTING);
        if(computor.compute(req)) {
          _serveur.printInfo("fin du calcul "+ req.getAllID());
          // update automate
					ReqAutomatonServer.fireEvent(req, ReqAutomatonServer.EvtServer.COMPUTING_2_COMPUTE_FINISHED);
        } else {
          ReqAutomatonServer.fireEvent(req, ReqAutomatonServer.EvtServer.COMPUTING_2_ENGINE_ERROR);
          _serveur.printInfo("le calcul de la requete a renvoye' faux !" + req.getAllID());
        }
        _currentReq = null;
        StringBuffer removal = new StringBuffer();
        removal.append("Request removed from computor : ").append(req.getAllID());
        Loggeur.log(getClass(), Loggeur.DEBUG, removal.toString());
        hasComputedInPreviousLoop = true;
      }

    } catch (ReqAutomatonException reqe) {
      // An automaton exception ends the whole loop. The request it names is cancelled, with the
      // exception message stored as its info, and the thread is marked finished.
      reqe.printStackTrace();
      reqe.getRequest().setInfo(
          new StringBuilder("ServeurComputingThread").append(reqe.getMessage()).toString());
      ReqAutomatonServer.fireEvent(reqe.getRequest(),
          ReqAutomatonServer.EvtServer.CANCEL_BY_SOFTWARE);
      _computeInfo = ComputeInfo.FINISHED;
    } catch (Exception e) {
      e.printStackTrace();
      Loggeur.log(getClass(), Loggeur.FATAL, e.getMessage());
      // Any other exception also stops the thread for good, and isFinished then returns true.
      _computeInfo = ComputeInfo.FINISHED;
    }
  }

  /**
   * Stop the running engine for the request in parameter.
   * @param req
   * @return true if this engine was running and stop, else false.
   */
  public boolean stopComputing(Request req) {
    // Matches by identity, so only the exact request object being computed is stopped.
    if (_currentReq == req) {
      Loggeur.log(getClass(), Loggeur.DEBUG, "Stop Req... " + req.getAllID());
      _currentProcess.stop();
      Loggeur.log(getClass(), Loggeur.DEBUG, "Stop OK");
      return true;
    } else
      return false;
  }

  /**
   * Stop the running engine.
   * @return true if this engine stop.
   */
  public boolean stopComputing() {
    Loggeur.log(getClass(), Loggeur.DEBUG, "Stop ... " + (_currentReq != null?_currentReq.getID():""));
    if (_currentProcess != null) {
      if (_currentProcess.stop())
        Loggeur.log(getClass(), Loggeur.DEBUG, "Stop OK");
      else
        Loggeur.log(getClass(), Loggeur.DEBUG, "Stop KO");
    } else
      Loggeur.log(getClass(), Loggeur.DEBUG, "Nothing to stop");
    return true;
  }

  /**
   * Stop all engine from the peer's client specified by clientID
   * @param clientID
   */
  public boolean stopComputing(String clientID) {
    // Stops the current computor only when its request belongs to the given client. Returns false
    // when no request is running or it belongs to another client.
    if (_currentReq == null)
      return false;
    else if (_currentReq.getClientID().equals(clientID)) {
      Loggeur.log(getClass(), Loggeur.DEBUG, "Stop Client ... " + _currentReq.getID() + " " + clientID);
      if (_currentProcess.stop())
        Loggeur.log(getClass(), Loggeur.DEBUG, "Stop OK");
      else
        Loggeur.log(getClass(), Loggeur.DEBUG, "Stop KO");
      return true;
    }
    return false;
  }
  
  public void shutDownComputor() {
    if(_computeInfo!=ComputeInfo.FINISHED)
      _computeInfo=ComputeInfo.LAST;
    // Clearing the map makes isEngineOK fail for any request fetched before the loop sees LAST.
    _computors.clear();
  }

  public boolean isFinished() {
    if(_computeInfo==ComputeInfo.FINISHED)
      return true;
    return false;
  }
  
  protected boolean verifyNeededFiles(Request req) {
    for (Iterator it = req.getNeededFiles().iterator(); it.hasNext();) {
      String uniqueFileName = (String) it.next();
      File neededFile = new File(JXTAProperties.getTempDir(), uniqueFileName);
      // Each needed file must exist and must resolve, after canonicalization, inside the temp
      // directory. An IOException while resolving counts as being outside.
      if (!isInTempDir(neededFile) || !neededFile.exists())
        return false;
    }
    return true;
  }

  private static boolean isInTempDir(File file) {
    try {
      String basePath = new File(JXTAProperties.getTempDir(), ".").getCanonicalPath();
      if (!basePath.endsWith(File.separator))
        basePath += File.separator;
      return file.getCanonicalPath().startsWith(basePath);
    } catch (IOException e) {
      return false;
    }
  }
  
  protected boolean areFilesReady(Request req) {
    // check if all needed files are in their place
    if (verifyNeededFiles(req))
      return true;
    else {
      // wait some seconds to let remote reception finish properly
      try {
        // A single retry after 6 seconds gives files that are still being received time to arrive;
        // nothing else is computed during the wait.
        sleep(6000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // now re-check
      return verifyNeededFiles(req);
    }
  }
  
  protected boolean isEngineOK(Request req) {
    String engine = req.getEngine();
    Computor computor = _computors.get(engine);
    if (computor == null)
      return false;
    if (_autorizedComputors.contains(engine))
      return true;
    else
      return false;
  }

  public Computor getComputor(String computor) {
    return _computors.get(computor);
  }
  
  public List<String> getEnginesList() {
    // Returns a copy of the registered names, whereas getAuthorizedEnginesList returns the live
    // list that isEngineOK reads.
    return new ArrayList<String>(_computors.keySet());
  }
  
  public List<String> getAuthorizedEnginesList() {
    return _autorizedComputors;
  }
  
  public void setAuthorizedEnginesList(List<String> autorized) {
    // Replaces the authorized list by reference. Names not present in _computors are still
    // rejected by isEngineOK.
    _autorizedComputors = autorized;
	}
	
  public Request getCurrentReq() {
    return _currentReq;
	}
	
  public AppPeer getCeciliaPeer() {
    return _serveur;
  }

}
