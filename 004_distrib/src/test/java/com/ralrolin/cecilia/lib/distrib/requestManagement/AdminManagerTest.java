/*
 * Sends the same CHANGE_ENGINES message once from a CLIENT peer and once from an ADMIN peer. Both
 * go through AdminManager.manageAdminMessage, and overriding doManageAdminMessage records which
 * senders got past its check. StubPeer is both the AppPeer and the list of remote apps, and it
 * resolves each sender by peer ID.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoAppList;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.peers.AppPeer;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.xmlutility.MessageInfoAnalyser;

import net.jxta.document.AdvertisementFactory;
import net.jxta.endpoint.Message;
import net.jxta.id.IDFactory;
import net.jxta.peergroup.PeerGroupID;
import net.jxta.protocol.PeerAdvertisement;

/**
 * Administrator messages are handled only when they come from a peer of type ADMIN.
 */
public class AdminManagerTest
{
	@Test
	public void testEngineChangeIsAnAdministratorMessage() throws Exception
	{
		// The two remotes differ only in the type given to their InfoPeerJXTA, so that type alone
		// decides the outcome.
		final InfoPeerApp client = remote("CLIENT");
		final InfoPeerApp admin = remote("ADMIN");
		final List<InfoPeerApp> handled = new ArrayList<InfoPeerApp>();
		AdminManager manager = new AdminManager(new StubPeer(client, admin)) {
			// Called only for messages that manageAdminMessage lets through. Recording the remote
			// shows which sender was accepted.
			protected void doManageAdminMessage(int type, String senderID, InfoPeerApp remote, Message mess, MessageInfoAnalyser info) {
				handled.add(remote);
			}
		};

		for (InfoPeerApp sender : new InfoPeerApp[] { client, admin }) {
			// The sender's peer ID is put in the message, so the manager can look the sender up
			// again through StubPeer.
			AdminMessageCreator creator = new AdminMessageCreator(AdminManager.CHANGE_ENGINES, "", sender.getPeerID());
			creator.addAttribut("NEWENGINES", "");
			Message message = creator.createMessage();
			// The INFO element of the message is parsed into the analyser that the manager reads.
			manager.manageAdminMessage(message, new MessageInfoAnalyser(message.getMessageElement("INFO")));
		}

		// only the administrator may change the engines of a server
		assertEquals(1, handled.size());
		// The accepted message is the one from the ADMIN remote, not the one from CLIENT.
		assertEquals(admin, handled.get(0));
	}

	private static InfoPeerApp remote(String type)
	{
		// Each call makes a fresh peer ID in the default net peer group, so the two remotes never
		// match each other's lookup.
		PeerAdvertisement adv = (PeerAdvertisement) AdvertisementFactory.newAdvertisement(PeerAdvertisement.getAdvertisementType());
		adv.setPeerID(IDFactory.newPeerID(PeerGroupID.defaultNetPeerGroupID));
		adv.setName(type);
		InfoPeerJXTA peer = new InfoPeerJXTA(adv);
		// Sets the peer type that the test relies on to tell the remotes apart.
		peer.setType(type);
		return new InfoPeerApp(peer);
	}

	private static class StubPeer implements AppPeer, InfoAppList
	{
		private final List<InfoPeerApp> _remotes = new ArrayList<InfoPeerApp>();

		StubPeer(InfoPeerApp... remotes)
		{
			for (InfoPeerApp remote : remotes)
				_remotes.add(remote);
		}

		/**
		 * There is no JXTA peer. Only the remote list and the lookup are used.
		 */
		public PeerJXTA getPeerJXTA() { return null; }
		public InfoAppList getRemoteAppList() { return this; }
		public void printInfo(String message) {}
		public void printError(String message) {}
		public void shutdown() {}

		/**
		 * Linear search by peer ID string. It returns null for an unknown sender.
		 */
		public InfoPeerApp getRemoteInfoPeerApp(String peerID)
		{
			for (InfoPeerApp remote : _remotes)
				if (remote.getPeerID().equals(peerID))
					return remote;
			return null;
		}
		public InfoPeerApp get(int i) { return _remotes.get(i); }
		public Iterator<? extends InfoPeerApp> iterator() { return _remotes.iterator(); }
	}
}
