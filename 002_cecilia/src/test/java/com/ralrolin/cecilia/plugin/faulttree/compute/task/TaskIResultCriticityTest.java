/*
 * Builds a small fault tree from inline XML, sets probabilities on its two leaf events, and feeds
 * one cut {a, L} through BooleanResult.parse. It then asks TaskIResultCriticity for the criticity
 * of the prepared cuts, using a criterion that matches the attribute named latent, and expects the
 * evident threshold to be reported as respected.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCSReaderHelper;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Single point criteria on the cuts made of one evident event and latent events.
 */
public class TaskIResultCriticityTest {

	@Test
	public void evidentThresholdSkipsLatentEvents() throws Exception {
		// Only the evident threshold is set; L carries the latent attribute.
		String tree = "<tree><info n='Criticity-LSR-Evident' v='0.001'/>"
				+ "<evt n='TOP' t='0'/><evt n='a' t='2'/>"
				+ "<evt n='L' t='2'><attr n='latent' t='0' v=''/></evt>"
				+ "</tree>";
		BooleanStore store = new BooleanStore();
		store.loadXML(new ByteArrayInputStream(tree.getBytes(StandardCharsets.UTF_8)));
		// Probabilities are set after loadXML, so getNode can only find names declared in the tree
		// text.
		store.getNode("a").setProbability(1e-4);
		store.getNode("L").setProbability(1e-2);
		BooleanResult result = new BooleanResult(store, new ParamComputeMCS());
		// The text holds the Pr(TOP) line and a single product closed by end, and the helper never
		// cancels, so the whole text is read.
		result.parse(store.getRoot(), new StringReader("Pr(TOP)\t1e-6\nproducts(TOP)\n{a, L}\nend\n"),
				new MCSReaderHelper() {
					@Override
					public boolean isCanceled() {
						return false;
					}
				});
		result.getMCS().prepare();

		// The key is the ALIAS named latent, the same name as the attribute on L in the tree; the
		// other two arguments are null.
		AttrCriterion latent = new AttrCriterion(new Attr.DefaultKey(AttrType.ALIAS, "latent"), null, null);
		CriticityResult info = TaskIResultCriticity.getCriticityInfo(result, latent);
		// The expected value is compared as Boolean.TRUE, so both a null result and FALSE fail the
		// test.
		assertEquals(Boolean.TRUE, info.getEvidentLSRRespected());
	}
}
