/*
 * Holds one search criterion on an attribute key: an operator and text data, tested against an
 * Attr by match. Both constructors call compilUtil, which turns the data into a compiled regex for
 * STRING MATCH or a Double for NUMBER, so match does not reparse it. ALIAS criteria ignore
 * operator and data in equality, hashing, text, XML and matching. saveToXML and loadFromXML
 * round-trip a criterion as XML attributes.
 */
package com.ralrolin.cecilia.dbobj.general.attrib;

import com.ralrolin.cecilia.lib.util.io.XMLWriter;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class AttrCriterion
{
	/**
	 * A STRING criterion without operator or data, so match is false for it.
	 */
	public static AttrCriterion DEFAULT_ATTRCRITERION = new AttrCriterion(new Attr.DefaultKey(AttrType.STRING, "default"), null, null);

	private static Logger _LOG = Logger.getLogger(AttrCriterion.class.getPackage().getName());

	public static enum Operator
	{
		EQ("==")
		,
		NEQ("!=")
		,
		LEQ("<=")
		,
		LT("<")
		,
		GEQ(">=")
		,
		GT(">")
		,
		MATCH("#");
		String _keyLabel;
		Operator(String keyLabel)
		{
			_keyLabel = keyLabel;
		}
		public String getLabel()
		{
			return _keyLabel;
		}
	}
	Attr.Key _key;
	String _data;
	/**
	 * Precomputed form of _data; null except for NUMBER and for a STRING MATCH whose regex
	 * compiled.
	 */
	Object _util;
	Operator _op;
	public AttrCriterion(AttrCriterion src)
	{
		_key = src._key;
		_op = src._op;
		_data = src._data;
		// Recomputes _util from the copied data instead of taking the source's.
		compilUtil();
	}
	public AttrCriterion getCopy()
	{
		return new AttrCriterion(this);
	}
	public AttrCriterion(Attr.Key key, Operator op, String data)
	{
		_key = key;
		_op = op;
		_data = data;
		compilUtil();
	}
	/**
	 * Throws from the constructor when NUMBER data is not a number, e.g. "abc" gives
	 * NumberFormatException, while a bad regex is only logged and leaves _util null.
	 */
	private void compilUtil()
	{
		switch(getType())
		{
			case STRING:
				if (getOperator() == Operator.MATCH)
				{
					try
					{
						_util = Pattern.compile(_data);
					}
					catch(Exception e)
					{
						_LOG.log(Level.INFO, "Critere de recherche avec expression reguliere impossible : " + _data, e);
					}
				}
				break;
			case NUMBER:
				_util = Double.parseDouble(_data);
				break;
		}
	}
	public Attr.Key getKey()
	{
		return _key;
	}
	public AttrType getType()
	{
		return _key.getType();
	}
	public String getName()
	{
		return _key.getName();
	}
	public String getData()
	{
		return _data;
	}
	public Operator getOperator()
	{
		return _op;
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
		if(!(obj instanceof AttrCriterion))
		{
			return false;
		}
		AttrCriterion other = (AttrCriterion)obj;
		// For ALIAS only type and name count, e.g. two ALIAS criteria on x with different data are
		// equal.
		if(_key.getType() != other._key.getType())
		{
			return false;
		}
		if(!_key.getName().equals(other._key.getName()))
		{
			return false;
		}
		if(_key.getType() != AttrType.ALIAS)
		{
			if(_op != other._op)
			{
				return false;
			}
			if(!Objects.equals(_data, other._data))
			{
				return false;
			}
		}
		return true;
	}
	@Override
	public int hashCode()
	{
		int hashCode = _key.getType().hashCode();
		hashCode = hashCode * 3 + _key.getName().hashCode();
		// Mixes operator and data in only where equals compares them, so equal criteria hash
		// equal.
		if(_key.getType() != AttrType.ALIAS)
		{
			hashCode = hashCode * 5 + Objects.hashCode(_op);
			hashCode = hashCode * 7 + Objects.hashCode(_data);
		}
		return hashCode;
	}
	@Override
	public String toString()
	{
		// Examples: name == "bob", size > 10, color == 'red' for ENUM, and x # for an ALIAS.
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		switch(getType())
		{
			case STRING :
				sb.append(" ");
				sb.append(_op == null ? "" : _op.getLabel());
				sb.append(" \"");
				sb.append(_data);
				sb.append("\"");
				break;
			case NUMBER :
				sb.append(" ");
				sb.append(_op.getLabel());
				sb.append(" ");
				sb.append(_data);
				break;
			case ALIAS :
				sb.append(" #");
				break;
			case ENUM :
				sb.append(" ");
				sb.append(_op.getLabel());
				sb.append(" '");
				sb.append(_data);
				sb.append("'");
				break;
		}
		return sb.toString();
	}
	public boolean match(Attr attr)
	{
		// The attribute's key must equal this key first; the attribute key's equals decides.
		if(!attr.getKey().equals(_key))
		{
			return false;
		}
		switch(getType())
		{
			case STRING :
				if(getOperator() == null)
				{
					return false;
				}
				switch(getOperator())
				{
					case EQ :
						return attr.getValue().equals(_data);
					case NEQ :
						return !attr.getValue().equals(_data);
					case MATCH :
						if(_util == null)
						{
							return false;
						}
						// Needs the whole text to match, e.g. ab.* matches abc but not xabc.
						return ((Pattern)_util).matcher(attr.getValue().toString()).matches();
				}
				break;
			case NUMBER :
				double attrDbl;
				double critDbl;
				try
				{
					// The value is parsed on each call; a non-number lands in the catch and gives
					// false. E.g. value 12 against GT 10 gives 12 > 10, true.
					attrDbl = Double.parseDouble(attr.getValue().toString());
					critDbl = ((Double)_util).doubleValue();
					switch(getOperator())
					{
						case EQ :
							return (attrDbl == critDbl);
						case NEQ :
							return (attrDbl != critDbl);
						case LEQ :
							return (attrDbl <= critDbl);
						case LT :
							return (attrDbl < critDbl);
						case GEQ :
							return (attrDbl >= critDbl);
						case GT :
							return (attrDbl > critDbl);
					}
				}
				catch(NumberFormatException e)
				{
					// a value that is not a number never matches
				}
				return false;
			case ALIAS :
				return true;
			case ENUM :
				// ENUM supports only EQ and NEQ; any other operator breaks out and gives false.
				switch(getOperator())
				{
					case EQ :
						return attr.getValue().equals(_data);
					case NEQ :
						return !attr.getValue().equals(_data);
				}
				break;
		}
		return false;
	}
	public void saveToXML(Appendable output) throws IOException
	{
		output.append(" name='").append(XMLWriter.toXML(getName())).append("'");
		output.append(" type='").append(XMLWriter.toXML(getType().toString())).append("'");
		if(getType() != AttrType.ALIAS)
		{
			// Writes the operator's constant name, e.g. GEQ rather than >=, because loadFromXML
			// reads it with valueOf.
			output.append(" op='").append(XMLWriter.toXML(getOperator().toString())).append("'");
			output.append(" data='").append(XMLWriter.toXML(getData())).append("'");
		}
	}
	public static AttrCriterion loadFromXML(Element xmlElt) throws SAXException, IOException
	{
		String attrName = xmlElt.getAttribute(Attr.XML_ATTR_NAME);
		String attrType = xmlElt.getAttribute(Attr.XML_ATTR_TYPE);
		AttrType type = AttrType.valueOf(attrType);
		if(type == null)
		{
			throw new SAXException("Value of attribute '" + Attr.XML_ATTR_TYPE + "' unknown : " + attrType + " !");
		}
		Attr.Key key = new Attr.DefaultKey(type, attrName);
		if(type != AttrType.ALIAS)
		{
			String attrOp = xmlElt.getAttribute(Attr.XML_ATTR_OP);
			String attrData = xmlElt.getAttribute(Attr.XML_ATTR_DATA);
			// Like the type, the operator must be a constant name or valueOf throws
			// IllegalArgumentException; the data then goes through compilUtil, so bad NUMBER data
			// fails here too.
			Operator op = Operator.valueOf(attrOp);
			if(op == null)
			{
				throw new SAXException("Value of attribute '" + Attr.XML_ATTR_OP + "' unknown : " + attrOp + " !");
			}
			return new AttrCriterion(key, op, attrData);
		}
		else
		{
			return new AttrCriterion(key, null, null);
		}
	}
}
