package com.ralrolin.cecilia.plugin.faulttree.compute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Counting of the cuts read by order, and the order limit set when more cuts are read than
 * the helper keeps.
 */
public class MCSReaderHelperTest {

	/**
	 * A cut of the given order, made of that many null nodes.
	 */
	private static List<BooleanNode> cut(int order) {
		return Collections.nCopies(order, (BooleanNode) null);
	}

	@Test
	public void limitLowersTheOrder() {
		MCSReaderHelper helper = new MCSReaderHelperTestNoCancel1(this, 3);
		assertTrue(helper.addCuts(cut(1)));
		assertTrue(helper.addCuts(cut(1)));
		assertTrue(helper.addCuts(cut(2)));
		assertFalse(helper.hasLimited());
		// a fourth cut passes the limit of 3: the order 2 cuts are no longer kept
		assertFalse(helper.addCuts(cut(2)));
		assertTrue(helper.hasLimited());
		assertEquals(2, helper.getLimitOrder());
		assertFalse(helper.addCuts(cut(3)));
		assertTrue(helper.addCuts(cut(1)));
		// Counts indexed by order: three cuts of order 1, two of order 2 (the refused one too) and
		// one of order 3.
		assertArrayEquals(new int[] {0, 3, 2, 1}, helper.getOrders());
	}

	@Test
	public void noLimit() {
		MCSReaderHelper helper = new MCSReaderHelperTestNoCancel2(this, -1);
		for (int i = 1; i < 5; i++)
			assertTrue(helper.addCuts(cut(i)));
		assertFalse(helper.hasLimited());
		// With -1 no limit is set and the order counts stay empty.
		assertEquals(0, helper.getOrders().length);
	}

	@Test
	public void zeroKeepsNothing() {
		MCSReaderHelper helper = new MCSReaderHelperTestNoCancel3(this, 0);
		assertFalse(helper.addCuts(cut(1)));
		// With a limit of 0 the first cut already passes it, so the limit order drops to 1.
		assertEquals(1, helper.getLimitOrder());
		assertArrayEquals(new int[] {0, 1}, helper.getOrders());
	}
}
