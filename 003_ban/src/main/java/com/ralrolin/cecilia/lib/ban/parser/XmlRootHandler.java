package com.ralrolin.cecilia.lib.ban.parser;

import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a script: keeps the stack of open elements with their handlers and hands each
 * event to the handler of the element. A BanProcessException raised by a handler leaves the
 * parser inside a SAXParseException, with the current place set when it has none.
 */
public class XmlRootHandler extends DefaultHandler
{
	private final BanProcess _process;
	/**
	 * _elements and _handlers always have the same length, and index i of one goes with index i of
	 * the other.
	 */
	private final List<XmlElement> _elements = new ArrayList<XmlElement>();
	private final List<XmlHandler> _handlers = new ArrayList<XmlHandler>();
	private Locator _locator;

	public XmlRootHandler(XmlHandler mainHandler, BanProcess process)
	{
		_process = process;
		// The "#document" element and the main handler form the bottom of both stacks, so the
		// first real element has a parent and a handler.
		_elements.add(new XmlElement("#document", null, null));
		_handlers.add(mainHandler);
	}

	public BanProcess getProcess()
	{
		return _process;
	}

	/** The SAX locator of the current place. */
	public Locator getLocator()
	{
		return _locator;
	}

	/** A copy of the current place. */
	public XmlLocator getXmlLocator()
	{
		return XmlLocator.of(_locator);
	}

	@Override
	public void setDocumentLocator(Locator locator)
	{
		_locator = locator;
	}

	private SAXParseException wrap(BanProcessException exc)
	{
		// Keeps a place that is already set, such as the start tag of the child; otherwise the
		// current place is used.
		if(exc.getLocator() == null)
		{
			exc.setLocator(getXmlLocator());
		}
		return new SAXParseException(exc.getMessage(), _locator, exc);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Without namespace processing the local name is empty, so the qualified name is used.
		String name = (localName != null && localName.length() > 0) ? localName : qName;
		int top = _elements.size() - 1;
		XmlElement parent = _elements.get(top);
		// Copies the place now, because the SAX locator moves on.
		XmlElement child = new XmlElement(name, parent, getXmlLocator());
		for(int i = 0; i < attributes.getLength(); i++)
		{
			String key = attributes.getLocalName(i);
			if(key == null || key.length() == 0)
			{
				key = attributes.getQName(i);
			}
			child.getAttrs().put(key, attributes.getValue(i));
		}
		try
		{
			// The child is pushed only after the handler of the parent has accepted it and bound
			// its object.
			XmlHandler handler = _handlers.get(top).onStartChild(parent, child, this);
			_elements.add(child);
			_handlers.add(handler);
			handler.onStartElement(child, this);
		}
		catch(BanProcessException e)
		{
			throw wrap(e);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Text goes to the innermost open element, including the whitespace between children.
		_elements.get(_elements.size() - 1).appendText(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		int top = _elements.size() - 1;
		// The element is popped before onEndElement runs, so the container is reached through
		// getParent, not through the stack.
		XmlElement element = _elements.remove(top);
		XmlHandler handler = _handlers.remove(top);
		try
		{
			handler.onEndElement(element, this);
		}
		catch(BanProcessException e)
		{
			throw wrap(e);
		}
	}
}
