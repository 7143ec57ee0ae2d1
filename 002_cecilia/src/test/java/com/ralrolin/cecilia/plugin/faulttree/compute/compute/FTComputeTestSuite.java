/*
 * Groups the five listed test classes into one JUnit 4 suite, so running this class runs each of
 * them in the listed order.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanExpressionTest;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCSReaderHelperTest;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSortingInProbaTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Test of fault tree calculation.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses(
    {
    	// This class and MCSStreamTest have no import because they come from the suite's own
    	// package.
    	AverageRiskComputeMarkovTest.class,    	
        BooleanExpressionTest.class,
        MCSReaderHelperTest.class,
        MCSSortingInProbaTest.class,
        MCSStreamTest.class
        })
public class FTComputeTestSuite {
}
