package com.ralrolin.cecilia.lib.ban.parser;

import org.xml.sax.SAXParseException;

/**
 * How the elements of one kind are handled. The handler of a parent chooses, in onStartChild,
 * the object of the child and the handler of the child.
 */
public abstract class XmlHandler
{
	/**
	 * A child element starts: binds its object and returns its handler. By default no child is
	 * accepted.
	 */
	public XmlHandler onStartChild(XmlElement parent, XmlElement child, XmlRootHandler context) throws SAXParseException
	{
		// By default every child is an error. The error is placed at the live SAX position, which
		// is the start tag of the child.
		throw new SAXParseException("Unexpected element [" + child.getName() + "] in [" + parent.getName() + "]", context.getLocator());
	}

	/** The element starts; its attributes are read. */
	public void onStartElement(XmlElement element, XmlRootHandler context) throws SAXParseException
	{
	}

	/** The element ends; its text and children are read. */
	public void onEndElement(XmlElement element, XmlRootHandler context) throws SAXParseException
	{
	}
}
