/*
 * Loads a target from an element whose path contains an ampersand, saves it through IndentWriter,
 * parses the saved text as XML and loads it again. The test checks that the variable and the path
 * come back unchanged.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.lib.util.io.IndentWriter;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A target of the targets dialog saved as its XML element and read back, as the dialog saves
 * and reloads a selection.
 */
public class TargetModelSaveTest {

	@Test
	public void resultPathWithAmpersandReloads() throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Element xml = builder.newDocument().createElement(TargetsTableModel.XML_ELEMENT_TARGET);
		xml.setAttribute("var", "sysOk");
		xml.setAttribute("val", "false");
		// A raw ampersand in an attribute is not well-formed XML, so builder.parse below throws
		// unless save escapes it.
		xml.setAttribute("path", "/data/R&D/pumps.seq");
		TargetModel target = new TargetModel();
		// No defaults are given, and the element is read in TGT mode.
		target.load(xml, null, TargetModel.TGT);

		StringWriter out = new StringWriter();
		target.save(new IndentWriter(out, "  "));
		// The saved text is encoded as UTF-8 bytes, and only its root element is reloaded.
		Element saved = builder.parse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		TargetModel reloaded = new TargetModel();
		reloaded.load(saved, null, TargetModel.TGT);

		assertEquals("sysOk", reloaded.getVarTarget());
		assertEquals("/data/R&D/pumps.seq", reloaded.getFilePath());
	}
}
