/*
 * Describes one attribute of an FMEA model: a key, a display name, a value type and a collection
 * of type properties that limit its values. The value types are a closed set of singleton objects
 * held in static fields. setType writes a matching XML type string into the inherited internal
 * attributes, and internalAttributeChanged maps such a string back to a singleton. checkValue
 * picks a per-type check that reads length and range limits from typeProperties and reports each
 * failure to Fmea.errorMgr. writeXML and toXML emit the same ATTRIBUTE_DEFINITION element through
 * two different output paths.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.core.cecilia.error.Msg;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;

import org.w3c.dom.Element;

public class FmeaAttributeDefinition 
extends          FmeaObject
implements       FmeaSerializable {
	/**
	 * These singletons are the only instances of their types because every constructor is private.
	 * The nested Integer, Double and String classes shadow the java.lang ones, which is why the
	 * rest of the class spells out java.lang names.
	 */
	public static final Number  Number  	  = new Number();
	public static final Integer Integer_2 	  = new Integer();
	public static final Double  Double_2  	  = new Double();
	public static final String  String_2  	  = new String();
	public static final Reference Reference   = new Reference();
	public static final Enumeration Enumeration = new Enumeration();
	public static final Unknown Unknown 	  = new Unknown();
	
	/**
	 * Equality and hash code go by the toString name, so two Type objects with the same name
	 * compare equal whatever their class.
	 */
	public static class Type {
		private  Type() {
			super();
		}
		
		public java.lang.String toString() {
			return null;
		}
		
		public boolean equals(Object o) {
			return o==null ? false : toString().equals(((Type)o).toString());
		}
		
		public int hashCode() {
			return toString().hashCode();
		}
	}
	
	public static class Number extends Type {
		private  Number() { 
			super();
		}
		public java.lang.String toString() {
			return "number";
		}
	}
	public static class Integer extends Number {
		private  Integer() { 
			super();
		}
		public java.lang.String toString() {
			return "integer";
		}
	}
	public static class Double extends Number {
		private  Double() {
			super();
		}
		public java.lang.String toString() {
			return "double";
		}
	}
	public static class String extends Type {
		private  String() {
			super();
		}
		public java.lang.String toString() {
			return "string";
		}
	}
	public static class Enumeration extends Type {
		private  Enumeration() {
			super();
		}
		public java.lang.String toString() {
			return "enumeration";
		}
	}
	/**
	 * Reference extends String, so an instanceof String test also matches it. Its toString is
	 * "identifiant", but setType records it in XML as "string".
	 */
	public static class Reference extends String {
		private  Reference() {
			super();
		}
		public java.lang.String toString() {
			return "identifiant";
		}
	}
	public static class Unknown extends Type {
		private  Unknown() {
			super();
		}
		public java.lang.String toString() {
			return "unknown";
		}
	}

	/**
	 * This counter is static and shared by every instance. It supplies the numeric suffix for
	 * generated keys.
	 */
	private static int    __count  = 0;
	private static java.lang.String __prefix = "AttributeDefinition";
	private java.lang.String _key;
	private Type _type;
	/**
	 * Holds the length and range limits that the check methods read, and is written out as child
	 * elements of the XML element.
	 */
	protected FmeaTypePropertyCollection typeProperties = new FmeaTypePropertyCollection();
	
	/**
	 * With this constructor the key also serves as the display name.
	 */
	public FmeaAttributeDefinition(java.lang.String key) {
		super();
		_key = key;
		setName(_key);
		init();
	}
	public FmeaAttributeDefinition(java.lang.String key,java.lang.String name) {
		super();
		_key = key;
		setName(name);
		init();
	}
	/**
	 * Copies key, type and typeProperties, the latter into a new collection, so range and length
	 * limits are carried into the copy.
	 */
	private FmeaAttributeDefinition(FmeaAttributeDefinition attDef) {
		super(attDef);
		_key  = attDef._key;
		_type = attDef._type;
		typeProperties.putAll(attDef.typeProperties);
	}
	public FmeaAttributeDefinition getCopy() {
		return new FmeaAttributeDefinition(this);
	}
	// Generates a key when none is given, and keeps the counter ahead of generated-style keys already in use
	protected void init() {
		// Example: with no key and __count at 0, the key becomes "AttributeDefinition0" and
		// __count becomes 1. Given the key "AttributeDefinition7" with __count at 3, __count
		// becomes max(7,3)+1 = 8, so the next generated key cannot collide. The text after the
		// prefix must parse as an int or parseInt throws NumberFormatException.
		if (_key == null || _key.length()==0) {
			_key = __prefix + __count++;
		}
		else {
			if (_key.startsWith(__prefix)) {
				int id = java.lang.Integer.parseInt(_key.substring(__prefix.length()));
				__count = Math.max(id,__count);
				__count++;
			}
		}
	}
	public java.lang.String getKey() {
		return _key;
	}

	public void setName(java.lang.String name) {
		_internalAttributes.put("NAME", name);
		_changeNotifier.changed(this);
	}

	public Type getType() {
		return _type;
	}
	public void setType(Type type) {
		_type = type;
		java.lang.String xmlType = null;
		// Classes are compared exactly, not with instanceof. For Number and Unknown no xmlType is
		// found, so _type changes but the TYPE attribute stays as it was and no change is
		// signalled.
		if (_type.getClass() == String.class) {
			xmlType = "string";
		} else if (_type.getClass() == Integer.class) {
			xmlType = "integer";
		} else if (_type.getClass() == Double.class) {
			xmlType = "double";
		} else if (_type.getClass() == Enumeration.class) {
			xmlType = "enumeration";
		} else if (_type.getClass() == Reference.class) {
			xmlType = "string";
		}
		if (xmlType!=null) {
			_internalAttributes.put("TYPE"  , xmlType);
			_changeNotifier.changed(this);
		}
	}
	/**
	 * Maps stored TYPE text back to a singleton, and any unrecognised text becomes Unknown.
	 * Because Reference is stored as "string", it comes back as String_2 rather than Reference.
	 * Other attribute names are ignored.
	 */
	public void internalAttributeChanged(java.lang.String name,java.lang.String value) {
		if (name.equals("TYPE")) {
			if (value.equals("double"))
				_type = Double_2;
			else if (value.equals("enumeration"))
				_type = Enumeration;
			else if (value.equals("integer"))
				_type = Integer_2;
			else if (value.equals("string"))
				_type = String_2;
			else
				_type = Unknown;
		}
	}

	public void addTypeProperty(java.lang.String name, java.lang.String value) {
		typeProperties.put(name, value);
		_changeNotifier.changed(this);
	}
	/**
	 * Identity is by key alone, so definitions with the same key but different names or types are
	 * equal. The hash code agrees with this.
	 */
	public boolean equals(Object o) {
		return o==null?false:getKey().equals(((FmeaAttributeDefinition)o).getKey());
	}
	public int hashCode() {
		return _key.hashCode();
	}
	@Override
	public java.lang.String toString() {
		return getName();
	}
	
	/**
	 * Reference must be tested before String because it is a subclass of String. Number,
	 * Enumeration, Unknown and a null type all fall through to true.
	 */
	public boolean checkValue(Object value) {
		Type t = getType();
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
	@Override
	public void writeXML(FmeaBufferedWriter w) throws IOException {
        // The tab count is raised before writing and lowered after, so child properties are
        // indented one level deeper. Opening and closing tags are always written, even when there
        // are no properties. The TYPE value is written without escaping.
        w.incTabCount();
        w.write("<ATTRIBUTE_DEFINITION KEY=\"");
        w.write(escapeAttribute(getKey()));
        w.write("\" NAME=\"");
        w.write(escapeAttribute(getName()));
        w.write("\" TYPE=\"");
        w.write(getXMLAttribute("TYPE"));
        w.writeln("\">");
        
        typeProperties.writeXML(w);
        
        w.writeln("</ATTRIBUTE_DEFINITION>");
        w.decTabCount();
	}

	@Override
	public void toXML(Appendable out,java.lang.String indent) throws IOException {
		out.append(indent).append("<ATTRIBUTE_DEFINITION");
		out.append(" KEY=\"").append(escapeAttribute(getKey())).append("\"");
		out.append(" NAME=\"").append(escapeAttribute(getName())).append("\"");
		out.append(" TYPE=\"").append(getXMLAttribute("TYPE")).append("\"");
        // When there are no properties the element is self-closed. Otherwise the children are
        // written with two more spaces of indent.
        if (typeProperties.isEmpty()) {
        	out.append("/>\n");
        } else {
        	out.append(">\n");
        	typeProperties.toXML(out,indent+"  ");
    		out.append(indent).append("</ATTRIBUTE_DEFINITION>\n");
        }
	}

	@Override
	public Object readXML(Element node) {
		return null;
	}

	private static java.lang.String escapeAttribute(java.lang.String s) {
		if (s == null)
			return null;
		// The ampersand is replaced first so that entities produced by the later replacements are
		// not escaped again. For example, "a<b" becomes "a&lt;b" rather than "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * A null or empty value passes, as does any value when no length limit is set. Example: with a
	 * limit of 5, "abcdef" has length 6, so an error is reported and the method returns false.
	 */
	protected boolean checkStringValue(Object value) {
		if (value == null || value.toString().length()==0)
			return true;
		java.lang.Integer string_length = typeProperties.getStringLength();
		if (string_length == null)
			return true;
		if (value.toString().length() > string_length) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.19",value.toString(),java.lang.String.valueOf(string_length))));
			return false;
		}
		return true;
	}
	
	/**
	 * Unlike the other types, a reference must be non-empty. It then has to pass the same length
	 * limit as a string.
	 */
	protected boolean checkReferenceValue(Object value) {
		if (value == null || value.toString().length() == 0)  {
			Fmea.errorMgr.add(new Msg(Messages.getString("FmeaAttributeDefinition.16")));
			return false;
		}
		if (!checkStringValue(value)) 
			return false;
		return true;
	}  

	protected boolean checkNumberValue(Object obj) {
		return true;
	}
	protected boolean checkIntegerValue(Object value) {
		if (value == null || value.toString().length() == 0)  
			return true;
		java.lang.Integer i = null;
		try {
			i = java.lang.Integer.valueOf(value.toString());
		}
		catch (NumberFormatException e) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.15",value.toString())));
			return false;
		}
		java.lang.Double ltValue = typeProperties.getLessThanValue();
		// The limits are stored as Double and cut to int here by intValue. Example: a less-than
		// limit of 5.5 becomes 5, so the value 5 is rejected. The checks run in the order
		// less-than, less-or-equal, more-than, more-or-equal, and only the first failure is
		// reported.
		java.lang.Integer lt = ltValue == null ? null : ltValue.intValue();
		if (lt != null && i.compareTo(lt) >= 0) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.21",value.toString())));
			return false;
		}
		java.lang.Double lteValue = typeProperties.getLessOrEqualValue();
		java.lang.Integer lte = lteValue == null ? null : lteValue.intValue();
		if (lte != null && i.compareTo(lte) > 0) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.22",value.toString())));
			return false;
		}
		java.lang.Double mtValue = typeProperties.getMoreThanValue();
		java.lang.Integer mt = mtValue == null ? null : mtValue.intValue();
		if (mt != null && i.compareTo(mt) <= 0) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.23",value.toString())));
			return false;
		}
		java.lang.Double mteValue = typeProperties.getMoreOrEqualValue();
		java.lang.Integer mte = mteValue == null ? null : mteValue.intValue();
		if (mte != null && i.compareTo(mte) < 0) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.24",value.toString())));
			return false;
		}
		return true;
	}
	/**
	 * Same order of checks as checkIntegerValue, but the parsed Double is compared with the limits
	 * directly, without any truncation.
	 */
	protected boolean checkDoubleValue(Object value) {
		if (value == null || value.toString().length() == 0)  
			return true;
		java.lang.Double d = null;
		try {
			d = java.lang.Double.valueOf(value.toString());
		}
		catch (NumberFormatException e) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.20",value.toString())));
			return false;
		}
		java.lang.Double lt = typeProperties.getLessThanValue();
		if (lt != null && d.compareTo(lt) >= 0) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.21",value.toString())));
			return false;
		}
		java.lang.Double lte = typeProperties.getLessOrEqualValue();
		if (lte != null && d.compareTo(lte) > 0) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.22",value.toString())));
			return false;	
		}
		java.lang.Double mt = typeProperties.getMoreThanValue();
		if (mt != null && d.compareTo(mt) <= 0) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.23",value.toString())));
			return false;
		}
		java.lang.Double mte = typeProperties.getMoreOrEqualValue();
		if (mte != null && d.compareTo(mte) < 0) {
			Fmea.errorMgr.add(new Msg(Messages.msgFormat("FmeaAttributeDefinition.24",value.toString())));
			return false;
		}
		return true;
	}

	/**
	 * Types are matched by identity against the static singletons, so a Number type or null
	 * returns null. For Integer_2 and Double_2, text that does not parse throws
	 * NumberFormatException to the caller.
	 */
	public static Object convertObjectToType(java.lang.String obj, Type type) {
		if (type==String_2)
			return obj;
		if (type==Enumeration)
			return obj;
		if (type==Reference)
			return obj;
		if (type==Unknown)
			return obj;
		if (type==Integer_2)
			return java.lang.Integer.valueOf(obj);
		if (type==Double_2)
			return java.lang.Double.valueOf(obj);
		return null;
	}
}
