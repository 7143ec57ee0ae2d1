package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ajout de fonctionnalités utiles coté serveur pour la pile de requete
 */
public class RequestStockServer extends RequestStock {
	
	private CECILIAServer _serveur;
	public RequestStockServer(CECILIAServer serveur) {
		super();
		_serveur = serveur;
	}
	
	/**
	 * After the base change every stack change is broadcast, so clients see the new content; this
	 * runs while the lock is still held.
	 */
	public synchronized void addRequest(Request request){
		super.addRequest(request);		
		_serveur.sendInfo(); //les clients peuvent le savoir
	}
	
	public synchronized void removeRequest(Request req){
		super.removeRequest(req);
		_serveur.sendInfo();//les clients peuvent le savoir
	}
	

	public synchronized ArrayList<Request> getClientRequests(String clientID){
		ArrayList<Request> reqsForClient = new ArrayList<Request>();
			
			Iterator<Request> it = _requests.iterator(); 
	        while(it.hasNext()){
	            Request req = it.next();
	            if (req.getClientID().equals(clientID)) reqsForClient.add(req);
	        }

			return reqsForClient;
	}
	
	/**
	 * Returns the first request whose outcome can go back to the client: an error state, a
	 * finished computation, or a transfer to retry.
	 */
	public synchronized Request getNextComputedRequest(){
		Request req = null;
		Iterator<Request> it = _requests.iterator(); 
		while(it.hasNext()){
			req  = it.next();
			// on regarde si le state est le bon
			ReqState state = req.getState();
			if (	ReqAutomatonServer.isErrorState(state)
				||  state == ReqState.COMPUTE_FINISHED
				||	state == ReqState.RESULTS_TRANSFERT_ERROR
			 ) return req;
		}	
		return null;		
	}
	
	public synchronized Request getNextRequestFrom(String clientID){
		
		Request req = null;

		Iterator<Request> it = _requests.iterator(); 
		while(it.hasNext()){
			req  = it.next();
			// on regarde si la requête vient du client
			if (req.getClientID().equals(clientID)) return req;
		}	
		return null;
		
	}
}
