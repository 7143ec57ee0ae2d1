/*
 * Checks the Aralia commands that AraliaCompute writes for a results file once a parameter named
 * orders is set to true on its mcs element: the orders are printed with > and the products with >>
 * to the same file.
 */
package com.ralrolin.cecilia.plugin.mcs;

import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.lib.ban.type.Param;

import java.io.StringWriter;

import org.junit.Test;

/** The Aralia commands written by the script unit araliacompute. */
public class AraliaComputeTest {

	@Test
	public void productsAddedAfterOrdersOfFirstComputation() throws Exception {
		AraliaCompute unit = new AraliaCompute();
		Param orders = unit.createMcs().createParam();
		orders.setName("orders");
		orders.setValue("true");
		StringWriter out = new StringWriter();
		unit.writeCommands(out, "results.txt");
		String commands = out.toString();
		assertTrue(commands, commands.contains("print orders of good-ZQC * > \"results.txt\";"));
		assertTrue(commands, commands.contains("print products of good-ZQC * >> \"results.txt\";"));
	}
}
