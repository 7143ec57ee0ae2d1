/*
 * Suite setup step that calls the inherited waitEmptyStock.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import org.junit.Test;

public class DistribTestSetUp  extends TestJXTAClient {
    
    @Test
    public void testSetUpDistrib(){
    	waitEmptyStock();
    }
}
