/*
 * Checks that a latent filter with no criterion saves to and loads back from an XML element with
 * the criterion still null. It also checks that getCopy on four filter kinds keeps the rank limit
 * and sort type and gives a copy equal to the original.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A latent filter saved in a batch element and loaded back.
 */
public class MCSFilterLatentTest {

	@Test
	public void withoutCriterionSavesAndLoads() throws Exception {
		StringBuilder sb = new StringBuilder("<compute-filter>\n");
		// saveToXML writes into the body of a compute-filter root element, and loadFromXML is then
		// given that root element.
		new MCSFilterLatent().saveToXML(sb, "  ");
		sb.append("</compute-filter>\n");
		Element elt = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(sb.toString()))).getDocumentElement();
		MCSFilterLatent loaded = new MCSFilterLatent();
		loaded.loadFromXML(elt);
		assertNull(loaded.getAttrCriterion());
	}

	@Test
	public void copyKeepsRankLimitAndSortType() {
		MCSFilter[] filters = { new MCSFilterLatent(), new MCSFilterName("E*"), new MCSFilterNone(),
				new MCSFilterStandard(null) };
		for (MCSFilter filter : filters) {
			filter.setRankLimit(5);
			filter.setTypeSorter(MCSSorter.Type.PROBA_ORDER_LEXIC);
			MCSFilter copy = filter.getCopy();
			assertEquals(5, copy.getRankLimit());
			assertEquals(MCSSorter.Type.PROBA_ORDER_LEXIC, copy.getTypeSorter());
			assertEquals(filter, copy);
		}
	}
}
