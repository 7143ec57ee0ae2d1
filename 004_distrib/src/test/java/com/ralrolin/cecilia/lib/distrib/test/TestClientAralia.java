/*
 * Tests that send CECILIABDD, ARALIA and ARALIA4 scripts through the distributed client. Each test
 * builds a Command text whose file paths are registered through addInputFile or addOutputFile,
 * marks the request parsed, adds it to the stock, waits for the stock to empty and compares the
 * history with GOOD_LIST or TOO_MANY_ERROR_DIRECT. The two waits are overridden to delegate
 * straight to the client.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.request.Command;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

public class TestClientAralia extends TestJXTAClient {

    /**
     * Shared by createCeciliaBDDRequest, createAralia2 and testAralia4, but only the two create
     * methods increment it. After one createAralia2 call, testAralia4 writes .\Aralia4_Prb_1.res.
     */
    protected int count = 0;
    
    @Test
    public void testCeciliaBDD(){
        Request req = createCeciliaBDDRequest();
        _client.addRequestToStock(req);
        waitEmptyStock();
	    Assert.assertTrue(req.getHisto().toString(),req.getHisto().compareToList(GOOD_LIST));
    }
    
    /**
     * Returns a request without enqueueing it. The input dag never appears in the script text; it
     * is recorded as a needed file under its unique ID, and the script has no load or exit line.
     */
    public Request createCeciliaBDDRequest(){
        File filePr = new File(".\\CeciliaBDD_Prb_"+count+".res");
        // Deletes stale results so that old files cannot pass for new ones; the test fails if a
        // delete fails.
        if(filePr.exists())
            Assert.assertTrue(filePr.delete());
        File fileMCS = new File(".\\CeciliaBDD_MCS_"+count+".res");
        if(fileMCS.exists())
            Assert.assertTrue(fileMCS.delete());
        Request req = _client.getNewRequest();
        req.setEngine("CECILIABDD");
        
        File inputFile = TestRessources.getRessource("Calcul-CeciliaBDD.dag");
		// The second argument is false here and true in testAraliaDiffuse; addNeededFile records
		// the ID, not the path.
		String inputUniqueName = _client.makeUniqueFileID(inputFile.getAbsolutePath(), false);
		req.addNeededFile(inputUniqueName);
        Command command = _client.getCommandWriter(req);
        // Each later command reads good-BDD or good-ZQC, which the earlier lines produce, so the
        // order of the lines matters.
        command.append("compute BDD to good-BDD 'ESSAI'; \n");                 
        command.append("compute ZQC from good-BDD to good-ZQC 'ESSAI'; \n");                 
        command.append("compute Pr from good-BDD * > \"");
        command.addOutputFile(filePr);               
        command.append("\"; \n");
        command.append("display products good-ZQC 'ESSAI' > \"");
        command.addOutputFile(fileMCS);               
        command.append("\"; \n");
        req.setCmdFileName(command.getFileName());
        req.setParsed(true);
        count++;
        return req;
    }
    
	@Test
	public void testAralia2() {
		Request req = createAralia2();
		_client.addRequestToStock(req);
		waitEmptyStock();
		Assert.assertTrue(req.getHisto().toString(), req.getHisto()
				.compareToList(GOOD_LIST));
	}

	/**
	 * Same script shape as TestClient.createAralia2, but without the default.cfg load, with
	 * Calcul-Aralia.dag as input and with old outputs deleted first.
	 */
	public Request createAralia2() {
		File filePr = new File(".\\Aralia2_Prb_" + count + ".res");
		if (filePr.exists())
			Assert.assertTrue(filePr.delete());
		File fileMCS = new File(".\\Aralia2_MCS_" + count + ".res");
		if (fileMCS.exists())
			Assert.assertTrue(fileMCS.delete());
		Request req = _client.getNewRequest();
		req.setEngine("ARALIA");
		Command command = _client.getCommandWriter(req);
		command.append("load \"");
		command.addInputFile(TestRessources.getRessource("Calcul-Aralia.dag"));
		command.append("\";");
		command.append("\n");
		command.append("compute BDD 'ESSAI';");
		command.append("\n");
		command.append("compute q-cuts 'ESSAI';");
		command.append("\n");

		// The output path is spliced in after ">" between two literal quote characters.
		command.append("compute probability * at 1.000E00>");
		command.append("\"");
		command.addOutputFile(filePr);
		command.append("\";");
		command.append("\n");

		command.append("display products q-cuts 'ESSAI' "
				+ "{compute at 1.000E00 sort literals $< :>name sort "
				+ "products < :>order display :> probability}>");
		command.append("\"");
		command.addOutputFile(fileMCS);
		command.append("\";");
		command.append("\n");

		command.append("exit;");
		req.setCmdFileName(command.getFileName());
		req.setParsed(true);
		count++;
		return req;
	}
	
    @Test
    public void testAralia4() {
        // Uses the current count without incrementing it.
        File filePr = new File(".\\Aralia4_Prb_" + count + ".res");
        if (filePr.exists())
            Assert.assertTrue(filePr.delete());
        File fileMCS = new File(".\\Aralia4_MCS_" + count + ".res");
        if (fileMCS.exists())
            Assert.assertTrue(fileMCS.delete());
        Request req = _client.getNewRequest();
        req.setEngine("ARALIA4");
        Command command = _client.getCommandWriter(req);
        command.append("load \"");
        command.addInputFile(TestRessources.getRessource("Calcul-Aralia.dag"));
        command.append("\";\n");
        command.append("timer new Temps;\n");
        command.append("timer reset Temps;\n");
        command.append("timer start Temps;\n");
        // The timer is started before ZQC and stopped right after it, so the printed time covers
        // only the ZQC step.
        command.append("compute ZQC to good-ZQC 'ESSAI';\n");
        command.append("timer stop Temps;\n");
        command.append("timer print Temps;\n");
        command.append("compute BDD to good-BDD *;\n");
        // Pr is computed from good-BDD, which the line above creates.
        command.append("compute Pr from good-BDD * at 1.000E00> \"");
        command.addOutputFile(filePr);
        command.append("\";\n");                 
        // SoP comes from the good-ZQC produced under the timer; sorting and display work on the
        // result good-SoP.
        command.append("compute SoP from good-ZQC to good-SoP 'ESSAI';\n");
        command.append("sort literals < :>name good-SoP 'ESSAI';\n");                 
        command.append("sort products < :>name good-SoP 'ESSAI';\n");                 
        command.append("sort products < :>order good-SoP 'ESSAI';\n");
        command.append("display products good-SoP 'ESSAI' {compute at 1 display :>Pr(1)} > \"");
        command.addOutputFile(fileMCS);
        command.append("\";\n");
        command.append("timer stop Temps;\n");
        command.append("exit;\n");
        req.setCmdFileName(command.getFileName());
        req.setParsed(true);
        _client.addRequestToStock(req);
        waitEmptyStock();
        Assert.assertTrue(req.getHisto().toString(),req.getHisto().compareToList(GOOD_LIST));
    }
    
    @Test
    public void testAralia4Mem(){
        Request req = _client.getNewRequest();
        req.setEngine("ARALIA4");
        Command command = _client.getCommandWriter(req);
        command.append("load \""); 
        command.addInputFile(TestRessources.getRessource("memory.dag")); 
        command.append("\";\n");
        req.setCmdFileName(command.getFileName());        	
        req.setParsed(true);
        _client.addRequestToStock(req);
        waitEmptyStock();
        Assert.assertTrue(req.getHisto().toString(),req.getHisto().compareToList(TOO_MANY_ERROR_DIRECT));
    }

    @Test
    public void testAralia4MemLowStart(){
        Request req = _client.getNewRequest();
        req.setEngine("ARALIA4");
        Command command = _client.getCommandWriter(req);
        command.append("load \""); 
        command.addInputFile(TestRessources.getRessource("memory_lowstart.dag")); 
        command.append("\";\n");
        req.setCmdFileName(command.getFileName());        	
        req.setParsed(true);
        _client.addRequestToStock(req);
        waitEmptyStock();
        Assert.assertTrue(req.getHisto().toString(),req.getHisto().compareToList(TOO_MANY_ERROR_DIRECT));
    }

	@Test
	public void testAralia4Time() {
		Request req = _client.getNewRequest();
		req.setEngine("ARALIA4");
		Command command = _client.getCommandWriter(req);
		command.append("load \"");
		command.addInputFile(TestRessources.getRessource("time.dag"));
		command.append("\";\n");
		// The output path is enclosed between an opening quote and a closing quote.
		command.append("display products ZQC roots(*) > \"");
		File outFile = new File(".\\Time.res");
		command.addOutputFile(outFile);
		command.append("\";\n");
		req.setCmdFileName(command.getFileName());
		req.setParsed(true);
		_client.addRequestToStock(req);
		waitEmptyStock();
		Assert.assertTrue(req.getHisto().toString(), req.getHisto()
				.compareToList(TOO_MANY_ERROR_DIRECT));
	}

	@Test
	public void testAraliaDiffuse() {
		// DIFFUSE THE DAG
		File dag = TestRessources.getRessource("Calcul-Aralia.dag");
		String nameOfcalcul14578 = _client.makeUniqueFileID(dag.getAbsolutePath(), true);
		_client.diffuseFile(dag, nameOfcalcul14578);
		Request[] reqs = new Request[10];
		for (int i = 0; i < 10; i++) {
			Request req0 = _client.getNewRequest();
			reqs[i] = req0;
			req0.setEngine("ARALIA");
			Command command = _client.getCommandWriter(req0);
			
			command.append("load \"");
			command.append(nameOfcalcul14578);
			command.append("\";");command.append("\n");
			command.append("compute q-cuts 'ESSAI';");command.append("\n");
			
			command.append("compute probability * at 1.000E00>");
			command.append("\"");
			// All ten requests write to the same two output paths.
			command.addOutputFile(new File(".\\probabilityDiffuse.res"));
			command.append("\";");command.append("\n");
			
			command.append("display products q-cuts 'ESSAI' "
					+ "{compute at 1.000E00 sort literals $< :>name sort "
					+ "products < :>order display :> probability}>");
			command.append("\"");
			command.addOutputFile(new File(".\\coupesDiffuse.dat"));
			command.append("\";");command.append("\n");
			
			command.append("exit;");
			req0.setCmdFileName(command.getFileName());
			req0.setParsed(true);
			_client.addRequestToStock(req0);
		}
		waitEmptyStock();

		// The diffused files are removed before the assertions, which check only the recorded
		// histories.
		_client.removeDiffusedFiles(nameOfcalcul14578);
		for (int i = 0; i < 10; i++) {
			Assert.assertTrue(reqs[i].getHistoString(_client.getPeerJXTA()),
					reqs[i].getHisto().compareToList(GOOD_LIST));
		}
	}

    /**
     * Attend que le stock du client soit vide.
     */
    @Override
    public void waitEmptyStock() {
        _client.waitEmptyStock();
    }
    @Override
    public void waitEmptyTrash() {
        _client.waitEmptyTrash();
    }
}
