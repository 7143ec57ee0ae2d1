/*
 * Starts an admin peer under a time-stamped name, prints the remote application list, and then
 * blocks until the peer reports that it has stopped.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAAdmin;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class TestAdmin {
    protected CECILIAAdmin _client;
    
    @Before
    public void setUp() throws Exception {
        JXTAProperties.initLaunchIni();        
        StringBuffer sb = new StringBuffer();
        sb.append("JUnit-");
		// The quoted 'h' is literal, so 14:05 gives the name "JUnit-14h05".
		DateFormat dateFormat = new SimpleDateFormat("HH'h'mm");
        sb.append(dateFormat.format(new Date()));
        // The property is set before getAdmin is called.
        System.setProperty("cecilia.jxta.name", sb.toString());
        _client = CECILIAAdmin.getAdmin();
    }

    @Test
    public void testAdmin(){
        System.out.println(_client.getRemoteAppList().toString());
        waitStop();
    }
    /**
     * Sleeps one second before each check, so at least one second passes; there is no timeout, and
     * an interruption ends the wait after printing the trace.
     */
    public void waitStop(){
		try {
			do {
				Thread.sleep(1000);
			} while (!_client.getPeerJXTA().isStopped());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}    	
    }

}
