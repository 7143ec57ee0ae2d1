/*
 * Writes a small DocBook article to a temporary file and runs PluginConvDocbook.launchConvert on
 * it. A proxy ExtendedPlugable answers getPageFormat, and the file is then parsed as
 * namespace-aware XML. Each test points DocbookThread.DOCBOOK_DATA_PROPERTY at a new temporary
 * directory and clears it in a finally block. Checks read the text of the WORDML t elements, the
 * table elements and the page size element.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Conversion of a DocBook export into a Word XML document as the conversion plugin runs it
 * (PluginConvDocbook, page format of the launcher's Word export: the file is replaced by its
 * Word XML form); the result is read back with a DOM parser.
 */
public class DocbookToWordXmlTest {

	/**
	 * Namespace of every element these tests look up.
	 */
	private static final String WORDML = "http://schemas.microsoft.com/office/word/2003/wordml";

	@Test
	public void docbookBecomesWellFormedWordXml() throws Exception {
		File dataDir = Files.createTempDirectory("docbook").toFile();
		dataDir.deleteOnExit();
		// Points the DocBook data directory at an empty temporary directory. The finally block
		// below removes the property so it does not leak into other tests.
		System.setProperty(DocbookThread.DOCBOOK_DATA_PROPERTY, dataDir.getAbsolutePath());
		File file = File.createTempFile("export", ".xml");
		file.deleteOnExit();
		// The ".tmp" sibling of the export is also registered for deletion, so nothing left behind
		// by the conversion stays on disk.
		new File(file.getPath() + ".tmp").deleteOnExit();
		// The input covers escaped & and <, inline emphasis, a two-item list and a table with one
		// header row and one body row.
		Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<article><info><title>Pump &amp; valve</title></info>\n"
				+ "<section><title>Failures</title>\n"
				+ "<para>Loss of <emphasis>flow</emphasis> &lt; 1e-5</para>\n"
				+ "<itemizedlist><listitem><para>pump fails</para></listitem><listitem><para>valve stuck</para></listitem></itemizedlist>\n"
				+ "<informaltable><tgroup cols='2'><colspec colname='c1' colwidth='50*'/><colspec colname='c2' colwidth='50*'/>\n"
				+ "<thead><row><entry>Event</entry><entry>Rate</entry></row></thead>\n"
				+ "<tbody><row><entry>pump</entry><entry>1e-5</entry></row></tbody></tgroup></informaltable>\n"
				+ "</section></article>\n").getBytes(StandardCharsets.UTF_8));

		// page of the launcher's Word export: A4 landscape
		PageFormat page = new PageFormat();
		Paper a4 = new Paper();
		// A4 in points, 595.3 by 841.9.
		a4.setSize(595.3, 841.9);
		page.setPaper(a4);
		// In landscape the page width is the long side: 841.9 points times 20 gives 16838
		// twentieths of a point, the value asserted below on pgSz.
		page.setOrientation(PageFormat.LANDSCAPE);
		ExtendedPlugable launcher = (ExtendedPlugable) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ExtendedPlugable.class },
				(proxy, method, args) -> method.getName().equals("getPageFormat") && "word.file".equals(args[0]) ? page : null);
		try {
			// launchConvert must return true. The file is then read back in place, so it has to
			// hold the converted result.
			assertTrue(new PluginConvDocbook().launchConvert(launcher, file, false));
		} finally {
			System.clearProperty(DocbookThread.DOCBOOK_DATA_PROPERTY);
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getNamespaceURI, getLocalName and
		// getElementsByTagNameNS.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(file);
		assertEquals(WORDML, doc.getDocumentElement().getNamespaceURI());
		assertEquals("wordDocument", doc.getDocumentElement().getLocalName());
		StringBuilder text = new StringBuilder();
		NodeList runs = doc.getElementsByTagNameNS(WORDML, "t");
		for (int i = 0; i < runs.getLength(); i++)
			text.append(runs.item(i).getTextContent()).append('|');
		String all = text.toString();
		// "Pump & valve" and "< 1e-5" must appear decoded once, with no entities left in the text.
		for (String part : new String[] { "Pump & valve", "Failures", "flow", "< 1e-5", "pump fails", "valve stuck", "Event", "1e-5" })
			assertTrue(part + " in " + all, all.contains(part));
		assertEquals(1, doc.getElementsByTagNameNS(WORDML, "tbl").getLength());
		// Two rows: one from thead and one from tbody.
		assertEquals(2, doc.getElementsByTagNameNS(WORDML, "tr").getLength());
		Element size = (Element) doc.getElementsByTagNameNS(WORDML, "pgSz").item(0);
		assertEquals("landscape", size.getAttributeNS(WORDML, "orient"));
		assertEquals("16838", size.getAttributeNS(WORDML, "w"));
	}

	@Test
	public void listingAfterTextWithoutColonAndLinkInBullet() throws Exception {
		File dataDir = Files.createTempDirectory("docbook").toFile();
		dataDir.deleteOnExit();
		System.setProperty(DocbookThread.DOCBOOK_DATA_PROPERTY, dataDir.getAbsolutePath());
		File file = File.createTempFile("export", ".xml");
		file.deleteOnExit();
		new File(file.getPath() + ".tmp").deleteOnExit();
		// The paragraph "Run this" has no colon before the programlisting, and the link sits
		// inside a list item's paragraph.
		Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<article><section><title>Script</title>\n"
				+ "<para>Run this\n<programlisting>make all</programlisting></para>\n"
				+ "<itemizedlist><listitem><para>see <ulink url='manual.html'>manual</ulink> first</para></listitem></itemizedlist>\n"
				+ "</section></article>\n").getBytes(StandardCharsets.UTF_8));
		PageFormat page = new PageFormat();
		Paper a4 = new Paper();
		a4.setSize(595.3, 841.9);
		page.setPaper(a4);
		ExtendedPlugable launcher = (ExtendedPlugable) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ExtendedPlugable.class },
				(proxy, method, args) -> method.getName().equals("getPageFormat") ? page : null);
		try {
			assertTrue(new PluginConvDocbook().launchConvert(launcher, file, false));
		} finally {
			System.clearProperty(DocbookThread.DOCBOOK_DATA_PROPERTY);
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		NodeList runs = factory.newDocumentBuilder().parse(file).getElementsByTagNameNS(WORDML, "t");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < runs.getLength(); i++)
			text.append(runs.item(i).getTextContent()).append('|');
		// The listing text and the text on both sides of the link must all reach a text run.
		for (String part : new String[] { "make all", "see", "first" })
			assertTrue(part + " in " + text, text.toString().contains(part));
	}

	@Test
	public void entryWithIndentedParaGivesTextCell() throws Exception {
		File dataDir = Files.createTempDirectory("docbook").toFile();
		dataDir.deleteOnExit();
		System.setProperty(DocbookThread.DOCBOOK_DATA_PROPERTY, dataDir.getAbsolutePath());
		File file = File.createTempFile("export", ".xml");
		file.deleteOnExit();
		new File(file.getPath() + ".tmp").deleteOnExit();
		// The entry holds a newline and indentation around its para instead of plain text.
		Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<article><section><title>Events</title>\n"
				+ "<informaltable><tgroup cols='2'><tbody><row><entry>\n  <para>pump</para>\n</entry><entry>1e-5</entry></row></tbody></tgroup></informaltable>\n"
				+ "</section></article>\n").getBytes(StandardCharsets.UTF_8));
		// A default PageFormat, with no paper set.
		PageFormat page = new PageFormat();
		ExtendedPlugable launcher = (ExtendedPlugable) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ExtendedPlugable.class },
				(proxy, method, args) -> method.getName().equals("getPageFormat") ? page : null);
		try {
			assertTrue(new PluginConvDocbook().launchConvert(launcher, file, false));
		} finally {
			System.clearProperty(DocbookThread.DOCBOOK_DATA_PROPERTY);
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(file);
		NodeList cells = doc.getElementsByTagNameNS(WORDML, "tc");
		assertEquals(2, cells.getLength());
		// The first cell's whole text content is exactly "pump", so the whitespace around the para
		// adds no text to the cell.
		assertEquals("pump", cells.item(0).getTextContent());
	}
}
