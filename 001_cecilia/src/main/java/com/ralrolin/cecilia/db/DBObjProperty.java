package com.ralrolin.cecilia.db;

import java.util.regex.Pattern;

/** l'objet metier de la propriete
*/
public class DBObjProperty
extends DBItem
implements Comparable<DBObjProperty>
{
	// les constantes
	/** constante pour la propriete du date dans model
	*/
	public static final String KEY_BTP_SUBS_DATE = "btp.substantiation.date";

	/** constante pour la propriete de la version du model
	*/
	public static final String KEY_OBJECT_RELEASE = "object.release";

	/** constante pour la propriete du creator de model
	*/
	public static final String KEY_OBJECT_CREATOR = "object.creator";

	/** constante pour la propriete de l'id de modele de mode de defaillance
	*/
	public static final String KEY_FMEA_MODEL_ID = "fmea.model.id";

	/** constante pour la propriete laetitia.id
	*/
	public static final String KEY_LAETITIA_ID = "laetitia.id";

	/** constante pour la prop externe
	*/
	public static final String KEY_EXTERNAL_FIELD = "external.field";

	/** constante pour le type Date
	*/
	public static final String TYPE_DATE = "Date";

	/** constante pour le type Time
	*/
	public static final String TYPE_TIME = "Time";

	/** constante pour le type Long
	*/
	public static final String TYPE_LONG = "Long";

	/** constante pour le type Double
	*/
	public static final String TYPE_DOUBLE = "Double";

	/** constante pour le type String
	*/
	public static final String TYPE_STRING = "String";

	// variables d'instance
	DBObject _obj;
	String _name;
	String _value;
	String _type;
	boolean _bAtDelete = false;

	// constructeur
	/** constructeur
	*/
	public DBObjProperty()
	{
		super();
	}

	/** constructeur
	* @param src l'autre objet
	*/
	public DBObjProperty(DBObjProperty src)
	{
		this();
		copyFrom(src);
	}

	/** copier depuis l'autre objet
	* @param src l'autre objet
	*/
	public void copyFrom(DBObjProperty src)
	{
		super.copyFrom(src);
		// Copies the name, value and type fields directly; the owner and the deletion flag are not
		// copied.
		_name = src._name;
		_value = src._value;
		_type = src._type;
	}

	/** operator =
	* @param obj l'autre objet
	*/
	@Override
	public boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;

		return (obj instanceof DBObjProperty);
	}

	/** string du property
	*/
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ObjProp:").append(_id).append(",").append(_name);
		sb.append(",").append(_value).append(",").append(_type);
		return sb.toString();
	}

	/** comparer avec l'autre
	* @param o l'autre objet
	* @return equal (0), moins (negatif), plus (positif)
	*/
	@Override
	public int compareTo(DBObjProperty o)
	{
		// Sorts by name only. Throws NullPointerException if a name is null.
		return getName().compareTo(o.getName());
	}

	/** getter pour _obj
	* @return _obj
	*/
	public DBObject getObject()
	{
		return _obj;
	}

	/** setter pour _obj
	* @param obj _obj
	*/
	public DBObjProperty setObject(DBObject obj)
	{
		// Moving a property from one object to another is allowed but logged.
		if ((_obj != null) && (obj != null) && !_obj.equals(obj))
			_LOG.warning("ObjProperty : affectation à un nouvel objet.");
		_obj = obj;
		return this;
	}

	/** getter pour _name
	* @return _name
	*/
	public String getName()
	{
		return _name;
	}

	/** setter pour _name
	* @param name _name
	*/
	public DBObjProperty setName(String name)
	{
		_name = name;
		return this;
	}

	/** getter pour _value
	* @return _value
	*/
	public String getValue()
	{
		return _value;
	}

	/** setter pour _value
	* @param value _value
	*/
	public DBObjProperty setValue(String value)
	{
		_value = value;
		return this;
	}

	/** getter pour _type
	* @return _type
	*/
	public String getType()
	{
		return _type;
	}

	/** setter pour _type
	* @param type _type
	*/
	public DBObjProperty setType(String type)
	{
		_type = type;
		return this;
	}

	public boolean isAtDeleted()
	{
		return _bAtDelete;
	}
	
	public DBObjProperty setAtDeleted(boolean value)
	{
		_bAtDelete = value;
		return this;
	}

	/**
	 * At most ten digits: that is always within the long range, and it also rules out signs and
	 * empty text.
	 */
	final private static Pattern _LONG_PATTERN = Pattern.compile("[0-9]{1,10}");

	public static long getObjectRelease(DBObjProperty property)
	{
		if (property == null)
			return -1;
		// A null value throws NullPointerException here. Both a null property and a malformed
		// value yield -1.
		if (_LONG_PATTERN.matcher(property.getValue()).matches())
			return Long.parseLong(property.getValue());
		// cela doit etre un Long
		_LOG.warning("Cette propriete ne semble pas etre un long : "+property.toString());
		return -1;
	}
};
