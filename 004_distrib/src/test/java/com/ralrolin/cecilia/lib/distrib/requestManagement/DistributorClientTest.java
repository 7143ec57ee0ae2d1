/*
 * For each of two cases, adds an unreachable server to a client and distributes a request, then
 * checks the request's state. In the first case the request needs a file, so the file transfer is
 * the step that fails; in the second it needs none, so sending the request message fails. The
 * overridden client supplies the peer and the local file path. The request's state is read right
 * after distribute returns.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;
import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoServerApp;
import com.ralrolin.cecilia.lib.distrib.entityinfo.PeerChangeListener;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.peers.PeerClient;
import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import net.jxta.document.AdvertisementFactory;
import net.jxta.id.IDFactory;
import net.jxta.peergroup.PeerGroupID;
import net.jxta.protocol.PeerAdvertisement;

/**
 * A request whose sending fails on a server that cannot be reached goes back to NEW, to be sent
 * again, instead of staying in SENDING_REQUEST.
 */
public class DistributorClientTest
{
	@Test
	public void testRequestIsRelaunchedWhenTheServerCannotBeReached() throws Exception
	{
		// An existing temporary file. getLocalFileName returns its path for any name, so the
		// needed file is found on disk.
		final File file = File.createTempFile("DistributorClientTest", ".dat");
		file.deleteOnExit();
		// A PeerClient with a null argument. Only its peer ID string is overridden.
		final PeerClient peer = new PeerClient(null) {
			public String getPeerIDString() {
				return "client";
			}
		};
		CECILIAClient client = new CECILIAClient() {
			public PeerJXTA getPeerJXTA() {
				return peer;
			}
			public String getLocalFileName(String uniqueFileName) {
				return file.getPath();
			}
		};

		// file transfer failing, then request message failing
		for (String neededFile : new String[] { "data.dat", null }) {
			// A new server is added in each round, so the second request has a server of its own.
			addServer(client);
			Request req = new Request("DistributorClientTest-" + neededFile);
			// The client listens to the request's state changes.
			req.addChangeListener(client);
			req.setEngine("ENGINE");
			if (neededFile != null)
				req.addNeededFile(neededFile);
			new DistributorClient(client).distribute(req);
			// String.valueOf turns the null of the second round into the text "null" for the
			// failure message.
			assertEquals(String.valueOf(neededFile), ReqState.NEW, req.getState());
		}
	}

	/** a server with no pipe, kept usable as after a missing info response */
	private static void addServer(CECILIAClient client)
	{
		// A fresh advertisement and peer ID, named "server".
		PeerAdvertisement adv = (PeerAdvertisement) AdvertisementFactory.newAdvertisement(PeerAdvertisement.getAdvertisementType());
		adv.setPeerID(IDFactory.newPeerID(PeerGroupID.defaultNetPeerGroupID));
		adv.setName("server");
		InfoPeerJXTA peer = new InfoPeerJXTA(adv);
		peer.setType("SERVER");
		peer.setVersion("1.8.6");
		// The description lists ENGINE as available, which matches the engine set on each request,
		// so this server is chosen.
		peer.setAdvDesc("AVAILABLEENGINE=ENGINE");
		// Marked as not online because no info response came.
		peer.setStatus(InfoPeerJXTA.NOTONLINE, PeerChangeListener.Reason.BECAUSE_OF_LACK_OF_INFO_REPONSE);
		InfoServerApp server = new InfoServerApp(peer);
		// Marked as usable, so the distributor still sends to it even though it is not online.
		server.setToBeUSed(true);
		client.getServersApp().addServer(server);
	}
}
