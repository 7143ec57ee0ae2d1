/*
 * Client-side peer that joins the network by running the base start-up, searching for peers,
 * saving the discovered URIs to "discovered.peer" in the JXTA home, connecting to known servers
 * and then starting the periodic online-status check. Each server connection runs as its own
 * BidiPipeClient thread. The description it builds is what the base class publishes in this peer's
 * advertisement.
 */
package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.NetworkUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.StackTracePrinter;
import com.ralrolin.cecilia.lib.distrib.jxtautility.URIListUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

public class PeerClient extends com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA
{
    /**
     * The name of the message element.
     */
    public static final String MessageEltName = "pipe_tutorial";

    /** Networkutility */
    protected NetworkUtility networkUtil;
    
   
    /** Classe client de CECIILA. */
    protected CECILIAClient _clientCecilia;


    /** Constructeur. */
    public PeerClient(CECILIAClient clientCecilia)
    {
        _clientCecilia = clientCecilia;
    }

    /**
     * {@inheritDoc}
     */
    public void startJxta()
    {
        // Must run first: it builds the type list and the manager that every following step uses.
        super.startJxta();

        // Lance une recherche de Peer.
        _manager.searchForPeers(this);

        // Sauvegarde de la liste des URI au cas où !
        URIListUtility.saveURIsToFile(new File(getJXTAHome(), "discovered.peer").getAbsolutePath());

        // Connection aux serveurs connus
        connectServers();

        // Lance la tache periodique de verifications de connections.
        periodicCheckOnlineStatus();
    }

    public ArrayList<InfoPeerJXTA> refreshNetwork()
    {
        ArrayList<InfoPeerJXTA> toBeTrashed = super.refreshNetwork();
        // Adds the servers that were not online and were dropped from the list. connectServers
        // sleeps six seconds, so this call blocks at least that long.
        toBeTrashed.addAll(connectServers());
        return toBeTrashed;
    }

    /**
     * Crée le bonne type de Thread de connexion coté client.
     */
    @Override
    protected Thread createBidiPipe(InfoPeerJXTA serveur)
    {
        // Returns a new thread that is not yet started; connectServers starts it.
        return new BidiPipeClient(this, serveur);
    }

    /**
     * Retourne la description de ce peer.
     * 
     * @return la description de ce peer.
     */
    @Override
    public String createDescription()
    {
        // Builds key=value pairs separated by commas, e.g.
        // "PEERTYPE=CLIENT,VERSION=1.8.4,HOSTNAME=pc1,APPTYPES=a b".
        StringBuffer sb = new StringBuffer(32);
        sb.append("PEERTYPE");
        sb.append("=");
        sb.append("CLIENT");
        sb.append(",");
        sb.append("VERSION");
        sb.append("=");
        sb.append("1.8.4");
        sb.append(",");
        sb.append("HOSTNAME");
        sb.append("=");
        try
        {
            sb.append(InetAddress.getLocalHost().getHostName());
        }
        catch(UnknownHostException e)
        {
            // An unresolved host leaves the value empty, so all four keys are still present.
            sb.append("");
        }
        sb.append(",");
        sb.append("APPTYPES");
        sb.append("=");

        // Types are joined by single spaces with no trailing space. An empty list gives
        // "APPTYPES=".
        Iterator types = _types.iterator();
        while(types.hasNext())
        {
            String type = (String) types.next();
            sb.append(type);
            if(types.hasNext())
            {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public void reportDistribException(DistribException e)
    {
        // Without a message, the full stack trace is logged instead of the peer ID.
        if(e.getMessage() == null)
        {
            Loggeur.log(getClass(), Loggeur.ERROR, StackTracePrinter.getStackTrace(e));
        }
        else
        {
            Loggeur.log(getClass(), Loggeur.ERROR, ResJXTA.getString("NETWORK_PEER_ERROR") + " " + e.getRemotePeerID()
                + " " + e.getMessage());
        }
    }

    public CECILIAClient getClientCecilia()
    {
        return _clientCecilia;
    }

}
