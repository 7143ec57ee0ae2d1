package com.ralrolin.cecilia.lib.distrib.entityinfo;

import com.ralrolin.cecilia.lib.distrib.xmlutility.AdvertisementAnalyser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a JXTA peer application that is a server
 */
public class InfoServerApp extends InfoPeerApp{
    
    /**
     * Zero until the first heartbeat or result arrives.
     */
    protected long _lastInfoTime=0;
    protected boolean _toBeUsed = true;
    protected boolean _shutingDown=false;
    protected int engineErrorCount=0;
    /**
     * Always increments, then each listener sees old and new counts; returns true only if every
     * listener returns true, and true with no listeners. &= keeps calling all listeners after one
     * returns false.
     */
    public boolean addEngineErrorCount(){
        engineErrorCount++;
        boolean result=true;
        for(Iterator<RemoteServerChangeListener> it=this._changeListener.iterator(); it.hasNext();) {
            RemoteServerChangeListener listener=it.next();
            result&=listener.engineErrorCountChange(getPeerID(), engineErrorCount-1, engineErrorCount);
        }
        return result;
    }
    // size of the stock
    protected int _stockSize=0;
    //the list of engines on this peer
    protected ArrayList<String> _engines;
    
    // Id of the current request  being computed on this remote server
    private String _currentReqID="";
    
    /**
     * Constructor. Fills the engine list from the advertisement description.
     */
    public InfoServerApp(InfoPeerJXTA remoteJXTAPeer) {
        super(remoteJXTAPeer);
        // Servers are authorized from the start, while clients begin unauthorized.
        assert remoteJXTAPeer.getType().equals("SERVER") : remoteJXTAPeer.getType();
        _authorized = true;
        // create the engine list
        _engines=new ArrayList<String>();
        // The initial engine list comes from the advertisement description; getOriginalEngines
        // rereads it later, and engines can change in between.
        AdvertisementAnalyser adv= new AdvertisementAnalyser(remoteJXTAPeer.getAdvDesc());
        addEngines(adv.findEngines());
    }
    
    /**
     * Indicates if this server should finally be used
     */
    public boolean shouldBeUsed() {
        return _toBeUsed;
    }
    
    /**
     * Indicates if this server has finally be used and can't fail
     * on heavy calculation.
     */
    public boolean canBeUsedForComputation() {
        // Needs all three: selected for use, reachable under canTalkWith, and not announced as
        // shutting down.
        if (_toBeUsed && canTalkWith() && !_shutingDown) return true;
        return false;
    }
    
    /**
     * Indicates if this server has finally be used and can't fail
     * on heavy calculation and includes this engine
     */
    public boolean canBeUsedForComputation(String engine) {
        if (canBeUsedForComputation() && hasEngine(engine)) return true;
        return false;
    }
    
    
    /**
     * Indicates if this server should finally be used
     */
    public void setToBeUSed(boolean toBeUSed) {
        _toBeUsed=toBeUSed;
    }
    
    /**
     * Indicates that this server is going to go down
     * and that it mustn't be used anymore even the application
     * still works.
     */
    public void setShutingDown() {
        // One way: nothing here clears the flag once set.
        _shutingDown=true;
    }
    
    /**
     * @return true if this server is going to go down
     */
    public boolean isShutingDown() {
        return _shutingDown;
    }
    
    /**
     * @return the id of the current request being computed
     */
    public String getCurrentReqID() {
        return _currentReqID;
    }
    
    /**
     * sets the id of the current request
     */
    public void setCurrentReqID(String reqID) {
        _currentReqID=reqID;
    }
    
    
    /**
     * set the current stock size.
     * @param size int
     */
    public void setStockSize(int size) {
        // An unchanged size causes no notification.
        if (_stockSize==size) return;
        int old=_stockSize;
        _stockSize = size;
        for (Iterator<RemoteServerChangeListener> iterator=_changeListener.iterator(); iterator.hasNext();) {
            iterator.next().stockSizeChange(getPeerID(),old, _stockSize);
        }
        
    }
    
    /**
     * Get the current stock size
     * @return int
     */
    public int getStockSize() {
        return _stockSize;
    }
    
    
    
    /**
     * Set the last time when infos came from the server.
     * This can be the last heartbeat or the last info of
     * a calculation result.
     * @param time long
     */
    public void setLastInfoTime(long time) {
        _lastInfoTime=time;
    }
    
    /**
     * @return the last time of info.
     */
    public long getLastInfoTime() {
        return _lastInfoTime;
    }
    
    /**
     * get the authorized engine names
     * @return String[]
     */
    public String[] getAuthorizedEngines() {
        // Returns a new array, so changing it leaves the engine list as it is.
        return _engines.toArray(new String[0]);
    }
    
    /**
     * Indicates if this server has the given engine.
     * Can be used for checking if the server can compute
     * and engine request
     * @param engine String
     * @return boolean
     */
    public boolean hasEngine(String engine) {
        return _engines.contains(engine);
    }
    
    /**
     * add the given list of engines to the remote server
     * @param engines List
     */
    public void addEngines(List<String> engines) {
        // Duplicates are kept, so removeEngine drops only one copy of a name added twice.
        _engines.addAll(engines);
    }
    
    /**
     * Add the given engine to the remote EngineServer
     * @param engine String
     */
    public void addEngine(String engine) {
        _engines.add(engine);
    }
    
    /**
     * remove the given engine for those that can be used by the server
     * @param engine String
     */
    public void removeEngine(String engine) {
        _engines.remove(engine);
    }
    
    /**
     * Removes all engines that can be used on this server.
     */
    public void flushEngines() {
        _engines.clear();
    }
    
    /**
     * GET arrays of engines that theorically exists on this machine
     * reading the heartbeat information.
     * @return String[] engines names
     */
    public String[] getOriginalEngines() {
        // Parses the advertisement again, so this ignores later add, remove and flush on the live
        // list.
        AdvertisementAnalyser adv= new AdvertisementAnalyser(getPeerJXTA().getAdvDesc());
        return adv.findEngines().toArray(new String[0]);
    }
    
    
    /**
     * ************** Notification part *****************
     */
    public ArrayList<RemoteServerChangeListener> _changeListener = new ArrayList<RemoteServerChangeListener>();
    
    /**
     * A listener is registered once; adding it again has no effect.
     */
    public void addChangeListener(RemoteServerChangeListener listener) {
        if (!_changeListener.contains(listener))
            _changeListener.add(listener);
    }
    
    public void removeChangeListener(RemoteServerChangeListener listener) {
        _changeListener.remove(listener);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append(" ");
        sb.append("{");
        // Engines are comma-separated inside braces, for example "srv {a, b}"; an empty list gives
        // "{}".
        for (int i=0;i<_engines.size();i++){
            sb.append(_engines.get(i));
            if(i<_engines.size()-1) sb.append(", ");
        }
        sb.append("}");
        return sb.toString();
    }
    
    
    
}
