package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;

import org.w3c.dom.Element;

//
// PROJET : CECILIA
// PACKAGE : fmandrea
// FILENAME : FmeaRelation.java
// DESCRIPTION : classe objet livrée
// Relation entre deux entités d'un modèle FMEA
//
public class FmeaRelation extends FmeaObject implements FmeaSerializable
{
	// définition de la relation
	private FmeaRelationDefinition _definition = null;
	// entité gauche
	private FmeaEntity _entity1 = null;
	// entité droite
	private FmeaEntity _entity2 = null;

	/**
	 * Constructeur
	 *
	 * @param definition FmeaRelationDefinition
	 * @param entity1 FmeaEntity (1)
	 * @param entity2 FmeaEntity (2)
	 */
	public FmeaRelation(FmeaRelationDefinition definition, FmeaEntity entity1,
			FmeaEntity entity2)
	{
		super();
		_definition = definition;
		_entity1 = entity1;
		_entity2 = entity2;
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
		// There is no indent handling, and the double space after RELATION is part of the output.
		w.write("<RELATION ");
		w.write(" DEFINITION=\"");
		// The definition key is written without XML escaping, while the entity names below are
		// escaped.
		w.write(getDefinition().getKey());
		w.write("\" ENTITY_REF1=\"");
		// Throws NullPointerException if either entity is null.
		w.write(Util.formatStringForXml(_entity1.getName()));
		w.write("\" ENTITY_REF2=\"");
		w.write(Util.formatStringForXml(_entity2.getName()));
		w.writeln("\"></RELATION>");
	}

	/**
	 * Writes the relation in XML format.
	 *
	 * @param out Description of Paramete
	 * @param indent Description of Paramete
	 *
	 * @exception IOException Description of Exceptio
	 */
	public void toXML(Appendable out, String indent)
	throws IOException
	{
		out.append(indent).append("<RELATION ");
		out.append(" DEFINITION=\"").append(getDefinition().getKey()).append("\"");
		out.append(" ENTITY_REF1=\"").append(Util.formatStringForXml(_entity1.getName())).append("\"");
		out.append(" ENTITY_REF2=\"").append(Util.formatStringForXml(_entity2.getName())).append("\"");
		out.append("/>\n");
	}

	/**
	 * Gets the definition FmeaRelationDefinition
	 *
	 * @return The definition FmeaRelationDefinition
	 */
	FmeaRelationDefinition getDefinition()
	{
		return _definition;
	}

	/**
	 * Gets the entité gauche
	 *
	 * @return The entity1 value
	 */
	FmeaEntity getEntity1()
	{
		return _entity1;
	}

	/**
	 * Gets the entité droite
	 *
	 * @return The entity2 value
	 */
	FmeaEntity getEntity2()
	{
		return _entity2;
	}
}
