/*
 * Base class for client-side tests. Before each test it loads the launch settings, names the peer
 * from the current time, gets a client and blocks until it is ready. It also defines expected
 * state sequences and wrappers that wait on the client's stock and trash.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;

public class TestJXTAClient {

	/**
	 * Expected states of a request that is sent, computed, returned, copied and post-processed
	 * without error, in order.
	 */
	public static final ReqState[] GOOD_LIST =  {ReqState.NEW,
												 ReqState.SENDING_REQUEST,
												 ReqState.REQUEST_SENT,
												 ReqState.WAIT_COMPUTING,
												 ReqState.COMPUTING,
												 ReqState.COMPUTE_FINISHED,												 
												 ReqState.SENDING_RESULT,
												 ReqState.RESULT_SENT,
												 ReqState.COPYING_RESULT_TO_DEST,
												 ReqState.SPECIFIC_THREATMENT,
												 ReqState.FINISHED_SUCCESFULY};
	
	/**
	 * Liste de statut pour une requete n'ayant generé une erreur moteur à son execution et ayant atteint le nombre 
	 * maximum de tentative de rejeu. 
	 */
	public static final ReqState[] TOO_MANY_ERROR_DIRECT =  {ReqState.NEW,
															 ReqState.SENDING_REQUEST,
															 ReqState.REQUEST_SENT,
															 ReqState.WAIT_COMPUTING,
															 ReqState.COMPUTING,
															 ReqState.ENGINE_ERROR,															
															 ReqState.TOO_MANY_ERRORS};
	
	/**
	 * Set again in setUp before every test; subclasses use it to build and queue requests.
	 */
	protected CECILIAClient _client;
	
	
	@Before
	public void setUp() throws Exception {
		JXTAProperties.initLaunchIni();
		StringBuffer sb = new StringBuffer();
		// Peer name is "JUnit-" plus hour and minute, for example JUnit-14h05 at 14:05, set as a
		// system property before the client is obtained.
		sb.append("JUnit-");
		DateFormat dateFormat = new SimpleDateFormat("HH'h'mm");
		sb.append(dateFormat.format(new Date()));
		System.setProperty("cecilia.jxta.name", sb.toString());
		_client = CECILIAClient.getCECILIAClient();
		// Tests queue requests only after the client reports it is ready.
		_client.waitReady();
	}
	
	public void waitEmptyStock() {
		_client.waitEmptyStock();
	}
	
	public void waitEmptyTrash() {
		_client.waitEmptyTrash();
	}
	
}
