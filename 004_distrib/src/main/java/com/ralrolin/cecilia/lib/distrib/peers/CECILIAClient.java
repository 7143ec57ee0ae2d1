/*
 * Runs the client side of request distribution over JXTA as one shared instance per JVM.
 * getCECILIAClient builds it, registers a shutdown hook and starts JXTA. Startup then collects the
 * usable servers, registers the engine preprocessors and starts the distributor, and finally sets
 * a ready flag that most public methods wait on. Callers create requests, preprocess them into the
 * stock and diffuse input files to every usable server, while the distributor and the request
 * receiver exchange the requests with those servers. State changes come back through
 * requestStateChange, which drives retries, timeouts, result copying and the move of finished
 * requests to the trash; peer status and server stock events drop dead servers, reassign their
 * requests or give idle servers more work.
 */
package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.compute.AraliaPreAndPostProcessor;
import com.ralrolin.cecilia.lib.distrib.compute.ClientProcessor;
import com.ralrolin.cecilia.lib.distrib.compute.Computor;
import com.ralrolin.cecilia.lib.distrib.compute.CxuComputor;
import com.ralrolin.cecilia.lib.distrib.compute.PreAndPostProcessor;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoAppList;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServersApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.entityinfo.RemoteServerChangeListener;
import com.ralrolin.cecilia.lib.distrib.filetransfert.ByteFileSender;
import com.ralrolin.cecilia.lib.distrib.filetransfert.FileCopy;
import com.ralrolin.cecilia.lib.distrib.filetransfert.FileNameUtility;
import com.ralrolin.cecilia.lib.distrib.ihm.IHMClient;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.FileDirDeletor;
import com.ralrolin.cecilia.lib.distrib.jxtautility.LockUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.NetworkUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.Command;
import com.ralrolin.cecilia.lib.distrib.request.CommandFileWriter;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonClient.EvtClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqAutomatonException;
import com.ralrolin.cecilia.lib.distrib.request.ReqChangeListener;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.ReqSurveyorClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.requestManagement.AdminManagerClient;
import com.ralrolin.cecilia.lib.distrib.requestManagement.DistributorClient;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestReceiverClient;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestStockClient;
import com.ralrolin.cecilia.lib.distrib.requestManagement.RequestTrash;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;
import com.ralrolin.cecilia.lib.distrib.xmlutility.XMLMessageCreator;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.MessageElement;
import net.jxta.endpoint.StringMessageElement;

/**
 * Registers itself as the request, remote server and message listener of the objects it creates,
 * so those objects call back into this single instance.
 */
public class CECILIAClient
        extends CECILIAConnectedToServers
        implements MessagePrinter, RemoteServerChangeListener, ReqChangeListener {
    // Unique Instance
    private static ThreadLocal<Boolean> __singletonClientLocal = new ThreadLocal<>();
    /**
     * Read by initReal and by the no-server rescan timer so that neither opens a window nor
     * rescans once shutdown has started; only shutdown writes it, always under the class lock.
     */
    private static short __singletonClientShutdown = 0; // 0 : running ; 1 : on cours d'arret ; 2 : arrete

    /**
     * Set once by getCECILIAClient and never reset in this class, so isActive keeps returning true
     * even after shutdown.
     */
    protected static CECILIAClient _singletonClient;

    // Tout ce qui s'appuie sur PeerClient
    private Object _peerClientMutex = new Object(); // les stop des composants de CECILIAClient doivent se faire dans une
                                                // section critique
    protected PeerClient _peerClient;

    // differents compteur pour crée un nom unique de fichier ou de requete
    protected int _fileCounter;
    /**
     * Both counters are only changed under their own mutex (mutexNextID and mutexFileCount), so
     * concurrent callers never get the same request or file name.
     */
    protected int _requestCounter;

    /**
     * Filled by makeUniqueFileID; getLocalFileName reads it to turn a unique network name back
     * into the local path where results are copied and where the command file is deleted.
     */
    protected Map<String, String> _fileNamesMap; // identifiant et nom du fichier original
    /**
     * Second dash-separated token of the JXTA peer ID, computed in initReal; it prefixes every
     * request and file name, which is why those methods wait for readiness first.
     */
    protected String _shortID;

    // differents composant necessaire au processus de distribution des requetes
    protected RequestStockClient _stock;
    /**
     * Receives requests once they reach an absorbing state; waitEmptyTrash polls its size.
     */
    protected RequestTrash _trash;
    /**
     * Stopped and restarted around each network refresh, so no request is handed out while the
     * server list is being rebuilt.
     */
    protected DistributorClient _distributor;
    /**
     * Holds one processor per engine name (see addPreprocessors); it also checks engines, handles
     * engine errors, runs the specific treatment step and formats engine error messages.
     */
    protected ClientProcessor _preprocessor;
    /**
     * Handles response, issue and state messages from servers, working on the same stock instance
     * as this class.
     */
    protected RequestReceiverClient _reqManager;

    /**
     * Current client window; each displayIHM call hides and disposes it before creating a new one.
     */
    protected IHMClient _ihm;

    /**
     * Set true only at the end of the locked part of initReal; waitReady polls it, so callers
     * block until JXTA, the short ID, the server list and the distributor all exist.
     */
    private boolean _ready = false;

    /**
     * Non-blocking variant: JXTA startup runs on a background thread and the instance is returned
     * before it is ready.
     */
    public static synchronized CECILIAClient getCECILIAClient() {
        return getCECILIAClient(false);
    }

    /**
     * On the first call in the process the method takes the lock through LockUtility, builds the
     * instance, registers a shutdown hook that calls shutdown and then runs init, so the hook
     * exists even if startup fails. The ThreadLocal marks threads that already passed through the
     * class lock, so their later calls return the field directly. With bloquant true the call
     * returns only after initReal ends; otherwise it returns at once.
     */
    public static synchronized CECILIAClient getCECILIAClient(boolean bloquant) {
        if (__singletonClientLocal.get() == null) {
            synchronized (CECILIAClient.class) {
                if (_singletonClient == null) {
                    LockUtility.createLock(true);
                    _singletonClient = new CECILIAClient();
                    Runtime.getRuntime().addShutdownHook(new Thread() {
                        public void run() {
                            _singletonClient.shutdown();
                        }
                    });
                    _singletonClient.init(bloquant);
                }
                // Le thread courant est marque comme ayant deja obtenu l'instance unique
                __singletonClientLocal.set(Boolean.TRUE);
            }
        }

        return _singletonClient;
    }

    /**
     * True as soon as the instance exists, whether or not it is ready or already shut down.
     */
    public static boolean isActive() {
        if (_singletonClient != null)
            return true;
        return false;
    }

    // Listener sur le search server
    static List<DistribClientListener> _distribClientListeners = new ArrayList<DistribClientListener>();

    /**
     * Implemented by code that wants to hear about server searches; this class only keeps the
     * static list and never calls callbackSearchServer itself.
     */
    public interface DistribClientListener {
        public void callbackSearchServer();
    }

    /**
     * A listener already present (by equals) is not added twice, so removing it once is enough.
     */
    public static void addDistribClientListener(DistribClientListener listener) {
        if (!_distribClientListeners.contains(listener))
            _distribClientListeners.add(listener);
    }

    public static void removeDistribClientListener(DistribClientListener listener) {
        _distribClientListeners.remove(listener);
    }

    /**
     * True when at least one listener is registered.
     */
    public static boolean withOneOrMoreDistribClient() {
        if (_distribClientListeners.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds every component without any network activity; the peer client, distributor,
     * preprocessor, admin manager and receiver all get this instance, and the receiver shares
     * _stock. _serversApp and _admManager are fields inherited from the superclass.
     */
    protected CECILIAClient() {
        _fileCounter = 0;
        _requestCounter = 0;
        _stock = new RequestStockClient();
        _trash = new RequestTrash();
        _fileNamesMap = new HashMap<String, String>();

        _peerClient = new PeerClient(this);

        _serversApp = new InfoServersApp();
        _distributor = new DistributorClient(this);
        _preprocessor = new ClientProcessor(this);

        _admManager = new AdminManagerClient(this);

        _reqManager = new RequestReceiverClient(_stock, this);

    }

    /**
     * With bloquant the caller's thread runs the whole startup; otherwise a thread named
     * DISTRIB-CLIENT-LAUNCH does.
     */
    private void init(boolean bloquant) {
        if (bloquant) {
            initReal();
        } else {
            new Thread("DISTRIB-CLIENT-LAUNCH") {
                public void run() {
                    initReal();
                }
            }.start();
        }
    }

    /**
     * Runs the startup in two locked steps on the same mutex that shutdown takes, so shutdown can
     * never stop the peer while it is starting or while the server list is being built.
     */
    private void initReal() {
        synchronized (_peerClientMutex) {
            _peerClient.startJxta();
        }

        // un fois que jxta à demarrerer je peux partir a la recherche des serveur

        synchronized (_peerClientMutex) {
            // The short ID can only be derived once JXTA has started and the peer ID is known; it
            // must exist before any request or file name is created.
            _shortID = createShortPeerID(_peerClient.getPeerIDString());
            createInfosServersApp();
            addPreprocessors();
            _distributor.start();
            _peerClient.periodicDisplayRemote();
            if (JXTAProperties.getBoolProperty("cecilia.jxta.ihm")) {
                if (__singletonClientShutdown == 0) // Si à la sortie du lock on est deja dans un arret on essaie pas de
                                                    // forcer un ihm
                    displayIHM((JFrame) null, false);
            }
            // Readiness is only reached after the distributor has started, so requests queued by
            // waiting callers immediately have a running distributor.
            _ready = true;
        }

        // Boolean.getBoolean reads a system property and is false when it is absent, so the temp
        // directory is only emptied when this is explicitly asked for.
        if (Boolean.getBoolean("cecilia.jxta.temp.empty.startup")) {
            FileDirDeletor.emptyDir(JXTAProperties.getTempDir());
        }

        // When no usable server was found, a single rescan is scheduled after
        // cecilia.jxta.search.delay.noserver milliseconds (default 10000, logged as 10 through
        // delai / 1000); the Timer is a daemon, so it does not keep the JVM alive.
        if (getServersApp().size() == 0) {
            int delai = Integer.getInteger("cecilia.jxta.search.delay.noserver", 10000);
            Loggeur.log(getClass(), Loggeur.WARNING,
                    ResJXTA.msgFormat("NETWORK_SCAN_FINISHED_WITHOUT_PEER", delai / 1000));
            Timer refreshNetWorkSoon = new Timer("SCAN ASAP", true);

            TimerTask task = new TimerTask() {
                public void run() {
                    // The task runs once; it does nothing if shutdown has begun or a server
                    // appeared in the meantime.
                    if (__singletonClientShutdown > 0)
                        return;
                    if (CECILIAClient.this.getServersApp().size() > 0)
                        return;
                    // Nouvelle recherche si toujours aucun serveur
                    CECILIAClient.this.refreshNetwork();
                }
            };
            refreshNetWorkSoon.schedule(task, delai);
        }

        // Starts the inherited keep-alive mechanism only after the first server list exists.
        periodicKeepAliveConnection();
    }

    /**
     * Peers rejected by the last createInfosServersApp for a wrong version or a failed
     * authorization; the list is cleared and rebuilt on each call, and the getter returns the live
     * list, not a copy.
     */
    private List<InfoPeerJXTA> _connexionRefusedPeers = new ArrayList<InfoPeerJXTA>();

    public List<InfoPeerJXTA> getConnexionRefusedPeer() {
        return _connexionRefusedPeers;
    }

    /**
     * Rebuilds the server list from the JXTA remote peers while keeping each known server's use
     * flag.
     */
    private void createInfosServersApp() {
        Map<String, Boolean> toBeUsed = new HashMap<String, Boolean>();
        Iterator<InfoServerApp> olds = _serversApp.iterator();
        while (olds.hasNext()) {
            InfoServerApp infoServerApp = olds.next();
            // Snapshot of each server's shouldBeUsed flag, keyed by peer ID, taken before the list
            // is cleared.
            toBeUsed.put(infoServerApp.getPeerID(), infoServerApp.shouldBeUsed());
        }

        _serversApp.clear();
        _connexionRefusedPeers.clear();

        Iterator<InfoPeerJXTA> it = _peerClient.remotePeerIterator();
        while (it.hasNext()) {
            InfoPeerJXTA peer = it.next();
            // uniquement les serveurs en ligne (status 1)
            if (peer.getType().equals("SERVER") && peer.getStatus() == 1) {
                // The version check comes first, so a peer with a wrong version is refused even if
                // it would pass authorization; each peer ends up in exactly one of refused or
                // accepted.
                if (!peer.isGoodVersion()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ResJXTA.getString("NETWORK_CLIENT_FORBIDEN_WRONG_VERSION_MESSAGE"));
                    sb.append(" ");
                    sb.append(peer.getName());
                    sb.append(" ");
                    sb.append(peer.getVersion());
                    Loggeur.log(NetworkUtility.class, Loggeur.WARNING, sb.toString());
                    _connexionRefusedPeers.add(peer);
                } else if (!_peerClient.isAuthorized(peer, true /* Autorisation du Guest pour acceder a Cecilia */)) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ResJXTA.getString("NETWORK_CLIENT_FORBIDEN_MESSAGE"));
                    sb.append(" ");
                    sb.append(peer.getName());
                    sb.append(" ");
                    sb.append(peer.getVersion());
                    Loggeur.log(NetworkUtility.class, Loggeur.WARNING, sb.toString());
                    _connexionRefusedPeers.add(peer);
                } else {
                    InfoServerApp serverApp = new InfoServerApp(peer);
                    // pour etre au courant des demande d'arret
                    peer.addChangeListener(this);
                    serverApp.addChangeListener(this);

                    _serversApp.addServer(serverApp);
                }
            }
        }
        // Asks the accepted servers for their information before the old flags are put back.
        remoteAskInfo();
        // Recuperation des AutoUsage
        Iterator<InfoServerApp> news = _serversApp.iterator();
        while (news.hasNext()) {
            InfoServerApp infoServerApp = news.next();
            // A server seen before gets its previous flag back: if server A was switched off
            // before a refresh, it stays off afterwards. New servers keep the default set by
            // InfoServerApp.
            Boolean mustBeUsed = toBeUsed.get(infoServerApp.getPeerID());
            if (mustBeUsed != null) {
                infoServerApp.setToBeUSed(mustBeUsed.booleanValue());
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append(ResJXTA.getString("AVAILABLE_APP_SERVEUR"));
        sb.append("\n");
        sb.append(_serversApp.toString());
        Loggeur.log(getClass(), Loggeur.INFO, sb.toString());
    }

    /**
     * Stops distribution, drops servers that no longer answer, rebuilds the server list and then
     * restarts distribution, so no request is assigned to a server that is being removed.
     */
    public void refreshNetwork() {
        waitReady();

        if (_stock.size() > 0) {
            // Et seulement si j'ai des requêtes à traiter, je passe à l'état ANALYSE
            Loggeur.log(getClass(), Loggeur.WARNING, ResJXTA.getString("NETWORK_SCAN_ANALYSE"));
        }

        _distributor.stopDistributor();
        remoteAskInfo();
        // The peer client returns the peers it removed because they no longer answer; their server
        // entries must be removed here as well.
        ArrayList<InfoPeerJXTA> toBeTrashed = _peerClient.refreshNetwork();
        // Je dois egalement supprimer la peerApp associer ca le refresh réseau supprime
        // de la liste peerJXTA les serveurs qui ne repondent plus
        for (InfoPeerJXTA peerJXTA : toBeTrashed) {
            String peerID = peerJXTA.getPeerIDString();
            // Peers without an ID are skipped, since there is no key to look up.
            if (peerID != null) {
                _serversApp.removeServer(_serversApp.getServer(peerJXTA.getPeerIDString()));
            }
        }
        // The rebuild also reapplies the use flags of the servers that are still present.
        createInfosServersApp();

        _distributor.startDistributor();

    }

    // Suspend la distribution des requetes
    public void pauseDistribution() {
        _distributor.stopDistributor();
    }

    public void resumeDistribution() {
        // Restarts the distributor stopped by pauseDistribution or by a refresh.
        _distributor.startDistributor();
    }

    /**
     * The client is registered as a change listener, so every state change of the request reaches
     * requestStateChange; the full JXTA peer ID lets servers answer to this client.
     */
    public Request getNewRequest() {
        waitReady();
        Request req = new Request(getNextRequestID());
        req.addChangeListener(this);
        req.setClientID(_peerClient.getPeerIDString()); // ajout de l'identifiant JXTA du client
        return req;
    }

    public Command getCommandWriter(Request req) {
        return new Command(this, req);
    }

    /**
     * Returns a new command file writer bound to this client and to req; it can fail with
     * IOException when the writer is constructed.
     */
    public CommandFileWriter CommandFileWriter(Request req) throws IOException {
        return new CommandFileWriter(this, req);
    }

    /**
     * Preprocessing happens only once per request: the parsed flag makes later calls, such as
     * after a relaunch, put the request straight back into the stock.
     */
    public void addRequestToStock(Request req) {
        waitReady();
        if (!req.isParsed()) {
            // An unknown engine and a failed preprocessing lead to the same NEW_2_PREPROCESS_ERROR
            // event, and in both cases the request never enters the stock.
            if (!_preprocessor.isEngineOK(req)) {
                ReqAutomatonClient.fireEvent(req, EvtClient.NEW_2_PREPROCESS_ERROR);
                return;
            } else if (!_preprocessor.preProcess(req)) {
                ReqAutomatonClient.fireEvent(req, EvtClient.NEW_2_PREPROCESS_ERROR);
                return;
            } else
                req.setParsed(true);
        }

        _stock.addRequest(req);
    }

    /**
     * The local CANCEL_BY_USER event and the remote stop request both run on a new thread, so the
     * caller does not wait on the network.
     */
    public void cancelRequest(Request req, boolean stop) {
        new Thread() {
            public void run() {
                ReqAutomatonClient.fireEvent(req, EvtClient.CANCEL_BY_USER);
                _admManager.remoteStopRequest(req);
            }
        }.start();
    }

    /**
     * Drains the stock, firing CANCEL_BY_USER for each request it hands out, then asks every
     * server to stop all requests.
     */
    public void cancelAllRequest(boolean bloquant) {
        Loggeur.log(getClass(), Loggeur.INFO, "Cancel all request (bloquant=" + bloquant + ")");
        Thread cancelTh = new Thread("DISTRIB-CLIENT-CANCELALLREQUEST") {
            public void run() {
                Request req = null;
                while ((req = _stock.getNextRequest()) != null) {
                    ReqAutomatonClient.fireEvent(req, EvtClient.CANCEL_BY_USER);
                }
                _admManager.remoteStopAllRequest();
            }
        };
        // run() executes the cancellation on the caller's thread and returns when it is done;
        // start() runs it in the background.
        if (bloquant)
            cancelTh.run();
        else
            cancelTh.start();
    }

    /**
     * Always sends a remote stop first, then clears the server assignment and waits 100 ms before
     * firing RELAUNCH, so the request can be given to any server again.
     */
    public void relaunchRequest(Request req) {
        // je vais mettre systématiquement une demande de stop si ce n'es pas déjà fait
        remoteStopRequest(req);
        req.setServerID("");
        try {
            // courte attente avant la relance
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        ReqAutomatonClient.fireEvent(req, EvtClient.RELAUNCH);
    }

    public void remoteStopRequest(Request req) {
        _admManager.remoteStopRequest(req);
    }

    public void remoteStopRequests() {
        _admManager.remoteStopAllRequest();
    }

    public void remoteStopRequests(InfoServerApp server) {
        _admManager.remoteStopAllRequest(server);
    }

    private String mutexNextID = "mutexNextID";

    /**
     * The counter is read before it is incremented, so the first request is named with 0, the next
     * one with 1, and so on.
     */
    private String getNextRequestID() {
        waitReady();
        String reqID;
        synchronized (mutexNextID) {
            reqID = Request.createName(_shortID, _requestCounter);
            _requestCounter++;
        }
        return reqID;
    }

    // Nécessaire ca verifie quel est le type d'etat d'enregistrer afin d'afficher
    // une vrai erreur.
    public String getPertinentInfo(Request req) {
        StringBuffer sb = new StringBuffer();
        switch (req.getState()) {
            case TOO_MANY_ERRORS:
                sb.append(req.getHisto().getIemeState(req.getHisto().size() - 2).getDesc());
                int err = req.getGeneratedError();
                if (err != 0) {
                    sb.append(" (");
                    sb.append(_preprocessor.createMessage(req.getEngine(), err));
                    sb.append(")");
                }
                break;
            default:
                sb.append(req.getHisto().getIemeState(req.getHisto().size() - 1).getDesc());
        }
        return sb.toString();
    }

    // ===========================================//
    // Fonction de generation du nom unique des //
    // fichiers a traiter ou a recuperer. //
    // ===========================================//

    private String mutexFileCount = "mutexFileCount";

    /**
     * The counter is incremented before use, so the first unique file gets 1; the unique name maps
     * to fullPathName so that results can later be copied back to the original path.
     */
    public String makeUniqueFileID(String fullPathName, boolean forDiffuseFile) {
        waitReady();
        String uniqueName;
        synchronized (mutexFileCount) {
            _fileCounter++;
            uniqueName = FileNameUtility.createName(_shortID, _fileCounter, forDiffuseFile);
            _fileNamesMap.put(uniqueName, fullPathName);
        }
        return uniqueName;
    }

    // ===========================================//
    // Fonctions annexe faournissant des inform. //
    // relative au client. //
    // ===========================================//

    /**
     * Cree un identifiant court a partir de l'identifiant jxta.
     * 
     * @param peerID L'identifiant de jxta.
     * @return Identifiant manipulable par l'homme.
     */
    private String createShortPeerID(String peerID) {
        // Keeps the second dash-separated token: for "a-b-c" the result is "b". An ID without a
        // dash makes StringTokenizer throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(peerID, "-");
        st.nextToken(); // Remove the part before the first "-"
        return st.nextToken(); // Get only the PeerID information
    }

    public String getShortID() {
        return _shortID;
    }

    // -----------------------------------------//
    // Creation du message de status //
    // -----------------------------------------//
    public MessageElement createInfoElement() {
        // Counts only the requests in WAIT_COMPUTING at call time and wraps that number as the
        // STOCKSIZE attribute of a STATRESPONSE XML entity, sent as a string message element.
        HashMap<String, String> attMap = new HashMap<String, String>();

        // On compte en temps réel le nombre de requete qui attendent un traitement.
        attMap.put("STOCKSIZE", String.valueOf(_stock.getNbOfRequest(ReqState.WAIT_COMPUTING)));

        XMLMessageCreator messageXML = new XMLMessageCreator();
        messageXML.addEntity("STATRESPONSE", attMap, null);

        StringMessageElement elt = new StringMessageElement("STATRESPONSE", messageXML.toString(), null);
        return elt;
    }

    // ========================================//
    // Fonction de creation des pre-processeurs//
    // ========================================//

    protected void addPreprocessors() {
        _preprocessor.addComputor("TESTFILE", new CxuComputor());
        // ARALIA, ARALIA4 and CECILIABDD each get their own instance of the same processor type.
        _preprocessor.addComputor("ARALIA", new AraliaPreAndPostProcessor(this));
        _preprocessor.addComputor("ARALIA4", new AraliaPreAndPostProcessor(this));
        _preprocessor.addComputor("CECILIABDD", new AraliaPreAndPostProcessor(this));
        PreAndPostProcessor ban;
        // The BAN processors are loaded by reflection only when the BAN library class is on the
        // classpath; each try is independent, so one can be registered without the other.
        try {
            // verification de la presence de la bibliotheque BAN
            Class.forName("com.ralrolin.cecilia.lib.ban.BanProcessListener");
            Class cl = Class.forName("com.ralrolin.cecilia.lib.distrib.compute.BANExternalPreAndPostProcessor");
            ban = (PreAndPostProcessor) cl.getDeclaredConstructor().newInstance();
            _preprocessor.addComputor("BAN", ban);
        } catch (Throwable e) {
            Loggeur.log(this.getClass(), Loggeur.FINE, e);
        }

        try {
            // verification de la presence de la bibliotheque BAN
            Class.forName("com.ralrolin.cecilia.lib.ban.BanProcessListener");
            Class cl = Class.forName("com.ralrolin.cecilia.lib.distrib.compute.BANComputor");
            Computor ban2 = (Computor) cl.getDeclaredConstructor().newInstance();
            _preprocessor.addComputor("iBAN", (PreAndPostProcessor) ban2);
        } catch (Throwable e) {
            Loggeur.log(this.getClass(), Loggeur.FINE, e);
        }
        Loggeur.log(getClass(), Loggeur.INFO, "JXTAClientCompute: " + _preprocessor.toString());
    }

    // Fonctions d'envoie de fichier
    public boolean diffuseFile(File f, String uniqueName) {
        waitReady();
        // Fresh server information is needed so that canBeUsedForComputation reflects the current
        // state of each server.
        remoteAskInfo(); // avant de distribuer on recharge l'info serveur
        Loggeur.log(getClass(), Loggeur.INFO, "Diffuse " + f.getAbsolutePath() + " aka " + uniqueName);
        try {
            if (!f.exists()) {
                Loggeur.log(getClass(), Loggeur.ERROR, f.getAbsolutePath() + " not found");
                return false;
            } else if (!f.canRead()) {
                Loggeur.log(getClass(), Loggeur.ERROR, f.getAbsolutePath() + " not readable");
                return false;
            }
        } catch (SecurityException e) {
            Loggeur.log(getClass(), Loggeur.ERROR, e.getMessage());
            return false;
        }

        Iterator<InfoServerApp> it = _serversApp.iterator();
        boolean everythingOK = true;
        while (it.hasNext()) {
            InfoServerApp server = it.next();
            // Dans le cas ou le "server" n'est pas utilisable
            // je ne tente pas la diffusion
            if (server.canBeUsedForComputation()) {
                try {
                    ByteFileSender.sendFileTo(f, uniqueName, _peerClient.getPeerIDString(), server.getPeerJXTA());
                } catch (DistribException e) {
                    // Any DistribException marks the diffusion as failed; only the two known
                    // messages get a specific error text.
                    everythingOK = false;
                    if (e.getMessage().equals("Problem while reading file"))
                        printError("I/O Erreur sur un fichier : " + e.getFilename()
                                + ", impossible d'envoyer les fichiers au serveur " + server.getName());
                    else if (e.getMessage().equals("Problem while communicating with peer"))
                        printError("Erreur reseau, lors de l'envoie a " + server.getName());
                }
            }
        }

        return everythingOK;
    }

    /**
     * Demande le retrait d'un fichier diffuse
     * 
     * @param uniqueFileName Le nom du fichier partage
     */
    public void removeDiffusedFiles(String uniqueFileName) {
        _admManager.removeDiffusedFiles(uniqueFileName);
    }

    public void printError(String s) {
        Loggeur.log(getClass(), Loggeur.ERROR, s);
    }

    /**
     * Copies each result from the temp directory to the path registered for its unique name,
     * stopping at the first failure and returning false; files already copied stay in place. An
     * unregistered name gives a null path, which makes new File throw and leads to the same false
     * result.
     */
    public boolean copyResultFiles(Request req) {
        Iterator it = req.getResultFiles().iterator();
        while (it.hasNext()) {
            String uniqueName = (String) it.next();
            String localName = getLocalFileName(uniqueName);

            try {
                FileCopy.copyFile(new File(JXTAProperties.getTempDir(), uniqueName), new File(localName));
            } catch (Exception e) {
                Loggeur.log(getClass(), Loggeur.ERROR, e.getMessage());
                return false;
            }
        }
        return true;
    }

    // Nom du fichier original correspondant a un nom unique
    public String getLocalFileName(String uniqueFileName) {
        return _fileNamesMap.get(uniqueFileName);
    }

    // ========================//
    // Fonctions d'attente //
    // ========================//

    public RequestStockClient getRequestStock() {
        return _stock;
    }

    /**
     * Polls once per second; an interrupt is printed and the wait simply continues.
     */
    public void waitEmptyStock() {
        while (_stock.size() != 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public RequestTrash getRequestTrash() {
        return _trash;
    }

    /**
     * Same one-second polling as waitEmptyStock, here on the trash.
     */
    public void waitEmptyTrash() {
        while (_trash.size() != 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Permet d'attendre que le client soit pret a l'envoie de rquete
    public void waitReady() {
        while (!_ready) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public PeerJXTA getPeerJXTA() {
        return _peerClient;
    }

    // ========================================//
    // Les fonction de reception de messages //
    // en provenance du reseau JXTA. //
    // ========================================//

    public void manageAdminMessage(Message message, MessageInfoAnalyser info) {
        _admManager.manageAdminMessage(message, info);
    }

    public void manageCeciliaResponseMessage(Message message, MessageInfoAnalyser info) {
        _reqManager.manageCeciliaResponseMessage(message, info);
    }

    public void manageCeciliaIssueMessage(Message message, MessageInfoAnalyser info) {
        _reqManager.manageCeciliaIssueMessage(message, info);
    }

    public void manageStateMessage(MessageInfoAnalyser info) {
        _reqManager.manageStateMessage(info);
    }

    // ================================ //
    // Fonction relative au serveur //
    // ================================ //

    /**
     * Renvoie les serveurs d'application connus du client.
     * 
     * @return Les serveurs d'application.
     */
    public InfoServersApp getServersApp() {
        return _serversApp;
    }

    /**
     * Returns the same server list object, seen as an InfoAppList.
     */
    public InfoAppList getRemoteAppList() {
        return getServersApp();
    }

    /**
     * Renvoie le nombre de serveur en etat de marche (ok)
     * 
     * @return Le nombre de serveur en marche
     */
    public int numberServer() {
        // Counts only the servers the list reports as OK, not every known server.
        return _serversApp.getNumberOfOKServer();
    }

    // ==================================== //
    // Renvoie des infos pour //
    // le Distributor/Redistributor/Surveyor//
    // ==================================== //

    public void requestStateChange(Request req, ReqState oldState, ReqState newState) {
        // Called on each state change of a request created by getNewRequest. Absorbing states
        // first clean up and move the request to the trash, reportable states are sent to the
        // server, and then one state-specific action runs. A ReqAutomatonException is printed and
        // rethrown unchanged.
        try {

            // May be null when the request has no server yet or its server was removed; only the
            // branches that use it check it.
            InfoServerApp remoteServer = _serversApp.getServer(req.getServerID());

            // In an absorbing state the request leaves the stock, its result files and the local
            // command file are deleted, and it is put in the trash, in that order.
            if (ReqAutomatonClient.isAbsorbantState(newState)) {
                _stock.removeRequest(req);
                req.deleteResultFiles();
                String tmpCmdFile = getLocalFileName(req.getCmdFileName());
                if (tmpCmdFile != null)
                    FileDirDeletor.deleteIfNotDir(new File(tmpCmdFile));
                _trash.add(req);
            }

            if (ReqAutomatonClient.mustBeReportedToRemote(newState)) {
                _distributor.remoteSendRequestStatus(req);
            }

            // Only one of the following branches runs per change, chosen by the new state.
            if (newState == ReqState.ENGINE_ERROR || newState == ReqState.WRONG_RESULT) {
                _preprocessor.manageRequestError(req);
            } else if (newState == ReqState.SENDING_RESULT) {
                // Surveillant qui annule la requete si la reception des resultats depasse le
                // timeout (1/2 heure par defaut)
                ReqSurveyorClient surveyor = new ReqSurveyorClient(req, Integer
                        .getInteger("cecilia.jxta.filetransfert.timeout",
                                30 * 60 * 1000 /* (mn*sec*mlsec) = 1/2 heure */));
                // The surveyor fires CANCEL_BY_SOFTWARE if the request is still sending results
                // when the timeout, cecilia.jxta.filetransfert.timeout or 1800000 ms by default,
                // runs out.
                surveyor.assertFalseIn(ReqState.SENDING_RESULT, null, EvtClient.CANCEL_BY_SOFTWARE);
                surveyor.setFailText("ReceivingTimeOut");
                surveyor.start();
            } else if (newState == ReqState.RESULTS_TRANSFERT_ERROR) {
                // Up to 3 temporary errors in the history a new surveyor is started; the fourth
                // one fires TOO_MANY_ERROR instead.
                if (req.getHisto().countTmpErr() <= 3) {
                    // Nouveau surveillant tant qu'il y a au plus 3 erreurs temporaires
                    ReqSurveyorClient surveyor = new ReqSurveyorClient(req, Integer
                            .getInteger("cecilia.jxta.filetransfert.timeout",
                                    30 * 60 * 1000 /* (mn*sec*mlsec) = 1/2 heure */));
                    surveyor.assertFalseIn(ReqState.RESULTS_TRANSFERT_ERROR, null, EvtClient.CANCEL_BY_SOFTWARE);
                    surveyor.setFailText("TransfertTimeOut");
                    surveyor.start();
                } else {
                    ReqAutomatonClient.fireEvent(req, EvtClient.TOO_MANY_ERROR);
                }
            } else if (newState == ReqState.MISSING_FILE_TO_COMPUTE) {
                // Same limit as for transfer errors: with 0 to 3 temporary errors the request is
                // relaunched, from 4 it is abandoned with TOO_MANY_ERROR.
                if (req.getHisto().countTmpErr() <= 3) {
                    // au dela de 3 erreurs temporaires la requete est abandonnee
                    req.relaunch();
                } else {
                    ReqAutomatonClient.fireEvent(req, EvtClient.TOO_MANY_ERROR);
                }
            } else if (newState == ReqState.SERVER_DOESNT_HAVE_ENGINE) {
                // Removing the engine from that server keeps the distributor from sending this
                // engine to it again before the relaunch picks another server.
                if (remoteServer != null)
                    remoteServer.removeEngine(req.getEngine()); // suppression de ce qu'il n'a pas pour ne l'assigner
                                                                // que la où c'est possible
                else
                    Loggeur.log(getClass(), Loggeur.DEBUG, "Unknown remote server");
                req.relaunch(); // relance de la requete sur un autre serveur
            } else if (newState == ReqState.NETWORK_DISCONNECT) {
                // A disconnected request is relaunched at once.
                req.relaunch();
            } else if (newState == ReqState.RESULT_SENT) {
                // Results are copied right after the transition to copying, and the outcome
                // selects either the specific treatment step or the copying error.
                ReqAutomatonClient.fireEvent(req, EvtClient.RESULT_SENT_2_COPYING_RESULT);
                if (copyResultFiles(req))
                    ReqAutomatonClient.fireEvent(req, EvtClient.COPYING_RESULT_2_SPECIFIC_THREATMENT);
                else
                    ReqAutomatonClient.fireEvent(req, EvtClient.COPYING_RESULT_2_COPYING_ERROR);
            } else if (newState == ReqState.SPECIFIC_THREATMENT) {
                // The engine's processor does the post-processing; its boolean result selects
                // success or SPECIFIC_THREATMENT_ERROR.
                if (_preprocessor.doSpecificThreatment(req))
                    ReqAutomatonClient.fireEvent(req, EvtClient.SPECIFIC_THREATMENT_2_FINISHED_SUCCESFULY);
                else
                    ReqAutomatonClient.fireEvent(req, EvtClient.SPECIFIC_THREATMENT_2_SPECIFIC_THREATMENT_ERROR);
            } else if (newState == ReqState.FINISHED_SUCCESFULY) {
                // The message names the server, or "null" and is logged as an error when the
                // server is no longer known.
                if (remoteServer != null)
                    printInfo(MessageFormat.format(ResJXTA.getString("REQUEST_FINISHED"), req.getShortNumber(),
                            remoteServer.getName()));
                else
                    printError(
                            MessageFormat.format(ResJXTA.getString("REQUEST_FINISHED"), req.getShortNumber(), "null"));
            }
        } catch (ReqAutomatonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Once the last expected file has arrived, a 6000 ms surveyor fires
     * SENDING_RESULT_2_RESULTS_TRANFERT_ERROR if the request is still sending results by then.
     */
    public void fireFileArrived(Request req, String fileArrived) {
        req.fileIsArrived(fileArrived);
        if (req.allFilesArrived()) {
            // Creation du timer de surveillance. si dans les 6 secondes, je n'ai
            // pas detecte
            // la fin de cette requet je la passe a TRANSFERT_ERROR
            ReqSurveyorClient surveyor = new ReqSurveyorClient(req, 6000);
            surveyor.assertFalseIn(ReqState.SENDING_RESULT, null, EvtClient.SENDING_RESULT_2_RESULTS_TRANFERT_ERROR);
            surveyor.setFailText("FileArrived surveyor");
            surveyor.start();
        }
    }

    // Si un serveur n'a plus de requetes, on lui en redistribue une
    public void stockSizeChange(String peerID, int oldSize, int newSize) {
        // Reacts only when a known server reports an empty stock.
        InfoServerApp serverApp = _serversApp.getServer(peerID);
        if (serverApp == null) {
            Loggeur.log(getClass(), Loggeur.ERROR, ResJXTA.getString("ADMIN_STOCK_FOR_UNKNOWN_SERVER"));
        } else if (newSize == 0) {
            printInfo("Le serveur " + serverApp.getName() + " n'a plus de requetes a executer !!!!");
            // One request is redistributed to the idle server only when the NEW requests are fewer
            // than the OK servers: with 2 NEW and 3 OK servers it redistributes, with 3 NEW and 3
            // servers it does not.
            if (_stock.getNbOfRequest(ReqState.NEW) < _serversApp.getNumberOfOKServer())
                _distributor.redistribReqToServer(serverApp, 1);
            else
                printInfo("inutile de redistribuer, il reste encore des NEW");
        }
    }

    public boolean engineErrorCountChange(String peerID, int oldCount, int newCount) {
        if (newCount > Integer.MAX_VALUE) {
            InfoServerApp serverApp = _serversApp.getServer(peerID);
            serverApp.setToBeUSed(false);
            printInfo(MessageFormat.format(ResJXTA.getString("ENGINE_TOO_MANY_ERROR"), serverApp.getName()));
            redistribReqOfServer(serverApp);
            _serversApp.removeServer(serverApp);
            return false;
        } else
            return true;
    }

    /**
     * The distributor moves the requests assigned to serverApp back for other servers.
     */
    public void redistribReqOfServer(InfoServerApp serverApp) {
        _distributor.redistribReqOfServer(serverApp);
    }

    /**
     * Acts only on a known server going from status 1 to 0: the server leaves the list, its peer
     * is removed from JXTA and its connection is closed.
     */
    public void peerStatusChange(String peerID, int oldStatus, int newStatus, PeerChangeListener.Reason reason) {
        InfoServerApp serverApp = _serversApp.getServer(peerID);
        if (serverApp == null) {
            Loggeur.log(getClass(), Loggeur.DEBUG, "Status change for null");
        } else if (oldStatus == 1 && newStatus == 0) {
            printInfo("Le serveur " + serverApp.getName() + " n'est plus considere comme etant en ligne");
            printInfo("Reason = " + reason.name());

            // On sort le serveur mort de la liste des serveurs utilises
            _serversApp.removeServer(serverApp);
            InfoPeerJXTA peer = serverApp.getPeerJXTA();
            // on supprime le peer mort dans jxta
            _peerClient.removeRemote(peer);
            if (peer != null) {
                peer.closeConnection();
            }

            // recherche des requetes lancer sur ce server
            Request req = null;
            // Each stock request assigned to the dead server has its server ID cleared and
            // receives NETWORK_DISCONNECT.
            while ((req = _stock.getNextRequestFor(serverApp.getPeerID())) != null) {
                req.setServerID("");
                ReqAutomatonClient.fireEvent(req, EvtClient.NETWORK_DISCONNECT);
            }

        }
    }

    // ===============
    // Autres listeners
    // ============
    public void printInfo(String s) {
        Loggeur.log(getClass(), Loggeur.INFO, s);
    }

    public void serveurListChange() {
    }

    // ===================
    // IHM
    // ==========

    public void displayIHM(JDialog parent) {
        // Any previous window is hidden and disposed first, so at most one client window is open
        // at a time.
        if (_ihm != null) {
            _ihm.setVisible(false);
            _ihm.dispose();
        }
        _ihm = new IHMClient(parent);
        _ihm.init(_singletonClient);
        _ihm.setVisible(true);
    }

    /**
     * Same as the JDialog variant, with the window's modality set before it is shown.
     */
    public void displayIHM(JFrame parent, boolean isModal) {
        if (_ihm != null) {
            _ihm.setVisible(false);
            _ihm.dispose();
        }
        _ihm = new IHMClient(parent);
        _ihm.init(_singletonClient);
        _ihm.setModal(isModal);
        _ihm.setVisible(true);
    }

    /**
     * Called directly or by the shutdown hook. The first call moves the state to 1, stops the
     * superclass parts and the peer under the peer mutex, so it waits for any startup step in
     * progress, then releases the lock file.
     */
    public void shutdown() {
        Loggeur.log(getClass(), Loggeur.DEBUG, "Client shutdown call");
        synchronized (CECILIAClient.class) {
            // Later calls, including the shutdown hook after an explicit shutdown, skip the whole
            // stopping work.
            if (__singletonClientShutdown == 0) {
                __singletonClientShutdown = 1;
                synchronized (_peerClientMutex) {
                    Loggeur.log(getClass(), Loggeur.DEBUG, "Client shutdown realized");
                    super.shutdown();
                    _peerClient.stop();
                }
                LockUtility.removeLock();
            }
            // Reached on every call, so the state ends at 2 even when shutdown had already run.
            __singletonClientShutdown = 2;
        }
    }
}
