package com.ralrolin.cecilia.lib.distrib.entityinfo;

import net.jxta.endpoint.Message;

/**
 * Application-level view of a remote peer; status, name, version and messaging are all delegated
 * to the wrapped JXTA peer.
 */
public class InfoPeerApp {
    protected boolean _authorized;     // indicates if the remote application is authorized for talking
    protected InfoPeerJXTA _jxtaPeer;
    
    public InfoPeerApp(InfoPeerJXTA remoteJXTAPeer) {
        _jxtaPeer = remoteJXTAPeer;
    }
    
    
    /**
     * Returns the low level JXTA peer got from peer discovery
     */
    public InfoPeerJXTA getPeerJXTA() {
        return _jxtaPeer;
    }
    
    /**
     * Returns true if the status of this peer is online.
     */
    public boolean isOnline() {
        // Only ONLINE counts; both NOTONLINE and UNDERTIMATED are reported as offline.
        if (_jxtaPeer.getStatus() == InfoPeerJXTA.ONLINE)
            return true;
        return false;
    }
    
    /**
     * Indicates if the pipe between these two peers is open.
     * This doesn't mean that we are actually connected. We are only if
     * this is opened and status=online.
     */
    public boolean isBound() {
        return _jxtaPeer.isBound();
    }
    
    /**
     * Return the remote client name
     */
    public String getName() {
        return _jxtaPeer.getName();
    }
    
    /**
     * Return the remote client ID
     */
    public String getPeerID() {
        return _jxtaPeer.getPeerIDString();
    }
    
    /**
     * Allows to set manually an authorisation on a remote client
     * that may be not online yet.
     * @param authorized indicate if the application is authorized for talking
     */
    public void setAuthorized(boolean authorized) {
        _authorized = authorized;
    }
    
    /**
     * Returns the remote client authorization.
     */
    public boolean isAuthorized() {
        return _authorized;
    }
    
    /**
     * Returns remote application version
     */
    public String getVersion() {
        return _jxtaPeer.getVersion();
    }
    
    /**
     * Indicates if the other peer app is correct to talk with.
     */
    public boolean isGoodVersion() {
        return _jxtaPeer.isGoodVersion();
    }
    
    /**
     * Indicates if this peer can be used for sending work/requests.
     * It returns true if the app is online (or only went offline for lack
     * of info response), is authorized and has a compatible version.
     */
    public boolean canTalkWith() {
        // Reduces to: offline and the reason is anything other than lack of info response. A peer
        // dropped only for a missing info response still passes this check.
        if (!isOnline() &&
                (isOnline() || _jxtaPeer.getStatusReason() != PeerChangeListener.Reason.BECAUSE_OF_LACK_OF_INFO_REPONSE))
            return false;
        // Authorization and version are checked only after the status test; all three must hold.
        if (!isAuthorized())
            return false;
        if (!isGoodVersion())
            return false;
        return true;
    }
    
    /**
     * Ask to send a message.
     *
     * @param message the message to send.
     * @return true if everything went as expected false otherwise.
     */
    public boolean sendMessage(Message message) {
        return _jxtaPeer.sendMessage(message);
    }
    
    /**
     * Returns the cpu frequency in Mhz.
     */
    public int getCpuFrequency() {
        return _jxtaPeer.getCpuFrequency();
    }
    
    
    /**
     * Returns the machine of the peer.
     */
    public String getHostName() {
        return _jxtaPeer.getHostName();
    }
    
    /**
     * Returns the memory in MB.
     */
    public int getMemory() {
        return _jxtaPeer.getMemory();
    }
    
    public String getUserDesc() {
        return _jxtaPeer.getUserDesc();
    }
}
