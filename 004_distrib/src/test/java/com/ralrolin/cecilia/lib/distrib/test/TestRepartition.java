/*
 * Checks that the client spreads requests across servers. It sends one TESTFILE request per server
 * reported as OK, waits for the stock to drain, and collects the last server from each request's
 * history. The test passes when every request went to a different server and each history matches
 * GOOD_LIST. Setup matches TestJXTAClient's, written out here because this class does not extend
 * it.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.CommandFileWriter;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestRepartition {
	
	/**
	 * Same sequence as TestJXTAClient.GOOD_LIST, redeclared because this class does not extend it.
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
	
	protected CECILIAClient _client;
	
	
	@Before
	public void setUp() throws Exception {
		JXTAProperties.initLaunchIni();
		StringBuffer sb = new StringBuffer();
		sb.append("JUnit-");
		DateFormat dateFormat = new SimpleDateFormat("HH'h'mm");
		sb.append(dateFormat.format(new Date()));
		System.setProperty("cecilia.jxta.name", sb.toString());
		_client = CECILIAClient.getCECILIAClient();		
		_client.waitReady();
	}
	
	@Test
	public void testRepartition() {
		int nbOfServeurs = _client.getServersApp().getNumberOfOKServer();
		// With a single server the test fails here at once, because there would be no spread to
		// see.
		Assert.assertTrue("Test de repartition necessite au moins 2 serveurs", nbOfServeurs > 1);
		// One request per server: with 3 OK servers, 3 requests are sent and 3 distinct last
		// servers are expected.
		Request[] reqs = new Request[nbOfServeurs];
		for (int i = 0; i < nbOfServeurs; i++) {
			reqs[i] = createAndLaunchTestRequest(5);
		}
		_client.waitEmptyStock();
		ArrayList<String> srvs = new ArrayList<String>();
		for (Request request : reqs) {
			// Only the last server counts, so a request that was retried elsewhere is credited to
			// the server that finished it.
			String serveur = request.getHisto().getLastServeur();
			if (!srvs.contains(serveur)) {
				srvs.add(serveur);
			}
		}
		// Distinct server count must equal the request count, so two requests landing on the same
		// server fail the test.
		Assert.assertTrue(srvs.size() == nbOfServeurs);
		for (Request req : reqs) {
			Assert.assertTrue(req.getHisto().toString(), req.getHisto().compareToList(GOOD_LIST));
		}
	}
	
	private int nbTest = 0;
	
	
	public Request createAndLaunchTestRequest(int executionTime) {
		Request req = _client.getNewRequest();
		req.setEngine("TESTFILE");
		req.setParsed(true);
		
		try {
			CommandFileWriter fw = new CommandFileWriter(_client, req);
			fw.writeText("sizeof ");
			fw.writeInputFile(TestRessources.getRessource("bigresultv4.dag"));
			fw.writeText(" > ");
			// Output goes under a res subdirectory, with the counter in the name so results do not
			// overwrite each other.
			fw.writeOutputFile(new File(".\\res\\taille" + nbTest + ".txt"));
			fw.writeText(" wait ");
			fw.writeText(String.valueOf(executionTime));			
			fw.flushAndClose();
			req.setCmdFileName(fw);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		_client.addRequestToStock(req);		
		nbTest++;
		return req;
	}
	
}
