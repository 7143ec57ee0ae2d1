/*
 * Keeps the ordered history of one request's states: each call to a record method appends a
 * timestamped entry holding the request's state, server ID, priority and extra info. The counting,
 * indexed lookup, comparison and formatting methods read that list without changing it. Entries
 * only accumulate and are never removed, so the order of the record calls is the order the states
 * are reported in. Comparison against an expected state sequence can cover the whole history or
 * only its end, and the latter still matches a request that was relaunched.
 */
package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <b>Role :</b> Cette classe conserve |'historique d'une requete <br>
 * 
 */
public class RequestHisto {
	
	/**
	 * Entries in the order they were recorded, oldest first; every read method below indexes or
	 * walks this list.
	 */
	private ArrayList<RequestHistoElt> _elts = new ArrayList<RequestHistoElt>();
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	public RequestHisto() {
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Methode permettant d'enregistrer l'etat de la {@link com.ralrolin.cecilia.lib.distrib.request.Request Request}
	 * @param req
	 */
	public void record( Request req) {
		
		// The extra info is taken from req.getInfo() for every state, ENGINE_ERROR included, so
		// both switch branches produce the same entry.
		Object complementaryInfo= null;
		ReqState state = req.getState();

		switch(state) {
			case ENGINE_ERROR :
				complementaryInfo= (Object) req.getInfo();
			break;
			default :
				complementaryInfo= (Object) req.getInfo();
	
		}
		
		// The timestamp is taken when record is called, not when the request entered its state.
		_elts.add( new RequestHistoElt(req.getState(), req.getServerID(), new Date(System.currentTimeMillis()), complementaryInfo, req.getPriority() ) );
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	public void record( Request req, Object complementaryInfo) {
		// Same entry as record(Request), but the caller supplies the extra info instead of it
		// being read from the request.
		_elts.add( new RequestHistoElt(req.getState(), req.getServerID(), new Date(  System.currentTimeMillis() ), complementaryInfo, req.getPriority() ) );
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	public int countState( ReqState state) {
		int count=0;
		
		// Enum constants are compared by identity, so a null state counts only entries whose state
		// is null.
		for ( RequestHistoElt elt  : _elts) {
			if ( elt._state == state)
				count++;
		}
		
		return count;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	public int countState( ReqState state, String info) {
		int count=0;
		
		for ( RequestHistoElt elt  : _elts) {
			// The extra info is tested with the stored object's equals, so an entry whose info is
			// null cannot be compared and must not be reached with a matching state.
			if ( elt._state == state && elt._complementaryInfo.equals(info) )
				count++;
		}
		
		return count;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Compte le nombre d'erreurs temporaires depuis l'origine de la requete
	 */
	public int countTmpErr( ) {
		int count=0;
		
		for ( RequestHistoElt elt  : _elts) {
			// An entry counts when ReqAutomatonClient classes its state as a temporary error, so
			// repeats of the same error state are each counted.
			if ( ReqAutomatonClient.isTemporaryErrorState(elt._state) ) {
				count++;
			}
		}
		
		return count;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	/** retourne le nombre d'entree contenu dans l'historique
	 */
	public int size() {
		return _elts.size();
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * retourne le ieme etat de la request. Renvoie null si l'indice n'existe pas
	 */
	public ReqState getIemeState( int index) {
		// Out-of-range indexes, negative ones included, return null instead of throwing, so null
		// also means the index does not exist.
		if (  index >= 0 && index < _elts.size() ) {
			return _elts.get(index)._state;
		}
		
		return null;
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * retourne la ieme date de la request. Renvoie null si l'indice n'existe pas.
	 * @param index
	 * @return
	 */
	public Date getIemeDate( int index) {
		if (  index >= 0 && index < _elts.size() ) {
			return _elts.get(index)._date;
		}
		
		return null;
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Retourne le nom du dernier serveur sur lequel une action a ete entreprise
	 */
	public String getLastServeur() {
		// Reads the newest entry, so the history must hold at least one entry or get(-1) throws
		// IndexOutOfBoundsException.
		return _elts.get(_elts.size()-1)._onServeurID;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		// Produces one line per entry, oldest first, and each line ends with a newline, the last
		// one included.
		for ( int i =0 ; i< _elts.size(); i++) {
			sb.append( _elts.get(i).toString() );
			sb.append("\n");
		}
		
		return sb.toString();
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Retourne une description de  l'histoire qui donne pour chaque action le nom du peer qui l'a executee
	 *
	 */
	protected String toString( PeerJXTA peer) {
		StringBuffer sb = new StringBuffer();
		
		for ( int i =0 ; i< _elts.size(); i++) {
			// Each entry resolves its server ID through the given peer, so the peer must not be
			// null.
			sb.append( _elts.get(i).toString( peer ) );
			sb.append("\n");
		}
		
		return sb.toString();	
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	public String toStringShort() {
		StringBuffer sb = new StringBuffer();
		
		for ( int i =0 ; i< _elts.size(); i++) {
			// States only, each followed by one space, so the result ends with a trailing space.
			sb.append( _elts.get(i)._state );
			sb.append(" ");
		}
		
		return sb.toString();
	}
	//----------------------------------------------------------------------------------------------------------------------------------------
	/** 
	 * retourne la liste des etats possedes par la requete
	 */
	public List<ReqState> getStateList() {
		// A new list is built on each call, so changing it does not touch the history.
		ArrayList<ReqState> list= new ArrayList<ReqState>();
		
		for ( int i =0 ; i< _elts.size(); i++) {
			list.add( _elts.get(i)._state);
		}
		
		return list;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	/** 
	 * Retourne vrai si l'historique correspond a "list"
	 * @param list
	 * @return
	 */
	public boolean compareToList(ReqState[] list) {
		// The lengths must be equal first, so a history with extra leading states never matches;
		// an empty array matches only an empty history.
		if ( list.length != _elts.size() )
			return false;
		
		for ( int i=0; i<list.length; i++ ) {
			if ( list[i]!=_elts.get(i)._state )
				return false;
		}
		
		return true;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	/** 
	 * Retourne vrai si l'historique contient "list" dans la fin de sa liste. 
	 * @param list
	 * @return
	 */
	public boolean endsWithList(ReqState[] list) {
		
		// delta is the offset at which list would start inside the history; with 16 entries and 11
		// expected states it is 5, so list[0] is compared with entry 5.
		int delta = _elts.size() - list.length;
		
		// A history shorter than the list cannot end with it; an empty list gives delta equal to
		// the history size and returns true.
		if ( delta < 0 )
			return false;
		
		for ( int i=list.length-1; i>=0; i-- ) {
			
			if ( list[i]!=_elts.get(i+delta)._state ) {
				return false;
			}
		}
		
		return true;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------
	public static void main(String[] args) {
		
		// liste des etats acceptes pour la comparaison
		final ReqState[] GOOD_LIST= { ReqState.NEW , ReqState.SENDING_REQUEST, ReqState.REQUEST_SENT, ReqState.WAIT_COMPUTING, ReqState.COMPUTING, ReqState.COMPUTE_FINISHED
				 , ReqState.SENDING_RESULT, ReqState.RESULT_SENT, ReqState.COPYING_RESULT_TO_DEST, ReqState.SPECIFIC_THREATMENT, ReqState.FINISHED_SUCCESFULY  };
		
		// cree une history et la remplit
		RequestHisto histo= new RequestHisto();
		// Entries are appended to _elts directly because the record methods need a Request to read
		// from.
		histo._elts.add( new RequestHistoElt( ReqState.NEW, "id", new Date(), "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.SENDING_REQUEST , "id", new Date(), "", 0));
		histo._elts.add( new RequestHistoElt( ReqState.REQUEST_SENT, "id", new Date(), "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.WAIT_COMPUTING, "id", new Date() , "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.COMPUTING, "id", new Date()  , "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.COMPUTE_FINISHED, "id", new Date(), "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.SENDING_RESULT, "id", new Date() , "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.RESULT_SENT , "id", new Date() , "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.COPYING_RESULT_TO_DEST , "id", new Date() , "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.SPECIFIC_THREATMENT , "id", new Date() , "", 0) );
		histo._elts.add( new RequestHistoElt( ReqState.FINISHED_SUCCESFULY, "id", new Date(), "", 0)  );

		// comparaison de l'histoire avec la liste 
		assert histo.compareToList(GOOD_LIST) ;
		// The assert runs only when assertions are enabled, so the result is printed again
		// whatever the setting.
		if ( histo.compareToList(GOOD_LIST) ) {
			System.out.println("compare OK");	
		} else {
			System.out.println("compare KO");
		}

		
		// cree une seconde history et la remplit a partir d'une requete relancee
		RequestHisto histoRelaunch= new RequestHisto();
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.NEW, "id", new Date(), "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.SENDING_REQUEST , "id", new Date(), "", 0));
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.REQUEST_SENT, "id", new Date(), "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.WAIT_COMPUTING, "id", new Date() , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.COMPUTING, "id", new Date()  , "", 0) );
		// A second NEW after COMPUTING stands for a relaunch; the 16 entries end with the 11
		// states of GOOD_LIST, so endsWithList succeeds where compareToList would fail on length.
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.NEW, "id", new Date()  , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.SENDING_REQUEST , "id", new Date(), "", 0));
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.REQUEST_SENT, "id", new Date() , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.WAIT_COMPUTING, "id", new Date() , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.COMPUTING, "id", new Date()  , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.COMPUTE_FINISHED, "id", new Date(), "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.SENDING_RESULT, "id", new Date() , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.RESULT_SENT , "id", new Date() , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.COPYING_RESULT_TO_DEST , "id", new Date() , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.SPECIFIC_THREATMENT , "id", new Date() , "", 0) );
		histoRelaunch._elts.add( new RequestHistoElt( ReqState.FINISHED_SUCCESFULY, "id", new Date(), "", 0)  );
		
		if ( histoRelaunch.endsWithList(GOOD_LIST) ) {
			System.out.println("endsWithList OK");	
		} else {
			System.out.println("endsWithList KO");
		}
	}
}
