/*
 * Starts a server peer as a JUnit test and keeps it alive until a lock is released. Setup turns on
 * the interface property, creates the lock, loads the launch settings, names the peer from the
 * current time and gets the server. The single test sets a short transfer timeout and then polls
 * the lock once a second.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.jxtautility.LockUtility;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAServer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class TestJXTAServer {
	
	protected CECILIAServer _server;
	
	
	@Before
	public void setUp() throws Exception {		
		System.setProperty("cecilia.jxta.ihm", "true");
		// The lock is created before the server starts, so the polling loop in the test has
		// something to wait on.
		LockUtility.createLock(true);
		JXTAProperties.initLaunchIni();
		StringBuffer sb = new StringBuffer();
		sb.append("JUnitServer-");
		DateFormat dateFormat = new SimpleDateFormat("HH'h'mm");
		sb.append(dateFormat.format(new Date()));
		System.setProperty("cecilia.jxta.name", sb.toString());
		_server = CECILIAServer.getServer();
	}
	
	@SuppressWarnings("static-access")
	@Test
	public void testTransfertTimeout() {	
		// Set after setUp has already obtained the server, so it only affects code that reads the
		// property after this point.
		System.setProperty("cecilia.jxta.filetransfert.timeout", String.valueOf(2000));
		try {
			// Keeps the test and the server running as long as the lock is held.
			while (LockUtility.isLocked()) {
				Thread.currentThread().sleep(1 * 1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
