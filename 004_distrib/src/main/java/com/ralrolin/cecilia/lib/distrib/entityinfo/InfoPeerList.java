/*
 * Keeps the known remote peers behind one lock, keyed by peer ID string. add replaces any entry
 * with the same ID, lookups scan the list, and iterator hands out a snapshot. trashWrongPeers
 * drops peers that are not ONLINE or have no bound pipe.
 */
package com.ralrolin.cecilia.lib.distrib.entityinfo;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Described the known remote peers (server and client).
 */
public class InfoPeerList {
    ArrayList<InfoPeerJXTA> _remotePeers=new ArrayList<InfoPeerJXTA>();
    
    public synchronized void add(InfoPeerJXTA peerAdv) {
        // Replacing rather than appending keeps one entry per ID; the later object takes the old
        // one's place.
        InfoPeerJXTA oldRemotePeer=getRemotePeer(peerAdv.getPeerIDString());
        if (oldRemotePeer!=null) {
            _remotePeers.remove(oldRemotePeer);
        }
        _remotePeers.add(peerAdv);
    }
    
    public synchronized void remove(InfoPeerJXTA infoPeerJXTA) {
        _remotePeers.remove(infoPeerJXTA);
    }
    
    /**
     * Scans the whole list and returns the last match, or null when none matches; more than one
     * match is only logged at FINE.
     */
    public synchronized InfoPeerJXTA getRemotePeer(String peerIDString) {
        int nbre_infoPeerJXTA_lu = 0;
        InfoPeerJXTA tmp;
        InfoPeerJXTA remotepeer=null;
        
        Iterator it = _remotePeers.iterator();
        
        while (it.hasNext()) {
            tmp = (InfoPeerJXTA)it.next();
            if (tmp.getPeerIDString().equals(peerIDString)) {
                remotepeer = tmp;
                nbre_infoPeerJXTA_lu++;
            }
        }
        
        if (nbre_infoPeerJXTA_lu > 1) {
            Loggeur.log(this.getClass(), Loggeur.FINE, "Two peers with same ID");
        }
        
        return remotepeer;
    }
    
    /**
     * A copy, so callers can iterate while other threads add or remove.
     */
    public synchronized Iterator<InfoPeerJXTA> iterator() {
        ArrayList<InfoPeerJXTA> tmpList = new ArrayList<InfoPeerJXTA>();
        tmpList.addAll(_remotePeers);
        return tmpList.iterator();
    }
    
    /**
     * Removes every peer that is not ONLINE or whose pipe is unbound. The scan is
     * synchronized; removal goes through the synchronized remove.
     */
    public synchronized ArrayList<InfoPeerJXTA> trashWrongPeers() {
        ArrayList<InfoPeerJXTA> toBeTrashed=new ArrayList<InfoPeerJXTA>();
        for (InfoPeerJXTA peerAdv:_remotePeers) {
            if (peerAdv.getStatus()!=InfoPeerJXTA.ONLINE) {
                toBeTrashed.add(peerAdv);
            }
            // Not chained with else: a peer failing both tests appears twice in the returned list,
            // and its second remove finds nothing.
            if (!peerAdv.isBound()) {
                toBeTrashed.add(peerAdv);
            }
        }
        // Removal waits until the scan ends, since removing inside the for-each would throw
        // ConcurrentModificationException; remove re-enters the lock already held.
        for (InfoPeerJXTA peerAdv:toBeTrashed) {
            remove(peerAdv);
        }
        return toBeTrashed;
    }
    
    
    
    
    
    
    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();
        for (InfoPeerJXTA peerAdv:_remotePeers) {
            sb.append(peerAdv.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
