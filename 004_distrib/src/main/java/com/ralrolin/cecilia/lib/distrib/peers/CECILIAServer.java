package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.compute.ACeciliaBDDComputor;
import com.ralrolin.cecilia.lib.distrib.compute.ARALIA2Computor;
import com.ralrolin.cecilia.lib.distrib.compute.ARALIA4Computor;
import com.ralrolin.cecilia.lib.distrib.compute.Computor;
import com.ralrolin.cecilia.lib.distrib.compute.CxuComputor;
import com.ralrolin.cecilia.lib.distrib.compute.ServerComputingThread;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoAppList;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoClientApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoClientsApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.ihm.IHMServer;
import com.ralrolin.cecilia.lib.distrib.jxtautility.FileDirDeletor;
import com.ralrolin.cecilia.lib.distrib.jxtautility.LockUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonServer;
import com.ralrolin.cecilia.lib.distrib.request.ReqChangeListener;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.requestManagement.AdminManagerServeur;
import com.ralrolin.cecilia.lib.distrib.requestManagement.DistributorServer;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestConsigne;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestStockServer;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestTrash;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;
import com.ralrolin.cecilia.lib.distrib.xmlutility.XMLMessageCreator;

import java.awt.Frame;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;
import net.jxta.endpoint.StringMessageElement;

/**
 * Serveur du système JXTA pour Cécilia
 */
public class CECILIAServer
 implements AppPeer,
 MessagePrinter,
 PeerChangeListener,
 ReqChangeListener {
	/**
	 * Classe en charge de la connexion
	 */
	protected PeerServer _peerServer;

	/**
	 * Les clients applicatifs connus du serveur
	 */
	protected InfoClientsApp _clientsApp;

	/**
	 * Stock des requetes recues a traiter
	 */
	protected RequestStockServer _requestStock;

	/**
	 * Trash des requetes pour eviter la perte des references durent le cycle de
	 * vie.
	 */
	protected RequestTrash _trash;

	/**
	 * Classe appelé pour lancer les calculs
	 */
	protected ServerComputingThread _computor;

	/**
	 * Processus charge d'effectuer les echanges entre le stock de requetes et le
	 * moteur de calcul.
	 */
	protected DistributorServer _distributor;

	/**
	 * Manager charge de gerer les requetes d'informations, d'état du serveur
	 * demandees par les clients
	 */
	protected AdminManagerServeur _admManager;

	/**
	 * Fenetre de gestion principale du serveur
	 */
	protected Window _ihm;

	/**
	 * Requete non envoyable car le client n'etait pas present.
	 */
	private Map<String, RequestConsigne> _consignes =
		new HashMap<String, RequestConsigne>();

	/**
	 * Référence sur l'unique instance du serveur
	 */
	private static CECILIAServer _singletonServeur;

	/**
	 * Gestion multithreadé.
	 */
	private static ThreadLocal<Boolean> __singletonServerLocal =
		new ThreadLocal<Boolean>();

	/** Definie si le shutdown de la classe a deja était fait. */
	private static volatile short __singletonServerShutdown = 0;

	/** Verrou propre a l'arret du serveur, distinct du verrou de la classe. */
	private static final Object __shutdownLock = new Object();

	/**
	 * Renvoie l'unique instance du serveur, creee et initialisee au premier
	 * appel.
	 */
	public static synchronized CECILIAServer getServer() {
		// The per-thread flag lets a thread that has already obtained the instance skip the class
		// lock. The first call on each thread still goes through the synchronized block.
		if (__singletonServerLocal.get() == null) {
			synchronized (CECILIAServer.class) {
				{
					if (_singletonServeur == null) {
						// The lock is taken before the instance is built, and shutdown() removes
						// it again. The shutdown hook is registered before init(), so a JVM exit
						// during init still runs shutdown().
						LockUtility.createLock(true);
						_singletonServeur = new CECILIAServer();
						Runtime.getRuntime().addShutdownHook(new Thread() {
							public void run() {
								_singletonServeur.shutdown();
							}
						});
						// init() runs after _singletonServeur is assigned, so isActive() already
						// returns true while the server is still starting.
						_singletonServeur.init();

					}
					__singletonServerLocal.set(Boolean.TRUE);
				}
			}
		}
		return _singletonServeur;
	}

	/**
	 * Teste l'etat du serveur.
	 * @return true si le serveur est actif.
	 */

	public static boolean isActive() {
		if (_singletonServeur != null) {
			return true;
		}
		return false;
	}

	/**
	 * Constructeur privé du singleton : attend le délai de lancement puis cree
	 * les composants du serveur.
	 */
	private CECILIAServer() {
		// Startup waits this many seconds first (system property, default 180). A value of 0 skips
		// the wait and the countdown.
		int delay = Integer.getInteger("cecilia.jxta.launch.delay", 180).intValue();
		attente(delay);
		_clientsApp = new InfoClientsApp();
		_requestStock = new RequestStockServer(this);
		_trash = new RequestTrash();
		_computor = new ServerComputingThread(this);
		_peerServer = new PeerServer(this);
		_distributor = new DistributorServer(this);
		_admManager = new AdminManagerServeur(this);
	}

	/**
	 * Initialise le serveur.
	 */

	private void init() {
		// The temp directory is emptied only when the system property is set to true. This happens
		// before the engines are registered and before JXTA starts.
		if (Boolean.getBoolean("cecilia.jxta.temp.empty.startup")) {
			FileDirDeletor.emptyDir(JXTAProperties.getTempDir());
		}
		addcomputors();
		displayEngines();
		_peerServer.startJxta();
		_computor.start();
		_distributor.start();

		// Execution blocks here until a connection is established. The server is logged as
		// launched only after that.
		_peerServer.waitForConnection();
		_peerServer.periodicDisplayRemote();

		Loggeur.log(this.getClass(), Loggeur.INFO, ResJXTA
			.getString("SERVER_LAUNCHED"));

		// Thread en charge de verifier si les clients avec des requetes
		// consignées sont présent.
		Timer consigneWatcher = new Timer("CONSIGNE", true);
		// This daemon timer does not keep the JVM alive. It asks each client that has consigned
		// requests for its status. The first run is immediate, and the period is a system property
		// in ms (default 60000).
		consigneWatcher.schedule(new TimerTask() {
			@Override
			public void run() {
				verifyConsignedPeer();
			}
		}, 0, Integer.getInteger("cecilia.jxta.verify.consigne.time", 60000)
			.intValue());

		// The window is not opened if shutdown() has already started or finished during startup.
		if (JXTAProperties.getBoolProperty("cecilia.jxta.ihm")
			&& (__singletonServerShutdown == 0)) {
			_ihm = new IHMServer((Frame) null);
			((IHMServer) _ihm).init(this);
			((IHMServer) _ihm).setVisible(true);
		}
	}

	/**
	 * Affiche le compte a rebours du lancement et attend
	 * @param sec le temps d'attente.
	 */

	private void attente(int sec) {

		if (sec == 0) {
			return;
		}
		try {
			// An interrupt stops the countdown early, and the constructor then goes on to build
			// the components anyway.
			for (int i = 0; i < 10; i++) {
				printInfo("Launching in " + (sec - i * sec / 10) + " secondes");
				// The wait runs in ten equal steps using integer division. With 180 the message
				// counts 180, 162 ... 18 and each step sleeps 18 s. With a delay below 10, each
				// step sleeps 0 ms, so there is no real wait. With 25, the total is 20 s, not 25.
				Thread.sleep(sec / 10 * 1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Traite une nouvelle requete de calcul recue d'un client.
	 * @param info le message cecilia à manager.
	 */

	public void manageCeciliaRequestMessage(Message message,
		MessageInfoAnalyser info) {
		String reqID = info.getAttribut("UID");
		Request req = new Request(reqID);
		req.addChangeListener(this);
		// The request listens to its own state changes before its first transition. As a result,
		// the NEW_2_WAIT_COMPUTING event already reaches requestStateChange.
		req.initialiseFromMessage(info);
		ReqAutomatonServer.fireEvent(req,
			ReqAutomatonServer.EvtServer.NEW_2_WAIT_COMPUTING);
		_peerServer.print(MessageFormat.format(ResJXTA
			.getString("RECEPTION_NEW_REQUEST"), _clientsApp.getClient(req
			.getClientID()).getName(), req.getShortNumber()));
		// The request enters the stock only after it has reached the waiting state.
		_requestStock.addRequest(req);
	}

	/**
	 * Traite un message d'etat de requete envoye par le client.
	 * @param info le message dont on lit les informations
	 */
	public void manageStateMessage(MessageInfoAnalyser info) {
		String reqStr = info.getAttribut("UID");
		String senderID = info.getAttribut("SENDERID");
		assert reqStr != null;
		Request req = _requestStock.getRequest(reqStr);
		if (req == null) {
			Loggeur.log(this.getClass(), Loggeur.DEBUG,
				"RequestReceiverServer(1)" + reqStr);
			return;
		}
		// A state message is accepted only from the client that owns the request. Anything else is
		// logged and ignored.
		if (!req.getClientID().equals(senderID)) {
			Loggeur.log(this.getClass(), Loggeur.INFO, ResJXTA
				.getString("REQUEST_INVALID_SERVER_FOR_REQ")
				+ req.getShortNumber());
			return;
		}

		String stateStr = info.getAttribut("STATUS");
		// ReqState.valueOf throws IllegalArgumentException for an unknown name, and
		// NullPointerException when STATUS is missing. It never returns null.
		ReqState state = ReqState.valueOf(stateStr);
		if (state == null) {
			throw new ReqAutomatonException(req, req.getState(), null);
		}
		// Only these three states coming from a client are acted on. Any other value is logged as
		// an error.
		switch (state) {
		case RESULT_SENT:
			ReqAutomatonClient.fireEvent(req,
				ReqAutomatonClient.EvtClient.SENDING_RESULT_2_RESULT_SENT);
			break;
		case RESULTS_TRANSFERT_ERROR:
			ReqAutomatonClient.fireEvent(req,
				ReqAutomatonClient.EvtClient.SENDING_RESULT_2_RESULTS_TRANFERT_ERROR);
			break;
		case CANCEL_BY_SOFTWARE:
			ReqAutomatonClient.fireEvent(req,
				ReqAutomatonClient.EvtClient.CANCEL_BY_SOFTWARE);
			break;
		default:
			Loggeur.log(this.getClass(), Loggeur.ERROR, ResJXTA
				.getString("ADMIN_UNKNOWN_ADMIN_MESSAGE"));
		}
	}

	/**
	 * Permet de traiter les informations liés a l'administration du serveur si
	 * elles viennent de remote.
	 * @param info le message a traiter.
	 */

	public void manageAdminMessage(Message message, MessageInfoAnalyser info) {
		_admManager.manageAdminMessage(message, info);
	}

	/**
	 * Envoie le status du serveur à distance.
	 */

	public void sendInfo() {
		_admManager.remoteSendInfo();
	}

	/**
	 * Envoie un refus de connection au clientApp en fonction de moteur iterdits
	 * @param clientApp
	 */
	public void refuseConnection(InfoClientApp clientApp) {
		_admManager.refuseConnection(clientApp);
	}

	/**
	 * Renvoie un élément de message contenant les informations du serveur sur
	 * son état.
	 * @return l'élément de message d'état
	 */
	public MessageElement createInfoElement() {
		HashMap<String, String> attMap = new HashMap<String, String>();
		int reqToCompute = _requestStock.size();
		attMap.put("STOCKSIZE", String.valueOf(reqToCompute));
		attMap.put("SHUTINGDOWN", (_peerServer.isShutingDown() ? "true"
			: "false"));
		Request req = _computor.getCurrentReq();
		// A single space is sent when no request is being computed.
		attMap.put("CURRENTREQUEST", (req != null ? req.getID() : " "));
		List<String> engines = _computor.getAuthorizedEnginesList();
		// The engines are joined with commas and no spaces, for example "ARALIA,BAN". An empty
		// list gives an empty attribute.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < engines.size(); i++) {
			if (i > 0)
				sb.append(",");
			sb.append(engines.get(i));
		}
		attMap.put("AUTHORIZEDENGINES", sb.toString());

		XMLMessageCreator messageXML = new XMLMessageCreator();
		messageXML.addEntity("STATRESPONSE", attMap, null);
		return new StringMessageElement("STATRESPONSE", messageXML.toString(), null);
	}

	/**
	 * Rajoute les moteurs des calculs cablees en dur
	 */
	protected void addcomputors() {
		// TESTFILE is always registered. The other engines are registered only if verifyEngine()
		// accepts them.
		_computor.addComputor("TESTFILE", new CxuComputor());
		ARALIA2Computor engine = new ARALIA2Computor();
		if (engine.verifyEngine()) {
			_computor.addComputor("ARALIA", engine);
		}

		ARALIA4Computor engine1 = new ARALIA4Computor();
		if (engine1.verifyEngine()) {
			_computor.addComputor("ARALIA4", engine1);
		}

		ACeciliaBDDComputor engine2 = new ACeciliaBDDComputor();
		if (engine2.verifyEngine()) {
			_computor.addComputor("CECILIABDD", engine2);
		}

		// Loading BAN if it is on classpath
		try {
			Class cl =
				Class.forName("com.ralrolin.cecilia.lib.distrib.compute.BANExternalComputor");

			Computor ban = (Computor) cl.getDeclaredConstructor().newInstance();
			if (ban.verifyEngine()) {
				_computor.addComputor("BAN", ban);
			}
		} catch (Throwable e) {
			Loggeur.log(this.getClass(), Loggeur.WARNING, ResJXTA
				.getString("ENGINE_BAN_NOT_IN_PATH"));
		}
		// Loading internal BAN if its library is on classpath
		try {
			// This probe checks that the BAN library is present before BANComputor is loaded. If
			// the library is missing, iBAN is skipped with a warning.
			Class.forName("com.ralrolin.cecilia.lib.ban.BanProcessListener");
			Class cl =
				Class.forName("com.ralrolin.cecilia.lib.distrib.compute.BANComputor");

			Computor ban = (Computor) cl.getDeclaredConstructor().newInstance();
			if (ban.verifyEngine()) {
				_computor.addComputor("iBAN", ban);
			}
		} catch (Throwable e) {
			Loggeur.log(this.getClass(), Loggeur.WARNING, ResJXTA
				.getString("ENGINE_BAN_NOT_IN_PATH"));
		}

	}

	/**
	 * Configure dynamiquement les moteurs autorisés explicitement.
	 * @param authorized les moteurs permis.
	 */

	public void setAuthorizedEngine(List<String> authorized) {
		// The new authorisation list is pushed to remote peers right away.
		_computor.setAuthorizedEnginesList(authorized);
		sendInfo();
	}

	/**
	 * Affichage d'erreurs
	 * @param s un message d'erreur.
	 */
	public void printError(String s) {
		Loggeur.log(this.getClass(), Loggeur.ERROR, s);
	}

	/**
	 * Renvoie le stock de requetes du serveur
	 * @return le stock de requêtes
	 */
	public RequestStockServer getRequestStock() {
		return _requestStock;
	}

	/**
	 * Accede à la liste des consignes.
	 * @return retourn les consignes definies pour les clients.
	 */
	public Map<String, RequestConsigne> getRequestsConsigne() {
		return _consignes;
	}

	/**
	 * Acces au trash de requetes.
	 * @return le trash de requetes.
	 */

	public RequestTrash getRequestTrash() {
		return _trash;
	}

	/**
	 * Affichage d'information
	 * @param s un message d'information.
	 */
	public void printInfo(String s) {
		Loggeur.log(this.getClass(), Loggeur.INFO, s);
	}

	/**
	 * Affiche la liste des moteurs
	 */
	public void displayEngines() {
		StringBuffer info = new StringBuffer(64);
		info.append("Moteurs = {");
		for (Iterator it = _computor.getEnginesList().iterator(); it.hasNext();) {
			String moteur = (String) it.next();
			info.append(moteur);
			if (it.hasNext()) {
				info.append(",");
			}
		}
		info.append("}");
		printInfo(info.toString());
	}

	/**
	 * Acces au computor de la classe.
	 * @return le ServerComputing de la classe
	 */
	public ServerComputingThread getComputor() {
		return _computor;
	}

	/**
	 * Acce au PeerServer
	 */
	public PeerJXTA getPeerJXTA() {
		return _peerServer;
	}

	/**
	 * Le changment d'état du peer se reflete dans le serveur. Cela concerne la
	 * perte ou la (re)connection du client. Cela a une influence sur les
	 * requetes dont le client est responsable. Statut 1 : connecte, 0 : non
	 * connecte.
	 */
	public void peerStatusChange(String peerID, int oldStatus, int newStatus,
		Reason reason) {
		InfoPeerJXTA peer = _peerServer.getRemotePeer(peerID);
		if (peer == null) {
			Loggeur.log(this.getClass(), Loggeur.ERROR, MessageFormat.format(ResJXTA
				.getString("NETWORK_CLIENT_DISCONNECTED"), peerID));
			return;
		}
		// A loss of connection that is not caused by a broken pipe or a remote close is treated as
		// temporary. The client's requests drop to the lowest priority and a consigne is created.
		// A pipe failure instead disconnects the client for good.
		if (oldStatus == 1 && newStatus == 0) {
			if ((reason != Reason.BECAUSE_OF_BROKEN_PIPE)
				&& (reason != Reason.BECAUSE_OF_PIPE_CLOSED_BY_REMOTE)) {
				// Mettre les requetes de ce client en priorité minimum et
				// creer une consigne ; elles seront reprises a la
				// reconnexion du client.
				ArrayList<Request> reqs = _requestStock.getClientRequests(peerID);
				Loggeur.log(this.getClass(), Loggeur.DEBUG, MessageFormat
					.format(ResJXTA.getString("NETWORK_CLIENT_REQUEST_REMOVED"),
						String.valueOf(reqs.size())));

				for (Iterator it = reqs.iterator(); it.hasNext();) {
					Request request = (Request) it.next();
					request.setPriority(Integer.MIN_VALUE);
				}

				RequestConsigne consigne = new RequestConsigne(peer);
				Loggeur.log(this.getClass(), Loggeur.DEBUG, MessageFormat
					.format(ResJXTA.getString("NETWORK_CLIENT_NOT_ONLINE_CONSIGNE_CREATED"),
						peer.getName()));
				// Each peer has at most one consigne. Putting a new one replaces the previous
				// consigne, and that replacement is logged as fatal.
				RequestConsigne oldConsigne = _consignes.put(peerID, consigne);
				if (oldConsigne != null) {
					Loggeur.log(this.getClass(), Loggeur.FATAL,
						"Double Consigne :" + peer.getName());
				}
			} else {
				disconnectClient(peer, reason);
			}

		} else if (newStatus == 1 && oldStatus == 0) {
			// Le client est reconnecté
			// Il faut donc retransferer les requetes consignées;
			RequestConsigne consigne = _consignes.remove(peerID);
			if (consigne != null) {
				List<Request> inConsigne = consigne.flush();
				for (Request request : inConsigne) {
					_requestStock.addRequest(request);
				}
			}
		} else if ((newStatus == 0)
			&& (oldStatus == 0)) {
			if ((reason == Reason.BECAUSE_OF_BROKEN_PIPE)
				|| (reason == Reason.BECAUSE_OF_PIPE_CLOSED_BY_REMOTE)) {
				disconnectClient(peer, reason);
			}
		}
	}

	/**
	 * Deconnecte effectivement le client et abandonne ses requetes, y compris
	 * celles consignees.
	 * @param peer le peer du client
	 * @param reason la raison de la deconnexion
	 */

	private void disconnectClient(InfoPeerJXTA peer, Reason reason) {
		String peerID = peer.getPeerIDString();
		Loggeur.log(this.getClass(), Loggeur.INFO, MessageFormat.format(ResJXTA
			.getString("NETWORK_CLIENT_DISCONNECTED"), peer.getName()));
		Loggeur.log(this.getClass(), Loggeur.INFO, "Reason = " + reason.name());
		// The client is forgotten before its requests fail. Requests still in the stock get
		// NETWORK_DISCONNECT, which removes them through requestStateChange.
		_clientsApp.removeClient(_clientsApp.getClient(peerID));
		peer.closeConnection();
		ArrayList<Request> reqs = _requestStock.getClientRequests(peerID);
		Loggeur.log(this.getClass(), Loggeur.DEBUG, MessageFormat
			.format(ResJXTA.getString("NETWORK_CLIENT_REQUEST_REMOVED"),
				String.valueOf(reqs.size())));

		for (Iterator it = reqs.iterator(); it.hasNext();) {
			Request request = (Request) it.next();
			ReqAutomatonServer.fireEvent(request,
				ReqAutomatonServer.EvtServer.NETWORK_DISCONNECT);

		}
		RequestConsigne consigne = _consignes.remove(peerID);
		if (consigne != null) {
			List<Request> inConsigne = consigne.flush();
			for (Request request : inConsigne) {
				ReqAutomatonServer.fireEvent(request,
					ReqAutomatonServer.EvtServer.NETWORK_DISCONNECT);
				// Consigned requests are put in the trash so that they stay referenced after being
				// abandoned.
				_trash.add(request);
			}
		}
	}

	/**
	 * Demande regulierement des informations aux clients ayant des requetes
	 * consignees.
	 */
	private void verifyConsignedPeer() {
		// The timer thread iterates over this plain HashMap while peer events may modify it at the
		// same time.
		Set<String> ids = _consignes.keySet();
		for (String id : ids) {
			_admManager.remoteAskForInfo(id);
		}
	}

	/**
	 * Reagit au changement d'etat d'une requete : informe le client si
	 * necessaire et libere les requetes terminees.
	 * @param req la requete
	 * @param oldState etat du quelle elle vient
	 * @param newState l'etat du quelle elle va
	 */
	public void requestStateChange(final Request req, ReqState oldState,
		ReqState newState) {
		if (ReqAutomatonServer.mustBeReportedToRemote(newState)) {
			_distributor.remoteSendRequestStatus(req);
		}
		// In these terminal states the request leaves the stock and goes to the trash, and its
		// files are deleted.
		if ((newState == ReqState.RESULT_SENT)
			|| (newState == ReqState.NETWORK_DISCONNECT)
			|| (newState == ReqState.CANCEL_BY_USER)
			|| (newState == ReqState.CANCEL_BY_SOFTWARE)) {
			_requestStock.removeRequest(req);
			_trash.add(req);
			req.deleteNeededFile();
			req.deleteResultFiles();
		}
		// Admin cancellation is cleaned up only after a 10 s delay on a separate thread, so the
		// status report to the client is sent before the files disappear.
		if (newState == ReqState.CANCEL_BY_ADMIN) {
			new Thread("CANCEL_BY_ADMIN") {
				public void run() {
					try {
						sleep(10000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					_requestStock.removeRequest(req);
					_trash.add(req);
					req.deleteNeededFile();
					req.deleteResultFiles();
				}
			}.start();
		}
		ReqState state = ReqState.RESULTS_TRANSFERT_ERROR;

	}

	/**
	 * Renvoie le ClientApp, tenu a jour dans la classe en fonction des evenement
	 * du peerServer et contenant la liste des clientsApp.
	 */
	public InfoClientsApp getClientsApp() {
		return _clientsApp;
	}

	public InfoAppList getRemoteAppList() {
		return getClientsApp();
	}

	/**
	 * Boucle bloquante tant que la queue de requetes du stockServer ne s'est pas
	 * drainé.
	 * @param maxTimeToWait durée maximale ou le serveur attend que les requetes
	 *          soient terminées.
	 */

	public void waitEmptyStock(long maxTimeToWait) {
		long begin = System.currentTimeMillis();
		// The stock is polled every 100 ms. The wait ends once the stock is empty or maxTimeToWait
		// ms have passed, checked after each sleep. A value of 0 or less still waits one poll.
		while (_requestStock.size() != 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if ((System.currentTimeMillis() - begin) > maxTimeToWait) {
				break;
			}
		}

	}

	/**
	 * Arrete le serveur.
	 */
	public void shutdown() {
		Loggeur.log(this.getClass(), Loggeur.DEBUG, "Server shutdown call");
		synchronized (__shutdownLock) {
			// Only the first call does the shutdown work, whether it comes from stop() or the
			// hook. The state then ends at 2, which init() also checks before opening the window.
			if (__singletonServerShutdown == 0) {
				__singletonServerShutdown = 1;
				if (_ihm != null) {
					try {
						_ihm.dispose();
					} catch (Exception e) {
						Loggeur.log(this.getClass(), Loggeur.WARNING, e);
					}
				}
				_peerServer.stop();
				// The computing and distribution threads are stopped only if they were started.
				if (_computor.isAlive()) {
					_computor.stopComputing();
					_computor.shutDownComputor();
				}
				if (_distributor.isAlive()) {
					_distributor.stopDistribution();
				}
				LockUtility.removeLock();
			}
			__singletonServerShutdown = 2;
		}
	}

	/**
	 * Lance le serveur.
	 * @param args
	 */

	public static void main(String[] args) {
		JXTAProperties.initLaunchIni();

		getServer();
	}

	/**
	 * Arrets proprement le CECILIA server et le JVM.
	 */

	public static void stop() {
		Loggeur.log(CECILIAServer.class, Loggeur.INFO, ResJXTA.getString("STOP"));
		if (_singletonServeur != null) {
			_singletonServeur.shutdown();
		}
		// The JVM exits even when no instance was ever created. The shutdown hook calls shutdown()
		// again, which does nothing the second time.
		System.exit(0);
	}

}
