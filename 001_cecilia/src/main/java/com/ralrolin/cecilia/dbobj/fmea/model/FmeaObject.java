package com.ralrolin.cecilia.dbobj.fmea.model;

import java.util.HashMap;
import java.util.Map;

// PROJET : CECILIA
// PACKAGE : fmandrea
// FILENAME : FmeaObject.java
//
// Cet objet possède : 
// - un hashmap, permettant d'affecter des propriétés arbitrairement
// - un changeNotifier
//
public abstract class FmeaObject
{
	// hashmap, permettant d'affecter des propriétés arbitrairement
	protected Map _internalAttributes = new HashMap();

	// changeNotifier
	protected ChangeNotifier _changeNotifier = new ChangeNotifier(this);

	/**
	 * Constructeur vide
	 */
	public FmeaObject()
	{
		super();
	}

	/**
	 * Constructeur copie
	 *
	 * @param f FmeaObject
	 */
	protected FmeaObject(FmeaObject f)
	{
		// Shallow copy: keys and values are shared. The copy gets its own fresh notifier, not the
		// source's listeners.
		_internalAttributes.putAll(f._internalAttributes);
	}

	/**
	 * Adds an internal attribute
	 *
	 * @param name Name of the attribute
	 * @param value Value of the attribute
	 *
	 * @return Previous value
	 */
	public Object addInternalAttribute(final String name, final String value)
	{
		// Fires the hook even when the value is unchanged. Setting a value does not by itself
		// notify change listeners.
		Object v = _internalAttributes.put(name, value);
		internalAttributeChanged(name, value);
		return v;
	}

	/**
	 * Gets the attribute
	 *
	 * @param name Name of the internal attribute to get
	 *
	 * @return The XMLAttribute value
	 */
	public String getXMLAttribute(String name)
	{
		return (String)_internalAttributes.get(name);
	}

	/**
	 * Gets the ID
	 *
	 * @return The ID attribute
	 */
	public String getID()
	{
		return (String)_internalAttributes.get("ID");
	}

	/**
	 * Gets the name
	 *
	 * @return The NAME attribute
	 */
	public String getName()
	{
		return (String)_internalAttributes.get("NAME");
	}

	/**
	 * Gets the entity def1 (arg1)
	 *
	 * @return The eNTITY attribute
	 */
	public String getEntityDef1()
	{
		return (String)_internalAttributes.get("ENTITY1");
	}

	/**
	 * Gets the entity def2 (arg2)
	 *
	 * @return The eNTITY attribute
	 */
	public String getEntityDef2()
	{
		return (String)_internalAttributes.get("ENTITY2");
	}

	/**
	 * Gets the comment
	 *
	 * @return The comment
	 */
	public String getComment()
	{
		return (String)_internalAttributes.get("COMMENT");
	}

	/**
	 * Gets the title
	 *
	 * @return The title
	 */
	public String getTitle()
	{
		return (String)_internalAttributes.get("TITLE");
	}

	/**
	 * Gets the position
	 *
	 * @return The position
	 */
	public String getPosition()
	{
		return (String)_internalAttributes.get("POSITION");
	}

	/**
	 * Est-ce que la position est nulle?
	 *
	 * @return The nullPosition value
	 */
	public boolean isNullPosition()
	{
		// Only a missing POSITION key or a null value counts; an empty string is not treated as
		// null.
		return (String)_internalAttributes.get("POSITION") == null;
	}

	/**
	 * Hook when internal attribute is changed
	 *
	 * @param name Description of Paramete
	 * @param value Description of Paramete
	 */
	public void internalAttributeChanged(String name, String value)
	{
	}

	/**
	 * Gets the changeNotifier
	 *
	 * @return The changeNotifier
	 */
	public ChangeNotifier getChangeNotifier()
	{
		return _changeNotifier;
	}
}
