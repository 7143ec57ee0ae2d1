package com.ralrolin.cecilia.lib.distrib.request;

/**
 * Observer for request state transitions, called with both the previous and new state.
 */
public interface ReqChangeListener {

	/**
	 * Lorsque l'etat de la requete change, il notifie tous les observeur pour le changement de l'etat de la requete
	 * @param req la requete 
	 * @param eOld l'ancien etat
	 * @param eNew le nouvel etat de la ReqState
	 */
	public abstract void requestStateChange(Request req, ReqState eOld, ReqState eNew);

}
