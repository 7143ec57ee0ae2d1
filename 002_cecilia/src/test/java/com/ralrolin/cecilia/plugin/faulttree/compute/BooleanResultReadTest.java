/*
 * Loads a small tree from XML and feeds a hand-written engine output to BooleanResult.parse. It
 * then checks the cut-set order counts, the root probability and a gate probability that are read
 * back.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Reading back of an engine result file (probabilities, then the block of minimal cut sets)
 * into the cut sets and probabilities of the tree.
 */
public class BooleanResultReadTest {

	@Test
	public void readsCutsAndProbabilities() throws Exception {
		// The event 'odd name' contains a space, and the engine output quotes it.
		String tree = "<tree>"
				+ "<evt n='TOP' t='0'/><evt n='G1' t='1'/>"
				+ "<evt n='a' t='2'/><evt n='b' t='2'/><evt n='c' t='2'/><evt n='odd name' t='2'/>"
				+ "</tree>";
		BooleanStore store = new BooleanStore();
		store.loadXML(new ByteArrayInputStream(tree.getBytes(StandardCharsets.UTF_8)));
		BooleanResult result = new BooleanResult(store, new ParamComputeMCS());

		String engineOutput = "Pr(TOP)\t0.19693312000000007\n"
				+ "Pr(G1)\t0.02\n"
				+ "products(TOP)\n"
				+ "{'odd name'}\n"
				+ "{a, b}\n"
				+ "{a, c}\n"
				+ "end\n";
		// The helper never cancels, so the whole cut block up to end is read.
		result.parse(store.getRoot(), new StringReader(engineOutput), new MCSReaderHelper() {
			@Override
			public boolean isCanceled() {
				return false;
			}
		});

		// No cut of order 0, one of order 1 ('odd name'), two of order 2, total 3.
		assertEquals("0;0\n1;1\n2;2\ntotal;3\n", result.getMCS().getOrderString());
		assertEquals(0.19693312000000007, result.getRootProbability(), 0.0);
		// The gate probabilities are indexed by the node's index in the store.
		assertEquals(0.02, result.getGatesProbability()[store.getNode("G1").getIndex()], 0.0);
	}
}
