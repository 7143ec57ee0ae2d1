package com.ralrolin.cecilia.lib.distrib.entityinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A client list keyed by peer ID string; mutators, the lookup, the copy and toString are
 * synchronized, but get reads the list without the lock.
 */
public class InfoClientsApp implements InfoAppList {
    protected ArrayList<InfoClientApp> _clientsApp = new ArrayList<InfoClientApp>();
    
    
    /**
     * Adds a client to the list.
     */
    public synchronized void addClient(InfoClientApp clientApp) {
        // At most one entry per peer ID: an existing client with the same ID is replaced, and the
        // new one goes to the end of the list.
        InfoClientApp oldClient = getClient(clientApp.getPeerID());
        if (oldClient!=null) {
            _clientsApp.remove(oldClient);
        }
        _clientsApp.add(clientApp);
    }
    
    public synchronized void removeClient(InfoClientApp clientApp) {
        _clientsApp.remove(clientApp);
    }
    
    public synchronized void clear() {
        _clientsApp.clear();
    }
    
    public synchronized Iterator<InfoClientApp> iterator() {
        // Iterates over a copy, so callers may add or remove clients while looping without a
        // ConcurrentModificationException.
        List<InfoClientApp> tmp = new ArrayList<InfoClientApp>(_clientsApp);
        return tmp.iterator();
    }
    
    public synchronized InfoClientApp getClient(String clientID) {
        for(InfoClientApp clientApp:_clientsApp) {
            // The stored ID is compared with equals, so a null clientID simply finds no match and
            // returns null.
            if(clientApp.getPeerID().equals(clientID))
                return clientApp;
        }
        return null;
    }
    
    /**
     *  Returns the remote application that has the given peer id.
     */
    public InfoPeerApp getRemoteInfoPeerApp(String peerIDString) {
        return getClient(peerIDString);
    }
    
    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();
        for (InfoClientApp serveurApp:_clientsApp) {
            sb.append(serveurApp.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
    
    /**
     * Returns the client with the given index in the list.
     * @param i int
     */
    public InfoPeerApp get(int i) {
        // An index outside 0..size-1 gives null instead of an exception, so callers can probe
        // until null.
        try {
            return _clientsApp.get(i);
        }
        catch(IndexOutOfBoundsException e) {
            return null;
        }
    }
    
}
