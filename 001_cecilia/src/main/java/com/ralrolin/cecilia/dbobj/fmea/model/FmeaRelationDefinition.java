package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;

import org.w3c.dom.Element;

//
// PROJET : CECILIA
// PACKAGE : fmandrea
// FICHIER : FmeaRelationDefinition.java
// DESCRIPTION : classe objet livrée
//
// Définition d'une relation entre deux entités
//
// entityDef1, entityDef2, relationType
//
public class FmeaRelationDefinition extends FmeaObject implements
	FmeaSerializable
{
	/*
	 * Definition des types de relations
	 */
	public static class Type
	{
		private String _id = "";

		private Type(String id)
		{
			_id = id;
		}

		public String toString()
		{
			return (_id);
		}
	};

	// préfixe des clefs générées
	private static String __prefix = "RelationDefinition";

	// compteur de relationDefinitions
	private static int __count = 0;

	// relation 1-1
	public static Type One_to_One = new Type(Messages.getString("FmeaRelationDefinition.0")); 

	// relation 1-n
	public static Type One_to_Many= new Type(Messages.getString("FmeaRelationDefinition.1")); 

	// relation inconnue
	public static Type Unknown    = new Type(Messages.getString("FmeaRelationDefinition.2")); 

	// type de relation courant (getRelationType())
	private Type _type = One_to_Many;

	// clef de la relationDefinition
	private String _key;

	/**
	 * Constructeur 
	 *
	 * @param key clef
	 * @param entityDef1 table slot 1
	 * @param entityDef2 table slot 2
	 * @param type type de relation
	 */
	public FmeaRelationDefinition(String key, String entityDef1,
			String entityDef2, Type type)
	{
		super();
        _key = key;
		initKey();
		setEntity1(entityDef1);
		setEntity2(entityDef2);
		setRelationType(type);
	}

	/**
	 * Initialise la clef : en génère une si elle est nulle, sinon
	 * met à jour le compteur si la clef est de la forme prefixe + nombre
	 */
	protected void initKey()
	{
		if (_key == null) {
			// A generated key uses the current counter, then moves it on, for example
			// RelationDefinition0 and then RelationDefinition1.
			_key = __prefix + __count++;
		} else {
			// A supplied key of the form prefix plus number moves the counter past that number.
			// For example, "RelationDefinition7" sets the count to at least 8, so generated keys
			// never collide with it. The counter is static and not synchronized.
			if ((_key.length() > __prefix.length())
				&& (_key.startsWith(__prefix))) {
				boolean number = true;
				int n = 0;
				try {
					// Negative suffixes such as "-3" also parse, but Math.max keeps the counter
					// from going down.
					n = Integer.parseInt(_key.substring(__prefix.length()));
				} catch (NumberFormatException e) {
					number = false;
				}
				if (number) {
					__count = Math.max(__count, n) + 1;
				}
			}
		}
		_internalAttributes.put("KEY", _key);
	}

	/**
	 * Gets the clef de CE RelationDef
	 *
	 * @return The key
	 */
	public String getKey()
	{
		return _key;
	}

	/**
	 * Gets the relation type
	 *
	 * @return The relationType
	 */
	public Type getRelationType()
	{
		return _type;
	}

	/**
	 * Sets the relationType
	 * 
	 * Sets un type de relation dans le map et notifie
	 *
	 * @param type Type de relation
	 */
	public void setRelationType(Type type)
	{
		// Any type other than One_to_One, including Unknown and null, is stored as one_to_many,
		// while _type keeps the actual value.
		_internalAttributes.put("TYPE", type == One_to_One ? "one_to_one" : "one_to_many");
		_type = type;
		_changeNotifier.changed(this);
	}

	/**
	 * Sets the 1st entityDefinition
	 *
	 * @param entityDef1 Paramètre la table pour la première entityDefinition
	 */
	public void setEntity1(String entityDef1)
	{
		_internalAttributes.put("ENTITY1", entityDef1);
		_changeNotifier.changed(this);
	}

	/**
	 * Sets the entityDef2
	 *
	 * @param entityDef2 Description of Paramete
	 */
	public void setEntity2(String entityDef2)
	{
		_internalAttributes.put("ENTITY2", entityDef2);
		_changeNotifier.changed(this);
	}

	/**
	 * Document Object Model compliant read function (not implemented)
	 *
	 * @param node Description of Paramete
	 *
	 * @return always null
	 */
	public Object readXML(Element node)
	{
		return (null);
	}

	/**
	 * Document Object Model compliant write function
	 *
	 * @param w Description of Paramete
	 *
	 * @exception IOException Description of Exceptio
	 */
	public void writeXML(FmeaBufferedWriter w)
	throws IOException
	{
		w.incTabCount();
		w.write("<RELATION_DEFINITION");
		w.write(" KEY=\"");
		w.write(getKey());
		w.write("\" TYPE=\"");
		// TYPE, ENTITY1 and ENTITY2 are written without XML escaping.
		w.write(getXMLAttribute("TYPE"));
		w.write("\" ENTITY1=\"");
		w.write(getEntityDef1());
		w.write("\" ENTITY2=\"");
		w.write(getEntityDef2());
		w.write("\">");
		w.writeln("</RELATION_DEFINITION>");
		w.decTabCount();
	}

	/**
	 * Write the relation definition to a buffer in xml format.
	 *
	 * @param out Description of Paramete
	 * @param indent Description of Paramete
	 *
	 * @exception IOException Description of Exceptio
	 */
	public void toXML(Appendable out, String indent)
	throws IOException
	{
		out.append(indent).append("<RELATION_DEFINITION");
		out.append(" KEY=\"").append(getKey()).append("\"");
		out.append(" TYPE=\"").append(getXMLAttribute("TYPE")).append("\"");
		out.append(" ENTITY1=\"").append(getEntityDef1()).append("\"");
		out.append(" ENTITY2=\"").append(getEntityDef2()).append("\"");
		out.append("/>\n");
	}
}
