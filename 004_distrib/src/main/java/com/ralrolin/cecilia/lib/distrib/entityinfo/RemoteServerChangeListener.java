/*
 * Callbacks for remote server stock size, engine error count and server list changes.
 */
package com.ralrolin.cecilia.lib.distrib.entityinfo;

public interface RemoteServerChangeListener
{

	public void stockSizeChange(String peerID, int oldSize, int newSize);

	public boolean engineErrorCountChange(String peerID, int oldCount, int newCount);

	public void serveurListChange();

}
