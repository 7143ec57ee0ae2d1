/*
 * Checks that the MCS compute of a batch item turns gate probabilities off when the tree is
 * flagged as big and the reference is ignored. The item is read from an element holding saved MCS
 * parameters. The private executeMCS is then called through reflection, with a helper whose store
 * is marked big and whose control cancels at its second query.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import static org.junit.Assert.assertFalse;

import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * MCS compute of a batch item.
 */
public class BatchItemTest {

	/** With the reference ignored, a big tree still turns off the gate probabilities. */
	@Test
	@SuppressWarnings("unchecked")
	public void bigTreeTurnsOffGateProbabilitiesWhenReferenceIgnored() throws Exception {
		ParamComputeMCS params = new ParamComputeMCS();
		params.setComputePrForGate(true);
		params.setTypeProbability(TypeProbability.BDD);
		StringBuilder xml = new StringBuilder("<cecilia.compute path=\"P/S/T\" config=\"Default\" type=\"MCS\">");
		// Saves parameters with gate probabilities on and BDD probability type inside the
		// cecilia.compute element that BatchItem is built from.
		params.saveToXML(xml, "", null);
		xml.append("</cecilia.compute>");
		Element elt = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		BatchItem item = new BatchItem(elt);

		BatchItem.ExecuteHelper xHelper = item.new ExecuteHelper();
		xHelper._store = new BooleanStore();
		// Marks the store as a big tree by putting INFO_BIGTREE = "true" into its private _infoMap
		// through reflection.
		Field infos = BooleanStore.class.getDeclaredField("_infoMap");
		infos.setAccessible(true);
		((Map<String, String>) infos.get(xHelper._store)).put(BooleanStore.INFO_BIGTREE, "true");
		xHelper._bIgnoreReference = true;
		xHelper._msgs = new BatchItem.BatchItemCtrl() {
			// isCanceled returns false on its first call and true from the second, because calls++
			// compares before it increments (0 > 0, then 1 > 0).
			int calls = 0;
			public void addError(String msg) {}
			public void addWarning(String msg) {}
			public boolean isCanceled() { return calls++ > 0; } // stop before the engine
		};
		Method executeMCS = BatchItem.class.getDeclaredMethod("executeMCS", BatchItem.ExecuteHelper.class);
		executeMCS.setAccessible(true);
		executeMCS.invoke(item, xHelper);

		// The item's parameters started with computePrForGate true, so false here shows that
		// executeMCS changed them.
		assertFalse(item.getParametersMCSCompute().getComputePrForGate());
	}
}
