/*
 * One entry of a request history, holding the state reached, the ID of the server acting on it,
 * the time, optional extra info and the priority, as passed in by its creator. It formats itself
 * in two ways: a raw form that prints the server ID, and a readable form that takes the state
 * description from the state, the server name from a peer's known remote peers and the priority
 * label from a resource bundle.
 */
package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>Role :</b> Cette classe decrit une entree de l'historique d'une {@link com.ralrolin.cecilia.lib.distrib.request.Request Request} <br>
 * 
 */
class RequestHistoElt {
	
	// =======> Attributes
	/** Etat de {@link com.ralrolin.cecilia.lib.distrib.request.Request Request} */
	protected ReqState _state;

	/** ID agent qui realise cette action */
	protected String _onServeurID;
	
	/**
	 * Request priority at the time of recording; only the peer-aware toString prints it.
	 */
	protected int _prio;
	
	/** date de cette action */
	protected Date _date;

	/** info complementaire */
	protected Object _complementaryInfo;

	//----------------------------------------------------------------------------------------------------------------------------------------
	public RequestHistoElt(ReqState state, String serveurID, Date date, Object complementaryInfo, int prio) {
		
		// The values are stored as given, with no null checks; the Date passed in is kept as is.
		_state = state;
		_onServeurID = serveurID;
		_date = date;
		_complementaryInfo = complementaryInfo;
		this._prio = prio;
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append( _state.toString() );

		sb.append(" (");
		// String.valueOf prints a null extra info as the word null, so the parentheses always
		// appear here.
		sb.append( String.valueOf(_complementaryInfo) );
		sb.append(") ");
		
		sb.append( _onServeurID );
		sb.append(" ");
		// The colons are quoted so they are printed literally; the year has two digits and the
		// hour runs from 0 to 23.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH':'mm':'ss" );
		sb.append( dateFormat.format(_date) );
		
		sb.append(" ");
		return sb.toString();
	}
	
	//----------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * retourne une String decrivant l'evenemment en remplacant le nom du serveur par la description
	 */
	public String toString(PeerJXTA peer) {
		
		StringBuffer sb = new StringBuffer();
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH':'mm':'ss" );
		sb.append( dateFormat.format(_date) );
		sb.append( " : ");
		sb.append( _state.getDesc() );

		// The extra info and its parentheses are left out when it is null or equal to the empty
		// string.
		if ( _complementaryInfo != null   &&  ! _complementaryInfo.equals("") ) {
			sb.append( " (" );
			sb.append( String.valueOf(_complementaryInfo) );
			sb.append( ")" );
		}
		
		sb.append(" ");
		// When the peer knows no remote peer with this ID, the raw ID is printed instead of a
		// name.
		InfoPeerJXTA remote = peer.getRemotePeer(_onServeurID);
		if ( remote ==null ) {
			sb.append(_onServeurID);
		} else {
			sb.append( remote.getName() );
		}
		sb.append(" ");
		// The priority label comes from the ResJXTA messages under the key GLOBAL_PRIO, so it
		// follows the bundle's language.
		sb.append( ResJXTA.getString("GLOBAL_PRIO") );
		sb.append("=");
		sb.append( String.valueOf(_prio) );
		return sb.toString();
	}

}
