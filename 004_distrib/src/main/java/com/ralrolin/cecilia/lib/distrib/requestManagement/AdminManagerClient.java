package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.AppPeer;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.xmlutility.StatAnalyser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;

/**
 * Classe responsable de la gestion des messages administrateur reçus par une
 * Application Cliente.
 * 
 *  
 */
public class AdminManagerClient extends AdminManager {

	// ==========================================
	// CONSTRUCTEUR
	// ==========================================

	public AdminManagerClient(AppPeer peer) {
		super(peer);
	}

	//	 ==================================================================
	// METHODES PROTEGEES
	// ==================================================================

	protected ArrayList<InfoServerApp> getUsableServers() {
		// Every entry of the remote list is cast to InfoServerApp. The contains check keeps a
		// server out if an equal one is already in the list.
		ArrayList<InfoServerApp> servers = new ArrayList<InfoServerApp>();
		Iterator it = _appPeer.getRemoteAppList().iterator();
		while (it.hasNext()) {
			InfoServerApp peer = (InfoServerApp) it.next();
			if (peer.canBeUsedForComputation() && !servers.contains(peer)) {
				servers.add(peer);
			}
		}
		return servers;
	}

	/**
	 * Analyse les informations issues d'une réponse à une demande
	 * d'informations.
	 * 
	 * @param peerApp
	 *            statut du pair ayant été sondé.
	 * @param statElt
	 *            informations statistiques.
	 */
	@Override
	protected void localAnalyseInfo(InfoPeerApp peerApp, MessageElement statElt) {
		InfoServerApp server = (InfoServerApp) peerApp;

		// The timestamp is set first, so it is updated even when parsing fails later on.
		server.setLastInfoTime(System.currentTimeMillis());

		StatAnalyser statAnalyser = new StatAnalyser(statElt);
		String engines = statAnalyser.getAttribut("AUTHORIZEDENGINES");

		// AUTHORIZEDENGINES is a comma-separated list. The flush and re-add below replace the
		// server's engines completely, and an empty value leaves it with none.
		StringTokenizer st = new StringTokenizer(engines, ",");
		List<String> enginesList = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			String engine = st.nextToken();
			enginesList.add(engine);
		}
		server.flushEngines();
		server.addEngines(enginesList);

		String taille = statAnalyser.getAttribut("STOCKSIZE");
		// An invalid STOCKSIZE ends the analysis here. The engines are already replaced, but the
		// current request and shutdown state are not read.
		try {
			int stockSize = Integer.parseInt(taille);
			server.setStockSize(stockSize);
		} catch (NumberFormatException nfe) {
			Loggeur.log(getClass(), Loggeur.DEBUG, "Invalid StokSize");
			return;
		}

		String reqID = statAnalyser.getAttribut("CURRENTREQUEST");
		if (reqID != null) {
			server.setCurrentReqID(reqID);
		}

		String shutingDown = statAnalyser.getAttribut("SHUTINGDOWN");
		boolean shuting = false;
		try {
			// parseBoolean never throws. Any value other than "true" in any letter case, null
			// included, gives false.
			shuting = Boolean.parseBoolean(shutingDown);
		} catch (NumberFormatException e) {
			Loggeur.log(getClass(), Loggeur.ERROR, "Invalid ShutingDown");
		}
		// Only a client peer reacts to a server shutting down. Its engines are cleared, the server
		// is flagged, and all of its requests are tagged with the reason.
		if (shuting && _appPeer instanceof CECILIAClient) {
			CECILIAClient client = (CECILIAClient) _appPeer;
			server.flushEngines();
			server.setShutingDown();
			client.getRequestStock().tagRequests(server.getPeerID(),
					MessageFormat.format(ResJXTA.getString("ADMIN_SERVEUR_SHUTING_DOWN"), 
							server.getName()));
			// The current request is left to finish only when its id carries this client's short
			// id. Otherwise every request on that server is redistributed.
			if (reqID != null
					&& client.getShortID().equals(
							Request.retrievePeerID(reqID))) {
				// la requête en cours sur le serveur est laissée se terminer, les autres sont relancées
				ArrayList<Request> reqs = client.getRequestStock()
						.getServerRequests(server.getPeerID());
				Iterator it = reqs.iterator();
				while (it.hasNext()) {
					Request request = (Request) it.next();
					if (!reqID.equals(request.getID())) {
						request.relaunch();
					}
				}
			} else {
				client.redistribReqOfServer(server);
			}
		}
	}

	@Override
	protected void localAdminShutDown() {
	}

	/**
	 * Méthode qui permet d'envoyer un ordre d'annulation de toutes les requêtes
	 * d'un client au serveur dont l'interface on passe en paramètre.
	 * 
	 * @param serverApp
	 *            une interface du pair distribué dont on doit annuler toutes
	 *            les requêtes du client.
	 */
	public void remoteStopAllRequest(InfoServerApp serverApp) {
		// The order is sent only to a server that is both online and authorized.
		if (serverApp.isOnline() && serverApp.isAuthorized()) {
			remoteStopAllRequest(serverApp.getPeerJXTA());
		}
	}

	/**
	 * Méthode qui envoie à un serveur l'ordre d'annuler toutes les requêtes de
	 * ce client. Elle est appelée au cours d'une boucle dans
	 * remoteStopAllRequest() et peut être redéfinie dans les sous-classes.
	 * 
	 * @param server
	 *            pair qui représente le serveur.
	 */
	protected void remoteStopAllRequest(InfoPeerJXTA server) {
		assert server != null;
		// The UID is empty because the receiver identifies the client by the sender id.
		AdminMessageCreator admMess = new AdminMessageCreator(
				AdminManager.CANCEL_ALL_REQUESTS_OF_CLIENT, "", _appPeer.getPeerJXTA()
						.getPeerIDString());
		server.sendMessage(admMess.createMessage());
	}

	/**
	 * Méthode qui peut être appelée pour annuler toutes les requêtes en cours
	 * sur tous les serveurs utilisables.
	 *  
	 */
	public void remoteStopAllRequest() {
		Iterator<InfoServerApp> it = getUsableServers().iterator();
		while (it.hasNext()) {
			InfoServerApp serveur = it.next();
			remoteStopAllRequest(serveur.getPeerJXTA());
		}
	}

	/**
	 * Méthode qui doit être appelée pour demander l'annulation d'une requête
	 * sur un serveur distant.
	 * 
	 * @param req
	 *            une abstraction de la requête à annuler.
	 */
	public void remoteStopRequest(Request req) {
		AdminMessageCreator admMess = new AdminMessageCreator(
				AdminManager.CANCEL_ONE_REQUEST, req.getID(), _appPeer.getPeerJXTA()
						.getPeerIDString());
		InfoServerApp serverApp = (InfoServerApp) _appPeer.getRemoteAppList().getRemoteInfoPeerApp(
				req.getServerID());
		if (serverApp != null && serverApp.canBeUsedForComputation()) {
			serverApp.getPeerJXTA().sendMessage(admMess.createMessage());
		}
	}

	/**
	 * Méthode qui envoie au peer <i>peerToInform<i> les informations de ce peer.
	 * 
	 * @param peerToInform
	 *            identifiant du peer à qui ce peer envoit ses informations
	 */
	@Override
	protected void remoteSendInfo(String peerToInform) {
		// An unknown or unreachable peer gets no reply, only a warning.
		InfoServerApp serverApp = ((CECILIAClient) _appPeer).getServersApp().getServer(peerToInform);

		if (serverApp == null || !serverApp.canTalkWith()) {
			if (serverApp != null) {
				Loggeur.log(getClass(), Loggeur.WARNING, ResJXTA.getString("ADMIN_UNKNOWN_PEER_FOR_INFO")+serverApp.getName());
			}
			else {
				Loggeur.log(getClass(), Loggeur.WARNING, ResJXTA.getString("ADMIN_UNKNOWN_PEER_FOR_INFO")+" null");
			}
			return;
		}
		remoteSendInfo(serverApp.getPeerJXTA());
	}

	private void remoteSendInfo(InfoPeerJXTA remotePeer) {
		AdminMessageCreator admMessage = new AdminMessageCreator(
				AdminManager.INFORESPONSE, "", _peerJXTA.getPeerIDString());
		Message message = admMessage.createMessage();
		// The receiving side reads an element named STATRESPONSE, so the element added here must
		// carry that name.
		message.addMessageElement(((CECILIAClient) _appPeer).createInfoElement());
		remotePeer.sendMessage(message);
	}

	/**
	 * Permet d'effacer les fichiers diffusés sur la mémoire partagée des
	 * différents serveurs.
	 * 
	 * @param uniqueFileName
	 *            nom du fichier à effacer.
	 */
	public void removeDiffusedFiles(String uniqueFileName) {
		// One message is sent per server usable for computation. The receiver deletes the file
		// only if the sender owns it.
		Iterator it = _appPeer.getRemoteAppList().iterator();
		while (it.hasNext()) {
			InfoServerApp peerApp = (InfoServerApp) it.next();
			if (peerApp.canBeUsedForComputation()) {
				AdminMessageCreator admMessage = new AdminMessageCreator(
						AdminManager.REMOVEFILE, uniqueFileName, _peerJXTA
								.getPeerIDString());
				peerApp.getPeerJXTA().sendMessage(admMessage.createMessage());
			}
		}
	}

}
