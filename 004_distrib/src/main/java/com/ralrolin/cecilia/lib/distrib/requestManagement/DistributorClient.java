/*
 * Runs a client-side distributor thread that, about once a second, drains the request stock and
 * sends each request to a server. For each request it picks a server, sends the needed files and
 * the request message over JXTA, and drives the client request automaton at each step. A request
 * goes to its named server when that server can run its engine, otherwise to the next online
 * server for the engine. stopDistributor and startDistributor toggle a flag read between requests.
 * Other methods relaunch a lost server's requests, move a batch of requests to a free server, and
 * report a request's state to its server.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServersApp;
import com.ralrolin.cecilia.lib.distrib.filetransfert.ByteFileSender;
import com.ralrolin.cecilia.lib.distrib.filetransfert.FileNameUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.MessageUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.StackTracePrinter;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import net.jxta.endpoint.Message;

public class DistributorClient extends Thread{

	private RequestStockClient _stock;
	private CECILIAClient _client;
	private InfoServersApp _serversApp;
	/**
	 * Read only between requests in distribute(), so a request already being sent still completes.
	 */
	private boolean stop ;
	
	public DistributorClient(CECILIAClient source){
		super("DISTRIBUTOR");
		setPriority(Thread.MIN_PRIORITY);
		_client=source;
		_stock=source.getRequestStock();
		_serversApp=source.getServersApp();
		stop = false;
	}
	
	/**
	 * Loops for the thread's life. A ReqAutomatonException is handled and the loop goes on, while
	 * any other exception is logged and ends the thread.
	 */
	public void run(){
		
		try{
			while(true) {
				
				try{
					synchronized(this){
						Thread.currentThread().wait(1000);
					}
	
					
					distribute();
					
				}catch(ReqAutomatonException rae){
					Request req=rae.getRequest();
					req.setInfo("DistributorClient"+rae.getMessage());
					Loggeur.log(getClass(), Loggeur.FATAL,  rae.getMessage());
					// The request is relaunched while its history shows NEW fewer than three times
					// (0, 1 or 2). From the third time on, it is cancelled by software instead.
					if(req.getHisto().countState(ReqState.NEW)<3){
						req.relaunch();
					}else{
						ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);	
					}
					
				}
				
		  	}
		}catch(Exception e){
			e.printStackTrace();
			
			Loggeur.log(getClass(), Loggeur.FATAL,  e.getMessage());
			Loggeur.log(getClass(), Loggeur.FATAL, StackTracePrinter.getStackTrace(e));
		}
	
	}
	
	
	/**
	 * Returns the result for the last request handled, or true if the stock gave none. A request
	 * with no server does not end the loop, so later requests are still tried; false comes back as
	 * soon as the stop flag is seen.
	 */
	public boolean distribute(){
	
		Request req=null;
	
		boolean serveurDispo=true;

		while(	( req= _stock.getNextRequestToDistribute() ) != null ){
			if(stop){
				return false;
			}
			
			serveurDispo = distribute(req);
		}
		return serveurDispo;
	}
	
	public void stopDistributor(){
		stop = true;
	}
	
	public void startDistributor(){
		stop = false;
	}
	
	
	/**
	 * Example: if serverID names a known server able to run the request's engine, that server is
	 * used. An empty or null ID, or an unusable server, falls back to getNextOnlineServer(0,
	 * engine).
	 */
	public boolean distribute(Request req){
		assert req != null;
		InfoServerApp serveurToUse = null;
		String serverId = req.getServerID();
		if(serverId != null && ! serverId.equals("")){
			InfoServerApp server = _serversApp.getServer(serverId);
			if(server!=null && server.canBeUsedForComputation(req.getEngine())){
				serveurToUse = server;
			}
		}
			
		if(serveurToUse == null ){
 			serveurToUse=_serversApp.getNextOnlineServer(0, req.getEngine());
		}
		if(serveurToUse==null){
			
			// With no server, the request moves to the no-server state and is not sent.
			ReqAutomatonClient.fireEvent(
				req,
				ReqAutomatonClient.EvtClient.NEW_2_NO_SERVER_AVAILABLE);
				
			return false;
		}		
		
	
		req.setClientID(_client.getPeerJXTA().getPeerIDString());
		req.setServerID(serveurToUse.getPeerID());	
		sendRequest(req,serveurToUse);
		
		// Raises the chosen server's locally held stock size by one.
		serveurToUse.setStockSize(serveurToUse.getStockSize()+1);
		return true;											
	}
	
	private void sendRequest(Request req,InfoServerApp serveur){
		
		sendRequest(req, serveur.getPeerJXTA());
	}
	
	/**
	 * Files go out before the request message. Names that FileNameUtility.retrieveDiffuseFile
	 * accepts are skipped, and a unique name with no local file stops the send in the missing-file
	 * state.
	 */
	private void sendRequest(Request req,InfoPeerJXTA serveur){
		
		ReqAutomatonClient.fireEvent(
				req,
				ReqAutomatonClient.EvtClient.NEW_2_SENDING_REQUEST);

		_client.printInfo(MessageFormat.format(ResJXTA.getString("DISTRIBUTION_SENDING_REQUEST"), req.getShortNumber(),serveur.getName() ));
		//on envoie les fichiers
		Iterator it = req.getNeededFiles().iterator();
		while(it.hasNext()){
			String uniqueFileName =(String)it.next();
			
			if(FileNameUtility.retrieveDiffuseFile(uniqueFileName)){
				continue;
			}
			
			String localName = _client.getLocalFileName(uniqueFileName);
		
			if( localName == null){
				_client.printError("impossible de trouver un fichier de nom unique " + uniqueFileName);
				ReqAutomatonClient.fireEvent(
						req,
						ReqAutomatonClient.EvtClient.SENDING_REQUEST_2_MISSING_FILE_TO_SEND);
				return ;
			}
			try{
				File file =new File(localName);
				ByteFileSender.sendFileTo(file,uniqueFileName, _client.getPeerJXTA().getPeerIDString(),serveur,req.getID());
			}catch (DistribException e){
				// A read failure moves the request to the missing-file state; after any other transfer
				// error the request is relaunched as for a lost server, unless the failed send has
				// already done it by taking an online server offline.
				if(e.getMessage().equals("Problem while reading file")){
					_client.printError("I/O Erreur sur un fichier : " + e.getFilename() + ", impossible d'envoyer les fichiers au serveur " + serveur.getName());
					ReqAutomatonClient.fireEvent(
							req,
							ReqAutomatonClient.EvtClient.SENDING_REQUEST_2_MISSING_FILE_TO_SEND);
				}else if(req.getState() == ReqState.SENDING_REQUEST){
					ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.NETWORK_DISCONNECT);
				}
				return;
			}	
		}
		// The request state advances only when the message is accepted for sending; otherwise it
		// is relaunched as after a failed file transfer.
		if(serveur.sendMessage(req.createRequestMessage())){
			ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.SENDING_REQUEST_2_REQUEST_SENT);
		}else if(req.getState() == ReqState.SENDING_REQUEST){
			ReqAutomatonClient.fireEvent(req,ReqAutomatonClient.EvtClient.NETWORK_DISCONNECT);
		}	
	
	}
	
	/**
	 * Asks the server to stop its requests, then relaunches each request the stock returns for
	 * that server until none is left.
	 */
	public void redistribReqOfServer(InfoServerApp serverApp){
		
		Request req = null;
		_client.remoteStopRequests(serverApp);
		while ( (req = _stock.getNextRequestFor(serverApp.getPeerID())) != null ) {	
			req.relaunch();
		}
	}
	
	
	/**
	 * Moves up to paquetSize requests to the free server. A request whose original server is
	 * unknown is relaunched and counted without being stopped anywhere. Otherwise the original
	 * server is asked to stop the request before it is relaunched on the free server.
	 */
	public void redistribReqToServer(InfoServerApp freeServerApp, int paquetSize){
		
		Request req = null;
		String freeServerID = freeServerApp.getPeerID();
		int nbOfRedistribReq = 0;
		while ( (req = _stock.getNextRequestToRedistribute(freeServerID)) != null) {
			String originalServerID = req.getServerID();
			InfoServerApp originalServer = _serversApp.getServer(originalServerID);
			if(originalServer == null){
				req.relaunch();
				nbOfRedistribReq++;
				continue;
			}
			_client.remoteStopRequest(req);
			synchronized(req){
				// Setting the redistributed flag under the request's lock keeps a request from
				// being moved twice; an already redistributed request is skipped and not counted.
				if(req.isRedistributed()){
					continue;
				}
				req.setRedistributed(true);
			}
			req.relaunchOn(freeServerApp.getPeerID());
			nbOfRedistribReq++;
			if(nbOfRedistribReq >= paquetSize){
				break;
			}
		}
		
	}
	
	
	/**
	 * Sends a REQSTATE message with the request UID and state to the request's server. It is sent
	 * only if that server is known and can be talked to; otherwise nothing is sent.
	 */
	public void remoteSendRequestStatus(Request req){
		Loggeur.log(getClass(), Loggeur.FINEST, "remoteSendRequestStatus for "+req.getShortNumber() + " " + req.getState());
		InfoServerApp server = _serversApp.getServer(req.getServerID());
			if( server != null && server.canTalkWith()){
				HashMap<String, String> attMap = new HashMap<String, String>();
				attMap.put("MESSAGETYPE", "REQSTATE");
				attMap.put("UID", req.getID());
				attMap.put("STATUS", String.valueOf(req.getState()));
				Message stateMsg = MessageUtility.createMessageWithInfo(attMap,_client.getPeerJXTA().getPeerIDString());
				server.sendMessage(stateMsg);
			}
	}
	
	
}
