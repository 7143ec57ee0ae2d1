/*
 * Runs batches of TESTFILE requests through a running client and waits for them to drain. Each
 * request's command file asks for the size of a bundled resource, written to a numbered output
 * file, followed by a wait of the given length. testReq keeps its requests and checks that each
 * one ended successfully. testStopAllRequests sends two waves without keeping them and only waits
 * for the client's stock and trash to empty.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.request.CommandFileWriter;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class TestClientForAdmin extends TestJXTAClient {

	/**
	 * Resolved relative to this class's package; a missing resource makes getResource return null
	 * and the chained call throws NullPointerException.
	 */
	private File getRessource(String fileName) {
		return new File(getClass().getResource(fileName).getFile());
	}
	
	@Test
	public void testReq() {
		try {
			// Gives the client time to see the servers before any request is queued.
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ArrayList<Request> reqs = new ArrayList<Request>();
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		reqs.add(createTestRequest(10));
		// The stock drains first and then the trash, so by the assertions every request has left
		// the client's queues.
		_client.waitEmptyStock();
		_client.waitEmptyTrash();
		for (Request tmpreq : reqs) {
			// The request history is the failure message, so a failed run shows which states the
			// request went through.
			Assert.assertTrue(tmpreq.getHisto().toString(), tmpreq.getState() == ReqState.FINISHED_SUCCESFULY);
		}		
	}
	
	@Test
	public void testStopAllRequests() {
		try {
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_client.waitEmptyStock();
		_client.waitEmptyTrash();
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		try {
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_client.waitEmptyStock();
		_client.waitEmptyTrash();
		
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		createTestRequest(2);
		try {
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_client.waitEmptyStock();
		_client.waitEmptyTrash();
	}
	
	/**
	 * Suffix for output file names, so each request in one test instance writes to its own file:
	 * taille0.txt, taille1.txt and so on.
	 */
	private int nbTest = 0;
	
	
	/**
	 * Returns null without queuing anything if the command file cannot be written; the counter
	 * only advances once the request is in the stock.
	 */
	public Request createTestRequest(int executionTime) {
		Request req = _client.getNewRequest();
		req.setEngine("TESTFILE");
		req.setParsed(true);
		
		try {
			CommandFileWriter fw = new CommandFileWriter(_client, req);
			fw.writeText("sizeof ");
			fw.writeInputFile(getRessource("bigresultv4.dag"));
			fw.writeText(" > ");
			fw.writeOutputFile(new File("taille"+nbTest+".txt"));
			fw.writeText(" wait ");
			fw.writeText(String.valueOf(executionTime));			
			fw.flushAndClose();
			// The writer is handed to the request only after flushAndClose, so the command file is
			// complete when the request goes to the stock.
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
