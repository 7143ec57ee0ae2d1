package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/***
 * Représente une pile de requêtes
 * tous les objets sont stockés dans une LinkedList
 */
public class RequestStock {

	protected LinkedList<Request> _requests;
	
	public RequestStock(){
		_requests = new LinkedList<Request>();
	}

	/**
	 * Linear search by ID, under the same lock as the methods that change the list.
	 */
	public synchronized Request getRequest(String reqID){ 

		Request req = null;
		Iterator<Request> it = _requests.iterator(); 
		while(it.hasNext()){
			req  = it.next();
			if (req.getID().equals(reqID)) 
				return req;
		}
		return null;
	}
	
	/**
	 * Permet de recréer une nouvelle collection avec la même liste de requetes
	 * @return ArrayList<Request>
	 */
	public synchronized ArrayList<Request> getCopy(){
		ArrayList<Request> copy = new ArrayList<Request>();
		
		Iterator<Request> it = this._requests.iterator(); 
			while(it.hasNext()){
				copy.add(it.next());
			}
			
		return copy;
	}

		/**
		 * Replaces any request with the same ID, so IDs stay unique in the stack; the old one is
		 * logged through removeRequest.
		 */
		public synchronized void addRequest(Request request){
			
			// si une autre requete avec le même id existe, on la retire 
			Request req = getRequest(request.getID());

			if (req!=null)	this.removeRequest(req);
			
			// seules des requetes distinctes sont mises dans la pile.
			_requests.add(request);
		}

		/**
		 * Logs the request's ID and history after removing it; it logs even when the request was
		 * not in the list.
		 */
		public synchronized void removeRequest(Request req){
			_requests.remove(req);
			StringBuffer sb = new StringBuffer();
			sb.append(req.getID());
			sb.append(" (");sb.append("HISTO");sb.append(")");sb.append("\n");
			sb.append(req.getHisto().toString());
			Loggeur.log(getClass(),Loggeur.INFO,sb.toString());
		}

	public synchronized Request getNextRequest(ReqState state){
			Request req = null;
			Iterator<Request> it = _requests.iterator(); 
			while(it.hasNext()){
				req  = it.next();
				// on regarde si le state est le bon
				if (req.getState() == state) return req;
			}	
			return null;
		}
		
	/** 
	 * Renvoie la requete d'état WAIT_COMPUTING ayant la priority la plus grande
	 * @return la requête trouvée, ou null
	 */
	public synchronized Request getNextRequestToCompute(){
			Request reqToCompute = null;
			Request req = null;
			//on recherche la bonne requete à calculer selon la priorité
			Iterator<Request> it = _requests.iterator(); 
			while(it.hasNext()){
				req  = it.next();
				// on regarde si le state est le bon
				if (req.getState() == ReqState.WAIT_COMPUTING)
				{
					// si c'est le premier trouvé,
					if (reqToCompute ==null)
						reqToCompute = req;
					else{
						//si la priorité est plus grande
						if (req.getPriority()>reqToCompute.getPriority())
							reqToCompute = req;
					} 
				}
			}
			
			// si pas trouvé, une valeur null est retournée
			return reqToCompute;
	}
	
	public synchronized Request getNextRequest(){
			if ( _requests.size() >0 )
				return _requests.get(0);
			else
				return null;
	}
	
	/**** 
	 * Recherche une requete à redistribuer (cad différente de serverID), 
	 * dans l'état WAIT_COMPUTING et qui n'a pas déjà été redistribuée.
	 * @param serverID le serveur à exclure
	 * @return la requête trouvée, ou null
	 */
	public synchronized Request getNextRequestToRedistribute(String serverID){
			
			Request req = null;
			Iterator<Request> it = _requests.iterator(); 
			while(it.hasNext()){
				req  = it.next();
				// on regarde si le state est le bon
				boolean c1 = req.getState() == ReqState.WAIT_COMPUTING; 
				boolean c2 = c1 && !req.getServerID().equals(serverID);
				boolean c3 = !req.isRedistributed();
				if ( c1 && c2 && c3 ) 
					return req;
			}	
			return null;
	}

	/**
	 * Renvoie le nombre de requêtes de la pile qui sont dans l'état donnée
	 * @param state l'état recherché
	 * @return le nombre de requêtes dans cet état
	 */
	public synchronized int getNbOfRequest(ReqState state){
		Request req = null;
		Iterator<Request> it = _requests.iterator(); 
		// on compte le nombre d'objets qui sont dans l'état demandé
		int i = 0;
		while(it.hasNext()){
			req  = it.next();
			// on regarde si le state est le bon
			if (req.getState() == state) i++;
		}

		return i;
	}

	/**
	 * Not synchronized, unlike the methods that change the list.
	 */
	public int size(){
		return _requests.size();
	}
	
	/**
	 * Returns null for an index out of range instead of throwing.
	 */
	public Request get(int index){
		Request r = null;
		try {
			r = _requests.get(index);
		} catch ( IndexOutOfBoundsException e){
			r =null;
		}
		return r;
	}
}
