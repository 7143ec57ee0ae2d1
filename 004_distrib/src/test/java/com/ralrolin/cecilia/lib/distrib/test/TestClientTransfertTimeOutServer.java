/*
 * Sends requests with large result transfers through the client: a small TESTFILE sizing request,
 * an ARALIA4 script that writes a large product listing, and that script run while fifty small
 * requests are still queued. A request passes when its state history ends with GOOD_LIST. The
 * large run must also produce an output file of an exact byte length.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.request.Command;
import com.ralrolin.cecilia.lib.distrib.request.CommandFileWriter;
import com.ralrolin.cecilia.lib.distrib.request.ReqState;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class TestClientTransfertTimeOutServer extends TestJXTAClient {
	
	@Test
	public void testSizeOf() {
		// Each request waits 15 in its command file, and waitEmptyStock blocks until the client's
		// stock is empty before the history is checked.
		Request req = createAndLaunchTestRequest(15);
		waitEmptyStock();
		Assert.assertTrue(req.getHisto().toString(), req.getHisto().endsWithList(GOOD_LIST));		
	}
	
	@Test
	public void testBigResult() {
		Request req0 = _client.getNewRequest();
		req0.setEngine("ARALIA4");
		Command command = _client.getCommandWriter(req0);		
		command.append("load \"");
		// The input file is added through the command writer, not pasted as text, so the client
		// knows it must send the file with the request.
		command.addInputFile(TestRessources.getRessource("bigresultv4.dag"));
		command.append("\";\n");
		command.append("r := [@,3,roots(*)];\n");
		command.append("compute BDD r;\n");
		command.append("compute ZQC r;\n");
		command.append("approximate product-number ZQC r;\n");
		command.append("display products ZQC r > \"");
		command.addOutputFile(new File(".\\BigRes.res"));
		command.append("\";\n");
		command.append("exit;\n");
		req0.setCmdFileName(command.getFileName());
		req0.setParsed(true);
		_client.addRequestToStock(req0);
		waitEmptyStock();	
		File big = new File(".\\BigRes.res");
		// Compared against a fixed byte count, so any change to the input resource or to the
		// engine output breaks this assertion.
		Assert.assertTrue(big.length() + " Octets", big.length() == 296881226);
		Assert.assertTrue(req0.getHistoString(_client.getPeerJXTA()), req0.getHisto().endsWithList(GOOD_LIST));	
	}
	
	@Test
	public void testBigResultWithOther() {
		ArrayList<Request> reqs = new ArrayList<Request>();
		for (int i = 0; i < 50; i++) {
			reqs.add(createAndLaunchTestRequest(5));
		}		
		// The large request runs while the fifty small ones are still pending, so its transfer
		// competes with theirs; when it returns, the stock is empty.
		testBigResult();
		for (int i = 0; i < 50; i++) {
			Assert.assertTrue(reqs.get(i).getState() == ReqState.FINISHED_SUCCESFULY);
		}
		waitEmptyTrash();
	}
	
	private int nbTest = 0;
	
	
	public Request createAndLaunchTestRequest(int executionTime) {
		// Deletes any stale output from an earlier run, and asserts the delete worked, so the
		// result reflects only this request.
		File file = new File(".\\taille" + nbTest + ".txt");
		if (file.exists()) {
			Assert.assertTrue(file.delete());
		}
		Request req = _client.getNewRequest();
		req.setEngine("TESTFILE");
		req.setParsed(true);
		
		try {
			CommandFileWriter fw = new CommandFileWriter(_client, req);
			fw.writeText("sizeof ");
			fw.writeInputFile(TestRessources.getRessource("bigresultv4.dag"));
			fw.writeText(" > ");
			fw.writeOutputFile(file);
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
