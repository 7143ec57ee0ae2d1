package com.ralrolin.cecilia.plugin.mbsa.translator;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Translate parameters written into an XML file and read back from the parsed file.
 */
public class TranslateParametersIOTest
{
	/** Option keys and values with escape-like text read back as written. */
	@Test
	public void optionsReadBack() throws Exception
	{
		Map<String,String> opts = new LinkedHashMap<String,String>();
		opts.put("a&lt;b", "x &amp; y: z");
		StringWriter out = new StringWriter();
		TranslateParameters.getIOParameters().writeXML(out, new TranslateParameters("ocas", opts), null);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));
		TranslateParameters read = (TranslateParameters) TranslateParameters.getIOParameters().readXML(doc.getDocumentElement(), null);
		assertEquals(opts, read.getOpts());
	}
}
