/*
 * Checks that an entry element with both an alignment and a morerows attribute keeps both values
 * on the resulting Entry.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/** A DocBook table entry as the Word XML conversion reads it. */
public class EntryTest {

	@Test
	public void alignedEntryKeepsItsRowSpan() throws Exception {
		// The element is parsed from an inline string, so no file or DTD is read.
		Entry e = new Entry(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<entry align='center' morerows='2'/>"))).getDocumentElement(), 2, false);
		assertEquals("center", e._alg);
		assertEquals(2, e._morerows);
	}
}
