/*
 * Suite that runs only the server test class TestJXTAServer.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
	TestJXTAServer.class
})

public class ServerTestSuite {
}
