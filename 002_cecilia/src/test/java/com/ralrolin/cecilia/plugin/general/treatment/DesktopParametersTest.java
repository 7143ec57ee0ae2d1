package com.ralrolin.cecilia.plugin.general.treatment;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Desktop parameters written into an XML file and read back from the parsed file.
 */
public class DesktopParametersTest
{
	/** An argument with escape-like text reads back as written. */
	@Test
	public void argumentReadsBack() throws Exception
	{
		StringWriter out = new StringWriter();
		DesktopParameters.getIOParameters().writeXML(out, new DesktopParameters(DesktopParameters.OPEN, "C:\\a&amp;b &#x003A; c"), null);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
		DesktopParameters read = (DesktopParameters) DesktopParameters.getIOParameters().readXML(doc.getDocumentElement(), null);
		assertEquals("C:\\a&amp;b &#x003A; c", read.getArgument());
	}
}
