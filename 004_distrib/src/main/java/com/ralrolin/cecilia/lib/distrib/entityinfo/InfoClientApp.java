/*
 * Client or admin peer app that starts unauthorized. isDisconnecting returns false on its first
 * call and true on every later one, so disconnection work runs once.
 */
package com.ralrolin.cecilia.lib.distrib.entityinfo;

/**
 * Application peer allowed to connect to the main one.
 */
public class InfoClientApp extends InfoPeerApp {
    
    private boolean _disconnect=false;
    
    public InfoClientApp (InfoPeerJXTA pair) {
        super (pair);
        assert pair.getType().equals("CLIENT") || pair.getType().equals("ADMIN");
        _authorized = false;
    }
    
    public synchronized boolean isDisconnecting() {
        if (_disconnect) return true;
        _disconnect=true;
        return false;
    }
}
