package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener.Reason;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.xmlutility.AdvertisementAnalyser;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;

import net.jxta.discovery.DiscoveryService;
import net.jxta.protocol.ModuleSpecAdvertisement;
import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.PipeAdvertisement;

/**
 * This class provides methods in order to search{@link PipeAdvertisement}
 * 
 */
public class NetworkUtility {
	/**
	 * Also the default search wait returned by getTimeOutForSearch when no system property
	 * overrides it.
	 */
	public final static int TIMEOUTFORONLINECHECKING = 5 * 1000;

	/**
	 * Return the timeout for search operation in the Network in ms. By default
	 * 5000 ms (5 seconds)
	 */
	public static int getTimeOutForSearch() {
		// Read from the system property "cecilia.jxta.search.time" in ms; an absent or non-integer
		// value falls back to 5000.
		return Integer.getInteger("cecilia.jxta.search.time", TIMEOUTFORONLINECHECKING);
	}

	/**
	 * Set the status of every remote peer to 1 because of a new discovery.
	 * 
	 * @param peer
	 *            info on local peer
	 */
	public static void updateRemoteStatus(PeerJXTA peer) {
		Iterator<InfoPeerJXTA> it = peer.remotePeerIterator();
		while (it.hasNext()) {
			InfoPeerJXTA info = it.next();
			// Status 1 is the value searchServerAdv(PeerJXTA) requires before it launches a search
			// for a server.
			info.setStatus(1, Reason.BECAUSE_OF_NEWDISCOVERY);
		}
	}

	/**
	 * Search in a other peers discovery service {@link PeerJXTA#getDiscoSvc()}
	 * for a {@link net.jxta.impl.protocol.PipeAdv} coresponding to a cecilia
	 * server {@link InfoPeerJXTA}
	 * 
	 * @param localPeer
	 *            local peer on witch search is done
	 * @param server
	 *            information on cecilia server to wait an answer of.
	 * @return true if found
	 */
	public static boolean searchServerAdv(PeerJXTA localPeer, InfoPeerJXTA server) {
		// Only checked when assertions are enabled; otherwise a non-server peer is searched the
		// same way.
		assert server.getType().equals(Ressources.PEERTYPESERVER);
		boolean found = false;
		Enumeration enume = null;
		PipeAdvertisement serveurPipeAdv;
		ModuleSpecAdvertisement mdsadv;
		// Search and connectToPipe the serveur pipe
		try {
			// Remote query is limited to the given server's peer ID, with at most 100 answers;
			// results arrive asynchronously into the local cache.
			localPeer.getDiscoSvc().getRemoteAdvertisements(server.getPeerIDString(), DiscoveryService.ADV, "Name",
					"JXTASPEC:JXTA-CECILIA", 100, null);

			// wait for the processing of the request by the remote peers...
			try {
				// Blocks the calling thread for the whole search time, so callers should run this
				// on a separate thread as SearchAdvThread does.
				Thread.sleep(getTimeOutForSearch());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Search for the ModuleSpecAdvertisement:
			// --> Discovery...
			enume = localPeer.getDiscoSvc().getLocalAdvertisements(DiscoveryService.ADV, "Name",
					"JXTASPEC:JXTA-CECILIA");
			if (enume != null) {
				while ((enume.hasMoreElements()) && (!found)) {
					// Every cached advertisement named "JXTASPEC:JXTA-CECILIA" is assumed to be a
					// ModuleSpecAdvertisement; any other type fails the cast.
					mdsadv = (ModuleSpecAdvertisement) enume.nextElement();

					// get the peer advertisement from the module spec:
					// --> discovery...
					serveurPipeAdv = mdsadv.getPipeAdvertisement();

					// Check if the pipe is the one of the server...
					AdvertisementAnalyser analyser = new AdvertisementAnalyser(serveurPipeAdv);
					// The server's peer ID is carried in the pipe advertisement description under
					// SERVERID; this is how a cached advertisement is matched to its owner.
					String peerID = analyser.getDescription(Ressources.SERVERID);
					if (server.getPeerIDString().equals(peerID)) {
						server.setPipeAdv(serveurPipeAdv);
						// Stops at the first match, so a stale advertisement for the same peer
						// cached earlier wins.
						found = true;
					}

				}
			}
		} catch (IOException e) {
		}
		// Also reached when discovery throws IOException, so any search failure drops the server.
		if (!found) {
			Loggeur.log(NetworkUtility.class, Loggeur.ERROR,
					MessageFormat.format(ResJXTA.getString("NETWORK_PIPE_CONNECT_ERROR"), server.getName()));
			// Status must be set before removal so listeners get the reason while the peer is
			// still known.
			server.setStatus(0, Reason.BECAUSE_OF_CAN_NOT_CONNECT);
			localPeer.removeRemote(server);

		}
		return found;
	}

	/**
	 * Start a thread {@link SearchAdvThread} for each remote peers which is
	 * online and which is a CILIA server {@link PeerJXTA#remotePeerIterator()}.
	 * 
	 * @param localPeer
	 *            local peer on witch search is done.
	 */
	public static void searchServerAdv(PeerJXTA localPeer) {
		Iterator<InfoPeerJXTA> remotePeers = localPeer.remotePeerIterator();
		while (remotePeers.hasNext()) {
			InfoPeerJXTA peer = remotePeers.next();
			// Only online servers are searched; each gets its own thread so the per-search sleep
			// runs in parallel rather than once per peer.
			if ((peer.getStatus() == 1)
					&& (peer.getType().equals(Ressources.PEERTYPESERVER))) {
				SearchAdvThread searchthread = new SearchAdvThread(localPeer, peer);
				searchthread.start();
			}
		}
	}

	/**
	 * Search for new server peers. If the pipe advertisement is broadcast from
	 * an unknown peer, the peer advertisement is looked for in the network and
	 * try to connect to it.
	 * 
	 * @param localPeer
	 *            local peer on witch search is done.
	 */
	public static void searchServerAdvBloquing(PeerJXTA localPeer) {
		Enumeration enume = null;
		ModuleSpecAdvertisement mdsadv;
		PipeAdvertisement serveurPipeAdv;

		// Search and connectToPipe the serveur pipe

		try {
			// A null peer ID queries every reachable peer, so unknown servers are found too.
			localPeer.getDiscoSvc().getRemoteAdvertisements(null, DiscoveryService.ADV, "Name",
					"JXTASPEC:JXTA-CECILIA", 100, null);

			// wait for the processing of the request by the remote peers...
			try {
				Thread.sleep(getTimeOutForSearch());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Search for the ModuleSpecAdvertisement:
			// --> Discovery...
			enume = localPeer.getDiscoSvc().getLocalAdvertisements(DiscoveryService.ADV, "Name",
					"JXTASPEC:JXTA-CECILIA");
			if (enume != null) {
				// Unlike the per-server search, every cached advertisement is processed, not just
				// the first match.
				while (enume.hasMoreElements()) {
					mdsadv = (ModuleSpecAdvertisement) enume.nextElement();
					serveurPipeAdv = mdsadv.getPipeAdvertisement();
					AdvertisementAnalyser analyser = new AdvertisementAnalyser(serveurPipeAdv);
					String peerID = analyser.getDescription(Ressources.SERVERID);
					InfoPeerJXTA peer = localPeer.getRemotePeer(peerID);
					if (peer != null) {
						peer.setPipeAdv(serveurPipeAdv);
						// A known peer that now has a pipe is taken off the unreachable list so a
						// later loss is logged again.
						localPeer.removeUnreachablePeer(peerID);
					} else {
						Loggeur.log(NetworkUtility.class, Loggeur.INFO, "New Pipe Detected");
						PeerAdvertisement peerAdv = localPeer.getNetworkManager().searchForPeerAdvertisements(peerID);

						if (peerAdv != null) {
							InfoPeerJXTA newServer = new InfoPeerJXTA(peerAdv);
							new AdvertisementAnalyser(peerAdv).updatePeerInfo(newServer);
							// Adding the peer before updateRemoteStatus makes the new server get
							// status 1 too, as do all other remote peers.
							localPeer.addRemotePeer(newServer);
							// try to etablish a connection to this new one
							updateRemoteStatus(localPeer);
							newServer.setPipeAdv(serveurPipeAdv);
							Loggeur.log(NetworkUtility.class, Loggeur.INFO, "New Server Detected : "
									+ peerAdv.getName());
						} else {
							// used to avoid populating log with same message at
							// each tick...
							if (localPeer.addUnreachablePeer(peerID)) {
								Loggeur.log(NetworkUtility.class, Loggeur.WARNING, "pipeserver.adv from unknow peer "
										+ peerID);
								Loggeur.log(NetworkUtility.class, Loggeur.FINEST, serveurPipeAdv.toString());
							}
						}
					}
				}
			}
		} catch (IOException e) {
		}
	}
}
