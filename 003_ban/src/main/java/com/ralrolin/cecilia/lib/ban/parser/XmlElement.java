package com.ralrolin.cecilia.lib.ban.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element being parsed: name, attributes (in document order), text, parent, the object it
 * is bound to, and its place in the script.
 */
public class XmlElement
{
	private final String _name;
	private final XmlElement _parent;
	/**
	 * LinkedHashMap keeps the document order, so the attribute setters run in that order.
	 */
	private final Map<String, String> _attrs = new LinkedHashMap<String, String>();
	/**
	 * Text may arrive in several characters calls; the pieces are joined here and read at the end
	 * of the element.
	 */
	private final StringBuilder _text = new StringBuilder();
	private final XmlLocator _locator;
	/**
	 * Null until the handler of the parent binds it in onStartChild.
	 */
	private Object _banObject;
	private boolean _addedUnit;

	public XmlElement(String name, XmlElement parent, XmlLocator locator)
	{
		_name = name;
		_parent = parent;
		_locator = locator;
	}

	public String getName()
	{
		return _name;
	}

	public XmlElement getParent()
	{
		return _parent;
	}

	public Map<String, String> getAttrs()
	{
		return _attrs;
	}

	public String getAttr(String key)
	{
		return _attrs.get(key);
	}

	public void appendText(char[] ch, int start, int length)
	{
		_text.append(ch, start, length);
	}

	public String getText()
	{
		return _text.toString();
	}

	public XmlLocator getLocator()
	{
		return _locator;
	}

	public Object getBanObject()
	{
		return _banObject;
	}

	public void setBanObject(Object banObject)
	{
		_banObject = banObject;
	}

	/** True when the bound unit goes to the parent's addUnit at the end of the element. */
	public boolean isAddedUnit()
	{
		return _addedUnit;
	}

	public void setAddedUnit(boolean addedUnit)
	{
		_addedUnit = addedUnit;
	}
}
