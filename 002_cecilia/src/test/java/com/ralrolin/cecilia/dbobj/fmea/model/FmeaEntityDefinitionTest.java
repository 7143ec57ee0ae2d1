package com.ralrolin.cecilia.dbobj.fmea.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

/**
 * An entity definition edited through its copy, as the entity dialog of the model definition does.
 */
public class FmeaEntityDefinitionTest
{
	/** Renaming the copy leaves the original and its attributes as they were; type properties are kept. */
	@Test
	public void renamingCopyKeepsOriginal() throws Exception
	{
		FmeaEntityDefinition function = new FmeaEntityDefinition("EntityDefinition200");
		function.setName("Function");
		FmeaAttributeDefinition rate = new FmeaAttributeDefinition("AttributeDefinition200", "Rate");
		rate.setType(FmeaAttributeDefinition.Double_2);
		rate.addTypeProperty("less_than", "1.0");
		function.addAttributeDefinition(rate);

		FmeaEntityDefinition copy = function.getCopy();
		copy.setName("Renamed");

		assertEquals("Function", function.getName());
		assertEquals("Function", function.getAttributeDefinition("EntityDefinition200").getName());
		assertEquals("Renamed", copy.getAttributeDefinition("EntityDefinition200").getName());
		StringWriter out = new StringWriter();
		copy.getAttributeDefinition("AttributeDefinition200").toXML(out, "");
		assertTrue(out.toString(), out.toString().contains("NAME=\"less_than\" VALUE=\"1.0\""));
	}
}
