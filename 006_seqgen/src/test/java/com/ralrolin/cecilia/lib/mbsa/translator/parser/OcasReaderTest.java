/*
 * Reads one node whose extern clause names its event as '<event failure>' and checks the attribute
 * stored on that event.
 */
package com.ralrolin.cecilia.lib.mbsa.translator.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.lib.mbsa.EventReader;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;

import java.io.StringReader;

import org.junit.Test;

/**
 * An extern clause naming its event with the event keyword, as documented.
 */
public class OcasReaderTest {

	@Test
	public void externAttributeOfAnEvent() {
		OcasReader reader = new OcasReader(new StringReader("node Pump\n  event failure;\n"
				+ "  extern law <event failure> = exp 1e-4;\nedon\n"));
		assertTrue(reader.run());
		NodeReader node = reader.getNode(0);
		// failure is named in both the event and extern clauses but stays one event. The value
		// tokens exp and 1e-4 are joined with one space.
		assertEquals(1, node.getEventCount());
		EventReader evt = node.getEvent(0);
		assertEquals("failure", evt.getName());
		assertEquals("exp 1e-4", evt.getValueOfAttribute("law"));
	}
}
