package com.ralrolin.cecilia.lib.distrib.test;

import org.junit.Test;

/**
 * Runs last in the suite: waits until the stock is empty, then shuts the client peer down.
 */
public class DistribTestTearDown extends TestJXTAClient {

    @Test
    public void testTearDownDistrib(){
    	// Waits first, so the client peer is shut down only once every stocked request has left
    	// the stock.
    	waitEmptyStock();
    	_client.shutdown();
    }
}
