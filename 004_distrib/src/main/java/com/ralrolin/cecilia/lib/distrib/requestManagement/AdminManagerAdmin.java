package com.ralrolin.cecilia.lib.distrib.requestManagement;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServersApp;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAAdmin;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.text.MessageFormat;

/**
 * Admin-side manager that sends admin orders to servers. Casting _appPeer to CECILIAAdmin is sound
 * because the constructor only accepts one.
 */
public class AdminManagerAdmin extends AdminManagerClient {

	public AdminManagerAdmin(CECILIAAdmin peer) {
		super(peer);
	}

	/**
	 * Méthode qui envoie à un serveur l'ordre administrateur d'annuler toutes
	 * ses requêtes.
	 * 
	 * @param server
	 *            pair qui représente le serveur.
	 */
	@Override
	protected void remoteStopAllRequest(InfoPeerJXTA server) {
		assert server != null;
		Loggeur.log(getClass(), Loggeur.INFO, 
				ResJXTA.getString("ADMIN_CANCEL_ALL_REQUESTS_ON_SERVEUR") 
				+ server.getName());
		// An empty UID means the order covers every request on that server.
		AdminMessageCreator admMess = new AdminMessageCreator(
				AdminManager.CANCELADMIN_ALL_REQUESTS, "", 
				_appPeer.getPeerJXTA().getPeerIDString());
		server.sendMessage(admMess.createMessage());
	}

	/**
	 * Méthode qui permet d'éteindre un serveur avec son contenu immédiat.
	 * @param server serveur à arrêter.
	 */
	public void remoteShutDown(InfoPeerJXTA server) {
		assert server != null;
		Loggeur.log(getClass(), Loggeur.INFO, MessageFormat.format(
				ResJXTA.getString("ADMIN_ADMIN_PLEASE_SHUT_DOWN"), server
				.getName()));
		AdminMessageCreator admMess = new AdminMessageCreator(
				AdminManager.PLEASE_SHUTDOWN, "", 
				_appPeer.getPeerJXTA().getPeerIDString());
		server.sendMessage(admMess.createMessage());
	}

	/**
	 * Méthode qui peut être appelée pour annuler toutes les requêtes d'un
	 * client sur tous les serveurs.
	 * 
	 * @param client
	 *            client dont les requêtes doivent être annulées.
	 */
	public void remoteStopAllRequestClient(InfoPeerJXTA client) {
		assert client != null;
		Loggeur.log(getClass(), Loggeur.INFO, 
				ResJXTA.getString("ADMIN_CANCEL_ALL_REQUESTS_OF_CLIENT") 
				+ client.getName());
		// A single creator is used, but a fresh message is built for each server in the loop. The
		// UID carries the id of the client whose requests are cancelled.
		AdminMessageCreator admMess = new AdminMessageCreator(
				AdminManager.CANCELADMIN_ALL_REQUESTS_OF_CLIENT, client
				.getPeerIDString(), 
				_appPeer.getPeerJXTA().getPeerIDString());
		InfoServersApp serveurs = ((CECILIAAdmin) _appPeer).getServersApp();
		for (int i = 0; i < serveurs.size(); i++) {
			serveurs.get(i).getPeerJXTA().sendMessage(admMess.createMessage());
		}
	}

	/**
	 * Méthode qui peut être appelée pour demander l'annulation d'une requête
	 * sur un serveur distant.
	 * 
	 * @param req
	 *            une abstraction de la requête à annuler.
	 */
	@Override
	public void remoteStopRequest(Request req) {
		AdminMessageCreator admMess = new AdminMessageCreator(
				AdminManager.CANCELADMIN_ONE_REQUEST, req.getID(), 
				_appPeer.getPeerJXTA().getPeerIDString());
		// If the request's server is unknown or not usable for computation, nothing is sent and
		// the caller is not told.
		InfoServerApp serverApp = (InfoServerApp) _appPeer.getRemoteAppList().
			getRemoteInfoPeerApp(
						req.getServerID());
		if (serverApp != null && serverApp.canBeUsedForComputation()) {
			serverApp.getPeerJXTA().sendMessage(admMess.createMessage());
		}
	}

	/**
	 * Changer la priorité d'un client.
	 * 
	 * @param client
	 *            client dont la priorité change.
	 * @param newPrio
	 *            nouvelle priorité.
	 */
	public void remoteChangePriorityClient(InfoPeerJXTA client, int newPrio) {
		assert client != null;
		Loggeur.log(getClass(), Loggeur.INFO, MessageFormat.format(ResJXTA
				.getString("PRIORITY_CHANGE_CLIENT"),
				client.getName(), String.valueOf(newPrio)));
		AdminMessageCreator admMess = new AdminMessageCreator(
				AdminManager.PRIORITY_CLIENT_CHANGE, client.getPeerIDString(),
				_appPeer.getPeerJXTA().getPeerIDString());
		// The receiver parses PRIO as an int and ignores the order if it is not numeric.
		admMess.addAttribut("PRIO", String.valueOf(newPrio));
		InfoServersApp serveurs = ((CECILIAAdmin) _appPeer).getServersApp();
		for (int i = 0; i < serveurs.size(); i++) {
			serveurs.get(i).getPeerJXTA().sendMessage(admMess.createMessage());
		}
	}
	
	public void remoteChangeServerEngine(InfoPeerJXTA serveur, String newEngines[] ){
	    // Engines are joined with "|". For example, {"a","b"} gives "a|b", and an empty array
	    // gives an empty string.
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < newEngines.length; i++){
		sb.append(newEngines[i]);
		if (i<newEngines.length-1) sb.append("|");
	    }
	    Loggeur.log(getClass(), Loggeur.INFO, sb.toString());
	    // The UID is the target server's own peer id.
	    AdminMessageCreator admMess = new AdminMessageCreator(
			    AdminManager.CHANGE_ENGINES, serveur.getPeerIDString(),
			    _appPeer.getPeerJXTA().getPeerIDString());
        
        admMess.addAttribut("NEWENGINES", sb.toString());
        serveur.sendMessage(admMess.createMessage());
        
	}
}
