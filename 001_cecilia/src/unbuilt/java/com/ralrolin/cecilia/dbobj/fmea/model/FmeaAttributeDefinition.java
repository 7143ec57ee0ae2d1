package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.core.cecilia.error.Msg;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Defines an attribute to be associated with an FMEA entity ( Function, Cause,
 * Effect, ...).
 */
public class FmeaAttributeDefinition extends FmeaObject implements FmeaSerializable
{
  /**
   * Base class for the attribute type.
   */
  public static class Type
  {
    private Type()
    {
    };

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public java.lang.String toString()
    {
      return null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
      // Two types are equal when their names match, so any instance of the same subclass compares
      // equal to the shared constant. The cast throws ClassCastException for a non-null argument
      // that is not a Type.
      return (o == null) ? false : this.toString().equals(((Type) o).toString());
    }

    /**
     * Hash code based on the type name, consistent with equals.
     * @see Collection#contains(Object)
     */
    public int hashCode()
    {
      // Hashing the name keeps hashCode consistent with equals. On a bare Type, whose name is
      // null, this throws NullPointerException.
      return this.toString().hashCode();
    }
  }

  /**
   * Number object of the attribute type.
   */
  public static class Number extends Type
  {
    private Number()
    {
    };
    public java.lang.String toString()
    {
      return "number";
    }
  }

  /**
   * Integer object of the attribute type.
   */
  public static class Integer extends Number
  {
    private Integer()
    {
    };
    public java.lang.String toString()
    {
      return "integer";
    }
  }

  /**
   * Double object of the attribute type.
   */
  public static class Double extends Number
  {
    private Double()
    {
    };
    public java.lang.String toString()
    {
      return "double";
    }
  }

  /**
   * String object of the attribute type.
   */
  public static class String extends Type
  {
    private String()
    {
    };
    public java.lang.String toString()
    {
      return "string";
    }
  }

  public static class Enumeration extends Type
  {
    private Enumeration()
    {
    };
    public java.lang.String toString()
    {
      return "enumeration";
    }
  }

  /**
   * Reference extends String, so instanceof String is also true for references. Any instanceof
   * chain has to test Reference first.
   */
  public static class Reference extends String
  {
    private Reference()
    {
    };
    public java.lang.String toString()
    {
      return "identifiant";
    }
  }

  public static class Unknown extends Type
  {
    private Unknown()
    {
    };
    public java.lang.String toString()
    {
      return "unknown";
    }
  }

  /**
   * Shared singleton instances of each type. convertObjectToType compares against them by
   * identity, so a type must be one of these constants to be converted.
   */
  public static final Number Number = new Number();
  public static final Integer INTEGER_TYPE = new Integer();
  public static final Double DOUBLE_TYPE = new Double();
  public static final String STRING_TYPE = new String();
  public static final Reference Reference = new Reference();
  public static final Enumeration Enumeration = new Enumeration();
  public static final Unknown Unknown = new Unknown();

  /**
   * The counter is shared by every instance and never synchronized. It generates keys of the form
   * prefix plus number, for example AttributeDefinition0.
   */
  private static int __count = 0;
  private static java.lang.String __prefix = "AttributeDefinition";

  private java.lang.String _key;
  private Type _type;

  protected FmeaTypePropertyCollection typeProperties = new FmeaTypePropertyCollection();


  /**
   * Constructor of the class
   */
  public FmeaAttributeDefinition(java.lang.String key)
  {
    _key = key;
    this.setName(_key);
    init();
  }
  public FmeaAttributeDefinition(java.lang.String key, java.lang.String name)
  {
    _key = key;
    this.setName(name);
    init();
  }

  /**
   * The copy constructor does not call init, so copying neither advances the counter nor changes
   * the key. typeProperties are copied into the copy's own collection.
   */
  private FmeaAttributeDefinition(FmeaAttributeDefinition attDef)
  {
    super(attDef);
    _key = attDef._key;
    _type = attDef._type;
    typeProperties.putAll(attDef.typeProperties);
  }

  public FmeaAttributeDefinition getCopy()
  {
    return new FmeaAttributeDefinition(this);
  }

  protected void init()
  {
    // An empty or null key gets a generated one. A key that already uses the prefix pushes the
    // counter past its number so later generated keys cannot collide with it. For example, loading
    // AttributeDefinition7 when the count is 3 sets the count to 8.
    if (_key == null || _key.length() == 0)
      _key = __prefix + (__count++);
    else if (_key.startsWith(__prefix))
    {
      // Any text after the prefix must be a plain integer. A key such as AttributeDefinitionX
      // throws NumberFormatException.
      int id = java.lang.Integer.parseInt(_key.substring(__prefix.length()));
      __count = Math.max(id, __count);
      __count++;
    }
  }

  public java.lang.String getKey()
  {
    return _key;
  }

  /**
   * Sets the attribute name.
   * @param name The name value to assign the attribute.
   */
  public void setName(java.lang.String name)
  {
    _internalAttributes.put("NAME", name);
    _changeNotifier.changed(this);
  }

  public Type getType()
  {
    return _type;
  }

  /**
   * Sets the attribute type.
   * @param type The type value to assign the attribute.
   */
  public void setType(Type type)
  {
    _type = type;
    java.lang.String xmlType = null;
    // The exact class is compared, not instanceof, so Reference maps to "string". Number and
    // Unknown leave TYPE unset and send no change notification. A null type throws here after
    // _type has already been assigned.
    if (_type.getClass() == String.class)
      xmlType = "string";
    else if (_type.getClass() == Integer.class)
      xmlType = "integer";
    else if (_type.getClass() == Double.class)
      xmlType = "double";
    else if (_type.getClass() == Enumeration.class)
      xmlType = "enumeration";
    else if (_type.getClass() == Reference.class)
      xmlType = "string";

    if (xmlType != null)
    {
      _internalAttributes.put("TYPE", xmlType);
      _changeNotifier.changed(this);
    }
  }

  public void internalAttributeChanged(java.lang.String name, java.lang.String value)
  {
    // This is the reverse of setType. "string" always comes back as STRING_TYPE, so after a reload
    // a Reference reads as String. Any unrecognised value becomes Unknown.
    if (name.equals("TYPE"))
    {
      if (value.equals("double"))
        _type = DOUBLE_TYPE;
      else if (value.equals("enumeration"))
        _type = Enumeration;
      else if (value.equals("integer"))
        _type = INTEGER_TYPE;
      else if (value.equals("string"))
        _type = STRING_TYPE;
      else
        _type = Unknown;
    }
  }

  public void addTypeProperty(java.lang.String name, java.lang.String value)
  {
    typeProperties.put(name, value);
    _changeNotifier.changed(this);
  }

  public boolean equals(Object o)
  {
    // Equality is by key only, consistent with hashCode. Comparing against a non-attribute object
    // throws ClassCastException.
    return (o == null) ? false : getKey().equals(((FmeaAttributeDefinition) o).getKey());
  }

  /**
   * @see Collection#contains(Object)
   */
  public int hashCode()
  {
    return _key.hashCode();
  }

  public java.lang.String toString()
  {
    return this.getName();
  }

  /**
   * Checks if the passed object matches the attribute type and the corresponding type properties.
   * @param value The object to check.
   * @return True if the object complies to the type and to the type properties, false otherwise.
   */
  public boolean checkValue(Object value)
  {
    Type t = this.getType();
    // Reference must be tested before String because it is a subclass of String. Number,
    // Enumeration, Unknown and a null type accept any value.
    if (t instanceof Reference)
      return checkReferenceValue(value);
    else if (t instanceof String)
      return checkStringValue(value);
    else if (t instanceof Double)
      return checkDoubleValue(value);
    else if (t instanceof Integer)
      return checkIntegerValue(value);
    return true;
  }

  /*
   * (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.fmea.model.FmeaSerializable#writeXML(com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter)
   */
  public void writeXML(FmeaBufferedWriter w) throws IOException
  {
    w.incTabCount();
    w.write("<ATTRIBUTE_DEFINITION KEY=\"");
    w.write(escapeAttribute(getKey()));
    w.write("\" NAME=\"");
    w.write(escapeAttribute(this.getName()));
    w.write("\" TYPE=\"");
    // TYPE is whatever setType or a later load stored. It is never derived from _type here.
    w.write(getXMLAttribute("TYPE"));
    w.writeln("\">");

    typeProperties.writeXML(w);

    w.writeln("</ATTRIBUTE_DEFINITION>");
    w.decTabCount();
  }

  /*
   * (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.fmea.model.FmeaSerializable#toXML(java.lang.Appendable, java.lang.String)
   */
  public void toXML(Appendable out, java.lang.String indent) throws IOException {
    out.append(indent).append("<ATTRIBUTE_DEFINITION");
    out.append(" KEY=\"").append(escapeAttribute(getKey())).append("\"");
    out.append(" NAME=\"").append(escapeAttribute(this.getName())).append("\"");
    out.append(" TYPE=\"").append(getXMLAttribute("TYPE")).append("\"");
    // With no type properties the element is written self-closing.
    if (typeProperties.isEmpty())
      out.append("/>\n");
    else {
      out.append(">\n");
      typeProperties.toXML(out, indent + "  ");
      out.append(indent).append("</ATTRIBUTE_DEFINITION>\n");
    }
  }

public Object readXML(Element node) {
	return null;
}

  private static java.lang.String escapeAttribute(java.lang.String s)
  {
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * Checks if the passed object matches the attribute StringType type and the corresponding type properties.
   * @param value The object to check.
   * @return True if the object complies to the type and to the type properties, false otherwise.
   */
  protected boolean checkStringValue(Object value)
  {
    // Empty and null values always pass. Only references insist on a value.
    if (value == null || value.toString().length() == 0)
      return true;

    java.lang.Integer string_length = typeProperties.getStringLength();

    if (string_length == null)
      return true;

    // For example, with a length of 5, the value "abcdef" is rejected and an error message is
    // queued.
    if (value.toString().length() > string_length.intValue())
    {
      Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.19", value.toString(), java.lang.String.valueOf(string_length)))); //$NON-NLS-1$
      return false;
    }

    return true;
  }

  /**
   * Checks if the passed object matches the attribute ReferenceType type and the corresponding type properties.
   * @param value The object to check.
   * @return True if the object complies to the type and to the type properties, false otherwise.
   */
  protected boolean checkReferenceValue(Object value)
  {
    // A reference must be non-empty before its length limit is checked.
    if (value == null || value.toString().length() == 0)
    {
      Fmea.errorMgr.add(new Msg(Messages.getString("FmeaAttributeDefinition.16"))); //$NON-NLS-1$
      return false;
    }

    if (!checkStringValue(value))
      return false;

    return true;
  }

  // No Type Properties for this type

  /**
   * Checks if the passed object matches the attribute NumberType type and the corresponding type properties.
   * @param value The object to check.
   * @return True if the object complies to the type and to the type properties, false otherwise.
   */
  protected boolean checkNumberValue(Object value)
  {
    return true;
  }

  /**
   * Checks if the passed object matches the attribute IntegerType type and the corresponding type properties.
   * @param value The object to check.
   * @return True if the object complies to the type and to the type properties, false otherwise.
   */
  protected boolean checkIntegerValue(Object value)
  {
    if (value == null || value.toString().length() == 0)
      return true;

    java.lang.Integer i = null;
    try
    {
      i = java.lang.Integer.valueOf(value.toString());
    }
    catch (NumberFormatException e)
    {
      Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.15", value.toString()))); //$NON-NLS-1$
      return false;
    }
    // The bounds are held as Doubles and truncated to int. For example, a less-than bound of 5.9
    // becomes 5, so 5 is then rejected.
    java.lang.Integer lt = typeProperties.getLessThanValue() == null ? null : typeProperties.getLessThanValue().intValue();
    if (lt != null)
    {
      // Each bound is exclusive or inclusive according to its name. The first bound that fails
      // records one message and stops the check.
      if (i.compareTo(lt) >= 0)
      {
        Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.21", value.toString()))); //$NON-NLS-1$
        return false;
      }
    }
    java.lang.Integer lte = typeProperties.getLessOrEqualValue() == null ? null : typeProperties.getLessOrEqualValue().intValue();
    if (lte != null)
    {
      if (i.compareTo(lte) > 0)
      {
        Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.22", value.toString()))); //$NON-NLS-1$
        return false;
      }
    }
    java.lang.Integer mt = typeProperties.getMoreThanValue() == null ? null : typeProperties.getMoreThanValue().intValue();
    if (mt != null)
    {
      if (i.compareTo(mt) <= 0)
      {
        Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.23", value.toString()))); //$NON-NLS-1$
        return false;
      }
    }
    java.lang.Integer mte = typeProperties.getMoreOrEqualValue() == null ? null : typeProperties.getMoreOrEqualValue().intValue();
    if (mte != null)
    {
      if (i.compareTo(mte) < 0)
      {
        Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.24", value.toString()))); //$NON-NLS-1$
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if the passed object matches the attribute DoubleType type and the corresponding type properties.
   * @param value The object to check.
   * @return True if the object complies to the type and to the type properties, false otherwise.
   */
  protected boolean checkDoubleValue(Object value)
  {
    if (value == null || value.toString().length() == 0)
      return true;
    
    java.lang.Double d = null;
    try
    {
      // Double.valueOf also accepts text such as "NaN" or "1e3". Under Double.compareTo, NaN sorts
      // above every number.
      d = java.lang.Double.valueOf(value.toString());
    }
    catch (NumberFormatException e)
    {
      Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.20", value.toString()))); //$NON-NLS-1$
      return false;
    }
    java.lang.Double lt = typeProperties.getLessThanValue();
    if (lt != null)
    {
      if (d.compareTo(lt) >= 0)
      {
        Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.21", value.toString()))); //$NON-NLS-1$
        return false;
      }
    }
    java.lang.Double lte = typeProperties.getLessOrEqualValue();
    if (lte != null)
    {
      if (d.compareTo(lte) > 0)
      {
        Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.22", value.toString()))); //$NON-NLS-1$
        return false;
      }
    }
    java.lang.Double mt = typeProperties.getMoreThanValue();
    if (mt != null)
    {
      if (d.compareTo(mt) <= 0)
      {
        Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.23", value.toString()))); //$NON-NLS-1$
        return false;
      }
    }
    java.lang.Double mte = typeProperties.getMoreOrEqualValue();
    if (mte != null)
    {
      if (d.compareTo(mte) < 0)
      {
        Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.24", value.toString()))); //$NON-NLS-1$
        return false;
      }
    }

    return true;
  }


  /** Convertit le Object en le type propre à l'attribut.
   * @param obj Une chaine representant le Object.
   * @param type Le type en cours
   * @return Le Object du bon type.
   */
  public static Object convertObjectToType(java.lang.String obj, FmeaAttributeDefinition.Type type)
  {
    // The type is matched by identity against the shared constants. Number, or a type that is not
    // one of the constants, yields null. Numeric text that does not parse throws
    // NumberFormatException.
    if (type == FmeaAttributeDefinition.STRING_TYPE)
      return obj;
    else if (type == FmeaAttributeDefinition.Enumeration)
      return obj;
    else if (type == FmeaAttributeDefinition.Reference)
      return obj;
    else if (type == FmeaAttributeDefinition.Unknown)
      return obj;
    else if (type == FmeaAttributeDefinition.INTEGER_TYPE)
      return java.lang.Integer.valueOf(obj);
    else if (type == FmeaAttributeDefinition.DOUBLE_TYPE)
      return java.lang.Double.valueOf(obj);
    
    return null;
  }

}
