/*
 * Runs the client side of a reliable JXTA bidirectional pipe to one server peer and routes the
 * messages that come back over it. The thread's run calls connect, which closes any earlier pipe,
 * opens a new one and stores it on the server's InfoPeerJXTA; run then registers this object as
 * message listener. Each incoming message must carry an INFO element, which is parsed and
 * dispatched by its type to the client application once the attributes that type needs are present
 * and non-empty. Connection failures set the server's status to 0, and malformed or unknown
 * messages are answered with an error message sent to the server.
 */
package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.filetransfert.ClientFileReceiver;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.JXTAException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.MessageUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.StackTracePrinter;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import java.io.IOException;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;
import net.jxta.pipe.PipeMsgEvent;
import net.jxta.pipe.PipeMsgListener;
import net.jxta.util.JxtaBiDiPipe;
import net.jxta.util.PipeEventListener;

/**
 * Cette classe correspond aux communications entre le peer client et un peer server de CECILIA
 */

public class BidiPipeClient extends Thread implements PipeMsgListener,
		PipeEventListener {

	/**
	 * Replaced on every connect call after the previous pipe is closed; handed to _infoServeur
	 * only when connect succeeds.
	 */
	protected JxtaBiDiPipe _bipipe;
	protected InfoPeerJXTA _infoServeur;

	protected PeerClient _peerClient;

	public BidiPipeClient(PeerClient client, InfoPeerJXTA serveur) {
		// Only checked when assertions are enabled; the descriptor is expected to be of type
		// SERVER.
		assert serveur.getType().equals("SERVER");
		_infoServeur = serveur;
		_peerClient = client;
	}

	/**
	 * connexion
	 */
	public boolean connect() {
		// Without a pipe advertisement there is nothing to connect to, so the server is dropped
		// from the client's remote peers and no pipe is created.
		if(_infoServeur.getPipeAdv() == null) {
			_peerClient.removeRemote(_infoServeur);
			Loggeur.log(this.getClass(), Loggeur.INFO, _infoServeur.getName() + " " + "No PipeAdv");
			return false;
		}
		// Closes the old pipe first so a reconnect does not leave two pipes open; a failing close
		// is only printed.
		if (_bipipe != null) {
			try {
				_bipipe.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		_bipipe = new JxtaBiDiPipe();
		// The event listener is set before connect so that a close event during or after the
		// connection reaches pipeEvent.
		_bipipe.setPipeEventListener(this);
		try {
			_bipipe.setReliable(true);
			// Integer.getInteger falls back to 60000 (60 seconds) when the property is unset or
			// not a number; this object is also passed as the pipe's message listener.
			_bipipe.connect(_peerClient.getNetPeerGroup(),
					_infoServeur.getPeerID(), _infoServeur.getPipeAdv(),
					Integer.getInteger(
							"cecilia.jxta.bipipe.connection.timeout", 60000).intValue(), this);
			_infoServeur.setBidiPipe(_bipipe);
			return true;
		} catch (IOException e) {
			Loggeur.log(this.getClass(), Loggeur.ERROR, e);
			// On an IOException the server is marked status 0 and a JXTAException with error type
			// 1 is reported, but unlike the two branches below the server stays among the remote
			// peers.
			_infoServeur.setStatus(0,
					PeerChangeListener.Reason.BECAUSE_OF_BROKEN_PIPE);
			JXTAException ex = new JXTAException(e.getMessage());
			ex.setCondition("During Connection");
			ex.setRemotePeer(_infoServeur);
			ex.setTypeOfError(1);
			_peerClient.reportDistribException(ex);
			return false;
		} 
		catch(NullPointerException npe) {
			Loggeur.log(this.getClass(), Loggeur.ERROR, npe);
			_infoServeur.setStatus(0, PeerChangeListener.Reason.BECAUSE_OF_BROKEN_PIPE);
			_peerClient.removeRemote(_infoServeur);
			return false;
		}
		catch(Exception e) {
			// Any other failure, a NullPointerException included, sets status 0 and removes the
			// server from the remote peers.
			Loggeur.log(this.getClass(), Loggeur.ERROR, e);
			_infoServeur.setStatus(0, PeerChangeListener.Reason.BECAUSE_OF_BROKEN_PIPE);
			_peerClient.removeRemote(_infoServeur);
			return false;
		}
	}
	
	public void run() {
		if (connect()) {
			Loggeur.log(this.getClass(), Loggeur.INFO, _infoServeur.getName() + " " + "OK"); 
		}
		else
			Loggeur.log(this.getClass(), Loggeur.INFO, _infoServeur.getName() + " " + "KO"); 
			
		// _bipipe is assigned before connect's try block, so it is non-null even after a failed
		// connect; it stays null only when the advertisement was missing and no earlier pipe
		// existed.
		if (_bipipe != null) {
			_bipipe.setMessageListener(this);
			
		}
	}

	public void pipeMsgEvent(PipeMsgEvent event) {
		Message message = event.getMessage();
		MessageElement element = message.getMessageElement("INFO");
		// A message without INFO is only reported locally; nothing is sent back to the server.
		if (element == null) {
			_peerClient.getClientCecilia().printError ( "un message ne contenant pas d'info a ete recu de " + _infoServeur.getName() );
			return;
		}
		MessageInfoAnalyser info = null;
		try {
			info = new MessageInfoAnalyser(element);
		}
		catch(JXTAException e) {
        	_peerClient.getClientCecilia().printError( "Message invalide recu de " + _infoServeur.getName() + " : " + e.getElt().toString() ) ;
        	return;
		}
		// FILETRANSFERT requires FILENAME, CECILIARESPONSE requires UID, REQSTATE requires UID and
		// SENDERID, ADMINISTRATION requires ADMINTYPE and SENDERID; ISSUE and ERROR are not
		// checked.
		String type = info.getType();
		ClientFileReceiver receiver;
		try {
			if (type.equals("FILETRANSFERT")) {
				if(!verifyEltAtt(info, "FILENAME", element)) return;
				try {
					receiver = ClientFileReceiver.getFileReceiver(_peerClient.getClientCecilia(), info);
					receiver.manageMessage(message);
				} catch (DistribException e) {
					// File-transfer errors go to the peer's exception reporting and do not reach
					// the outer catch.
					_peerClient.reportDistribException(e);
				}
			} 		
			else if (type.equals("CECILIARESPONSE")) {
				if(!verifyEltAtt(info, "UID", element)) return;
				_peerClient.getClientCecilia().manageCeciliaResponseMessage(message, info);
			}		
			else
				if (type.equals("REQSTATE")) {
					if(!verifyEltAtt(info, "UID", element)) return;
					if(!verifyEltAtt(info, "SENDERID", element)) return;
					_peerClient.getClientCecilia().manageStateMessage(info);
				} 
				else if (type.equals("ADMINISTRATION")) {
					if(!verifyEltAtt(info, "ADMINTYPE", element)) return;
					if(!verifyEltAtt(info, "SENDERID", element)) return;
					_peerClient.getClientCecilia().manageAdminMessage(message, info);
				} 
				else if(type.equals("ISSUE")) {
					_peerClient.getClientCecilia().manageCeciliaIssueMessage(message, info);
				}
				else if (type.equals("ERROR")) {
					_peerClient.getClientCecilia().printError( _infoServeur.getName() + "n'a pas compris un de mes messages : "); 
					// The details of the rejected message are read from a separate ERROR element
					// of the reply.
					MessageElement eltErr = message.getMessageElement("ERROR");
					if (eltErr == null)
						_peerClient.getClientCecilia().printError( "aucune info n'est disponible sur le message errone");
					else
						_peerClient.getClientCecilia().printError( eltErr.toString() );
				} 
				else { // Bad MESSAGE 
					// An unknown type is answered with an error message that carries the INFO
					// element.
					reportBadMessage(element);
				}
		}
		catch(ReqAutomatonException e) {
      		Loggeur.log( this.getClass(), Loggeur.DEBUG, StackTracePrinter.getStackTrace ( e ) ) ;
      		// A request-automaton failure in any handler cancels that request, tagging it with
      		// "pipeMsgEventClient", the message type and the exception text.
      		Request req = e.getRequest();
		    req.setInfo("pipeMsgEventClient " + type + " " + e.getMessage());
		    ReqAutomatonClient.fireEvent(req, ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
		}
		
	}
	
	private void reportBadMessage(MessageElement element) {
		System.err.println("Bad Message !!!!!!!\n################");
		// The error message is sent to the server over its InfoPeerJXTA.
		_infoServeur.sendMessage(MessageUtility.createErrorMessage(element));
	}

	private boolean verifyEltAtt(MessageInfoAnalyser info, String attribut, MessageElement element) {
		String toverify;
		toverify = info.getAttribut(attribut);
		// Null and empty both count as missing; for example an empty UID logs a FATAL entry naming
		// the attribute and sends an error message back.
		if(toverify == null || toverify.equals("")) {
			Loggeur.log(this.getClass(), Loggeur.FATAL, ResJXTA.getString("NETWORK_MESSAGE_FROM_UNKNOWN_PEER")+attribut);
			reportBadMessage(element);
			return false;
		}
		return true;
	}

	public void pipeEvent(int i) {
		// Only code 1 is handled, marking the server status 0 as closed by the remote side; other
		// codes are ignored.
		switch (i) {
			case 1 : // pipe closed
				Loggeur.log(this.getClass(), Loggeur.ERROR, "PIPE_CLOSED_EVENT for " + _infoServeur.getName());
				_infoServeur.setStatus(0,
						PeerChangeListener.Reason.BECAUSE_OF_PIPE_CLOSED_BY_REMOTE);
				break;
		}
	}

}
