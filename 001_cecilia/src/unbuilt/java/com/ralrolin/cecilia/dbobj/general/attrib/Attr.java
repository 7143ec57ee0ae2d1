/*
 * Models an attribute as a key, made of an AttrType and a name, plus a value. Key adds static
 * helpers that search a map's keys by type and name. DefaultKey is a key whose equality, hash and
 * ordering use only those two fields, and it writes and reads them as XML attributes.
 */
package com.ralrolin.cecilia.dbobj.general.attrib;

import com.ralrolin.cecilia.lib.util.io.XMLWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public interface Attr
{
	static String XML_ATTR_TYPE = "type";
	static String XML_ATTR_NAME = "name";
	static String XML_ATTR_OP = "op";
	static String XML_ATTR_DATA = "data";

	Attr.Key getKey();
	Object getValue();

	public interface Key extends Comparable<Key>
	{
		public AttrType getType();
		public String getName();

		/**
		 * Scans every key, comparing type by identity and name by equals, so keys of any Key class
		 * can match; map values are ignored and an empty map gives false.
		 */
		public static boolean containsAttribut(Map<? extends Key, Set<String>> attrs, Key attr)
		{
			boolean find = false;
			for(Key key : attrs.keySet())
			{
				if(key.getType() == attr.getType())
				{
					if(key.getName().equals(attr.getName()))
					{
						find = true;
						break;
					}
				}
			}
			return find;
		}
		/**
		 * Same scan as containsAttribut, but returns the map's own key instance, or null when none
		 * matches.
		 */
		public static Key findAttribut(Map<? extends Key, Set<String>> attrs, Key attr)
		{
			for(Key key : attrs.keySet())
			{
				if(key.getType() == attr.getType())
				{
					if(key.getName().equals(attr.getName()))
					{
						return key;
					}
				}
			}
			return null;
		}
	}
	public static class DefaultKey implements Key
	{
		AttrType _type;
		String _name;
		public DefaultKey(AttrType type, String name)
		{
			_type = type;
			_name = name;
		}
		@Override
		public String toString()
		{
			// Name followed by a one-letter type code, e.g. a STRING key named size gives "size
			// {s}".
			StringBuilder buffer = new StringBuilder();
			buffer.append(_name)
				.append(" {");
			switch(_type)
			{
				case ALIAS :
					buffer.append("a");
					break;
				case ENUM :
					buffer.append("e");
					break;
				case FIELD :
					buffer.append("f");
					break;
				case NUMBER :
					buffer.append("n");
					break;
				case STRING :
					buffer.append("s");
					break;
				default :
					break;
			}
			buffer.append("}");
			return buffer.toString();
		}
		@Override
		public int hashCode()
		{
			return _type.hashCode() * 17 + _name.hashCode();
		}
		@Override
		public boolean equals(Object obj)
		{
			if(obj == null)
			{
				return false;
			}
			if(obj == this)
			{
				return true;
			}
			if(!(obj instanceof Key))
			{
				return false;
			}
			Key key = (Key)obj;
			if(_type != key.getType())
			{
				return false;
			}
			return _name.equals(key.getName());
		}
		public int compareTo(Key o)
		{
			// Orders by AttrType declaration order first, so every ALIAS key sorts before any
			// NUMBER key, then by name; small ordinals keep the subtraction from overflowing.
			int cmp = _type.ordinal() - o.getType().ordinal();
			if(cmp != 0)
			{
				return cmp;
			}
			return _name.compareTo(o.getName());
		}
		public AttrType getType()
		{
			return _type;
		}
		public String getName()
		{
			return _name;
		}
		public static void saveToXML(Key attr, Appendable output) throws IOException
		{
			// Writes name and type fragments, each with a leading space; the type is the enum
			// constant name, which loadFromXML reads back with valueOf.
			output.append(" name='").append(XMLWriter.toXML(attr.getName())).append("'");
			output.append(" type='").append(XMLWriter.toXML(attr.getType().toString())).append("'");
		}
		public static Key loadFromXML(Element xmlElt) throws SAXException, IOException
		{
			String attrName = xmlElt.getAttribute(XML_ATTR_NAME);
			String attrType = xmlElt.getAttribute(XML_ATTR_TYPE);
			// valueOf needs the exact constant name and throws IllegalArgumentException for other
			// text, including an absent attribute's empty string.
			AttrType type = AttrType.valueOf(attrType);
			if(type == null)
			{
				throw new SAXException("Value of attribute '" + XML_ATTR_TYPE + "' unknown : " + attrType + " !");
			}
			return new DefaultKey(type, attrName);
		}
	}
}
