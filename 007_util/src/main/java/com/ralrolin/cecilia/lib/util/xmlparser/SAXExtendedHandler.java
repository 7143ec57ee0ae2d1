/*
 * Turns SAX push events into per-element callbacks: startElement pushes an XElement on a stack and
 * calls startAction, character data is appended to the innermost open element, and endElement pops
 * it and calls endAction with its gathered text. The locator given by the parser is kept so
 * subclasses and SAXProcessParser can report positions.
 */
package com.ralrolin.cecilia.lib.util.xmlparser;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXExtendedHandler extends DefaultHandler
								         implements  SAXActionHandler
{
    // ===== CONSTRUCTEURS =====
    public SAXExtendedHandler()
    {
    }

    public SAXExtendedHandler(Locator locator)
    {
        _locator = locator;
    }
    
    // ===== STRUCTURE JEU XML =====
    static class XElement
    {
        String              _name  = null;
        Map<String,String>  _attrs = new LinkedHashMap<String,String>();
        StringBuilder     _text                      ;

        /**
         * Uses the local name, falling back to the qualified name when the parser leaves it empty;
         * attribute keys follow the same rule and keep document order in the LinkedHashMap.
         */
        XElement(String sName, String qName, Attributes attrs)
        {
            _name = sName;
            if (_name == null || _name.isEmpty())
                _name = qName;
            if (attrs != null)
            {               
                for (int i=0; i < attrs.getLength(); i++)
                {
                    String aName = attrs.getLocalName(i);
                    if (aName == null || aName.isEmpty())
                        aName = attrs.getQName(i);
                    _attrs.put(aName, attrs.getValue(i));                    
                }                    
            }
        }
    }
    /**
     * Open elements, root first; the last entry is the element whose text is currently being
     * gathered.
     */
    LinkedList<XElement>_lifo      = new LinkedList<XElement>();    

//===== GESTION LOCATOR
Locator  _locator       ;
/**
 * Never reset, so only the first element this handler instance ever sees is flagged as first.
 */
boolean _firstElement = true;
protected void setLocator(Locator locator) { _locator = locator; } 

public Locator getLocator() { return _locator; }

@Override
public void setDocumentLocator(Locator locator) 
{ 
	setLocator(locator);
	super.setDocumentLocator(locator);
}

//===== GESTION DES ELEMENTS XML
@Override
public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException    
{
    XElement elem = new XElement(sName, qName, attrs);
    _lifo.addLast(elem);
    startAction(elem._name, elem._attrs, _firstElement);
	_firstElement = false;
}

@Override
public void endElement(String namespaceURI, String sName, String qName) throws SAXException
{
    XElement elem = _lifo.removeLast();
    // Text is only what lay directly inside this element: for <a>x<b>y</b>z</a>, b receives "y"
    // and a receives "xz"; an element with no text receives an empty string, and endAction's
    // result is ignored.
    endAction(elem._name, elem._attrs, (elem._text == null ? "" : elem._text.toString()));
}

@Override
public void characters(char[] buf, int offset, int len) throws SAXException
{
    String s = new String(buf,offset,len);
    XElement elem = _lifo.getLast();
    if (elem._text == null)
        elem._text = new StringBuilder(s);
    else
        elem._text.append(s);
}

@Override
public void ignorableWhitespace(char[] buf, int offset, int len) throws SAXException
{
    String s = new String(buf,offset,len);
    XElement elem = _lifo.getLast();
    if (elem._text == null)
        elem._text = new StringBuilder(s);
    else
        elem._text.append(s);
}
//===== HELPERS
// recherche parmi les ancetres de l'element courant
protected boolean findParent(String name)
{
	// The iterator starts at the current element's index, so the first previous() returns its
	// parent and the current element itself is never matched; for the stack [root, a, b] it checks
	// a, then root.
	ListIterator<XElement> iElem = _lifo.listIterator(_lifo.size()-1);
	while (iElem.hasPrevious())
	{
		if (iElem.previous()._name.equals(name))
			return true;
	}	
	return false;
}
/**
 * Returns null both for a null name and for a name with no matching constant, instead of throwing.
 */
public static <T extends Enum<T>> T valueOfEnum(Class<T> enumType, String name) 
{
  try 
  {
	  if (name == null)
		  return null;
      return Enum.valueOf(enumType, name);
  } 
  catch (IllegalArgumentException iae) 
  {
      return null;
  }
}
}
