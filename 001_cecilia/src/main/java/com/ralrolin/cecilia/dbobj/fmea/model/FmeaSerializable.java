package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;

import org.w3c.dom.Element;

// PROJET : CECILIA
// PACKAGE : fmandrea
// FILENAME : FmeaSerializable.java
//
public interface FmeaSerializable
{
	/**
	 * Document Object Model compliant write function
	 */
	public void writeXML(FmeaBufferedWriter w)
	throws IOException;

	/**
	 * Document Object Model compliant read function
	 *
	 * @param node Description of Paramete
	 *
	 * @return The document value
	 */
	public Object readXML(Element node);

	/**
	 * Write object in XML format
	 *
	 * @param out Description of Paramete
	 * @param indent Description of Paramete
	 *
	 * @exception IOException Description of Exceptio
	 */
	public void toXML (Appendable out, String indent)
	throws IOException;
}
