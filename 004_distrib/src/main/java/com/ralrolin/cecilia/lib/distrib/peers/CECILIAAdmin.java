package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoAppList;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServersApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.ihm.IHMAdmin;
import com.ralrolin.cecilia.lib.distrib.jxtautility.LockUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.request.Request;
import com.ralrolin.cecilia.lib.distrib.requestManagement.AdminManagerAdmin;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import net.jxta.endpoint.Message;

public class CECILIAAdmin extends CECILIAConnectedToServers{

	/**
	 * Singleton
	 */
	protected static CECILIAAdmin _singletonAdmin;
	
	/**
	 * 2nd level JXTA class
	 */
	protected PeerAdmin _peerAdmin;
	
	/**
	 * Short peerID
	 */
	protected String _shortID;
	
	private CECILIAAdmin(){
		super();
		_peerAdmin = new PeerAdmin(this);
		_serversApp = new InfoServersApp();
		_admManager = new AdminManagerAdmin(this);
	}
	
	/** Creates the CECILIAAdmin singleton if needed, then creates an IHMAdmin
	 * @return CECILIAAdmin singleton
	 */
	public static synchronized CECILIAAdmin getAdmin(){
		if (_singletonAdmin == null){
			// The lock is created before the instance exists, so the constructor and init() run
			// while holding it; shutdown() releases it.
			LockUtility.createLock(true);
			
			_singletonAdmin = new CECILIAAdmin();
			_singletonAdmin.init();			
			// The frame gets the negation of the cecilia.jxta.admin.enable system property, which
			// is false when the property is unset.
			IHMAdmin frame = new IHMAdmin(!Boolean.getBoolean("cecilia.jxta.admin.enable"));
			frame.init(_singletonAdmin);
			frame.setVisible(true);
			
		}
		return _singletonAdmin;
	}
	
	/** checks if the CECILIAAdmin singleton exists
	 * @return false if the singleton is not instantiated
	 */
	public static boolean isActive(){
		if (_singletonAdmin != null)
			return true;
		return false;
	}
	
	/** starts the jxta peer and builds the list of available servers
	 */
	private void init(){
		_peerAdmin.startJxta();
		_shortID = createShortPeerID(_peerAdmin.getPeerIDString());
		
		createInfosServersApp();
		periodicKeepAliveConnection();
		
	}
	/**
	 * creates a list containing all peers available
	 */
	private void createInfosServersApp(){
		_serversApp.clear();
		Iterator<InfoPeerJXTA> it = this._peerAdmin.remotePeerIterator();
		while (it.hasNext()){
			InfoPeerJXTA peer = it.next();
			
			// Only peers of type "SERVER" with status 1 are kept, and this admin listens to each
			// so peerStatusChange() can drop it later.
			if (peer.getType().equals("SERVER") 
			&&	peer.getStatus() == 1 ){
				InfoServerApp serverApp = new InfoServerApp(peer);
				peer.addChangeListener(this);
				_serversApp.addServer(serverApp);
			}
		}
		remoteAskInfo();
		
		
		StringBuffer sb =new StringBuffer();
		sb.append(ResJXTA.getString("AVAILABLE_APP_SERVEUR"));
		sb.append("\n"); 
		sb.append(_serversApp.toString());
		Loggeur.log(getClass(),Loggeur.INFO,sb.toString());
		
		//delay is mandatory, to avoid infinite recursive call
		if (getServersApp().size() == 0){
			// Integer.getInteger falls back to 10000 ms when the property is missing or not an
			// integer; a negative value disables the rescan entirely.
			final int delai = Integer.getInteger("cecilia.jxta.search.delay.noserver", 10000);
			if (delai >= 0){
				Loggeur.log(getClass(),Loggeur.WARNING,ResJXTA.msgFormat("NETWORK_SCAN_FINISHED_WITHOUT_PEER", delai/1000));
					
				// The daemon timer never keeps the JVM alive; one new timer is created per empty
				// scan.
				Timer refreshNetWorkSoon = new Timer("SCAN ASAP",true);
				TimerTask task = new TimerTask() {
					public void run() {
						if (getServersApp().size() > 0)
							return;//To avoid too much fast scanning
						refreshNetwork();	
					}
				};
				refreshNetWorkSoon.schedule(task,delai);
			}
		}
		
		
	}
	
	/** Scans the peergroup to find new server, creates a new list of available peers
	 * @see CECILIAAdmin#createInfosServersApp()
	 */
	public void refreshNetwork(){
		remoteAskInfo();
		// Peers returned here are removed from the server list before it is rebuilt; entries
		// without a peer ID are skipped.
		ArrayList<InfoPeerJXTA> toBeTrashed = this._peerAdmin.refreshNetwork();
		for (InfoPeerJXTA peerJXTA : toBeTrashed){
			String peerID = peerJXTA.getPeerIDString();
			// peerjxta found remote peers whose queries doesn't arrive
			if (peerID != null)
				_serversApp.removeServer(_serversApp.getServer(peerJXTA.getPeerIDString()));
		}
		createInfosServersApp();
	}
	
	/** Asks for all peers linked to this admin to give information about their requests 
	 * @see CECILIAConnectedToServers#remoteAskInfo()
	 */
	@Override
	public void remoteAskInfo(){
		long time = System.currentTimeMillis();
		try {
			boolean everybobyReplied = false;
			int accelaration = 3;
			// Two rounds of requests, each polled 3 times at 6000/3 = 2000 ms, so a silent server
			// costs up to 12 s before being marked offline.
			for (int chance = 0; chance < 2; chance++){
				remoteAskInfoMsg();
				for (int count =0; count < accelaration; count++){
					Thread.sleep(6000/accelaration);
					Iterator<InfoServerApp> serveurs = _serversApp.iterator();
					everybobyReplied = true;
					while (serveurs.hasNext()){
						InfoServerApp infoServerApp = serveurs.next();
						// A reply counts only if its time is at or after the start of this call;
						// one stale server restarts the wait.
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
			// Reached only when some server never answered within both rounds; an interrupt skips
			// this marking.
			_serversApp.setOfLineServersOlderThan(time);
		} catch (InterruptedException e) {e.printStackTrace();}
	}
	
	/** creates an information request for all available peers
	 */
	private void remoteAskInfoMsg(){
		Iterator<InfoServerApp> it = _serversApp.iterator();
		while (it.hasNext()){
			InfoServerApp server = it.next();
			_admManager.remoteAskForInfo(server.getPeerID());
		}
	}
	

	/** Stops a request which appears in the adminstration panel for a given peer
	 * 	@param req request to stop
	 */
	public void remoteStopRequest(Request req){
		_admManager.remoteStopRequest(req);
	}
	
	/** Stops all requests from servers which appear in the administration panel
	 */
	public void remoteStopRequests(){
		_admManager.remoteStopAllRequest();
	}
	
	/** Stops all requests from a server
	 * @param server whose requests are stopped
	 */
	public void remoteStopRequests(InfoServerApp server){
		_admManager.remoteStopAllRequest(server);
	}
	
	public void remoteStopRequestsFromClient(InfoPeerJXTA client){
		getAdminManagerAdmin().remoteStopAllRequestClient(client);
	}
	
	public void remoteChangePriorityClient(InfoPeerJXTA client, int newPrio){
		getAdminManagerAdmin().remoteChangePriorityClient(client, newPrio);
	}
	
	public void remoteShutdown(InfoPeerJXTA peer){
		getAdminManagerAdmin().remoteShutDown(peer);
	}
	
	public void remoteChangeServerEngines(InfoPeerJXTA peer, String[] newEngines){
		getAdminManagerAdmin().remoteChangeServerEngine(peer,newEngines);
	}

	private AdminManagerAdmin getAdminManagerAdmin(){
		// The cast holds because the constructor always stores an AdminManagerAdmin in
		// _admManager.
		return (AdminManagerAdmin) _admManager;
	}
	
	
	/** Finds the second string token of the long peer id
	 * @param peerID generated by jxta
	 */
	private String createShortPeerID(String peerID){
		// With an ID split on '-' like "a-b-c", this returns "b"; an ID with fewer than two tokens
		// throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(peerID,"-");
		st.nextToken(); 
		return st.nextToken();
	}
	
	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.distrib.peers.AppPeer#getPeerJXTA()
	 */
	public PeerJXTA getPeerJXTA() {
		return _peerAdmin;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.distrib.peers.AppPeer#manageAdminMessage(net.jxta.endpoint.Message, com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser)
	 */
	public void manageAdminMessage(Message message,MessageInfoAnalyser info){
		_admManager.manageAdminMessage(message,info);
	}

	/** returns a list containing all peers available
	 */
	public InfoServersApp getServersApp(){
		return _serversApp;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.distrib.peers.AppPeer#getRemoteAppList()
	 */
	@Override
	public InfoAppList getRemoteAppList() {
		return this.getServersApp();
	}
	
	public int numberServer(){
		return _serversApp.getNumberOfOKServer();
	}
	
	
	@Override
	public void printInfo(String s) {
		Loggeur.log(getClass(),Loggeur.INFO,s);
	}

	@Override
	public void printError(String s) {
		Loggeur.log(getClass(),Loggeur.ERROR,s);
	}


	/** MAIN METHOD
	 * @param args
	 */
	public static void main(String[] args) {

		JXTAProperties.initLaunchIni();

		CECILIAAdmin admin = CECILIAAdmin.getAdmin();
	
		//IHMAdmin interface graphique
		try {
			// Polls every second until the JXTA peer reports stopped, then exits the JVM, which
			// also ends the GUI.
			do	{
				Thread.sleep(1000);
			} while (!admin.getPeerJXTA().isStopped());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
		System.exit(0);
	}
	
	@Override
	public void peerStatusChange(String peerID, int oldStatus,	int newStatus,PeerChangeListener.Reason reason) {
		InfoServerApp serverApp = _serversApp.getServer(peerID);
		// A status change for a peer not in the server list is logged as an error and otherwise
		// ignored.
		if (serverApp == null){
			Loggeur.log(getClass(),Loggeur.ERROR,ResJXTA.getString("NETWORK_ERROR") + peerID );
			return;
		}
		// Only a transition from status 1 to 0 removes the server, both from the list and from the
		// JXTA peer's remote peers; other changes are ignored.
		if (oldStatus == 1 && newStatus == 0){
			_serversApp.removeServer(serverApp);
			_peerAdmin.removeRemote(serverApp.getPeerJXTA());
		}
	}

	@Override
	public void shutdown() {
		// The keepalive timer is cancelled before the peer stops so no info request is sent to a
		// stopped peer; the lock is released last.
		super.shutdown();
		_peerAdmin.stop();
		LockUtility.removeLock();
	}

}
