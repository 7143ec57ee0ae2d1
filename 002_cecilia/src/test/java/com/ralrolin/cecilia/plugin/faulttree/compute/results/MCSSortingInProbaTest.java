package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import org.junit.Test;

/**
 * Rows of the sorted cut sets: one row per event, the cut on the first row of its events, and
 * the counts by order.
 */
public class MCSSortingInProbaTest {

	/** Event shared by the test cuts (see TestCut). */
	static TestEvt _evt = new TestEvt();

	private static final Cut[] CUTS = new Cut[] {
		new TestCut(new String[] {"a"}),
		new TestCut(new String[] {"b", "c"}),
		new TestCut(new String[] {"d"}),
		new TestCut(new String[] {"e", "f", "g"}),
	};

	@Test
	public void rows() {
		MCSSortingInProba mcs = new MCSSortingInProba(CUTS);
		assertEquals(4, mcs.getCutCount());
		// One row per event: 1 + 2 + 1 + 3 = 7.
		assertEquals(7, mcs.getRowCount());
		String names = "abcdefg";
		for (int row = 0; row < names.length(); row++)
			assertEquals(names.substring(row, row + 1), mcs.getRowEvent(row).getName());
		assertSame(CUTS[1], mcs.getRowCut(1));
		// Row 2 is event c, the second event of cut {b, c}, so no cut starts there.
		assertNull(mcs.getRowCut(2));
		// Row 6 is event g, which belongs to the cut at index 3.
		assertEquals(3, mcs.getRowIndexCut(6));
	}

	@Test
	public void ordersAndIteration() {
		MCSSortingInProba mcs = new MCSSortingInProba(CUTS);
		assertEquals(4, mcs.getOrderMax());
		// Cuts a and d are the two of order 1; {e, f, g} is the only one of order 3.
		assertEquals(2, mcs.getOrderNumber(1));
		assertEquals(1, mcs.getOrderNumber(3));
		assertEquals(0.02, mcs.getOrderProbability(1), 1e-12);
		MCS.CutIterator it = mcs.cutIterate();
		// Cuts come back in the order of the array given to the constructor.
		for (Cut cut : CUTS)
			assertSame(cut, it.next());
		assertFalse(it.hasNext());
	}
}
