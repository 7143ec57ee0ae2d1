package com.ralrolin.cecilia.lib.distrib.request;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.filetransfert.FileNameUtility;
import com.ralrolin.cecilia.lib.distrib.ihm.ResJXTAIHM;
import com.ralrolin.cecilia.lib.distrib.jxtautility.FileDirDeletor;
import com.ralrolin.cecilia.lib.distrib.jxtautility.MessageUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;
import com.ralrolin.cecilia.lib.distrib.xmlutility.XMLEscape;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import net.jxta.endpoint.Message;

/**
 * 
 * Une requete de calcul dans le systeme distribue
 * 
 */
public class Request {

    /**
     * Valeur d'erreur lorsque l'on est incapable de parser l'info du distant
     */
    public static final int NOERROR = 12345;

    public static final int PRIO_DELTA = Integer.getInteger("cecilia.jxta.prio",
            0);

    private String _uniqueID;

    private String _peerIDClient;

    private String _peerIDServer;

    private ReqState _etat;

    private String _info;

    private boolean _parsed;

    private String _commandFile;

    private List<String> _neededFiles;

    private List<String> _resultFiles;

    private List<String> _receivedFiles;

    private String _engine;

    private String _engineOptions = "";

    private int _numberOfErr = 0;

    /**
     * Priorite pour le traitement de la requete.
     */
    private int _priotity = 0;

    private RequestHisto _histo;

    /**
     * Lock pour gerer le numero absolu unique attribue a la requete
     * ( {@link #_requestCreationID} )
     */
    private static Object __idLock = new Object();

    /**
     * Compteur des numeros absolus de requete
     */
    private static long __createID = 0;

    /**
     * Le numero absolu de la requete
     */
    private long _requestCreationID;

    /**
     * Indique si une request a ete redistribuee sur une autre machine (a cause
     * d'une erreur) cote serveur. Cela veut dire que cette request est
     * potentiellement inutile sur la machine en cours
     */
    private boolean _redistributed;

    /**
     * Indique que le fichier de resultat va etre recu sous peu, avant de
     * passer dans l'etat {@link ReqState#FINISHED_SUCCESFULY}.
     */
    private boolean _soonArrived;

    public Request() {
        // The lock keeps creation IDs unique and increasing when requests are built on several
        // threads; __createID++ alone is not atomic.
        synchronized (__idLock) {
            _requestCreationID = __createID++;
        }
    }

    public long getCreationID() {
        return _requestCreationID;
    }

    /**
     * Trace tous les identifiants de la requete
     * 
     * @return chaine allID
     */
    public String getAllID() {
        StringBuffer sb = new StringBuffer(128);
        sb.append(" shortID=");
        sb.append(getShortNumber());
        sb.append(" creationID=");
        sb.append(getCreationID());
        sb.append(" jxtaUID=");
        sb.append(getID());
        return sb.toString();
    }

    /**
     * Permet de creer le nom unique de la requete
     * 
     * @param peerID
     *            identifiant de la requete
     * @param count
     *            ordre de creation de la reque pour le peer concerne
     * @return nom unique de la requete
     */
    public static String createName(String peerID, int count) {
        StringBuffer sb = new StringBuffer();
        sb.append(peerID);
        sb.append("_R_");
        sb.append(String.valueOf(count));
        return sb.toString();
    }

    /**
     * Extrait l'id du client qui a envoye la requete
     * 
     * @param reqID
     *            identifiant de la requte
     * @return id du client
     */
    public static String retrievePeerID(String reqID) {
        StringTokenizer st = new StringTokenizer(reqID, "_");
        // Returns everything before the first "_"; an identifier without "_" is returned whole,
        // and an empty one throws NoSuchElementException.
        return st.nextToken();
    }

    /**
     * Extrait le numero de l'ordre de creation pour le client qui a envoye la
     * requete
     * 
     * @param reqID
     *            identifiant de la requte
     * @return chaine contenant l'ordre de creation du numero pour le client.
     *         Une chaine de longueur 0 si ce n'est pas un bon identifiant de
     *         requete
     */
    public static String retrieveCounter(String reqID) {
        try {
            StringTokenizer st = new StringTokenizer(reqID, "_");
            st.nextElement();
            st.nextElement();
            // The identifier has the form peerID + "_R_" + count, so the third token is the
            // counter. Example: "abc_R_42" gives "abc", "R", "42". A peer ID that itself contains
            // "_" shifts the tokens and the wrong part is returned.
            String cnt = st.nextToken();
            assert cnt.length() > 0;
            return cnt;
        }
        catch (NoSuchElementException e) {
            // Fewer than three tokens gives an empty string instead of an exception. A null reqID
            // is not caught here.
            return "";
        }
    }

    /**
     * Construit la requette a partir d'un nom de requete deja connu
     * 
     * @param uniqueID
     *            nom unique de la requette
     */
    public Request(String uniqueID) {
        // Calls the no-argument constructor first so the request still receives its creation ID.
        this();
        _uniqueID = uniqueID;
        _neededFiles = new ArrayList<String>();
        _resultFiles = new ArrayList<String>();
        _receivedFiles = new ArrayList<String>();
        _changeListener = new ArrayList<ReqChangeListener>();
        _histo = new RequestHisto();
        _engine = "";
        _peerIDClient = "";
        _peerIDServer = "";
        _etat = ReqState.NEW;
        _info = "";
        _parsed = false;
        _redistributed = false;
        // The starting priority is PRIO_DELTA, read once from the system property
        // cecilia.jxta.prio, default 0.
        _priotity = PRIO_DELTA;
        // The initial NEW state is recorded in the history, so the history starts before any
        // setState call.
        _histo.record(this);
    }

    /**
     * Initialisation de la requete a partir d'un message de requete standard
     * 
     * @param infoAnalyser
     *            XML contenant les informations a recopier dans la requete
     */
    public void initialiseFromMessage(MessageInfoAnalyser infoAnalyser) {

        // The lists from the message replace the ones made in the constructor, so files added
        // earlier are dropped.
        _neededFiles = infoAnalyser.getList("NEEDEDFILE");
        _resultFiles = infoAnalyser.getList("RESULTFILE");

        _commandFile = infoAnalyser.getAttribut("COMMAND");

        _engine = infoAnalyser.getAttribut("ENGINE");
        // Engine options are stored unescaped; createRequestMessage escapes them again with toXML,
        // so the two calls must stay paired.
        _engineOptions = XMLEscape.fromXML(infoAnalyser
                .getAttribut("ENGINEOPTIONS"));

        _peerIDClient = infoAnalyser.getAttribut("CLIENTID");

        try {
            // PRIO is taken as sent, without adding PRIO_DELTA again, since the sender's value
            // already holds it. A missing or non-numeric value is only logged and the current
            // priority is kept.
            _priotity = Integer.valueOf(infoAnalyser.getAttribut("PRIO"));
        }
        catch (Exception e) {
            Loggeur.log(getClass(), Loggeur.DEBUG, "Wong PRIO "
                    + infoAnalyser.getAttribut("PRIO"));
        }
    }

    /**
     * Callback indiquant que le fichier reponse est la.
     * 
     * @param fileName
     *            nom du fichier
     */
    public void fileIsArrived(String fileName) {
        // Duplicates are ignored, so one file arriving twice is counted only once by
        // allFilesArrived.
        if (!_receivedFiles.contains(fileName)) {
            _receivedFiles.add(fileName);
        }
    }

    /**
     * Indique si la requete est terminee, quelle que soit le type de fin
     * 
     * @return true si fini
     */
    public boolean isFinished() {
        return ReqAutomatonClient.isAbsorbantState(_etat);
    }

    /**
     * @return vrai si et seulement la requete est finie et dans l'etat d'erreur.
     */
    public boolean isInError() {
        // Any absorbing state other than FINISHED_SUCCESFULY counts as an error.
        if ((isFinished()) && (_etat != ReqState.FINISHED_SUCCESFULY))
            return true;
        return false;
    }

    /**
     * Indique que tous les fichiers sont la et que la requete peut passer
     * l'etat FINISHED_SUCCESFULY
     * 
     * @return true si on a tous les fichiers resultats
     */
    public boolean allFilesArrived() {
        // True also when no result file is expected, since an empty list is always contained.
        return _receivedFiles.containsAll(_resultFiles);
    }

    /**
     * Creer le message XML a envoye sur le reseau JXTA qui permet de connaitre
     * les informations de la requete (dans un MIME type)
     * 
     * @return le message a envoyer
     */
    public Message createRequestMessage() {

        StringBuffer sb = new StringBuffer(128);
        Iterator it;
        it = _neededFiles.iterator();
        while (it.hasNext()) {
            String file = (String) it.next();
            sb.append(file);
            // The lists are sent comma-separated with no escaping, so a file name holding "," is
            // split into two names on the receiving side.
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        String needed = sb.toString();

        sb = new StringBuffer(128);
        it = _resultFiles.iterator();
        while (it.hasNext()) {
            String file = (String) it.next();
            sb.append(file);
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        String results = sb.toString();

        HashMap<String, String> attMap = new HashMap<String, String>();
        attMap.put("MESSAGETYPE", "CECILIAREQUEST");
        attMap.put("UID", _uniqueID);
        attMap.put("NEEDEDFILE", needed);
        attMap.put("RESULTFILE", results);
        attMap.put("COMMAND", _commandFile);
        attMap.put("ENGINE", _engine);
        attMap.put("ENGINEOPTIONS", XMLEscape.toXML(_engineOptions));
        attMap.put("CLIENTID", _peerIDClient);
        attMap.put("PRIO", String.valueOf(_priotity));

        return MessageUtility.createMessageWithInfo(attMap, _peerIDClient);
    }

    /**
     * Appelee pour supprimer effectivement les fichiers necessais au lancement
     * de la requete
     */
    public void deleteNeededFile() {

        // With the cecilia.jxta.keeptmp property set, no file is deleted at all.
        if (JXTAProperties.getBoolProperty("cecilia.jxta.keeptmp"))
            return;

        Iterator it = _neededFiles.iterator();
        while (it.hasNext()) {
            String uniqueFilename = (String) it.next();
            // Files flagged by retrieveDiffuseFile are skipped, so they survive the cleanup of
            // this request.
            if (FileNameUtility.retrieveDiffuseFile(uniqueFilename))
                continue;
            File file = new File(JXTAProperties.getTempDir(), uniqueFilename);
            // Only files that resolve inside the temp directory are deleted; a needed-file name is
            // turned into a path below the temp directory but may still point outside it.
            if (!isInTempDir(file))
                continue;
            FileDirDeletor.deleteIfNotDir(file);
        }
    }

    /**
     * Indique si le fichier se trouve dans le repertoire temporaire
     * 
     * @param file
     *            fichier a verifier
     * @return vrai si le fichier est dans le repertoire temporaire
     */
    private static boolean isInTempDir(File file) {
        try {
            File base = new File(JXTAProperties.getTempDir(), "")
                    .getCanonicalFile();
            // Canonical paths resolve ".." and symbolic links before the prefix test, so a name
            // such as "../x" that escapes the temp directory fails the check. Path.startsWith
            // compares whole name elements, so a sibling "tmp2" does not match a base "tmp".
            return file.getCanonicalFile().toPath().startsWith(base.toPath());
        }
        catch (IOException e) {
            // If a path cannot be canonicalised it is treated as outside the temp directory, so
            // the caller skips deleting it.
            return false;
        }
    }

    /**
     * Appelee pour supprimer effectivement les fichiers resultats
     */
    public void deleteResultFiles() {

        // Same keeptmp rule as deleteNeededFile; result files have no diffuse-file exception.
        if (JXTAProperties.getBoolProperty("cecilia.jxta.keeptmp"))
            return;

        Iterator it = _resultFiles.iterator();
        while (it.hasNext()) {
            String uniqueFilename = (String) it.next();
            File file = new File(JXTAProperties.getTempDir(), uniqueFilename);
            if (!isInTempDir(file))
                continue;
            FileDirDeletor.deleteIfNotDir(file);
        }
    }

    /**
     * Remise a la guillotine les calculs : relancement d'un requete. La requete
     * n'a pas pu etre faite.
     */
    public void relaunch() {

        StringBuffer sb = new StringBuffer();
        sb.append("REQUEST_RELAUNCH");
        sb.append(getShortNumber());
        Loggeur.log(getClass(), Loggeur.INFO, sb.toString());

        // The server reset and the RELAUNCH event happen under the request monitor, so no other
        // thread sees the event with the old server still set.
        synchronized (this) {
            // le serveur est remis a vide avant la relance
            setServerID("");
            ReqAutomatonClient.fireEvent(this, ReqAutomatonClient.EvtClient.RELAUNCH);
        }
        // The info is cleared outside the lock, after the event has been fired.
        setInfo("");
    }

    /**
     * 
     * Relancement de la requete en l'envoyant directement sur le coupe serveur
     * 
     * @param serverID
     *            couple identifiant du serveur
     */
    public void relaunchOn(String serverID) {

        StringBuffer sb = new StringBuffer();
        sb.append("REQUEST_RELAUNCH_ON");
        sb.append(getShortNumber());
        sb.append(" -> ");
        sb.append(serverID);
        Loggeur.log(getClass(), Loggeur.INFO, sb.toString());

        // The target server is set before RELAUNCH fires, so the handler sees the new server.
        // Unlike relaunch(), _info is left unchanged.
        synchronized (this) {
            setServerID(serverID);
            ReqAutomatonClient.fireEvent(this, ReqAutomatonClient.EvtClient.RELAUNCH);
        }
    }

    /**
     * Rajoute le fichier comme requiert par la requete
     * 
     * @param fileName
     *            fichier requis
     */
    public void addNeededFile(String fileName) {
        if (!_neededFiles.contains(fileName)) {
            _neededFiles.add(fileName);
        }
    }

    /**
     * Rajoute le fichier comme etant un resultat de la requete
     * 
     * @param fileName
     *            fichier attendu en resultat
     */
    public void addResultFile(String fileName) {
        if (!_resultFiles.contains(fileName)) {
            _resultFiles.add(fileName);
        }
    }

    /**
     * @return La liste des fichiers requis par la requete
     */
    public List<String> getNeededFiles() {
        return _neededFiles;
    }

    /**
     * @return La liste des fichiers attendus en reponse de la requete
     */
    public List<String> getResultFiles() {
        return _resultFiles;
    }

    /**
     * @return Le nom court du client
     */
    public String getClientID() {
        return _peerIDClient;
    }

    /**
     * Re-specifie le nom court du client
     * 
     * @param client
     *            nom du client
     */
    public void setClientID(String client) {
        _peerIDClient = client;
    }

    /**
     * @return Le nom court du serveur a qui la requete a ete envoyee
     */
    public String getServerID() {
        return _peerIDServer;
    }

    /**
     * Re-specifie le nom court du serveur
     * 
     * @param server
     *            nom du serveur
     */
    public void setServerID(String server) {
        // An empty or null server is accepted and only logged; relaunch() sets "" on purpose.
        if ((server == null) || server.equals("")) {
            Loggeur.log(getClass(), Loggeur.DEBUG, "Server null : "
                    + getShortNumber());
        }
        _peerIDServer = server;
    }

    /**
     * @return le nom du fichier commande
     */
    public String getCmdFileName() {
        return _commandFile;
    }

    /**
     * Re-specifie le le nom du fichier de commande pour la requete. Il est
     * rajoute en tant que fichier requis pour la requite
     * 
     * @param commandFile
     *            nom du fichier de commande
     */
    public void setCmdFileName(String commandFile) {
        // The old command file leaves the needed list before the new one is added, so the list
        // never holds a stale command. The first call removes null, which does nothing.
        _neededFiles.remove(_commandFile);
        _commandFile = commandFile;
        // add is not guarded by contains, so setting a name that is already needed puts it in the
        // list twice.
        _neededFiles.add(_commandFile);
    }

    /**
     * Specifie le fichier de commande via le {@link CommandFileWriter}
     * concerne.
     * 
     * @param commandFW
     *            CommandFileWriter gerant la creation du fichier concerne
     */
    public void setCmdFileName(CommandFileWriter commandFW) {
        setCmdFileName(commandFW.getUniqueFileName());
    }

    /**
     * Fixe l'etat de la requete
     * 
     * @param etat
     *            valeur de l'etat a forcer
     */
    protected void setState(ReqState etat) {
        ReqState old = _etat;
        _etat = etat;
        // History is recorded before the listeners are told, so a listener reading the history
        // already sees the new state.
        _histo.record(this);
        StringBuffer sb = new StringBuffer();
        sb.append(getShortNumber());
        sb.append(" (");
        sb.append(old);
        sb.append(" -> ");
        sb.append(etat);
        sb.append(")");
        Loggeur.log(getClass(), Loggeur.DEBUG, sb.toString());
        // previent les ecouteurs du changement d'etat
        fireStateChange(old, etat);
    }

    /**
     * @return L'etat de la requete
     */
    public ReqState getState() {
        return _etat;
    }

    /**
     * @return L'identifiant de la requete
     */
    public String getID() {
        return _uniqueID;
    }

    /**
     * @return le nombre de la requete
     */
    public String getShortNumber() {
        // Empty string when the unique ID is not in the peer_R_count form.
        return retrieveCounter(_uniqueID);
    }

    /**
     * @return le moteur a utiliser pour la requete
     */
    public String getEngine() {
        return _engine;
    }

    /**
     * Re-specifie le moteur a utiliser pour la requete
     * 
     * @param engine
     *            nom du moteur
     */
    public void setEngine(String engine) {
        _engine = engine;
    }

    /**
     * @return les options moteurs a utiliser pour la requete
     */
    public String getEngineOptions() {
        return _engineOptions;

    }

    /**
     * Re-specifie les options moteur pour la requete
     * 
     * @param engineOpts
     *            options moteurs
     */
    public void setEngineOptions(String engineOpts) {
        _engineOptions = engineOpts;
    }

    /**
     * @return Vrai si la requete a ete parse.
     */
    public boolean isParsed() {
        return _parsed;
    }

    /**
     * Re-specifie le fait que la requete ait ete parse
     * 
     * @param parsed
     *            si la requete a ete parse
     */
    public void setParsed(boolean parsed) {
        _parsed = parsed;
    }

    /**
     * @return Vrai si cette requete a ete redistribuee
     */
    public boolean isRedistributed() {
        return _redistributed;
    }

    /**
     * Re-specifie le fait que la requete ait ete redistribuee ou non
     * 
     * @param redistributed
     *            vrai si la requete a ete redistribuee
     */
    public void setRedistributed(boolean redistributed) {
        _redistributed = redistributed;
    }

    /**
     * @return vrai si la requete est en train d'ecrire le fichier resultat
     */
    public boolean isWritingFile() {
        return _soonArrived;
    }

    /**
     * Indique que la requete est en train ecrire son fichier resultat
     * 
     * @param soonArrived
     *            vrai si la requete est en train d'ecrire son fichier resultat
     */
    public void setWritingFile(boolean soonArrived) {
        _soonArrived = soonArrived;
    }

    /**
     * En cas d'erreur, parse la chaine d'erreur et renvoie la valeur numerique
     * Si l'on jette une exception, renvoie la constante NOERROR.
     * 
     * @return Un numero d'erreur (ou NOERROR)
     */
    public int getGeneratedError() {
        try {
            // _info holds a numeric error code only on failure; empty or text info gives NOERROR
            // (12345).
            return Integer.parseInt(_info);
        }
        catch (Exception e) {
            return NOERROR;
        }
    }

    /**
     * @return l'information du resultat ou de l'erreur echangee par le client et
     *         le serveur
     */
    public String getInfo() {
        return _info;
    }

    /**
     * Specifie la valeur d'information (utilies en cas d'erreur)
     * 
     * @param info
     *            information
     */
    public void setInfo(String info) {
        _info = info;
    }

    /**
     * Retourne la representation string
     */
    @Override
    public String toString() {
        return _uniqueID;
    }

    /**
     * @return L'historique de la requte
     */
    public RequestHisto getHisto() {
        return _histo;
    }

    /**
     * Retourne l'historique de la requte, utile pour le service d'administration
     * 
     * @param peer le peer local
     * @return historique
     */
    public String getHistoString(PeerJXTA peer) {
        StringBuffer sb = new StringBuffer();
        sb.append(ResJXTAIHM.getString("GLOBAL_REQ"));
        sb.append(" ");
        sb.append(getShortNumber());
        sb.append("\n");
        sb.append(_histo.toString(peer));
        return sb.toString();
    }

    /**
     * Liste des listeners {@link ReqChangeListener}
     */
    public ArrayList<ReqChangeListener> _changeListener = new ArrayList<ReqChangeListener>();

    /**
     * Rajoute le listener comme ecouteur des changements d'etats de la requete
     * 
     * @param listener
     *            Liste des ecouteurs pour les changements d'etats de la requte
     */
    public void addChangeListener(ReqChangeListener listener) {
        // Adding a listener that is already registered does nothing, so each listener is called
        // once per change.
        if (!_changeListener.contains(listener)) {
            _changeListener.add(listener);
        }
    }

    /**
     * Retire le listener de la liste d'ecouteur
     * 
     * @param listener
     *            a enlever des ecouteurs
     */
    public void removeChangeListener(ReqChangeListener listener) {
        _changeListener.remove(listener);
    }

    /**
     * Appelle les callbacks des ecouteurs lors d'un changement d'etat. Doit etre
     * appele au moment effectif du changement d'etat
     * 
     * @param oldState
     *            old state
     * @param newState
     *            new state
     */
    private void fireStateChange(ReqState oldState, ReqState newState) {
        // Listeners run on the caller's thread in insertion order. Adding or removing a listener
        // from inside a callback makes the iterator throw ConcurrentModificationException.
        Iterator<ReqChangeListener> it = _changeListener.iterator();
        ReqChangeListener listener;
        while (it.hasNext()) {
            listener = it.next();
            listener.requestStateChange(this, oldState, newState);
        }
    }

    /**
     * @return le nombre d'erreur ayant eu lieu sur la requete. Utile pour la
     *         voir la requete n'a pas ete trop soumise
     */
    public int getNumberOfErr() {
        return _numberOfErr;
    }

    /**
     * Specifie le nombre d'erreur a cette requete
     * 
     * @param ofErr
     *            nombre d'erreurs
     */
    public void setNumberOfErr(int ofErr) {
        _numberOfErr = ofErr;
    }

    /**
     * re-specifie la priorite de la requete, decalee de PRIO_DELTA
     * 
     * @param newPrio
     *            la nouvelle priorite a donner a la commande
     */
    public void setPriority(int newPrio) {
        // The offset is added to the caller's value, so setPriority(3) with PRIO_DELTA 2 stores 5.
        // getPriority returns the shifted value.
        _priotity = PRIO_DELTA + newPrio;
    }

    /**
     * @return la priorite de la requete.
     */
    public int getPriority() {
        return _priotity;
    }

    /**
     * Converti une requete vers son nom utilisateur
     * 
     * @param requestID
     *            l'identifiant de la requete
     * @param localJXTA
     *            le peer local JXTA
     * @return le nom utilisateur de la requete
     */
    public static String convertToUserFriendly(String requestID,
            PeerJXTA localJXTA) {
        try {
            StringBuffer sb = new StringBuffer();
            // The peer part of the request ID has the "urn:jxta:uuid-" prefix put back before the
            // peer is looked up.
            sb.append("urn:jxta:uuid-");
            sb.append(Request.retrievePeerID(requestID));
            InfoPeerJXTA client = localJXTA.getRemotePeer(sb.toString());
            if (client == null) {
                // An unknown peer gives only the counter, such as "42". A known one gives
                // name_counter, such as "node_42".
                return Request.retrieveCounter(requestID);
            }
            else {
                return client.getName() + "_"
                        + Request.retrieveCounter(requestID);
            }
        }
        catch (Exception e) {
            // Any failure, including a malformed ID, gives an empty name instead of an exception.
            return "";
        }
    }

    /**
     * les flags positionnes par {@link #fireStateReportedToRemote}
     */
    public boolean flagWaitComputingReported = false;

    public boolean flagComputingReported = false;

    public boolean flagComputFinishedReported = false;

    /**
     * fait savoir que l'etat de la requete a ete reporte au client
     * 
     * @param state
     *            un etat de la requete
     */
    public void fireStateReportedToRemote(ReqState state) {
        // Each flag is only ever set here, never cleared, so it tells whether that state was
        // reported at least once. Other states leave all flags unchanged.
        if (state == ReqState.WAIT_COMPUTING) {
            flagWaitComputingReported = true;
        }
        if (state == ReqState.COMPUTING) {
            flagComputingReported = true;
        }
        if (state == ReqState.COMPUTE_FINISHED) {
            flagComputFinishedReported = true;
        }
    }
}
