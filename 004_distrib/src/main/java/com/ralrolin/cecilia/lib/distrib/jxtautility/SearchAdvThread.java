package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;

/**
 * This thread searches the pipe advertisement of a remote
 * {@link InfoPeerJXTA} from a {@link PeerJXTA} using
 * {@link NetworkUtility#searchServerAdv(PeerJXTA, InfoPeerJXTA)}
 * 
 */
class SearchAdvThread extends Thread {
	PeerJXTA _local;
	InfoPeerJXTA remote;

	/**
	 * @param localPeer
	 *            local peer on witch search is done
	 * @param peer
	 *            info on an other peer who can have the searched server
	 */
	public SearchAdvThread(PeerJXTA localPeer, InfoPeerJXTA peer) {
		// Only the references are kept; the search runs on the caller's objects.
		_local = localPeer;
		remote = peer;
	}

	/**
	 * call {@link NetworkUtility#searchServerAdv(PeerJXTA, InfoPeerJXTA)}.
	 */
	@Override
	public void run() {
		// Runs the blocking per-server search, sleep included, off the caller's thread.
		NetworkUtility.searchServerAdv(_local, remote);
	}
}
