/*
 * Runs the listed test classes in order, from setup through the client tests to teardown.
 */
package com.ralrolin.cecilia.lib.distrib.test;

import java.io.File;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
    DistribTestSetUp.class,
    TestClient.class,
    TestClientAralia.class,
    TestRepartition.class,
    DistribTestTearDown.class
})

public class DistribTestSuite {
	public DistribTestSuite(){
		// Creates ./res under the working directory if it is missing.
		File resDir = new File("./res/");
		if(!resDir.exists())
			resDir.mkdir();
	}
}
