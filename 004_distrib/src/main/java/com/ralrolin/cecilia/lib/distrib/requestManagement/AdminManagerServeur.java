/*
 * Handles administration actions on a CECILIA server peer, using the request stock it takes from
 * the server at construction. Stop and priority actions look up requests in that stock and in the
 * per-client consignes, fire server automaton events on them and tell the computor to stop.
 * Incoming admin messages of type 27 replace the authorized engines, and any other type goes to
 * the base AdminManager. Shutdown stops the computor, marks the JXTA peer as shutting down,
 * informs clients, waits for computing and the stock to finish, then shuts the server down.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoClientApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonServer;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.jxta.endpoint.Message;

public class AdminManagerServeur extends AdminManager{

	/**
	 * Every stop and priority lookup by request or client reads this stock.
	 */
	private RequestStockServer _stock;
	public AdminManagerServeur(CECILIAServer peer){
		super(peer);
		_stock=peer.getRequestStock();
		
	}

	protected void doManageAdminMessage(int type, String senderID, InfoPeerApp remote, Message mess, MessageInfoAnalyser info) {

		switch(type){
			case 27:{
				// NEWENGINES is a '|'-separated list, so "a|b" gives [a, b]. A missing attribute,
				// or one made only of separators, leaves the list empty. The empty list is logged
				// but still applied, so no engine stays authorized.
				String newList = info.getAttribut("NEWENGINES");
				List<String> enginesList = new ArrayList<String>();
				if(newList != null){
					StringTokenizer st = new StringTokenizer(newList,"|");
					while(st.hasMoreTokens()){
						String engine = st.nextToken();
						enginesList.add(engine);
					}
				}
				if(enginesList.size() == 0){
					Loggeur.log(getClass(), Loggeur.WARNING,"No engine is autorized");
				}
				((CECILIAServer)_appPeer).setAuthorizedEngine(enginesList);
				}
				break;
			default:{
				super.doManageAdminMessage(type, senderID, remote, mess, info);
				}
				break;
		}
	}
	/**
	 * The message goes out only if the client ID is known and canTalkWith is true. Otherwise a
	 * warning names the client, or says null if it is unknown.
	 */
	protected void remoteSendInfo(String peerToInform) {
		
		InfoClientApp clientApp = ((CECILIAServer)_appPeer).getClientsApp().getClient(peerToInform);
		if(clientApp!=null && clientApp.canTalkWith()){
			remoteSendInfo(clientApp.getPeerJXTA());
		}else{
			if(clientApp != null){
				Loggeur.log(getClass(), Loggeur.WARNING, ResJXTA.getString("ADMIN_UNKNOWN_PEER_FOR_INFO") + clientApp.getName());
			}else{
				Loggeur.log(getClass(), Loggeur.WARNING, ResJXTA.getString("ADMIN_UNKNOWN_PEER_FOR_INFO") + " null");
			}

		}
	}
	
	protected void localStopAllRequest(String senderID) {
		localStopAllRequest( senderID, ReqAutomatonServer.EvtServer.CANCEL_BY_USER);
	}
	
	/**
	 * Cancels every stocked request of one client, plus any returned by its consigne's flush, with
	 * the given cancel event, then stops the computor's work for the sender ID. An unknown client
	 * ID only logs at debug level and stops nothing.
	 */
	private void localStopAllRequest(String senderID, ReqAutomatonServer.EvtServer typeOfCancel) {
		InfoClientApp client = ((CECILIAServer) _appPeer).getClientsApp().getClient(senderID);
		if (client == null) {
			Loggeur.log(getClass(), Loggeur.DEBUG,"AdminManagerServeur.localStopAllRequest()");
			return;
		}
		ArrayList<Request> reqs = _stock.getClientRequests(client.getPeerID());
		RequestConsigne consigne = ((CECILIAServer) _appPeer)
				.getRequestsConsigne().get(client.getPeerID());
		if (consigne != null) {
			reqs.addAll(consigne.flush());
		}
		Iterator iterator = reqs.iterator();
		while (iterator.hasNext()) {
			Request request = (Request) iterator.next();
			ReqAutomatonServer.fireEvent(request, typeOfCancel);
		}
		((CECILIAServer) _appPeer).getComputor().stopComputing(senderID);
	}
	
	 protected void localStopRequest(String reqID, String senderID){
		
		_appPeer.printInfo(("Demande d'arret de la requete " + reqID));
		
		Request req= _stock.getRequest(reqID);
		// Only the client that owns the request may stop it. An unknown request ID and a different
		// owner both get the same refusal message.
		if(req==null || !req.getClientID().equals(senderID)){
			_appPeer.printInfo("Droit insuffisant pour arreter la requete");
		}else{
			
			ReqAutomatonServer.fireEvent(req,ReqAutomatonServer.EvtServer.CANCEL_BY_USER);
			((CECILIAServer) _appPeer).getComputor().stopComputing(req);
		}
	}
	 
	 protected void localAdminStopRequest(String reqID){
			
			Request req= _stock.getRequest(reqID);
			if(req==null){
				// not in the stock: look for it in the clients' consignes
				Collection<RequestConsigne> values = ((CECILIAServer) _appPeer).getRequestsConsigne().values();
				
				// The search stops at the first consigne holding the ID, and a request found
				// nowhere is ignored without a log.
				Iterator<RequestConsigne> iterator = values.iterator();
				while(iterator.hasNext())
				{
					RequestConsigne requestConsigne = iterator.next();
					req=requestConsigne.getRequest(reqID);
					if(req != null){
						break;
					}
				}
			}
			if(req!=null)	{
				
				ReqAutomatonServer.fireEvent(req,ReqAutomatonServer.EvtServer.CANCEL_BY_ADMIN);
				((CECILIAServer) _appPeer).getComputor().stopComputing(req);
			}
		}
	 
	 protected void localAdminStopAllRequest(String clientID){
	 		localStopAllRequest(clientID,ReqAutomatonServer.EvtServer.CANCEL_BY_ADMIN);
	 }
	 
	 /**
	  * Each peer in the remote app list gets its requests cancelled as an admin cancellation, then
	  * the no-argument stopComputing is called.
	  */
	 protected void localAdminStopAllRequest(){
		

		Iterator clients = _appPeer.getRemoteAppList().iterator() ;
		while(clients.hasNext()){
			InfoPeerApp client = (InfoPeerApp)clients.next();
			localStopAllRequest( client.getPeerID(), ReqAutomatonServer.EvtServer.CANCEL_BY_ADMIN);
		}
		((CECILIAServer) _appPeer).getComputor().stopComputing();
			
		}
	 
	 /**
	  * Blocks the caller: it polls isFinished once a second, then allows waitEmptyStock(5000)
	  * before the final shutdown. An interrupt ends the polling early, and the shutdown still goes
	  * ahead.
	  */
	 public void localAdminShutDown(){
			
		    CECILIAServer serveur = ((CECILIAServer) _appPeer);
			
			serveur.getComputor().shutDownComputor();
			Loggeur.log(getClass(), Loggeur.INFO,MessageFormat.format(ResJXTA.getString("ADMIN_SERVEUR_SHUTING_DOWN_INFO"), "" ));
			_peerJXTA.setShutingDown();
			// This returns at once; the info messages are sent on their own thread while this
			// method waits below.
			remoteSendInfo();
			try {
				while(!serveur.getComputor().isFinished()){
					Thread.sleep(1000);
				} 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			serveur.waitEmptyStock(5000);
			Loggeur.log(getClass(), Loggeur.INFO,MessageFormat.format(ResJXTA.getString("ADMIN_SERVEUR_SHUTING_DOWN"), "" ));
			serveur.shutdown();
		}
	 /**
	  * Builds an admin message of type 6 with an empty UID and this peer's ID as sender, and adds
	  * the server's info element before sending.
	  */
	 private void remoteSendInfo(InfoPeerJXTA remotePeer){
		
		 AdminMessageCreator admMessage = new AdminMessageCreator(6,"",_peerJXTA.getPeerIDString());
		
		 Message message = admMessage.createMessage();
		
		 message.addMessageElement(((CECILIAServer) _appPeer).createInfoElement());
	
		 remotePeer.sendMessage(message);
	}
	 
	 public void remoteSendInfo() {
		 	// Runs on a new thread, so the caller does not wait on network sends; null entries and
		 	// clients that cannot be talked to are skipped.
		 	new Thread(){
				public void run(){
					
					Iterator itApp = ((CECILIAServer)_appPeer).getClientsApp().iterator() ;
					
					while (itApp.hasNext()) {
						InfoClientApp remoteClient = (InfoClientApp)itApp.next();
						if(remoteClient!=null && remoteClient.canTalkWith()){
							remoteSendInfo(remoteClient.getPeerJXTA());
						}
					}
				}
			}.start();	
		}
	 
	 public void refuseConnection(InfoClientApp client){
		 	AdminMessageCreator message = new AdminMessageCreator(20,null,_peerJXTA.getPeerIDString());
	
		 	Message refuseMessage = message.createMessage();
		 	client.getPeerJXTA().sendMessage(refuseMessage);
	 }
	 
		/**
		 * Only requests in the stock get the new priority; requests held in the client's consigne
		 * are not touched here.
		 */
		protected void localChangePriority(String clientID, int prio){
			InfoClientApp client = ((CECILIAServer) _appPeer).getClientsApp().getClient(clientID);
			if(client == null){
				Loggeur.log(getClass(), Loggeur.DEBUG, "AdminManagerServeur.localChangePriority() : unused Client");
				return ;
			}
			Loggeur.log(getClass(), Loggeur.INFO, MessageFormat.format(ResJXTA.getString("PRIORITY_CHANGE_CLIENT"), client.getName(),String.valueOf(prio)));
			ArrayList<Request> reqs = _stock.getClientRequests(client.getPeerID());
			for(Request request : reqs){
				request.setPriority(prio);
			}
		}
	
}
