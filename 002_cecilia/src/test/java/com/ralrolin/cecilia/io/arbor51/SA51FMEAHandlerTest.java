package com.ralrolin.cecilia.io.arbor51;

import static org.junit.Assert.assertEquals;

import com.ralrolin.cecilia.db.DBObject;

import org.junit.Test;

/**
 * The properties SA51FMEAHandler puts on an imported FMEA.
 */
public class SA51FMEAHandlerTest
{
	/** Two external references give two properties, each with its own path */
	@Test
	public void everyExternalReferenceIsKept() throws Exception
	{
		DBObject obj = new DBObject(1);
		SA51FMEAHandler.createProperty(obj, 5, "sys/fmeaA", "external.field");
		SA51FMEAHandler.createProperty(obj, 7, "sys/fmeaB", "external.field");

		assertEquals(2, obj.getProperties().size());
		assertEquals("sys/fmeaA", obj.getProperty("external.field.5").getValue());
		assertEquals("sys/fmeaB", obj.getProperty("external.field.7").getValue());
	}
}
