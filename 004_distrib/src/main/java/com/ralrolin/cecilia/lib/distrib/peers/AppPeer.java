/*
 * Operations shared by client and server peers: network peer access, remote application list,
 * message output and shutdown.
 */
package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoAppList;

/**
 * Interface commune Client Serveur Cecilia
 */
public interface AppPeer{

	public PeerJXTA getPeerJXTA();

	public InfoAppList getRemoteAppList();

	public void printInfo(String message);

	public void printError(String message);

	public void shutdown();
}
