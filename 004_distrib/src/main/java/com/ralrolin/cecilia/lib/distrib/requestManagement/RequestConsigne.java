/*
 * Holds the requests whose results could not be delivered to one client peer, until the server
 * takes them back with flush. The list is created on the first add and dropped on flush, and only
 * requests in an error state, COMPUTE_FINISHED or RESULTS_TRANSFERT_ERROR are kept.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RequestConsigne {

	private List<Request>   _requests;
	private InfoPeerJXTA    _client ;

	public RequestConsigne(InfoPeerJXTA client)
	{
		_client = client;
	}
	
	public void addRequest(Request req) 
	{
		if (_requests == null)
			_requests = new LinkedList<Request>();
		ReqState state = req.getState();
		// A request in any other state is logged as FATAL and not stored.
		if( ! ReqAutomatonServer.isErrorState(state) && state != ReqState.COMPUTE_FINISHED && state != ReqState.RESULTS_TRANSFERT_ERROR)
		{
			Loggeur.log(this.getClass(), Loggeur.FATAL, "Request in consigne must have the status : "+ReqState.RESULTS_TRANSFERT_ERROR.name());
		}
		else
		{
			Loggeur.log(this.getClass(), Loggeur.INFO, ResJXTA.msgFormat("DISTRIBUTION_ADD_IN_CONSIGNE", req.getAllID(), _client.getName()));
			_requests.add(req);
		}
	}
	
	/**
	 * Linear search by full request ID; returns null when the consigne is empty or has no match.
	 */
	public Request getRequest(String ID)
	{
		if (_requests == null) 
			return null;
		for(Request req : _requests)
		{
			if (req.getID().equals(ID))
				return req;
		}
		return null;
	}
	
	public List<Request> flush()
	{
		if (_requests == null)
			return new ArrayList<Request>();
		
		StringBuffer sb = new StringBuffer();
		sb.append(ResJXTA.msgFormat("DISTRIBUTION_FLUSH_CONSIGNE",_client.getName()));
		sb.append("\n -> ");
		
		for (Request req : _requests)
		{
			sb.append(req.getShortNumber());
			sb.append(" ");
		}
		Loggeur.log(this.getClass(), Loggeur.INFO, sb.toString());
		
		// The list is handed to the caller and the field reset, so a later add starts a new list;
		// an empty consigne returns a new empty ArrayList.
		List<Request> list = _requests;
		_requests = null;
		return list;
	}
	
}
