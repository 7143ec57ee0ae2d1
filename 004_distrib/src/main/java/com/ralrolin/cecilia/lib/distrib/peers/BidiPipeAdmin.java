package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.JXTAException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.MessageUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import java.io.IOException;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;
import net.jxta.pipe.PipeMsgEvent;
import net.jxta.pipe.PipeMsgListener;
import net.jxta.util.JxtaBiDiPipe;

/**
 * Objet charge de gerer la connection BidiPipe avec
 * un peerJXta distant
 *
 * Reactivation de la connexion
 * Reception et traitement des messages
 */
public class BidiPipeAdmin extends Thread implements PipeMsgListener {

	/**
	 * JXta BidiPipe
	 */
	protected JxtaBiDiPipe _bipipe;

	/**
	 *  PeerInfo du terminal distant accessible via la pipe
	 */
	protected InfoPeerJXTA _infoServeur;

	/**
	 * Objet encapsulant la structure cecilia Server
	 */
	protected PeerAdmin _peerAdmin;

	/**
	 * The check only runs when assertions are enabled; the remote peer is expected to be of type
	 * SERVER.
	 */
	public BidiPipeAdmin(PeerAdmin admin, InfoPeerJXTA serveur) {
		//assertion reservé au debuggage
		assert (serveur.getType().equals("SERVER"));
		_infoServeur = serveur;
		_peerAdmin = admin;
	}

	/**
	 * Connection à	la pipe
	 * @return connection etablie
	 */
	public  boolean connect() {
		// Without a pipe advertisement no connection is possible, so the remote is dropped from
		// the admin before returning.
		if (_infoServeur.getPipeAdv() == null) { //test de positionnement
			_peerAdmin.removeRemote(_infoServeur);
			Loggeur.log(
				getClass(),
				Loggeur.INFO,
				_infoServeur.getName() + " " + "No PipeAdv");
			return false;
		}

		// Any previous pipe is closed first. A failure to close is printed and ignored, so
		// reconnection still goes ahead.
		if (_bipipe != null) {
			try {
				_bipipe.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		_bipipe = new JxtaBiDiPipe();

		try { //Connection de la pipe
			// The timeout comes from system property cecilia.jxta.bipipe.connection.timeout, with
			// 60000 as the default.
			_bipipe.setReliable(true);
			_bipipe.connect(
				_peerAdmin.getNetPeerGroup(),
				_infoServeur.getPeerID(),
				_infoServeur.getPipeAdv(),
				Integer.getInteger("cecilia.jxta.bipipe.connection.timeout", 60000),
				this);
			// The pipe is only published on the peer info after a successful connect.
			_infoServeur.setBidiPipe(_bipipe);
		} catch (IOException e) {
			// An I/O failure marks the peer as broken and reports a JXTAException of type 1, but
			// leaves it registered. The other failures remove it.
			_infoServeur.setStatus(
				0,
				PeerChangeListener.Reason.BECAUSE_OF_BROKEN_PIPE);
			JXTAException ex = new JXTAException();
			ex.setCondition("During Connection");
			ex.setRemotePeer(_infoServeur);
			ex.setTypeOfError(1);
			_peerAdmin.reportDistribException(ex);
			return false;
		} catch (NullPointerException npe) {
			Loggeur.log(getClass(), Loggeur.ERROR, npe);
			_infoServeur.setStatus(
				0,
				PeerChangeListener.Reason.BECAUSE_OF_BROKEN_PIPE);
			_peerAdmin.removeRemote(_infoServeur);
			return false;
		} catch (Exception e) {
			Loggeur.log(getClass(), Loggeur.ERROR, e);
			_infoServeur.setStatus(
				0,
				PeerChangeListener.Reason.BECAUSE_OF_BROKEN_PIPE);
			_peerAdmin.removeRemote(_infoServeur);
			return false;
		}
		return true;
	}
	/**
	 * Connection à la pipe puis mise en ecoute
	 */
	public void run() {
		//Test de la connection
		if (connect()){
			Loggeur.log(
				getClass(),
				Loggeur.INFO,
				_infoServeur.getName() + " " + "OK");
		}else {
			// Execution continues after a failure. _bipipe is non-null whenever connect got past
			// the advertisement check, even if the connection failed.
			Loggeur.log(
					getClass(),
					Loggeur.INFO,
					_infoServeur.getName() + " " + "KO");
		}

		//mise en ecoute des messages provenant de la bidipipe
		//seulement si la bidipipe existe
		if (_bipipe != null)
			_bipipe.setMessageListener(this);
	}

	/**
	 * Receptionne les messages et les passe au traitement approprié
	 */
	public void pipeMsgEvent(PipeMsgEvent event) {
		// A message without an INFO element is only reported locally, with no reply to the sender.
		Message message = event.getMessage();
		MessageElement element = message.getMessageElement("INFO");

		if (element == null) {
			_peerAdmin.getClientCecilia().printError(
				"un message ne contenant pas d'info a ete recu de "
					+ _infoServeur.getName());
			return;
		}

		MessageInfoAnalyser info = null;
		try {
			// An INFO element that cannot be parsed is reported locally and dropped, with no
			// reply.
			info = new MessageInfoAnalyser(element);
		} catch (DistribException e1) {
			_peerAdmin.getClientCecilia().printError(
				"Message invalide recu de "
					+ _infoServeur.getName()
					+ " : "
					+ e1.getMessage());
			return;
		}

		// si le message n'est pas d'un type connu on le signale a l'emetteur
		String type = info.getType();
		// File transfers, responses, state requests and ISSUE messages are ignored here.
		if (type.equals("FILETRANSFERT")
			|| type.equals("CECILIARESPONSE")
			|| type.equals("REQSTATE")) {
			//ne concerne pas l'admin
			return;
		} else if (type.equals("ADMINISTRATION")) {
			// ADMINTYPE and SENDERID must both be non-empty before manageAdminMessage runs. A
			// failed check has already sent an error reply.
			if (verifyEltAtt(info, "ADMINTYPE", element) == false)
				return;
			if (verifyEltAtt(info, "SENDERID", element) == false)
				return;
			else {
				_peerAdmin.getClientCecilia().manageAdminMessage(message, info);
			}
		} else if (type.equals("ISSUE")) {
			return;
		} else if (type.equals("ERROR")) {
			// ERROR messages are only printed locally and are never answered with another error
			// message.
			_peerAdmin.getClientCecilia().printError(
				_infoServeur.getName() + " n'a pas compris un de mes messages : ");
			MessageElement eltErr = message.getMessageElement("ERROR");
			if (eltErr == null)
				_peerAdmin.getClientCecilia().printError(
					"aucune info n'est disponible sur le message errone");
			else
				_peerAdmin.getClientCecilia().printError(eltErr.toString());
		} else {
			// Any other type gets an error message built from its INFO element.
			reportBadMessage(element);
		}
	}

	/**
	 * Prevenir le recepteur du probleme
	 * lorsqu'un message n'a pas été compris
	 * @param element
	 */
	private void reportBadMessage(MessageElement element) {
		System.err.println("Bad Message !!!!!!!\n################");
		_infoServeur.sendMessage(MessageUtility.createErrorMessage(element));
	}

	/**
	 * Verifier que le message possede bien
	 * un element et un atribut d'entete commun pour tous les messages
	 */
	private boolean verifyEltAtt(
		MessageInfoAnalyser info,
		String attribut,
		MessageElement element) {
		String toverify = info.getAttribut(attribut);
		// Null and empty are treated alike. The message is logged at FATAL, which is SEVERE, and
		// then rejected with an error reply.
		if (toverify == null || toverify.equals("")) {
			Loggeur.log(
				getClass(),
				Loggeur.FATAL,
				ResJXTA.getString("NETWORK_MESSAGE_FROM_UNKNOWN_PEER") + attribut);
			reportBadMessage(element);
			return false;
		} else
			return true;
	}
}
