package com.ralrolin.cecilia.dbobj.fmea.model;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FmeaAttributeDefinitionTest
{
	/** The copy keeps the range limit of the original, so an out-of-range value is still rejected. */
	@Test
	public void copyKeepsTypeProperties()
	{
		FmeaAttributeDefinition rate = new FmeaAttributeDefinition("AttributeDefinition300", "Rate");
		rate.setType(FmeaAttributeDefinition.Double_2);
		rate.addTypeProperty("less_than", "1.0");

		assertFalse(rate.getCopy().checkValue("2.0"));
	}
}
