package com.ralrolin.cecilia.core.plugin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Parameters written by DefaultIOParameters into an XML file and read back from the parsed file.
 */
public class DefaultIOParametersTest
{
	/** A list of strings with colons, brackets, backslashes and escape-like text reads back as written. */
	@Test
	public void listOfStringsReadsBack() throws Exception
	{
		List<Object> params = Arrays.asList("C:\\data\\in.xml", "a &lt; b & c", "[x]", Integer.valueOf(3));
		StringWriter out = new StringWriter();
		DefaultIOParameters.getInstance().writeXML(out, params, null);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
		assertEquals(params, DefaultIOParameters.getInstance().readXML(doc.getDocumentElement(), null));
	}
}
