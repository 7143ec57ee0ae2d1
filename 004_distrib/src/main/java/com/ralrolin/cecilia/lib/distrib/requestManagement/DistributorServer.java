/*
 * Runs as a background thread that drains computed requests from the server's request stock and
 * delivers each one to the client application that submitted it. A request whose client peer has
 * an entry in the shared consigne map is parked there instead of being sent. Finished requests get
 * their result files and a response message, while failed ones get an ISSUE message and go to the
 * trash. State changes go through ReqAutomatonServer events, and each sent result arms a timer
 * that moves an unacknowledged request back into its peer's consigne.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.compute.Computor;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoClientApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener.Reason;
import com.ralrolin.cecilia.lib.distrib.filetransfert.ByteFileSender;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.MessageUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonServer.EvtServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.request.RequestHisto;
import com.ralrolin.cecilia.lib.distrib.xmlutility.XMLEscape;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jxta.endpoint.Message;

public class DistributorServer extends Thread {

	RequestStockServer            _stock   ;
	CECILIAServer                _serveur ;
	/**
	 * Keyed by client peer ID; an entry for a peer means its results are parked there instead of
	 * being sent.
	 */
	Map<String,RequestConsigne> _consignes;
	
	public static enum DistributionInfo {
		NORMAL,
		STOPPING,
		FINISHED,
	};
	/**
	 * Set to STOPPING by stopDistribution; run moves it to FINISHED on its way out.
	 */
	private DistributionInfo _distributionInfo = DistributionInfo.NORMAL;
	
	public DistributorServer(CECILIAServer serveur)
	{
		super("RESULT_DISTRIBUTOR");
		this._serveur = serveur;
		this._stock   = serveur.getRequestStock();
		this._consignes = serveur.getRequestsConsigne();
	}

	/**
	 * Boucle de distribution des resultats
	 */
	public void run() {

		// Each pass waits up to 100 ms, so a stop request is noticed within about one wait plus
		// one distribute pass.
		while (true) {
			try {
				synchronized (this) {
					wait(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The stop check comes after the wait and before distribute, so no new pass starts
			// once stopping is asked.
			if (_distributionInfo == DistributionInfo.STOPPING) {
				_distributionInfo = DistributionInfo.FINISHED;
				return;
			}
			distribute();
		}
	}

	public void stopDistribution()
	{
		_distributionInfo = DistributionInfo.STOPPING;
	}

	/**************************************************************************************************************************************
	 * Distribue les resultat a leur destination.
	 * Si le client associe à la requete est injoignable, celle-ci est mise en consigne
	 **************************************************************************************************************************************/
	public void distribute() 
	{
		try {
			
			Request req = null;
			// Loops until the stock returns null, so one call handles every request that is
			// computed at that moment.
			while ((req = _stock.getNextComputedRequest()) != null)
			{
				Loggeur.log(this.getClass(), Loggeur.DEBUG, req.getShortNumber()+" --> Client");
				InfoClientApp clientApp = _serveur.getClientsApp().getClient(req.getClientID());
				// An unknown client ID or an unauthorized client cancels the request instead of
				// delivering it.
				if (clientApp == null)
				{
					Loggeur.log( this.getClass(), Loggeur.ERROR, ResJXTA.getString("REQUEST_INVALID_CLIENT_ID")+req.getClientID());
					ReqAutomatonServer.fireEvent(req, EvtServer.CANCEL_BY_SOFTWARE);
				} else if (! clientApp.isAuthorized()) {
					Loggeur.log( this.getClass(), Loggeur.ERROR, MessageFormat.format(ResJXTA.getString("NETWORK_CLIENT_FORBIDEN"), clientApp.getName()+" "+clientApp.getVersion()));
					ReqAutomatonServer.fireEvent(req, EvtServer.CANCEL_BY_SOFTWARE);
				} else { 
					
					Thread.sleep(50);

					RequestConsigne consigne;
					// A consigne exists for this peer, so the request leaves the stock and waits
					// there until the consigne is flushed.
					if ( (consigne = _consignes.get(clientApp.getPeerID())) != null) {
						_stock.removeRequest(req);
						consigne.addRequest(req);
					} else {
						ReqState state = req.getState();
						// Only these two states carry results to send; COMPUTE_FINISHED is a first
						// attempt and RESULTS_TRANSFERT_ERROR is a retry.
						if(state == ReqState.COMPUTE_FINISHED || state == ReqState.RESULTS_TRANSFERT_ERROR)
							sendResult(req, clientApp);
						else
						{
							// Any other state is reported as an issue, then the request leaves the
							// stock for the trash and its needed and result files are deleted.
							sendIssue (req, clientApp);
							_stock.removeRequest(req);
							_serveur.getRequestTrash().add(req);
							req.deleteNeededFile();
							req.deleteResultFiles();
						}
					}
				}
			}
		} catch (ReqAutomatonException rae) {
			// The exception ends the whole pass, so the requests still in the stock are handled on
			// the next run iteration.
			Request req = rae.getRequest();
			req.setInfo("DistributorServeur"+rae.getMessage());
			ReqAutomatonServer.fireEvent(req, EvtServer.CANCEL_BY_SOFTWARE);
		} catch(Exception e) {
			e.printStackTrace();
			Loggeur.log(this.getClass(), Loggeur.FATAL, e.getMessage());
		}

	}

	private void sendIssue (Request req, InfoClientApp clientapp) 
	{
		sendIssue(req, clientapp.getPeerJXTA());
	}
	
	/**
	 * Result files are sent first, and only when the engine's computor exists and asks for results
	 * on error; the ISSUE message follows them.
	 */
	private void sendIssue (Request req, InfoPeerJXTA client) 
	{
		Computor comp = _serveur.getComputor().getComputor(req.getEngine());
		if(comp != null && comp.sendResultIfError())
			for(Iterator it = req.getResultFiles().iterator(); it.hasNext(); )
			{
				String uniqueFileName = (String) it.next();
				File file = new File (JXTAProperties.getTempDir(), uniqueFileName);
				try
				{
					// A failed file send is ignored here, so the issue message is still sent.
					ByteFileSender.sendFileTo(file, uniqueFileName, this._serveur.getPeerJXTA().getPeerIDString(), client, req.getID());
				} 
				catch (DistribException e) 
				{
				}
				
			}
		Loggeur.log(this.getClass(), Loggeur.DEBUG,"Envoie du message d'erreur pour "+req.getShortNumber());

		HashMap<String,String> attMap = new HashMap<String,String>();
		attMap.put("MESSAGETYPE", "ISSUE");
		attMap.put("UID", req.getID());
		attMap.put("STATUS", String.valueOf(req.getState()));
		// The info text is XML-escaped before it is put into the message attributes.
		attMap.put("REQINFO", XMLEscape.toXML(String.valueOf(req.getInfo())));
		attMap.put("ERRORS", String.valueOf(req.getNumberOfErr()));
		
		Message issueMessage = MessageUtility.createMessageWithInfo(attMap ,this._serveur.getPeerJXTA().getPeerIDString());
		client.sendMessage(issueMessage);
	}

	/**
	 * Envoi le resultat d'une requete a l'application cliente
	 */
	private void sendResult (Request req, InfoClientApp clientapp)
	{
		InfoPeerJXTA client = clientapp.getPeerJXTA();
		// The optional wait applies only to a first delivery, not to a retry after a transfer
		// error.
		if (req.getState() == ReqState.COMPUTE_FINISHED)
		{
			//Attends un moment
			if (Long.getLong("cecilia.jxta.wait.before.send.result",-1) > 0)
			{
				RequestHisto histo = req.getHisto();
				Date begin = null;
				Date end   = new Date();
				// Walks the history from newest to oldest, skipping COMPUTE_FINISHED entries; the
				// first other entry's date marks the start of the delay.
				for(int i= histo.size()-1; i >= 0 && begin == null; i--)
				{
					switch (histo.getIemeState(i))
					{
					case COMPUTE_FINISHED:
						break;
					default:
						if (begin == null) begin = histo.getIemeDate(i);
					}
				}
				// Example: wait 5000 ms and the last state before COMPUTE_FINISHED was 1200 ms
				// ago, so delay is 1200 and the thread sleeps 3800 ms.
				long delay = end.getTime() - begin.getTime();
				long wait = Long.getLong("cecilia.jxta.wait.before.send.result",-1);
				if (wait > 0 && delay < wait)
				{
					Loggeur.log(this.getClass(), Loggeur.DEBUG, "Wait before send result because compute is too fast");
					try
					{
						// A negative delay, with begin later than now, falls back to the full
						// wait.
						if (delay < 0)
							Thread.sleep(wait);
						else
							Thread.sleep(wait - delay);
					}catch (InterruptedException ie){}
				}
			}
			// The request must be in SENDING_RESULT before the files go out, because the timeout
			// below checks for that state.
			ReqAutomatonServer.fireEvent(req, EvtServer.COMPUTE_FINISHED_2_SENDING_RESULT);
		}
		else
			ReqAutomatonServer.fireEvent(req, EvtServer.RESULT_TRANSFERT_ERROR_2_SENDING_RESULT);

		
		_serveur.printInfo( MessageFormat.format(ResJXTA.getString("DISTRIBUTION_SENDING_RESULT_TO_CLIENT"), 
												 req.getID(), client.getName() )
		);
		boolean commFailed = false;
		for(Iterator it = req.getResultFiles().iterator(); it.hasNext(); )
		{
			String uniqueFileName = (String) it.next();
			File file = new File (JXTAProperties.getTempDir(), uniqueFileName);
			try 
			{
				ByteFileSender.sendFileTo(file, uniqueFileName, this._serveur.getPeerJXTA().getPeerIDString(), client, req.getID());
			} catch (DistribException e) 
			{
				// The two failure kinds are told apart by their exact message text. Only a read
				// failure moves the request to WRONG_RESULT. In both cases the acknowledgement
				// message is not sent; a timeout is armed only after a communication failure.
				if (e.getMessage().equals("Problem while reading file"))
				{ 
					req.setInfo(file.getAbsolutePath());
					ReqAutomatonServer.fireEvent(req, EvtServer.SENDING_RESULT_2_WRONG_RESULT);
				}
				else if (e.getMessage().equals("Problem while communicating with peer")) { commFailed = true; break; }
				return;
			}
		}

		// The response message is sent only after every file went out, or after a break caused by
		// a communication failure.
		if (!commFailed)
			client.sendMessage(  this.createResponseMessage(req, _serveur.getPeerJXTA().getPeerIDString()) );

		//Creation d'un timeOut qui declenche la remise en consigne si le resultat n'a pas ete acquitte
		TimerTask verifTimeOut = new TimerTask ()
		{
			public void run()
			{
				// Still in SENDING_RESULT means the client never acknowledged, so the peer is
				// marked down and the request is parked in its consigne.
				if (req.getState() == ReqState.SENDING_RESULT)
				{
					InfoClientApp infoClientApp = _serveur.getClientsApp().getClient(req.getClientID());
					if (infoClientApp == null)
						return;
					infoClientApp.getPeerJXTA().setStatus(0, Reason.BECAUSE_OF_LACK_OF_INFO_REPONSE);
					_stock.removeRequest(req);
					ReqAutomatonServer.fireEvent(req, EvtServer.SENDING_RESULT_2_RESULT_TRANSFERT_ERROR);
					RequestConsigne consigne = _consignes.get(infoClientApp.getPeerID());
					assert consigne != null;
					consigne.addRequest(req);
				}
			}
		};

		// A daemon timer so that pending timeouts do not keep the JVM alive; the default delay is
		// 1800000 ms, which is 30 minutes.
		Timer t = new Timer("TransfertTimeOut waiting", true);
		t.schedule(verifTimeOut, Integer.getInteger("cecilia.jxta.filetransfert.timeout", 1800000).intValue());
		
	}

	/**
	 * Builds the CECILIARESPONSE message that tells the client which request, by UID, has its
	 * results sent.
	 */
	public static Message createResponseMessage(Request req, String senderID)
	{
		HashMap<String,String> attMap = new HashMap<String,String>();
		attMap.put("MESSAGETYPE", "CECILIARESPONSE");
		attMap.put("UID", req.getID());
		return MessageUtility.createMessageWithInfo(attMap ,senderID);
	}

	public void remoteSendRequestStatus(Request req)
	{
		InfoClientApp client = _serveur.getClientsApp().getClient(req.getClientID());

		if (client == null)
		{
			Loggeur.log(this.getClass(), Loggeur.ERROR, "Can't send state");
		} 
		else
			if (client.canTalkWith())
			{
				ReqState newState = req.getState();
				try 
				{
					// Polls every 10 ms until the previous state has been reported, so the client
					// receives COMPUTING, COMPUTE_FINISHED and SENDING_RESULT in order; other
					// states are sent at once.
					switch(newState)
					{
					case COMPUTING:
						while (! req.flagWaitComputingReported)
							Thread.sleep(10);
						break;
					case COMPUTE_FINISHED:
						while (! req.flagComputingReported	)
							Thread.sleep(10);
						break;
					case SENDING_RESULT:
						while (! req.flagComputFinishedReported)
							Thread.sleep(10);
						break;
					}
				} catch (Exception e) {e.printStackTrace();}
				HashMap<String,String> attMap = new HashMap<String,String>();
				attMap.put("MESSAGETYPE", "REQSTATE");
				attMap.put("UID", req.getID());
				attMap.put("STATUS", String.valueOf(newState));
				Message stateMsg = MessageUtility.createMessageWithInfo(attMap ,_serveur.getPeerJXTA().getPeerIDString());
				client.sendMessage(stateMsg);
				// Sets the flag that the next state's report waits for.
				req.fireStateReportedToRemote(newState);
			} else
				Loggeur.log(this.getClass(), Loggeur.ERROR, "not authorized to send state");
	}
	
}
