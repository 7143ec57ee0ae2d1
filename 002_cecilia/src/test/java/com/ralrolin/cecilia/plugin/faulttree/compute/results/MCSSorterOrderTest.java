package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import org.junit.Test;

/**
 * Cuts sorted by order, keeping only the first ranks.
 */
public class MCSSorterOrderTest {

	/** Cut of the given order and probability; its events are not read by the sorters. */
	static Cut cut(final int order, final double proba) {
		return new Cut() {
			public int getOrder() {
				return order;
			}
			public Evt getEvent(int idx) {
				return null;
			}
			public double getProbability() {
				return proba;
			}
		};
	}

	@Test
	public void rankKeepsLowerOrdersFoundLater() {
		MCSSorterOrderRank sorter = new MCSSorterOrderRank(true, 2);
		// The first merge comes after 1000 cuts and keeps two cuts of order 3.
		for (int i = 0; i < 1000; i++)
			sorter.addCut(cut(3, 1e-9 * (i + 1)));
		Cut c1 = cut(1, 0.2);
		Cut c2 = cut(1, 0.1);
		sorter.addCut(c1);
		sorter.addCut(c2);
		MCS mcs = sorter.getMCS();
		assertEquals(2, mcs.getCutCount());
		MCS.CutIterator it = mcs.cutIterate();
		assertSame(c1, it.next());
		assertSame(c2, it.next());
	}

	@Test
	public void rankKeepsLowerOrderLessProbableThanLastKept() {
		MCSSorterOrderRank sorter = new MCSSorterOrderRank(true, 2);
		for (int i = 0; i < 1000; i++)
			sorter.addCut(cut(3, 1e-9 * (i + 1)));
		Cut low = cut(1, 1e-12);
		sorter.addCut(low);
		MCS mcs = sorter.getMCS();
		assertEquals(2, mcs.getCutCount());
		assertSame(low, mcs.cutIterate().next());
	}
}
