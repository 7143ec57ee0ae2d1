/*
 * Serves one bidirectional pipe that a client peer opened to this server. The constructor
 * registers for pipe events; run registers for messages, builds the client's InfoPeerJXTA from the
 * remote peer advertisement, marks it online, decides whether it is authorized and registers it
 * with the peer server and as an InfoClientApp with CECILIAServer. Each incoming message then has
 * to pass a chain of checks before it is routed by type to CECILIAServer: INFO element present and
 * parseable, SENDERID known, pipe peer matching that sender, client authorized and of a good
 * version. Malformed or incomplete messages are answered with an error message over _client.
 */
package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoClientApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.filetransfert.ByteFileReceiver;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.MessageUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonServer;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.xmlutility.AdvertisementAnalyser;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import java.text.MessageFormat;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;
import net.jxta.pipe.PipeMsgEvent;
import net.jxta.pipe.PipeMsgListener;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.util.JxtaBiDiPipe;
import net.jxta.util.PipeEventListener;

/**
 * Cette classe correspond aux communications entre le peer server de CECILIA et un peer client
 */

public class BidiPipeServer extends Thread implements PipeMsgListener,
		PipeEventListener {

   protected JxtaBiDiPipe _bipipe;
	protected CECILIAServer _serveurCECILIA;
	/**
	 * Set at the end of run; reportBadMessage and pipeEvent send through it and read its name.
	 */
	protected InfoPeerJXTA _client;

	protected PeerServer _peerServer;

	public BidiPipeServer(JxtaBiDiPipe bipipe, PeerServer server) {
		_bipipe = bipipe;
		// Pipe events are listened to from construction, messages only once run starts.
		_bipipe.setPipeEventListener(this);
		_peerServer = server;
		_serveurCECILIA = server.getServeurCecilia();

	}

	public void run() {
		_bipipe.setMessageListener(this);
		PeerAdvertisement peerAdv = _bipipe.getRemotePeerAdvertisement();
		InfoPeerJXTA client = new InfoPeerJXTA(peerAdv);
		AdvertisementAnalyser aa = new AdvertisementAnalyser(peerAdv);
		// Completes the InfoPeerJXTA with the details found in the advertisement.
		aa.updatePeerInfo(client);
		
		client.addChangeListener(_serveurCECILIA);
		// The server listener is added before the status is set to 1 with the new-discovery
		// reason.
		client.setStatus(1,
				PeerChangeListener.Reason.BECAUSE_OF_NEWDISCOVERY);
		client.setBidiPipe(_bipipe);
		InfoClientApp clientApp = new InfoClientApp(client);
		// An empty authorized-types string skips the check, so every client is accepted; with a
		// non-empty list a client rejected by isAuthorized is still registered but flagged
		// unauthorized.
		if ( _peerServer.getAuthorizedTypes().length() != 0 && !_peerServer.isAuthorized(client, false) ) {
			_peerServer.print(MessageFormat.format(ResJXTA.getString("NETWORK_CLIENT_FORBIDEN"),peerAdv.getName() + " " + clientApp.getVersion()));
			clientApp.setAuthorized(false);
			Loggeur.log(this.getClass(), Loggeur.DEBUG, _peerServer.getAuthorizedTypes() + " != " + aa.getDescription("APPTYPES"));
		}
		else {
			_peerServer.print(MessageFormat.format(ResJXTA.getString("NETWORK_CLIENT_AUTHORIZED"),peerAdv.getName()));
			clientApp.setAuthorized(true);
		}
		// Unauthorized clients are registered too; they are refused when their first message
		// arrives.
		_client = client;
		_peerServer.addRemotePeer(client);
		_serveurCECILIA.getClientsApp().addClient(clientApp);
	}

	public void pipeMsgEvent(PipeMsgEvent event) {
		try {
		Message message = event.getMessage();
		
    	MessageElement element = message.getMessageElement("INFO");
    	if(element == null) {
    		_peerServer.print( "un message ne contenant pas d'info a ete recu de " + _client.getName() ) ;
    		// Passing null sends an error message that does not carry an element.
    		reportBadMessage(null);
    		return;
    	}
    	MessageInfoAnalyser info = null;
    	try {
    		info = new MessageInfoAnalyser(element);
        }
    	catch(DistribException e) {
    		_peerServer.print( "invalid message info :" + e.getMessage()) ;
            reportBadMessage(null);
    		return;
    	}
    	String senderID = info.getSenderID();
    	if(senderID == null) {
    		_peerServer.print( ResJXTA.getString("NETWORK_MESSAGE_FROM_UNKNOWN_PEER") );
    		return;
    	}
    	// The sender must already be registered under its SENDERID.
    	InfoClientApp client = _serveurCECILIA.getClientsApp().getClient(senderID);
        if(client == null) {
            _peerServer.print( ResJXTA.getString("NETWORK_MESSAGE_FROM_UNKNOWN_PEER") + senderID );
            return;
        }
        PeerAdvertisement remoteAdv = _bipipe.getRemotePeerAdvertisement();
        // The pipe's remote peer ID must equal the registered client's peer ID, so a SENDERID
        // belonging to another client sent over this pipe is ignored.
        if(remoteAdv == null || client.getPeerJXTA() == null
                || !remoteAdv.getPeerID().equals(client.getPeerJXTA().getPeerID())) {
            _peerServer.print( ResJXTA.getString("NETWORK_MESSAGE_FROM_UNKNOWN_PEER") + senderID );
            return;
        }

        if( !client.isAuthorized() ) {
    		_peerServer.print( ResJXTA.getString("NETWORK_CLIENT_FORBIDEN_MESSAGE") + client.getName()) ;
    		// The isDisconnecting check makes sure refusal and closing happen once, not again for
    		// each later message from the same client.
    		if (!client.isDisconnecting()) {
    			_serveurCECILIA.refuseConnection(client);
    			client.getPeerJXTA().closeConnection();
    		}
    		return;
    	}
    	if( !client.isGoodVersion() ) {
    		_peerServer.print( ResJXTA.getString("NETWORK_CLIENT_FORBIDEN_WRONG_VERSION_MESSAGE") + client.getName() + " " + client.getVersion()) ;
    		if (!client.isDisconnecting()) {
    			_serveurCECILIA.refuseConnection(client);
    			client.getPeerJXTA().closeConnection();
    		}
    		return;
    	}
    	
    	String type = info.getType();
			// FILETRANSFERT requires FILENAME, CECILIAREQUEST requires UID, REQSTATE requires UID
			// and SENDERID; ADMINISTRATION is checked inline below.
			if(type.equals("FILETRANSFERT")) {
				if(!verifyEltAtt(info, "FILENAME", element)) return;
				ByteFileReceiver receiver;
				try {
					receiver = ByteFileReceiver.getFileReceiver(info);
					receiver.manageMessage(message);
				} catch (DistribException e) {
					// File-transfer errors are only printed locally; no error is sent to the
					// client.
					_peerServer.print (e.getMessage()); 
					e.printStackTrace();
				}
			} 
			else if (type.equals("CECILIAREQUEST")) {
				if(!verifyEltAtt(info, "UID", element)) return ;
				_serveurCECILIA.manageCeciliaRequestMessage(message, info);
			} 
			else if (type.equals("REQSTATE")) {
				if(!verifyEltAtt(info, "UID", element)) return;
				if(!verifyEltAtt(info, "SENDERID", element)) return;
				_serveurCECILIA.manageStateMessage(info);
			} 
			else if (type.equals("ADMINISTRATION")) {
				String typeAdmin = info.getAttribut("ADMINTYPE");
				String ownerID = info.getAttribut("SENDERID");
				// ADMINTYPE must be non-empty, while SENDERID only has to be non-null here.
				if(typeAdmin != null && !typeAdmin.equals("")  && ownerID != null) {	
					_serveurCECILIA.manageAdminMessage(message, info);
				}
				else {
					_peerServer.print( "Mauvais message admin"); 		
					reportBadMessage(element);
				}
			}		
			else if (type.equals("ERROR")) {
				_peerServer.print( _client.getName()+"n'a pas compris un de mes messages : "); 
				MessageElement elterr = message.getMessageElement("INFO");
				if (elterr == null)
					_peerServer.print( "aucune info n'est disponible sur le message errone" );
				else
					_peerServer.print( elterr.toString() );
			} 
			else { // Bad MESSAGE 
				reportBadMessage(element);
			}

		}
		catch(ReqAutomatonException e) {
      		// A request-automaton failure cancels the request, tagged "pipeMsgEventServert" plus
      		// the exception text.
      		Request req = e.getRequest();
		    req.setInfo("pipeMsgEventServert" + e.getMessage());
		    ReqAutomatonServer.fireEvent(req, ReqAutomatonServer.EvtServer.CANCEL_BY_SOFTWARE);
		}
	}
	
	/**
	 *	En cas de probleme si l'element a la cle de type MessageUtility.INFO n'est pas responsable il doit etre transmis ici
	 *  null si on ne veut pas y inclure d'element
	 */
	private void reportBadMessage(MessageElement element) {
		// With a null element the error message carries no element.
		_client.sendMessage(MessageUtility.createErrorMessage(element));
	}

	private boolean verifyEltAtt(MessageInfoAnalyser info, String attribut, MessageElement element) {
		String toverify;
		toverify = info.getAttribut(attribut);
		// Null and empty both count as missing; unlike the client side nothing is logged, only an
		// error message is sent.
		if(toverify == null || toverify.equals("")) {
			reportBadMessage(element);
			return false;
		}
		return true;
	}

	public void pipeEvent(int i) {
		// Only code 1 is handled, marking the client status 0 as closed by the remote side; other
		// codes are ignored.
		switch (i) {
			case 1 : // pipe closed
				Loggeur.log(this.getClass(), Loggeur.ERROR, "PIPE_CLOSED_EVENT for " + _client.getName());
				_client.setStatus(0,
						PeerChangeListener.Reason.BECAUSE_OF_PIPE_CLOSED_BY_REMOTE);
				break;
		}
	}

}
