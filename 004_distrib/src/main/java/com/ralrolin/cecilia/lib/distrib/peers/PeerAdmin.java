/*
 * Specializes the JXTA peer for an administrator client. Startup runs the base startup, searches
 * for peers, saves discovered URIs to a file under the JXTA home, connects to servers and starts
 * periodic online checks. Refreshes also reconnect servers, and each server link gets an
 * admin-specific bidirectional pipe.
 */
package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.jxtautility.DistribException;
import com.ralrolin.cecilia.lib.distrib.jxtautility.NetworkUtility;
import com.ralrolin.cecilia.lib.distrib.jxtautility.StackTracePrinter;
import com.ralrolin.cecilia.lib.distrib.jxtautility.URIListUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class PeerAdmin extends PeerJXTA {

	public final static String MessageEltName = "pipe_tutorial";

	protected NetworkUtility networkUtil;
	
	protected CECILIAAdmin _clientCecilia;

	public PeerAdmin(CECILIAAdmin clientCecilia) {
		_clientCecilia = clientCecilia;
	}

	@Override
	public void startJxta() {
		super.startJxta();
		_manager.searchForPeers(this);

		URIListUtility.saveURIsToFile(new File(getJXTAHome(), "discovered.peer").getAbsolutePath());

		connectServers();

		periodicCheckOnlineStatus();

	}

	@Override
	public ArrayList<InfoPeerJXTA> refreshNetwork() {
		ArrayList<InfoPeerJXTA> toBeTrashed = super.refreshNetwork();
		// Merges the peers that the base refresh marks for removal with those returned by
		// connectServers, so callers get one combined list.
		toBeTrashed.addAll(connectServers());
		return toBeTrashed;
	}

	@Override
	protected Thread createBidiPipe(InfoPeerJXTA serveur) {
		return new BidiPipeAdmin(this, serveur);
	}
	
	
	/**
	 * Yields, for example, "PEERTYPE=ADMIN,VERSION=1.8.4,HOSTNAME=myhost,APPTYPES=ADMIN". If the
	 * local host name cannot be resolved, the HOSTNAME value is left empty.
	 */
	public String createDescription() {
		StringBuffer sb = new StringBuffer(32);
		sb.append("PEERTYPE");
		sb.append("=");
		sb.append("ADMIN");
		sb.append(",");
		
		
		sb.append("VERSION");
		sb.append("=");
		sb.append("1.8.4");
		sb.append(",");

		sb.append("HOSTNAME");
		sb.append("=");
		try {
			sb.append(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			sb.append("");
		}
		sb.append(",");
		
		sb.append("APPTYPES");
		sb.append("=");
		sb.append("ADMIN");
		
		return sb.toString();
	}

	public void reportDistribException(DistribException e) {
		// Without a message, the full stack trace is logged instead of the remote peer ID and
		// text.
		if (e.getMessage() == null)
			Loggeur.log(getClass(), Loggeur.ERROR, StackTracePrinter.getStackTrace(e));
		else {
			Loggeur.log(getClass(), Loggeur.ERROR, ResJXTA.getString("NETWORK_PEER_ERROR") + " " + e.getRemotePeerID() + " " + e.getMessage());
		}
	}

	public CECILIAAdmin getClientCecilia() {
		return _clientCecilia;
	}

}
