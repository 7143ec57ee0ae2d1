/*
 * Sends TESTFILE requests that move a small resource and a resource named vide.txt to the server
 * and get a size result back. Each test checks that the full state history matches GOOD_LIST and
 * that the result file exists locally. Every test uses its own result name, and that file is
 * deleted before the request is built. waitEmptyStock is overridden to poll the stock directly,
 * and testEmpty5 also waits for the trash to empty.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.request.CommandFileWriter;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class TestFileTransfert extends TestJXTAClient {

	private File getRessource(String fileName) {
		return new File(getClass().getResource(fileName).getFile());
	}
	
	@Test
	public void testPetit() {
		Request req0 = createTestRequest("petit.txt", "resultEmpty1.res");
		waitEmptyStock();	
		// Unlike the timeout test, the history is checked with compareToList against GOOD_LIST,
		// not endsWithList.
		Assert.assertTrue(req0.getHisto().toString(), req0.getHisto().compareToList(GOOD_LIST));
		// The result file only shows up after the result is copied to its destination, so the
		// assertion relies on the extra pause in waitEmptyStock.
		Assert.assertTrue(new File("resultEmpty1.res").exists());
	}
	
	@Test
	public void testEmpty() {
		Request req0 = createTestRequest("vide.txt", "resultEmpty2.res");
		waitEmptyStock();	
		Assert.assertTrue(req0.getHisto().toString(), req0.getHisto().compareToList(GOOD_LIST));
		Assert.assertTrue(new File("resultEmpty2.res").exists());
	}
	
	@Test
	public void testEmpty2() {
		Request req0 = createTestRequest("vide.txt", "resultEmpty3.res");
		waitEmptyStock();	
		Assert.assertTrue(req0.getHisto().toString(), req0.getHisto().compareToList(GOOD_LIST));
		Assert.assertTrue(new File("resultEmpty3.res").exists());
	}
	
	@Test
	public void testEmpty3() {
		Request req0 = createTestRequest("vide.txt", "resultEmpty4.res");
		waitEmptyStock();	
		Assert.assertTrue(req0.getHisto().toString(), req0.getHisto().compareToList(GOOD_LIST));
		Assert.assertTrue(new File("resultEmpty4.res").exists());
	}
	
	@Test
	public void testEmpty4() {
		Request req0 = createTestRequest("vide.txt", "resultEmpty5.res");
		waitEmptyStock();	
		Assert.assertTrue(req0.getHisto().toString(), req0.getHisto().compareToList(GOOD_LIST));
		Assert.assertTrue(new File("resultEmpty5.res").exists());
	}
	
	@Test
	public void testEmpty5() {
		Request req0 = createTestRequest("vide.txt", "resultEmpty6.res");
		waitEmptyStock();	
		Assert.assertTrue(req0.getHisto().toString(), req0.getHisto().compareToList(GOOD_LIST));
		Assert.assertTrue(new File("resultEmpty6.res").exists());
		
		// Polls the trash once a second with no time limit, so a request that never leaves the
		// trash hangs the test.
		while (_client.getRequestTrash().size() != 0) {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Request createTestRequest(String fileToTransfert, String resultName) {
		// Asserting the delete makes sure an old result cannot satisfy the exists check.
		File file = new File(resultName);
		if (file.exists()) {
			Assert.assertTrue(file.delete());
		}
		Request req = _client.getNewRequest();
		req.setEngine("TESTFILE");
		req.setParsed(true);
		
		try {
			CommandFileWriter fw = new CommandFileWriter(_client, req);
			fw.writeText("sizeof ");
			fw.writeInputFile(getRessource(fileToTransfert));
			fw.writeText(" > ");
			fw.writeOutputFile(new File(resultName));
			fw.writeText(" wait ");
			// Wait value fixed at 1 so the transfer, not the computation, dominates the run.
			fw.writeText(String.valueOf(1));			
			fw.flushAndClose();
			req.setCmdFileName(fw);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		_client.addRequestToStock(req);
		return req;
	}
	
	@Override
	public void waitEmptyStock() {
		while (_client.getRequestStock().size() != 0) {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			Thread.sleep(2 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
