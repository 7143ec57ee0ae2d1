/*
 * Client-side handler for BAN requests. It maps the two XBAN error codes to their messages, sends
 * every other code to ProcessComputor, and accepts every request before and after processing.
 */
package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;

public class BANExternalPreAndPostProcessor implements PreAndPostProcessor {

  public BANExternalPreAndPostProcessor()
  {
    super();
  }

  public String createMessage(int err)
  {
    switch (err)
    {
    case BANExternalComputor.ENGINE_ERROR_EXCEPTION:
      return ResJXTA.getString("ENGINE_XBAN_ERROR_EXCEPTION");
    case BANExternalComputor.ENGINE_ERROR_VERSION:
      return ResJXTA.getString("ENGINE_XBAN_ERROR_VERSION");
    default:
      return ProcessComputor.createErrMessage(err);
    }
  }

  public boolean manageFinishedRequest(Request req)
  {
    return true;
  }

  public void manageReqError(Request req, InfoServerApp remoteServer, CECILIAClient client)
  {
    // Temporary error states are not logged, but result files are copied to the client and the
    // request is finalized in every case.
    if (!ReqAutomatonClient.isTemporaryErrorState(req.getState())) {
      Loggeur.log(getClass(), Loggeur.ERROR, "manageReqError");
    }
    client.copyResultFiles(req);
    // On passe dans l'etat pour finaliser la requete
    ReqAutomatonClient.fireEvent(req, ReqAutomatonClient.EvtClient.TOO_MANY_ERROR);
  }

  public boolean preProcess(Request req)
  {
    return true;
  }

}
