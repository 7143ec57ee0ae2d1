package com.ralrolin.cecilia.lib.distrib.entityinfo;

import java.util.Iterator;

/**
 * Describes a list of application peers.
 */
public interface InfoAppList {
    
    /**
     * Returns the peer with the given ID.
     * @param peerID ID of the remote peer
     */
    public InfoPeerApp getRemoteInfoPeerApp(String peerID);
    
    /**
     * Returns the peer with the given index in the list.
     * @param i int
     */
    public InfoPeerApp get(int i);
    
    /**
     * Returns the iterator on the list.
     */
    public Iterator<? extends InfoPeerApp> iterator();
}
