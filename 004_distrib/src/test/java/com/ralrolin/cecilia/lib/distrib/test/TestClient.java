/*
 * JUnit tests for the distributed client. They build requests (TESTFILE sizeof jobs and ARALIA or
 * ARALIA4 scripts), put them in the client's stock, wait for the stock to drain, and then check
 * each request's state history, final state or output size. createAndLaunchTestRequest is the
 * shared helper that writes a command file and enqueues the request. count and nbTest give each
 * generated request distinct output file names. _client, GOOD_LIST and waitEmptyStock are
 * inherited from TestJXTAClient.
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

public class TestClient extends TestJXTAClient {
	
	@Test
	public void testSizeOf() {
		Request req = createAndLaunchTestRequest(15);
		waitEmptyStock();
		// Only the end of the history has to match GOOD_LIST here.
		Assert.assertTrue(req.getHisto().toString(), req.getHisto()
				.endsWithList(GOOD_LIST));
	}
	
	/**
	 * Suffix for createAralia2 output files, incremented on each call, so the names run 0, 1, 2
	 * and so on.
	 */
	protected int count = 0;

	/**
	 * Builds an ARALIA script but does not enqueue it. File paths go through addInputFile and
	 * addOutputFile between literal quote characters, and the caller must add the request to the
	 * stock.
	 */
	public Request createAralia2(){
		Request req = _client.getNewRequest();
		req.setEngine("ARALIA");
		Command command = _client.getCommandWriter(req);
		command.append("load \"");
		command.addInputFile(TestRessources.getRessource("default.cfg"));
		command.append("\";");command.append("\n");
		command.append("load \"");
		command.addInputFile(TestRessources.getRessource("calcul.dag"));
		command.append("\";");command.append("\n");
		command.append("compute BDD 'ESSAI';");command.append("\n");
		command.append("compute q-cuts 'ESSAI';");command.append("\n");
		
		command.append("compute probability * at 1.000E00>");
		command.append("\"");
		// Relative to the working directory; with count 0 the file is .\probabilityV2_0.res.
		command.addOutputFile(new File(".\\probabilityV2_"+count+".res"));
		command.append("\";");command.append("\n");
		
		command.append("display products q-cuts 'ESSAI' "
				+ "{compute at 1.000E00 sort literals $< :>name sort "
				+ "products < :>order display :> probability}>");
		command.append("\"");
		command.addOutputFile(new File(".\\coupesV2_"+count+".res"));
		command.append("\";");command.append("\n");
		
		command.append("exit;");
		req.setCmdFileName(command.getFileName());
		req.setParsed(true);
		count++;
		return req;
	}
	
	@Test
	public void testRedistrib() {
		// Redistribution needs more than one server, so the test fails early otherwise.
		Assert.assertTrue("la reditrib se teste avec 2 serveurs", _client
				.numberServer() > 1);
		Request req = createAndLaunchTestRequest(15);
		int serveurs = _client.getServersApp().getNumberOfOKServer();
		// Holds up to five requests; one ARALIA request is queued per OK server, after the sizeof
		// request.
		Request[] aralias = new Request[5];
		for (int i = 0; i < serveurs; i++) {
			Request reqAralia = createAralia2();
			aralias[i] = reqAralia;
			_client.addRequestToStock(reqAralia);
		}
		waitEmptyStock();
		Assert.assertTrue(req.getHisto().toString(), req.getHisto()
				.compareToList(GOOD_LIST));
		// Every ARALIA request except the last must match GOOD_LIST. With 2 servers, aralias[0] is
		// compared with GOOD_LIST, and aralias[1] must show the NEW state exactly twice.
		for (int i = 0; i < serveurs - 1; i++) {
			Assert.assertTrue(aralias[i].getHisto().toString(), aralias[i]
					.getHisto().compareToList(GOOD_LIST));
		}
		Assert.assertTrue(aralias[serveurs - 1].getHistoString(_client.getPeerJXTA()).toString(), aralias[serveurs - 1]
				.getHisto().countState(ReqState.NEW) == 2);
	}

	@Test
	public void testStopOneRequest() {
		Request req = createAndLaunchTestRequest(15);
		Request req2 = createAndLaunchTestRequest(15);
		Request req3 = createAndLaunchTestRequest(15);
		Request req4 = createAndLaunchTestRequest(15);
		// req4 goes into the stock a second time after its first enqueue, and it is still expected
		// to match GOOD_LIST.
		_client.addRequestToStock(req4);
		// The cancelled requests must show CANCEL_BY_USER and no COMPUTE_FINISHED.
		_client.cancelRequest(req3, true);
		_client.cancelRequest(req2, true);
		waitEmptyStock();
		Assert.assertTrue(req.getHisto().toString(), req.getHisto()
				.compareToList(GOOD_LIST));
		Assert.assertTrue(req4.getHisto().toString(), req4.getHisto()
				.compareToList(GOOD_LIST));
		Assert.assertTrue(req3.getHisto().countState(ReqState.CANCEL_BY_USER) > 0);
		Assert.assertTrue(req3.getHisto().countState(ReqState.COMPUTE_FINISHED) == 0);
		Assert.assertTrue(req2.getHisto().countState(ReqState.CANCEL_BY_USER) > 0);
		Assert.assertTrue(req2.getHisto().countState(ReqState.COMPUTE_FINISHED) == 0);
	}

	@Test
	public void testStopAllRequests() {
		Request req = createAndLaunchTestRequest(20);
		Request req2 = createAndLaunchTestRequest(20);
		Request req3 = createAndLaunchTestRequest(20);
		Request req4 = createAndLaunchTestRequest(20);
		Request req5 = createAndLaunchTestRequest(20);
		Request req6 = createAndLaunchTestRequest(20);
		try {
			// Waits five seconds after enqueueing the six 20-second jobs before cancelling all of
			// them.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_client.cancelAllRequest(true);
		waitEmptyStock();
		Assert.assertTrue(req.getHisto().countState(ReqState.CANCEL_BY_USER) > 0);
		Assert.assertTrue(req2.getHisto().countState(ReqState.CANCEL_BY_USER) > 0);
		Assert.assertTrue(req3.getHisto().countState(ReqState.CANCEL_BY_USER) > 0);
		Assert.assertTrue(req4.getHisto().countState(ReqState.CANCEL_BY_USER) > 0);
		Assert.assertTrue(req5.getHisto().countState(ReqState.CANCEL_BY_USER) > 0);
		Assert.assertTrue(req6.getHisto().countState(ReqState.CANCEL_BY_USER) > 0);
	}

    @Test
    public void testBigResult() {
        Request req0 = _client.getNewRequest();
        req0.setEngine("ARALIA4");
        Command command = _client.getCommandWriter(req0);
        command.append("load \"");
        command.addInputFile(TestRessources.getRessource("bigresultv4.dag"));
        command.append("\";\n");
        
        command.append("r := [@,3,roots(*)];\n");
        command.append("compute BDD r;\n");
        command.append("compute ZQC r;\n");
        command.append("approximate product-number ZQC r;\n");
        command.append("display products ZQC r > \"");
        // The output must reach exactly the fixed byte count asserted below.
        File bigres = new File(".\\BigRes.res");
        command.addOutputFile(bigres);
        command.append("\";\n");   
        command.append("exit;\n");
        req0.setCmdFileName(command.getFileName());
        req0.setParsed(true);
        _client.addRequestToStock(req0);
        waitEmptyStock();
        
        // Checked only after the stock drains; File.length gives 0 if the file is missing.
        File big = new File(".\\BigRes.res");
        Assert.assertTrue(big.length()+" Octets",big.length()==296881226);
        Assert.assertTrue(req0.getHistoString(_client.getPeerJXTA()),req0.getHisto().endsWithList(GOOD_LIST));
        
    }
    
    @Test
    public void testBigResultWithOther(){
        // Fifty 5-second jobs are queued first; testBigResult waits for the stock to empty, so all
        // of them are expected to be FINISHED_SUCCESFULY afterwards.
        ArrayList<Request> reqs = new ArrayList<Request>();
        for(int i=0;i<50;i++)
            reqs.add(createAndLaunchTestRequest(5));
        testBigResult();
        for(int i=0;i<50;i++)
            Assert.assertTrue(reqs.get(i).getState()==ReqState.FINISHED_SUCCESFULY);
    }

    private int nbTest = 0;
    /**
     * Writes the command "sizeof <input> > <output> wait <seconds>". With executionTime 15 and
     * nbTest 3, the output is .\taille3.txt and the command ends in "wait 15". A stale output file
     * is deleted first, and the test fails if it cannot be deleted. On an IOException it returns
     * null without enqueueing anything.
     */
    public Request createAndLaunchTestRequest(int executionTime) {
        // CREATE A  RESULT
        File file = new File(".\\taille" + nbTest+".txt");
        if(file.exists())
            Assert.assertTrue(file.delete());
	    Request req = _client.getNewRequest();
	    req.setEngine("TESTFILE");
        req.setParsed(true);
        try {
            CommandFileWriter fw = new CommandFileWriter(_client,req);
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
        // on l'ajoute directement au stock
        _client.addRequestToStock(req);
        // Incremented only after a successful enqueue, so a failed write reuses the same file
        // name.
        nbTest++;
	    return req;
	}
}
