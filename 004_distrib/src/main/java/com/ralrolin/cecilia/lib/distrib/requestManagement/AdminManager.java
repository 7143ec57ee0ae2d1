package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.filetransfert.FileNameUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.FileDirDeletor;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.AppPeer;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;

/**
 * Classe responsable de la gestion des messages <br>
 * d'administration
 * 
 *  
 */

public abstract class AdminManager {

	// ==============================================
	// TYPES POSSIBLES
	// ==============================================

	// messages standards
	/**
	 * Annulation d'une requéte
	 */
	public static final int CANCEL_ONE_REQUEST = 1;

	/**
	 * Annulation de toutes les requéte d'un client
	 */
	public static final int CANCEL_ALL_REQUESTS_OF_CLIENT = 8;

	public static final int INFODEMANDE = 5;

	public static final int INFORESPONSE = 6;

	/**
	 * Retrait d'un fichier
	 */
	public static final int REMOVEFILE = 9;

	/**
	 * Connexion refusée
	 */
	public static final int CONNECTION_REFUSED = 20;

	/**
	 * Connexion acceptée
	 */
	public static final int CONNECTION_GRANTED = 21;

	// messages de l'administrateur
	/**
	 * Annulation d'une requéte ( ordre donné par l'administrateur)
	 */
	public static final int CANCELADMIN_ONE_REQUEST = 22;

	/**
	 * Annulation de toutes les requétes d'un client ( ordre donné par
	 * l'administrateur)
	 */
	public static final int CANCELADMIN_ALL_REQUESTS_OF_CLIENT = 23;

	/**
	 * Annulation de toutes les requétes (ordre donné par l'administrateur)
	 */
	public static final int CANCELADMIN_ALL_REQUESTS = 24;

	public static final int PRIORITY_CLIENT_CHANGE = 25;

	/**
	 * Demande de fermer l'application.
	 */
	public static final int PLEASE_SHUTDOWN = 26;

	public static final int CHANGE_ENGINES = 27;

	public static final String SUPERADMIN = "SUPERADMIN";

	// ===========================================
	// DONNEES MEMBRES
	// ===========================================

	/**
	 * Représentation du noeud JXTA qui possède le gestionnaire.
	 */
	protected PeerJXTA _peerJXTA;

	/**
	 * Application peer lié à ce gestionnaire
	 */
	protected AppPeer _appPeer;

	// ==========================================
	// CONSTRUCTEUR
	// ==========================================

	/**
	 * Crée un gestionnaire de messages administrateur.
	 * 
	 * @param peer
	 *            peer qui possède ce gestionnaire de messages
	 */
	public AdminManager(AppPeer peer) {
		_peerJXTA = peer.getPeerJXTA();
		_appPeer = peer;
	}

	// =======================================================
	// METHODES PUBLIQUES
	// =======================================================

	/**
	 * Appelle la méthode de traitement qui doit être appelée selon le type de mesage administrateur 
	 * qui a été reçu.
	 * 
	 * @param mess
	 *            mess qui contient le message administrateur
	 * @param info
	 *            représentation du mess administrateur sous forme d'une table de
	 *            correspondance attribut - valeur de l'attribut.
	 */
	final public void manageAdminMessage(Message mess,
			MessageInfoAnalyser info) {
		String typeStr = info.getAttribut("ADMINTYPE");
		assert typeStr != null;
		String senderID = info.getAttribut("SENDERID");
		assert senderID != null;
		int type = Integer.parseInt(typeStr);
		try {
			InfoPeerApp remote = _appPeer.getRemoteAppList().getRemoteInfoPeerApp(senderID);
			if (remote == null) {
				_appPeer.printInfo(ResJXTA
						.getString("NETWORK_MESSAGE_FROM_UNKNOWN_PEER")
						+ senderID);
				return;
			}
			if (isAdministratorMessage(type)
					&& !remote.getPeerJXTA().getType().equals("ADMIN")) {
				Loggeur.log(getClass(), Loggeur.WARNING, ResJXTA
						.getString("ADMIN_MESSAGE_FROM_NON_ADMIN_PEER"));
				return;
			}

			Loggeur.log(getClass(), Loggeur.FINEST, MessageFormat.format(ResJXTA
					.getString("ADMIN_MESSAGE_RECEIVED"), typeStr, remote
					.getPeerJXTA().toString()));

			doManageAdminMessage(type, senderID, remote, mess, info);
		} catch (ReqAutomatonException e) {
			e.printStackTrace();
			Request req = e.getRequest();
			req.setInfo("AdminManager " + type + " " + e.getMessage());
			ReqAutomatonClient.fireEvent(req,
					ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
		}
	}

	/**
	 * Effectue le traitement approprié au type de message administrateur qui a 
	 * été reçu. Si le traitement du message doit entraîne une réponse, le message 
	 * de réponse et créé et envoyé par cette méthode.
	 * 
	 * @param type
	 *            type du message administrateur
	 * @param senderID
	 *            identifiant de l'envoyeur
	 * @param remote
	 *            représentation de l'envoyeur comme NetworkPeerApp ou une
	 *            descendant.
	 * @param mess
	 *            message reçu
	 * @param info
	 *            représentation du message administrateur sous forme d'une table
	 *            de correspondance.
	 */
	protected void doManageAdminMessage(int type, String senderID,
			InfoPeerApp remote, Message mess, MessageInfoAnalyser info) {

		switch (type) {

		case AdminManager.INFODEMANDE:
			remoteSendInfo(senderID);
			break;

		case AdminManager.INFORESPONSE:
			MessageElement statElt = mess.getMessageElement("STATRESPONSE");
			if (statElt == null) {
				Loggeur.log(getClass(), Loggeur.DEBUG, "STATERESPONSEELEMENT == null");
				break;
			}
			if (!remote.isOnline()) { // le peer a été sondé en False
				if (remote.isBound()) { // peer à été freshé par une connexion
					// on lance un changement de statut de status de ce peer
					remote.getPeerJXTA().setStatus(1, PeerChangeListener.Reason.BECAUSE_OF_GOOD_INFO_RESPONSE);
				}
			}
			localAnalyseInfo(remote, statElt);
			break;

		case AdminManager.CANCEL_ONE_REQUEST:
			String reqID = info.getAttribut("UID");
			localStopRequest(reqID, senderID);
			break;

		case AdminManager.CANCEL_ALL_REQUESTS_OF_CLIENT:
			Loggeur.log(getClass(), Loggeur.INFO, 
					ResJXTA.getString("ADMIN_CANCEL_ALL_REQUESTS_OF_CLIENT") 
					+ remote.getName());
			localStopAllRequest(senderID);
			break;

		case AdminManager.CANCELADMIN_ALL_REQUESTS:
			Loggeur.log(getClass(), Loggeur.INFO, ResJXTA
					.getString("ADMIN_CANCEL_ALL_REQUESTS") + "...");
			localAdminStopAllRequest();
			Loggeur.log(getClass(), Loggeur.INFO, ResJXTA
					.getString("ADMIN_CANCEL_ALL_REQUESTS") + "OK");
			break;

		case AdminManager.CANCELADMIN_ALL_REQUESTS_OF_CLIENT:
			String clientID = info.getAttribut("UID");

			Loggeur.log(getClass(), Loggeur.INFO, 
					ResJXTA.getString("ADMIN_CANCEL_ALL_REQUESTS_OF_CLIENT") 
					+ clientID);
			localAdminStopAllRequest(clientID);
			break;

		case AdminManager.CANCELADMIN_ONE_REQUEST:
			reqID = info.getAttribut("UID");
			localAdminStopRequest(reqID);
			break;

		case AdminManager.CONNECTION_REFUSED:
			_appPeer.printInfo(ResJXTA.getString("NETWORK_CONNECT_NOT_AUTHORIZED")
					+ " " + remote.getName() + " " + remote.getVersion());
			remote.setAuthorized(false);
			break;

		case AdminManager.REMOVEFILE:
			String fileID = info.getAttribut("UID");
			localRemoveFile(fileID, senderID);
			break;

		case AdminManager.PRIORITY_CLIENT_CHANGE:
			String clientToChange = info.getAttribut("UID");
			String prio = info.getAttribut("PRIO");
			if (prio == null)
				return;
			try {
				localChangePriority(clientToChange, Integer.parseInt(prio));
			} catch (Exception e) {
				Loggeur.log(getClass(), Loggeur.DEBUG, "Wrong Priority");
			}
			break;

		case AdminManager.PLEASE_SHUTDOWN:
			localAdminShutDown();
			break;

		default:
			Loggeur.log(getClass(), Loggeur.ERROR, ResJXTA
					.getString("ADMIN_UNKNOWN_ADMIN_MESSAGE")
					+ String.valueOf(type));
			break;
		} // switch
	}

	// ==================================================================
	// METHODES PROTEGEES
	// ==================================================================

	/**
	 * Méthode qui réalise localement l'annulation d'une requête du stock des
	 * requête en cours.
	 * 
	 * @param reqID
	 *            clé unique de la requête
	 * @param senderID
	 *            identifiant de l'envoyeur
	 */
	protected void localStopRequest(String reqID, String senderID) {
	}

	/**
	 * Méthode qui annule toutes les requêtes d'un client.
	 * @param senderID identifiant du peer dont les requêtes doivent être annulées.
	 */
	protected void localStopAllRequest(String senderID) {
	}

	/**
	 * Méthode qui annule localement une requête sur demande de l'administrateur
	 * 
	 * @param reqID
	 *            clé unique de la requête à annuler
	 */
	protected void localAdminStopRequest(String reqID) {
	}

	/**
	 * Méthode qui annule localement toutes les requêtes d'un client (demande de
	 * l'administrateur). Les requêtes annulées sont supprimés de la structure _currentRequests
	 * 
	 * @param clientID
	 *            identifiant du client dont les requêtes doivent être annulées
	 */
	protected void localAdminStopAllRequest(String clientID) {
	}

	/**
	 * Méthode qui réalise l'annulation de toutes les requêtes en cours
	 */
	protected void localAdminStopAllRequest() {
	}

	/**
	 * Méthode qui réalise la fermeture imminente de l'application.
	 */
	protected void localAdminShutDown() {
	}

	protected void localAdminStopRequest(String reqID, String senderID) {
	}

	/**
	 * Méthode qui envoie au peer <i>peerToInform<i> les informations de ce peer.
	 * 
	 * @param peerToInform
	 *            identifiant du peer à qui ce peer envoit ses informations
	 */
	protected void remoteSendInfo(String peerToInform) {
	}

	/**
	 * Pas implémenté ici.
	 * 
	 * @param clientID
	 *            à changer.
	 * @param prio
	 *            à changer
	 */
	protected void localChangePriority(String clientID, int prio) {
	}

	/**
	 * Analyse les informations diffusées avec une réponse à une demande
	 * d'informations
	 * 
	 * @param peerApp
	 *            statut du pair servant
	 * @param statElt
	 *            informations diffusées par le serveur
	 */
	protected void localAnalyseInfo(InfoPeerApp peerApp, MessageElement statElt) {
	}

	/**
	 * Méthode qui supprime un fichier de la mémoire partagé.
	 * 
	 * @param fileID
	 *            identifiant du fichier à supprimer
	 * @param senderID
	 *            identifiant du client à la demande duquel on supprime le
	 *            fichier
	 */
	protected void localRemoveFile(String fileID, String senderID) {
		_appPeer.printInfo("Demande de suppresion du fichier " + fileID);

		StringTokenizer st = new StringTokenizer(senderID, "-");
		st.nextToken();
		String senderShortID = st.nextToken();
		String fileOwner = FileNameUtility.retrievePeerID(fileID);

		if (!senderShortID.equals(fileOwner) && !senderID.equals(SUPERADMIN)) {
			_appPeer.printInfo(senderShortID + "n'a pas le droit de supprimer"
					+ fileID);
		} else {
			File base = new File(JXTAProperties.getTempDir(), "");
			File f = new File(JXTAProperties.getTempDir(), fileID);
			if (!isInsideDir(base, f)) {
				_appPeer.printInfo("Nom de fichier invalide : " + fileID);
				return;
			}
			FileDirDeletor.deleteIfNotDir(f, true);
		}
	}

	private static boolean isInsideDir(File dir, File f) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return f.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Méthode qui peut être appelée pour demander des informations sur un peer
	 * donné.
	 * 
	 * @param peerToAsk
	 *            nom du pair à qui on demande les informations.
	 */
	public void remoteAskForInfo(String peerToAsk) {
		InfoPeerApp remote = _appPeer.getRemoteAppList().getRemoteInfoPeerApp(peerToAsk);

		if (remote == null)
			return;
		if (!remote.canTalkWith())
			return;
		AdminMessageCreator admMessage = new AdminMessageCreator(INFODEMANDE,
				"", _peerJXTA.getPeerIDString());
		Message message = admMessage.createMessage();
		remote.getPeerJXTA().sendMessage(message);
	}

	private boolean isAdministratorMessage(int type) {
		if ((type == AdminManager.CANCELADMIN_ALL_REQUESTS)
				|| (type == AdminManager.CANCELADMIN_ALL_REQUESTS_OF_CLIENT)
				|| (type == AdminManager.CANCELADMIN_ONE_REQUEST)
				|| (type == AdminManager.PRIORITY_CLIENT_CHANGE)
				|| (type == AdminManager.PLEASE_SHUTDOWN)
				|| (type == AdminManager.CHANGE_ENGINES))
			return true;
		else
			return false;
	}
}
