package com.ralrolin.cecilia.plugin.faulttree.compute;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Order summary of the minimal cut sets, as the MEL computation prepares it.
 */
public class BooleanMCSTest {

	/** A tree that is always false has no cut; without an order limit its summary is empty. */
	@Test
	public void melInfoOrderOfTreeWithoutCuts() {
		BooleanMCS mcs = new BooleanMCS(new BooleanStore());
		// -1 means no order limit; an empty store gives order 0 and no cut.
		mcs.prepareMELInfoOrder(-1);
		assertEquals(0, mcs.getOrderMax());
		assertEquals(0, mcs.getCutCount());
	}
}
