package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerList;
import com.ralrolin.cecilia.lib.distrib.jxtautility.FileDirDeletor;
import com.ralrolin.cecilia.lib.distrib.jxtautility.NetworkManager25;
import com.ralrolin.cecilia.lib.distrib.jxtautility.NetworkStartUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.NetworkUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.StackTracePrinter;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import net.jxta.discovery.DiscoveryService;
import net.jxta.document.Advertisement;
import net.jxta.exception.PeerGroupException;
import net.jxta.peer.PeerID;
import net.jxta.peergroup.PeerGroup;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.rendezvous.RendezVousService;

/**
 * Ensemble d'uitilitaires pour CECILIA Server. Classe d'utilitaires communs à
 * Peer JXTA, permet de lancer facilement JXTA.
 * 
 */
public abstract class PeerJXTA
{

    /** Le PeerGroup principal d'application. */
    protected PeerGroup netPeerGroup;

    /** Le service de découverte utilisé par l'application. */
    protected DiscoveryService discoSvc;

    /** Mon PeerID. */
    private PeerID _peerID = null;

    protected boolean _isShutingDown = false;



    /** La liste des Clients connus. */
    protected InfoPeerList _remotePeerList;

    /** Gestionnaire JXTA Options. */
    protected NetworkManager25 _manager;

    /**
     * The three timers stay null until their task is started, so stop checks each one before
     * cancelling.
     */
    private Timer _timerCheck;

    private Timer _timerDisplay;

    /**
     * Built in startJxta. It is null before that: getAuthorizedTypes handles this, but
     * isAuthorized and createDescription need it set.
     */
    protected ArrayList<String> _types;

    private Timer _timerMemory;

    public static final String MODULECLASSNAME = "JXTAMOD:JXTA-CECILIA";
    public static final String SERVICENAME = "JXTASPEC:JXTA-CECILIA";
    public static final String GROUP = "GROUP-CECILIA";
    public static final String VERSION = "1.8.4";
    public static final String VERSION_DATE = "27/04/2023 14h18";




    /**
     * Constructeur. Crée un Peer JXTA
     */
    public PeerJXTA()
    {
        Loggeur.log(getClass(), Loggeur.INFO, "\n##############################"
            + "\n# Version " + PeerJXTA.VERSION + " (" + VERSION_DATE + ") #" + "\n##############################");

        // Construction des listes de resultats de peer ou de pipes
        _remotePeerList = new InfoPeerList();
    }

    /**
     * Permet de lancer facilement le réseau JXTA.
     */
    public void startJxta()
    {
        // Must come before publishPeerAdv, since the published description lists these types.
        constructTypeList();

        // détermine les types autorisés à traiter.
        Loggeur.log(getClass(), Loggeur.INFO, "Type = " + getAuthorizedTypes());

        // A startup failure is rethrown unchecked with its cause. Nothing below runs, so
        // netPeerGroup and discoSvc stay null.
        try
        {
            // Crée manager
            _manager = NetworkStartUtility.createManager();

            Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("CONFIG_START"));

            /*
             * Start to connect.
             */
            _manager.startNetwork();
        }
        catch(IOException e)
        {
            Loggeur.log(getClass(), Loggeur.ERROR, e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        }
        catch(PeerGroupException pge)
        {
            Loggeur.log(getClass(), Loggeur.ERROR, pge.getMessage());
            throw new IllegalStateException(pge.getMessage(), pge);
        }

        // discoSvc must be set before flushCacheJXTA and publishPeerAdv, which both use it.
        netPeerGroup = _manager.getNetPeerGroup();
        _peerID = netPeerGroup.getPeerID();

        // Init DiscoSvc
        discoSvc = netPeerGroup.getDiscoveryService();

        // attend la connexion
        _manager.waitForRendezvousConnection(10000);
        // Flushing comes before publishing, so old local advertisements are dropped but the fresh
        // one is kept.
        flushCacheJXTA();
        publishPeerAdv();

        Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("CONFIG_CONNECTED"));

        RendezVousService rdvSvc = _manager.getNetPeerGroup().getRendezVousService();
        if(rdvSvc.isRendezVous())
        {
            Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("CONFIG_CONNECTED_IS_RENDEZ_VOUS"));
        }

        // Period in milliseconds from a system property. The default -1, and also 0, disable
        // memory logging. The first report comes after 1000 ms.
        int memPeriod = Integer.getInteger("cecilia.jxta.mem.period", -1);
        if(memPeriod > 0)
        {
            MemoryUsage memusage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
            StringBuffer sb = new StringBuffer();
            sb.append("Mem : ");
            sb.append("init=");
            // Bytes shown in Mo by integer division, e.g. 268435456 / 1048576 = 256.
            sb.append(memusage.getInit() / (1024 * 1024));
            sb.append("Mo ");
            sb.append("max=");
            // getMax returns -1 when the maximum is undefined, which prints as 0 here.
            sb.append(memusage.getMax() / (1024 * 1024));
            sb.append("Mo");
            Loggeur.log(getClass(), Loggeur.INFO, sb.toString());

            // Unlike the check and display timers, this Timer is not a daemon, so it keeps the JVM
            // alive until stop cancels it.
            _timerMemory = new Timer();

            _timerMemory.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    MemoryUsage usage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("Mem : ");
                    buffer.append("used=");
                    buffer.append(usage.getUsed() / (1024 * 1024));
                    buffer.append("Mo ");
                    buffer.append("committed=");
                    buffer.append(usage.getCommitted() / (1024 * 1024));
                    buffer.append("Mo");
                    Loggeur.log(PeerJXTA.this.getClass(), Loggeur.INFO, buffer.toString());
                }
            }, 1000, memPeriod);
        }
    }

    public ArrayList<InfoPeerJXTA> refreshNetwork()
    {
        // The trashed peers are returned so the caller can act on them. The search is relaunched
        // after trashing.
        ArrayList<InfoPeerJXTA> toBeTrashed = _remotePeerList.trashWrongPeers();
        _manager.searchForPeers(this);
        return toBeTrashed;
    }

    /**
     * Retourn le répertoire de config JXTA.
     * 
     * @return le répertoire de config JXTA.
     */
    public String getJXTAHome()
    {
        return _manager.getConfigHelper().getJxtaHome();
    }

    /**
     * On vide le cache afin de ne pas réutiliser les anciennes advertisements,
     * PeerId, GroupID, etc
     */
    public void flushCacheJXTA()
    {
        print("Flush des caches JXTA");
        try
        {
            // Drops every local advertisement of type ADV, then of type PEER, with no attribute
            // filter.
            Enumeration eachAdv = discoSvc.getLocalAdvertisements(DiscoveryService.ADV, null, null);

            while(eachAdv.hasMoreElements())
            {
                Advertisement anAdv = (Advertisement) eachAdv.nextElement();
                discoSvc.flushAdvertisement(anAdv);
            }

            eachAdv = discoSvc.getLocalAdvertisements(DiscoveryService.PEER, null, null);

            while(eachAdv.hasMoreElements())
            {
                Advertisement anAdv = (Advertisement) eachAdv.nextElement();
                discoSvc.flushAdvertisement(anAdv);
            }

        }
        catch(Exception e)
        {
            // If the flush fails, the "cm" directory under the instance home is deleted instead. A
            // failure of that deletion is only printed.
            print("Erreur lors du Flush des caches JXTA");
            try
            {
                FileDirDeletor del =
                    new FileDirDeletor(new File(_manager.getInstanceHome()), "cm");
                del.deleteAll();
            }
            catch(Exception e2)
            {
                e.printStackTrace();
            }

        }
    }

    /** Publie l'advertissment du peeGroupe courant */
    public void publishPeerAdv()
    {
        print("Publication PeerAdvertisement");
        try
        {
            PeerAdvertisement peerAdv = netPeerGroup.getPeerAdvertisement();
            // The description goes on the group's own advertisement before it is published. A
            // publish failure is only printed, and startup continues.
            peerAdv.setDescription(createDescription());
            discoSvc.publish(netPeerGroup.getPeerAdvertisement());
        }
        catch(IOException e)
        {
            print("Erreur lors de la publication du PeerAdvertisement");
            e.printStackTrace();
        }
    }

    public abstract String createDescription();

    private void constructTypeList()
    {
        _types = new ArrayList<String>();
        // Separators are comma, semicolon or space, and repeated separators give no empty token.
        // E.g. "A, B;C" gives [A, B, C], and an empty property gives an empty list.
        String typeList = System.getProperty("cecilia.jxta.types", "");

        try
        {
            StringTokenizer st = new StringTokenizer(typeList, ",; ");

            while(st.hasMoreElements())
            {
                String type = st.nextToken();
                type = type.trim();
                _types.add(type);
            }
        }
        catch(Exception e)
        {
            Loggeur.log(getClass(), Loggeur.DEBUG, "cecilia.jxta.types error");
        }

    }

    /**
     * Retourne la liste des types de produit autorisé à lancer.
     * 
     * @return la liste des types de produit autorisé à lancer.
     */
    public String getAuthorizedTypes()
    {
        StringBuffer sb = new StringBuffer();
        if(_types == null)
        {
            return "";
        }

        // Space-separated with no trailing space, e.g. [A, B] gives "A B".
        for(int i = 0; i < _types.size(); i++)
        {
            sb.append(_types.get(i));

            if(i < (_types.size() - 1))
            {
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    /**
     * affiche les infos de peerID et PeerName
     * 
     */
    public void displayPeerInfo()
    {
        print("Mon Peer Name est : " + this.getPeerName());
        print("Mon PeerID est : " + this.getPeerIDString());
    }

    /**
     * Trace le message au niveau INFO.
     * 
     * @param s la chaine a afficher.
     */
    public void print(String s)
    {
        Loggeur.log(getClass(), Loggeur.INFO, s);
    }

    /**
     * Active une tache périodique de vérification de l'état en ligne des Peers
     * connus.
     */
    public void periodicCheckOnlineStatus()
    {
        TimerTask display = new TimerTask()
        {
            @Override
            public void run()
            {
                NetworkUtility.updateRemoteStatus(PeerJXTA.this);
            }
        };
        // Daemon timer, so it does not keep the JVM alive. The first run is after 60 s, then every
        // 60 s.
        _timerCheck = new Timer("PERIODIC CHECK", true);
        _timerCheck.schedule(display, 60 * 1000, 60 * 1000);
    }

    /**
     * Active une tache périodique d'affichage des Peers distants.
     */
    public void periodicDisplayRemote()
    {
        TimerTask display = new TimerTask()
        {
            @Override
            public void run()
            {
                // Logged under CECILIAServer whatever the concrete subclass is.
                Loggeur.log(CECILIAServer.class, Loggeur.INFO, PeerJXTA.this.printRemote());
            }
        };
        _timerDisplay = new Timer("DISPLAY PEER", true);
        _timerDisplay.schedule(display, 60 * 1000, 60 * 1000);
    }



    /** Connection aux serveurs connus */
    protected ArrayList<InfoPeerJXTA> connectServers()
    {
        ArrayList<InfoPeerJXTA> toBeTrash = new ArrayList<InfoPeerJXTA>();

        Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("NETWORK_CONNECT_BEGIN"));
        // On connecte ces serveurs connus si ils sont en ligne.
        Iterator it = _remotePeerList.iterator();
        // Only SERVER peers that are not yet bound are handled. Status 1 gets a connection thread,
        // and any other status is collected and removed after the loop rather than during
        // iteration.
        while(it.hasNext())
        {
            InfoPeerJXTA serveur = (InfoPeerJXTA) it.next();
            // Ne connecte les peer de type server et non connecté
            if(serveur.getType().equals("SERVER") && !serveur.isBound())
            {
                // Si lancé le connecte.
                if(serveur.getStatus() == 1)
                {
                    Loggeur.log(getClass(), Loggeur.INFO, serveur.getName());
                    Thread bidipipeThread = createBidiPipe(serveur);
                    // The base createBidiPipe returns null, so nothing starts unless a subclass
                    // supplies the thread.
                    if(bidipipeThread != null)
                    {
                        bidipipeThread.start();
                    }
                }
                else
                {
                    toBeTrash.add(serveur);

                    Loggeur.log(getClass(), Loggeur.INFO, serveur.getName() + " "
                        + ResJXTA.getString("NETWORK_CONNECT_NOT_ONLINE"));
                }
            }
        } // while

        try
        {
            // Blocks six seconds even when no thread was started.
            Thread.sleep(1000 * 6); // laisse six secondes pour init tout.
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }

        for(InfoPeerJXTA peerJXTA : toBeTrash)
        {
            _remotePeerList.remove(peerJXTA);
        }

        Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("NETWORK_CONNECT_FINISHED"));
        return toBeTrash;

    }

    /**
     * Hook for subclasses. null means no connection attempt.
     */
    protected Thread createBidiPipe(InfoPeerJXTA serveur)
    {
        return null;
    }

    /**
     * Retourne un iterateur de la liste des Peers distant.
     * 
     * @return un iterateur de la liste des Peers distant
     */
    public Iterator<InfoPeerJXTA> remotePeerIterator()
    {
        return _remotePeerList.iterator();
    }

    /**
     * Ajoute un Peer distant.
     * 
     * @param remotePeer le Peer distant a ajouter.
     */
    public void addRemotePeer(InfoPeerJXTA remotePeer)
    {
        // On evite les doublons de peer
        InfoPeerJXTA oldPeer = getRemotePeer(remotePeer.getPeerIDString());
        // One entry per peer ID, and the newest one wins. The old entry's listeners are detached
        // so it stops reporting changes.
        if(oldPeer != null)
        {
            // On ne doit pas avoir plusieur Peer avec le meme PeerID.
            oldPeer.removeChangeListeners();
            _remotePeerList.remove(oldPeer);
        }

        _remotePeerList.add(remotePeer);
    }

    /**
     * Retire le Peer distant de la liste.
     * 
     * @param remotePeer le peer distant a retirer de la liste.
     */
    public void removeRemote(InfoPeerJXTA remotePeer)
    {
        _remotePeerList.remove(remotePeer);
    }


    /**
     * Retourne le Peer distant correspondant au PeerIDString.
     * 
     * @param peerIDString le PeerIDString recherché.
     * @return le Peer distant correspondant au PeerIDString.
     */
    public InfoPeerJXTA getRemotePeer(String peerIDString)
    {
        return _remotePeerList.getRemotePeer(peerIDString);
    }


    /**
     * Retourne le service de découverte utilisé par l'applicationf;
     * 
     * @return le service de découverte utilisé par l'application.
     */
    public DiscoveryService getDiscoSvc()
    {
        return discoSvc;
    }

    /**
     * Retourne le PeerGroup principal d'application.
     * 
     * @return le PeerGroup principal d'application.
     */
    public PeerGroup getNetPeerGroup()
    {
        return netPeerGroup;
    }


    public NetworkManager25 getNetworkManager()
    {
        return _manager;
    }

    public void stop()
    {
        try
        {
            // Ferme proprement les Pipes des Peers distant.
            Iterator<InfoPeerJXTA> it = _remotePeerList.iterator();
            InfoPeerJXTA remote;
            while(it.hasNext())
            {
                remote = it.next();
                remote.closeConnection();
            }

            // Tache périodique de vérifications de connections.
            if(_timerCheck != null)
            {
                _timerCheck.cancel();
            }
            if(_timerDisplay != null)
            {
                _timerDisplay.cancel();
            }

            // Arrete NetworkManager JXTA.
            if(_manager != null)
            {
                _manager.stopNetwork();
            }
            if(_timerMemory != null)
            {
                _timerMemory.cancel();
            }
        }
        catch(Exception e)
        {
            Loggeur.log(getClass(), Loggeur.ERROR, ResJXTA.getString("PEER_STOP_ERROR")
                + StackTracePrinter.getStackTrace(e));
            System.err.println(ResJXTA.getString("PEER_STOP_ERROR"));
        }
    }


    public boolean isStopped()
    {
        // Needs startJxta to have created _manager.
        return _manager.isStopped();
    }

    public PeerID getPeerID()
    {
        return _peerID;
    }

    public String getPeerIDString()
    {
        return getPeerID().toString();
    }

    public String getPeerName()
    {
        return _manager.getNetPeerGroup().getPeerName();
    }

    public boolean isShutingDown()
    {
        return _isShutingDown;
    }

    public void setShutingDown()
    {
        _isShutingDown = true;
    }

    /**
     * Retourne la liste des Peers distants
     * 
     * @return la liste des Peers distants
     */
    public String printRemote()
    {
        return _remotePeerList.toString();
    }

    /**
     * ADMIN peers are always allowed. A remote with no types is allowed only when noTypeAutorized
     * is set. Otherwise one shared type is enough, e.g. remote [A, B] and local [B] gives true.
     */
    public boolean isAuthorized(InfoPeerJXTA remotePeer, boolean noTypeAutorized)
    {
        if("ADMIN".equals(remotePeer.getType()))
        { // Les admins sont auhorisé à aller sur tous les serveurs.
            return true;
        }

        List<String> remoteTypes = remotePeer.getAuthorizedTypes();

        // Si le serveur n'a pas de type spécifié on autorise le client à aller
        // dessus.
        if((remoteTypes.size() == 0) && noTypeAutorized)
        {
            return true;
        }

        // Si un des types correspond on autorise la connection.
        for(String string : remoteTypes)
        {
            if(_types.contains(string))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * IDs of unreachable peers. add returns false for an ID already present, remove returns false
     * for an absent one.
     */
    TreeSet<String> _oldPeersID = new TreeSet<String>();

    public boolean addUnreachablePeer(String peerID)
    {
        return _oldPeersID.add(peerID);
    }

    public boolean removeUnreachablePeer(String peerID)
    {
        return _oldPeersID.remove(peerID);
    }
}
