/*
 * Holds what is known of one remote JXTA peer: identity from its advertisement, type, version,
 * host facts, a bidirectional pipe, and an online status with its reason. After construction,
 * setStatus changes the status; it logs real transitions and tells each registered
 * PeerChangeListener. sendMessage calls setStatus to mark the peer NOTONLINE when a send fails.
 * isBound, closeConnection and toString depend on a pipe given through setBidiPipe.
 */
package com.ralrolin.cecilia.lib.distrib.entityinfo;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.jxta.endpoint.Message;
import net.jxta.impl.protocol.PeerAdv;
import net.jxta.peer.PeerID;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.PipeAdvertisement;
import net.jxta.util.JxtaBiDiPipe;

public class InfoPeerJXTA {
    
    // Constants describing the basic states
    public static final int ONLINE      = 1;  // peer with whom we have a pipe and who sends heartbeat
    public static final int NOTONLINE   = 0;  // peer with whom we had a pipe but has lost connection
    
    public static final int UNDERTIMATED = -1;  // peer who has not sent heartbeat for a long time
    
    
    
    protected String _type = "";
    
    protected PeerID _peerID;
    protected String  _peerIDString;
    protected String _hostname="";
    // The application version
    protected String _version="0.0.0";
    protected String _name;
    protected String _desc;
    protected String _advDesc;
    protected int    _status;      // 0 non connected 1 connected
    protected PeerChangeListener.Reason _statusReason;   // reason for change listener
    protected PeerAdvertisement _peerAdv;
    
    /**
     * Reset to zero when setStatus is called while the peer is ONLINE; otherwise only
     * setNetworkErrorCount changes it.
     */
    protected int _networkErrorCount=0;  //number of problems for a given peer since last OK status
    
    /**
     * Null until setBidiPipe is called; isBound, sendMessage and closeConnection all go through
     * it.
     */
    protected JxtaBiDiPipe _bidiPipe;
    
    public boolean _flag=false;
    
    protected PipeAdvertisement _pipeAdv;
    
    protected List<String> _authorizedTypes; // Types de pairs autorises, pour les clients
    
    
    protected int _cpuFrequency = 0;  // in Mhz
    
    protected int _memory = 0;  // in MB
    
    /**
     * The ID string and name are taken once here, so they stay fixed even if setPeerAdv later
     * swaps the advertisement.
     */
    public InfoPeerJXTA (PeerAdvertisement peerAdv) {
        _peerID = peerAdv.getPeerID();
        _peerIDString=_peerID.toString();
        _name = peerAdv.getName();
        _status = NOTONLINE;
        _peerAdv = peerAdv;
    }
    
    public int getStatus() {
        return _status;
    }
    
    public PeerChangeListener.Reason getStatusReason() {
        return _statusReason;
    }
    
    /**
     * Status and reason together form the state. A call matching both does nothing beyond the
     * error reset. A call changing only the reason still notifies listeners, with old and new
     * status equal. Logging is skipped when the status is unchanged or the reason is
     * BECAUSE_OF_NEWDISCOVERY.
     */
    public void setStatus(int status, PeerChangeListener.Reason reason) {
        // reset the nb of errors
        if (_status==ONLINE) {
            _networkErrorCount=0;
        }
        // no modif
        if (_status==status && _statusReason==reason) {
            return;
        }
        // log message except if repeat
        if (_status!=status && reason!=PeerChangeListener.Reason.BECAUSE_OF_NEWDISCOVERY) {
            StringBuffer sb = new StringBuffer();
            sb.append(getName());
            sb.append(" ");
            sb.append(status == ONLINE?"ONLINE":"NOTONLINE");
            sb.append(" ");
            sb.append(reason.name());
            Loggeur.log(this.getClass(), Loggeur.INFO, sb.toString());
        }
        // Reason and status are stored before listeners run, so a listener reading them sees the
        // new values.
        _statusReason= reason;
        int old= _status;
        _status = status;
        // Listeners run on this thread in registration order; one that throws stops the rest, with
        // the new status already stored.
        for (PeerChangeListener listener : _changeListener) {
            listener.peerStatusChange(_peerIDString,old,_status,reason);
        }
    }
    
    public int getNetworkErrorCount() {
        return _networkErrorCount;
    }
    
    public void setNetworkErrorCount(int count) {
        _networkErrorCount=count;
    }
    
    public String getName() {
        return _name;
    }
    
    public String getHostName() {
        return _hostname;
    }
    
    public void setHostName(String hostname) {
        _hostname=hostname;
    }
    
    public String getVersion() {
        return _version;
    }
    
    /**
     * Indicates if the other peer app is correct to talk with
     */
    public boolean isGoodVersion() {
        // Compares the first two dot-separated parts of the remote version with the local 1.8.6.
        // For example, "1.8.0" gives true, while "1.7.9", "2.8.6" and the default "0.0.0" give
        // false. A version with fewer than two parts, such as "1", makes nextToken throw, and the
        // catch turns that into false.
        try {
            StringTokenizer stRemote = new StringTokenizer(this.getVersion(), ".");
            StringTokenizer stLocal = new StringTokenizer("1.8.6", ".");
            // Only two first number are significant :
            // if first not equal then version is not correct
            // if second not equal then version is potientialy incorrect
            if (!stRemote.nextToken().equals(stLocal.nextToken())) {
                return false;
            }
            if (stRemote.nextToken().equals(stLocal.nextToken())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    public void setVersion(String v) {
        _version=v;
    }
    
    public PeerAdvertisement getPeerAdv() {
        return _peerAdv;
    }
    
    public void setPeerAdv(PeerAdv peerAdv) {
        _peerAdv = peerAdv;
    }
    
    public PeerID getPeerID() {
        return _peerID;
    }
    
    public String getPeerIDString() {
        return _peerIDString;
    }
    
    public String getType() {
        return _type;
    }
    
    public void setType(String type) {
        _type = type;
    }
    
    public String getAdvDesc() {
        return _advDesc;
    }
    
    public void setAdvDesc(String desc) {
        _advDesc=desc;
    }
    
    public String getUserDesc() {
        return _desc;
    }
    
    public void setUserDesc(String desc) {
        _desc=desc;
    }
    
    public List<String> getAuthorizedTypes() {
        return _authorizedTypes;
    }
    
    public void setAuthorizedTypes(List<String> authorizedTypes) {
        _authorizedTypes = authorizedTypes;
    }
    
    public void setBidiPipe(JxtaBiDiPipe bidiPipe) {
        _bidiPipe = bidiPipe;
    }
    
    /**
     * Ask to sendMessage a message.
     *
     * @param message the message to sendMessage.
     * @return true if everything went as expected false otherwise.
     */
    public synchronized boolean sendMessage(Message message) {
        // The 100 ms pause runs inside the lock, so sends to this peer are spaced at least that
        // far apart. An interrupt only prints a trace, and the send still happens.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        
        boolean sendOK=false;
        try {
            sendOK = _bidiPipe.sendMessage(message);
            // A false return is turned into an exception so both failure kinds share one path; a
            // null pipe fails the same way through the NullPointerException caught below.
            if (!sendOK) throw new IOException();
        } catch (Exception ioe) {
            Loggeur.log(this.getClass(), Loggeur.ERROR, toString()+" Message not sent");
            // Marks the peer NOTONLINE with BECAUSE_OF_BROKEN_PIPE, which notifies the status
            // listeners while this lock is held.
            setStatus(InfoPeerJXTA.NOTONLINE,PeerChangeListener.Reason.BECAUSE_OF_BROKEN_PIPE);
            return false;
        }
        return true;
    }
    
    public boolean isBound() {
        // False when no pipe has been set yet.
        return _bidiPipe != null?_bidiPipe.isBound():false;
    }
    
    public void closeConnection() {
        try {
            // An unset or unbound pipe is left alone, with nothing logged.
            if(!isBound())
                return;
            Loggeur.log(this.getClass(), Loggeur.INFO, MessageFormat.format(ResJXTA.getString("NETWORK_PIPE_CLOSING"), _name));
            _bidiPipe.close();  // Ferme les 2 sens
            Loggeur.log(this.getClass(), Loggeur.INFO, MessageFormat.format(ResJXTA.getString("NETWORK_PIPE_CLOSING_OK"), _name));
        } catch (IOException e) {
            // A close failure is only logged; the pipe reference is kept.
            Loggeur.log(this.getClass(), Loggeur.INFO, MessageFormat.format(ResJXTA.getString("NETWORK_PIPE_CLOSING_ERROR"), _name));
        }
    }
    
    /**
     * Listeners told by setStatus; addChangeListener uses equals to skip duplicates.
     */
    private ArrayList<PeerChangeListener> _changeListener = new ArrayList<PeerChangeListener>();
    
    public void addChangeListener(PeerChangeListener listener) {
        if (!_changeListener.contains(listener)) {
            _changeListener.add(listener);
        }
    }
    
    public void removeChangeListener(PeerChangeListener listener) {
        _changeListener.remove(listener);
    }
    
    public void removeChangeListeners() {
        _changeListener.clear();
    }
    
    public PipeAdvertisement getPipeAdv() {
        return _pipeAdv;
    }
    
    public void setPipeAdv(PipeAdvertisement pipeAdv) {
        _pipeAdv = pipeAdv;
    }
    
    public int getCpuFrequency() {
        return _cpuFrequency;
    }
    
    public void setCpuFrequency(int frequency) {
        _cpuFrequency = frequency;
    }
    
    public int getMemory() {
        return _memory;
    }
    
    public void setMemory(int mem) {
        _memory = mem;
    }
    
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append(" ");
        sb.append(_type);
        sb.append(" ");
        switch (_status) {
        case NOTONLINE:
            sb.append("NOTONLINE");
            break;
        case ONLINE:
            sb.append("ONLINE");
            break;
        case UNDERTIMATED:
            sb.append("UNDERTIMATED");
            break;
        }
        // Appended when there is no pipe or it is unbound, whatever the status.
        if(!isBound())
            sb.append(" NOT_CONNECTED");
        return sb.toString();
    }
    
    public String toStringObject() {
        return super.toString();
    }
    
}
