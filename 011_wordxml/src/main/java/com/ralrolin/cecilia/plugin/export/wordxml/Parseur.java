package com.ralrolin.cecilia.plugin.export.wordxml;

/**
 * Entry point of the XML conversions to MS Word XML: holds the parser of each input format.
 * The page format and orientation are set on the parser before buildXml is called.
 */
public class Parseur
{
	/** DocBook to Word XML parser. */
	public ParseurDocbook _parseurDocbook = new ParseurDocbook();
}
