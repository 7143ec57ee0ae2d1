package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.xmlutility.AdvertisementAnalyser;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;

import net.jxta.discovery.DiscoveryService;
import net.jxta.document.Advertisement;
import net.jxta.exception.PeerGroupException;
import net.jxta.peergroup.PeerGroup;
import net.jxta.platform.NetworkManager;
import net.jxta.protocol.PeerAdvertisement;

/**
 * The JXTA 2.5 NetworkManager with what the CECILIA peers need beside it: the settings it was
 * built from, a stopped flag, the search of the peers of the group and of one peer advertisement.
 * <p>
 * JXTA 2.5 checks that its modules are compatible with the running JDK by reading the
 * specification version of the package <code>java.lang</code>, which is empty since Java 9 (the
 * check then fails and the peer group does not start). Before starting, the manager declares that
 * version, with the value of <code>java.specification.version</code>, as a package of the class
 * loader that loaded JXTA, where JXTA's check finds it first. That call to the protected
 * <code>ClassLoader.definePackage</code> needs the JVM option
 * <code>--add-opens java.base/java.lang=ALL-UNNAMED</code>.
 */
public class NetworkManager25 extends NetworkManager {

	private ConfigHelper _configHelper;

	/**
	 * True from construction until startNetwork succeeds.
	 */
	private boolean _stopped = true;

	public NetworkManager25(ConfigHelper configHelper) throws IOException {
		super(configHelper.getMode(), configHelper.getPeerInstanceName(), configHelper.getInstanceHomeURI());
		_configHelper = configHelper;
	}

	public ConfigHelper getConfigHelper() {
		return _configHelper;
	}

	@Override
	public synchronized PeerGroup startNetwork() throws PeerGroupException, IOException {
		// Must run before super.startNetwork, during which JXTA checks its modules against the
		// Java version.
		declareJavaSpecificationVersion();
		PeerGroup group = super.startNetwork();
		// Set only after the start succeeds; an exception leaves the manager stopped.
		_stopped = false;
		return group;
	}

	@Override
	public synchronized void stopNetwork() {
		super.stopNetwork();
		_stopped = true;
	}

	/**
	 * @return vrai tant que le reseau n'est pas demarre, ou une fois arrete
	 */
	public boolean isStopped() {
		return _stopped;
	}

	/**
	 * Gives the package java.lang, as JXTA's class loader sees it, the specification version of
	 * the running Java, so that JXTA's compatibility check of its modules passes.
	 */
	static synchronized void declareJavaSpecificationVersion() {
		// Where java.lang already carries a version, nothing is changed.
		Package javaLang = Package.getPackage("java.lang");
		String version = javaLang == null ? null : javaLang.getSpecificationVersion();
		if (version != null && !version.equals("")) {
			return;
		}
		ClassLoader jxtaLoader = NetworkManager.class.getClassLoader();
		// A null loader is the bootstrap one, where nothing can be defined; a package already
		// defined there means an earlier call did the work, so repeated calls do nothing.
		if (jxtaLoader == null || jxtaLoader.getDefinedPackage("java.lang") != null) {
			return;
		}
		try {
			// The eight-argument definePackage: name, specification title, version and vendor,
			// implementation title, version and vendor, seal base.
			Method define = ClassLoader.class.getDeclaredMethod("definePackage", String.class,
					String.class, String.class, String.class, String.class, String.class,
					String.class, URL.class);
			define.setAccessible(true);
			// Implementation fields and seal base are null, so the package is not sealed.
			define.invoke(jxtaLoader, "java.lang", "Java Platform API Specification",
					System.getProperty("java.specification.version"), System.getProperty("java.vendor"),
					null, null, null, null);
		} catch (Exception e) {
			// Only logged: startNetwork goes on, and the group may then fail to start.
			Loggeur.log(NetworkManager25.class, Loggeur.ERROR,
					"JXTA cannot check the Java version: start the JVM with --add-opens java.base/java.lang=ALL-UNNAMED ("
							+ e + ")");
		}
	}

	/**
	 * Recherche les pairs du groupe : demande les PeerAdvertisements aux autres pairs, attend le
	 * temps de recherche, puis ajoute au pair local chaque pair nouveau (en ligne), et enfin
	 * recherche les pipes des serveurs.
	 * 
	 * @param localPeer le pair local
	 */
	public void searchForPeers(PeerJXTA localPeer) {
		Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("NETWORK_SCAN_BEGIN"));
		DiscoveryService disco = localPeer.getDiscoSvc();
		int found = 0;
		try {
			// Replies arrive asynchronously into the local cache, up to 100 per responding peer,
			// hence the wait and then the local read.
			disco.getRemoteAdvertisements(null, DiscoveryService.PEER, null, null, 100);
			try {
				// An interrupted wait ends early and the scan goes on with what has arrived.
				Thread.sleep(NetworkUtility.getTimeOutForSearch());
			} catch (InterruptedException e) {
				Loggeur.log(getClass(), Loggeur.DEBUG, e);
			}
			Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("NETWORK_SCAN_ANALYSE"));
			Enumeration<Advertisement> advs = disco.getLocalAdvertisements(DiscoveryService.PEER, null, null);
			while (advs.hasMoreElements()) {
				Advertisement adv = advs.nextElement();
				if (!(adv instanceof PeerAdvertisement)) {
					continue;
				}
				PeerAdvertisement peerAdv = (PeerAdvertisement) adv;
				// The local peer's own advertisement is skipped.
				if (peerAdv.getPeerID().equals(localPeer.getPeerID())) {
					continue;
				}
				InfoPeerJXTA known = localPeer.getRemotePeer(peerAdv.getPeerID().toString());
				if (known != null) {
					// un pair deja connu garde sa connexion ; seule sa description est relue
					if (known.getType().equals("")) {
						new AdvertisementAnalyser(peerAdv).updatePeerInfo(known);
					}
					continue;
				}
				InfoPeerJXTA peer = new InfoPeerJXTA(peerAdv);
				new AdvertisementAnalyser(peerAdv).updatePeerInfo(peer);
				localPeer.addRemotePeer(peer);
				// The status is set after the peer is added, so listeners find it known.
				peer.setStatus(InfoPeerJXTA.ONLINE, PeerChangeListener.Reason.BECAUSE_OF_NEWDISCOVERY);
				found++;
				Loggeur.log(getClass(), Loggeur.INFO, peer.getName() + " (" + peer.getType() + ")");
			}
		} catch (IOException e) {
			Loggeur.log(getClass(), Loggeur.ERROR, ResJXTA.getString("NETWORK_SCAN_ERROR") + " " + e.getMessage());
		}
		// recherche des pipes des serveurs
		NetworkUtility.searchServerAdvBloquing(localPeer);
		// found counts only the peers new in this scan; known peers and the pipe search are not
		// counted.
		Loggeur.log(getClass(), Loggeur.INFO, ResJXTA.getString("NETWORK_SCAN_FINISHED") + " (" + found + ")");
	}

	/**
	 * Recherche le PeerAdvertisement d'un pair, dans le cache local puis aupres des autres pairs.
	 * 
	 * @param peerID identifiant JXTA du pair
	 * @return le PeerAdvertisement, ou null s'il n'est pas trouve dans le temps de recherche
	 */
	public PeerAdvertisement searchForPeerAdvertisements(String peerID) {
		// Needs a started network for the net peer group.
		DiscoveryService disco = getNetPeerGroup().getDiscoveryService();
		try {
			PeerAdvertisement adv = findLocalPeerAdv(disco, peerID);
			if (adv != null) {
				return adv;
			}
			// Asks only for the advertisement whose PID is peerID, threshold 1.
			disco.getRemoteAdvertisements(null, DiscoveryService.PEER, "PID", peerID, 1);
			try {
				Thread.sleep(NetworkUtility.getTimeOutForSearch());
			} catch (InterruptedException e) {
				Loggeur.log(getClass(), Loggeur.DEBUG, e);
			}
			// Read again after the wait; still null if no reply came in time.
			return findLocalPeerAdv(disco, peerID);
		} catch (IOException e) {
			Loggeur.log(getClass(), Loggeur.ERROR, ResJXTA.getString("NETWORK_SCAN_ERROR") + " " + e.getMessage());
			return null;
		}
	}

	/**
	 * The first PeerAdvertisement found is returned; any others are ignored.
	 */
	private static PeerAdvertisement findLocalPeerAdv(DiscoveryService disco, String peerID) throws IOException {
		Enumeration<Advertisement> advs = disco.getLocalAdvertisements(DiscoveryService.PEER, "PID", peerID);
		while (advs.hasMoreElements()) {
			Advertisement adv = advs.nextElement();
			if (adv instanceof PeerAdvertisement) {
				return (PeerAdvertisement) adv;
			}
		}
		return null;
	}
}
