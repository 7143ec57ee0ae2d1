/*
 * Adds client-side lookups to the request list, keyed on the server each request was assigned to:
 * the first NEW request to hand out, the first or all requests of one server, tagging them with a
 * message, and clearing redistribution flags. Each method holds the same lock as the inherited
 * list methods.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ajout de fonctionnalités utiles coté client pour la pile de requete
 */
public class RequestStockClient extends RequestStock {
	
	public synchronized Request getNextRequestToDistribute(){
			// Returns the earliest-added request still in state NEW, or null, since the inherited
			// search scans in insertion order.
			return getNextRequest(ReqState.NEW);
	}

	public synchronized Request getNextRequestFor(String serverID){
			Request req = null;
			String reqServerID = null;
			
			Iterator<Request> it = _requests.iterator(); 
			while(it.hasNext()){
				req  = it.next();
				
				reqServerID = req.getServerID();
				
				// Unassigned requests are skipped, so a null serverID matches nothing.
				if ((reqServerID!=null) && (reqServerID.equals(serverID))) 
					return req;
			}	
			return null;
	}

	
	/**
	 * Like getNextRequestFor, requests with a null server ID are skipped.
	 */
	public synchronized ArrayList<Request> getServerRequests(String serverID){
		ArrayList<Request> reqsForClient = new ArrayList<Request>();
			
			Iterator<Request> it = _requests.iterator(); 
	        while(it.hasNext()){
	            Request req = it.next();
	            if ((req.getServerID()!=null) && req.getServerID().equals(serverID)) reqsForClient.add(req);
	        }

			return reqsForClient;
	}
	
	public synchronized void tagRequests(String serverID,String info){
			Request req = null;
			String reqServerID = null;
			
			Iterator<Request> it = _requests.iterator(); 
			while(it.hasNext()){
				req  = it.next();
				
				reqServerID = req.getServerID();
				
				// Overwrites the info of every request of that server.
				if ((reqServerID!=null) && (reqServerID.equals(serverID)))
					req.setInfo(info);
			}	
	}
	
	/**
	 * remet à false le flag de redistribution de tous les objets request
	 */
	public synchronized void resetRedistribFlag() {
		for( Iterator<Request> it = _requests.iterator();it.hasNext();) {
			Request request = it.next();
			// Clears the flag checked by getNextRequestToRedistribute, making each request
			// eligible again.
			request.setRedistributed(false);
		}
	}
}
