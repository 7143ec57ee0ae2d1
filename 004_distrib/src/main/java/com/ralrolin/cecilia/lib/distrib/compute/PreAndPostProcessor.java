package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;

/**
 * Adds the steps around a computor's compute call: preparing the request, handling errors and
 * finishing.
 */
public interface PreAndPostProcessor {
  /**
   * Error code that createMessage maps to its no-error text.
   */
  public static final int NOERROR = 0;
  /**
   * Prepare a request to become a request executable from computor (usefull just for compute() method)
   * @param req
   * @return true if preprocess successful
   */
  boolean preProcess(Request req);

  /**
   * This method must:
   * - update client automaton
   * - renvoieClient
   * @param req
   */
  void manageReqError(Request req,InfoServerApp remoteServer, CECILIAClient client);
  
  /**
   * This method must:
   * - update client automaton
   * - remove request from stock 
   * @param req the request which is treat as finished
   * @return true if method processed correctly.
   */
  boolean manageFinishedRequest(Request req);

  /**
   * Create a string depending of err and the computor (raise of exeption etc.)
   * @param err the int associated with computor.
   * @return the message
   */
  String createMessage(int err);
}
