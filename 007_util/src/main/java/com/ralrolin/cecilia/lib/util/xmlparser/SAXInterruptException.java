/*
 * Wraps any exception as a SAXParseException at the locator's position, so SAXProcessParser
 * rethrows it.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class SAXInterruptException extends SAXParseException 
{
	public SAXInterruptException(Exception e, Locator locator) 
	{ 
		super("Interrupt internal exception", locator, e); 
	}
}
