/*
 * Checks that an export path containing an ampersand survives a write to XML and a parse back. It
 * also checks that two exports in the same format to different files are not the same destination.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * An export of a batch written to XML and read back.
 */
public class ExportItemTest {

	@Test
	public void pathWithAmpersandIsReadBack() throws Exception {
		ExportItem export = new ExportItem("/tmp/R&D exports", "P/S/T;2", "MCS");
		StringBuilder xml = new StringBuilder();
		export.saveToXML(xml, "");

		// A bare ampersand is a fatal XML parse error, so this parse succeeds only if saveToXML
		// escaped it.
		Element elt = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		assertEquals(export.getFile(), new ExportItem(elt).getFile());
	}

	@Test
	public void sameFormatToOtherFileIsNotSameDestination() {
		ExportItem first = new ExportItem("/tmp/a", "P/S/T;2", "MCS");
		ExportItem second = new ExportItem("/tmp/b", "P/S/T;2", "MCS");
		assertFalse(first.sameDestination(second));
	}
}
