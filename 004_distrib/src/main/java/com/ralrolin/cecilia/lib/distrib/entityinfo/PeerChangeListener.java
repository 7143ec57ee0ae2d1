/*
 * Callback for a peer's status change, giving old and new status as ONLINE, NOTONLINE or
 * UNDERTIMATED codes plus a Reason.
 */
package com.ralrolin.cecilia.lib.distrib.entityinfo;

public interface PeerChangeListener
{
	public static enum Reason
	{
		BECAUSE_OF_NEWDISCOVERY, BECAUSE_OF_GOOD_INFO_RESPONSE, BECAUSE_OF_BROKEN_PIPE, BECAUSE_OF_LACK_OF_INFO_REPONSE, BECAUSE_OF_PIPE_CLOSED_BY_REMOTE, BECAUSE_OF_CAN_NOT_CONNECT
	}

	public static final int ONLINE = 1;
	public static final int NOTONLINE = 0;
	public static final int UNDERTIMATED = -1;

	public void peerStatusChange(String peerID, int oldStatus, int newStatus, Reason reason);
}
