package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServersApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.requestManagement.AdminManagerClient;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CECILIAConnectedToServers implements AppPeer, PeerChangeListener{

	/**
	 * List of servers available
	 */
	protected InfoServersApp _serversApp;
	
	/**
	 * Requests manager
	 */
	protected AdminManagerClient _admManager;
	
	
	/** Asks the available servers for their requests state, marks those which did not reply as offline
	 */
	public void remoteAskInfo(){
		// Replies are judged against this start time: servers whose last info predates it have not
		// answered this call.
		long time = System.currentTimeMillis();
		try {
			boolean everybobyReplied = false;
			int accelaration = 3;
			// Up to two request rounds, each checked 3 times at 2000 ms intervals, so the call
			// blocks for at most 12 s.
			for (int chance = 0; chance < 2; chance++){
				remoteAskInfoMsg();
				for (int count =0; count < accelaration; count++){
					Thread.sleep(6000/accelaration);
					Iterator<InfoServerApp> serveurs = _serversApp.iterator();
					everybobyReplied = true;
					while (serveurs.hasNext()){
						InfoServerApp infoServerApp = serveurs.next();
						if (infoServerApp.getLastInfoTime() < time){
							everybobyReplied = false;
							break;
						}
					}
					if (everybobyReplied){
						return;
					}
				}
			}
			// Only servers still silent after both rounds are marked offline; an interrupt returns
			// without marking any.
			_serversApp.setOfLineServersOlderThan(time);
		} catch (InterruptedException e) {e.printStackTrace();}
	}
	
	
	/** Creates an information request for all available peers
	 */
	private void remoteAskInfoMsg(){
		Iterator<InfoServerApp> it = _serversApp.iterator();
		while (it.hasNext()){
			InfoServerApp server = it.next();
			_admManager.remoteAskForInfo(server.getPeerID());
		}
	}
	
	/** Periodically checks if servers are still available (period taken from the connection timeout property, 60 seconds by default)
	 */
	public void periodicKeepAliveConnection(){
		TimerTask display = new TimerTask(){
		
			public void run() {
				remoteAskInfo();
			}
		};
		// A daemon timer, so it never keeps the JVM alive; each call replaces the field, and
		// earlier timers are then no longer cancelled by shutdown().
		_keepAliveTimer = new Timer("KEEPALIVE",true);
		
		int timeout =  Integer.getInteger("cecilia.jxta.bipipe.connection.timeout", 60000);
		// The first check runs one full period after scheduling, then every timeout ms (60000 by
		// default).
		_keepAliveTimer.schedule(display, timeout ,timeout);
	}
	
	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.distrib.peers.AppPeer#shutdown()
	 */
	public void shutdown(){
		if (_keepAliveTimer != null)
			_keepAliveTimer.cancel();
	}

	/**
	 * Keepalive timer - checks remote peers
	 */
	protected Timer _keepAliveTimer;
	
}
