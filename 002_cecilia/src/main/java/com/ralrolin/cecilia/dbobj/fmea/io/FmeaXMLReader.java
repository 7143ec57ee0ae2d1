/*
 * Parses an XML stream into a new Fmea. read builds a DOM with external entities turned off, then
 * readContent walks the root's child elements in document order and hands each one to the model,
 * entity or relation reader. All the readers fill the _fmea field, which each read call replaces.
 * Entities and relations look up their definitions in the model already read, so FMEA_MODEL must
 * come before them in the stream. Unknown or unreadable parts are mostly logged as warnings and
 * skipped, so a partly bad file still loads.
 */
package com.ralrolin.cecilia.dbobj.fmea.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.model.DefaultDictionnary;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntity;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntityDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaExternalRefAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaHead;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaModel;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaRelation;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaRelationDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.SortData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an FMEA written by the toXML methods of the model classes: a FMEA root holding the
 * FMEA_MODEL element (entity, relation, table, dictionary and sort definitions) followed by the
 * ENTITY and RELATION elements of the table. Nested FMEA elements (a whole table stream joined
 * under the root) are read as if their children were at the root.
 */
public class FmeaXMLReader
{
	/**
	 * Named after the package; skipped elements and bad values are reported here as warnings
	 * instead of being thrown.
	 */
	private static final Logger _LOG = Logger.getLogger(FmeaXMLReader.class.getPackage().getName());

	/** Used to find the folders of the external references; may be null */
	private final CECFactory _cecFactory;

	/**
	 * The FMEA under construction, shared by every read method during one call to read; each call
	 * starts a new one.
	 */
	private Fmea _fmea;

	/**
	 * With a null factory, external references are read without their folder.
	 */
	public FmeaXMLReader(CECFactory cecFactory)
	{
		_cecFactory = cecFactory;
	}

	/**
	 * Parses the source and builds the FMEA.
	 *
	 * @param source the XML document, whose root is FMEA
	 * @return the FMEA read
	 */
	public Fmea read(InputSource source) throws IOException, SAXException, ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Comment nodes are dropped and CDATA is merged into the surrounding text, so attribute
		// and text reads see plain content.
		factory.setValidating(false);
		factory.setIgnoringComments(true);
		factory.setCoalescing(true);
		// External general and parameter entities are turned off, so parsing never fetches or
		// expands content from outside the document.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(source);

		// Must be created before readContent, because every reader below adds to it.
		_fmea = new Fmea();
		readContent(document.getDocumentElement());
		// What has just been read is the saved state
		_fmea.getChangeNotifier().setChanged(false);
		// The model has its own notifier, which adding definitions during the read also touches,
		// so both are reset.
		_fmea.getModel().getChangeNotifier().setChanged(false);
		return _fmea;
	}

	/**
	 * Nested FMEA and FMEA_TABLE elements recurse, which flattens them. Because dispatch follows
	 * document order, an ENTITY placed before FMEA_MODEL finds no definition and is dropped with a
	 * warning.
	 */
	private void readContent(Element root)
	{
		for (Element elt : children(root, null))
		{
			String name = elt.getTagName();
			if ("FMEA".equals(name) || "FMEA_TABLE".equals(name))
				readContent(elt);
			else if ("FMEA_MODEL".equals(name))
				readModel(elt);
			else if ("ENTITY".equals(name))
				readEntity(elt);
			else if ("RELATION".equals(name))
				readRelation(elt);
			else
				_LOG.warning("Unknown FMEA element: " + name);
		}
	}

	// ------------------------------------------------------------------ model

	private void readModel(Element node)
	{
		// The loops run by tag group, not in document order, so the order of the elements inside
		// FMEA_MODEL does not matter. The group order does: relations and table columns look up
		// entity definitions, and the sort looks up table columns.
		FmeaModel model = _fmea.getModel();
		// ID and COMMENT are stored only when present, so an absent one is not stored as an empty
		// text.
		if (node.hasAttribute("ID"))
			model.addInternalAttribute("ID", node.getAttribute("ID"));
		if (node.hasAttribute("COMMENT"))
			model.addInternalAttribute("COMMENT", node.getAttribute("COMMENT"));

		for (Element elt : children(node, "ENTITY_DEFINITION"))
		{
			_fmea.addEntityDefinition(readEntityDefinition(elt));
		}
		for (Element elt : children(node, "RELATION_DEFINITION"))
		{
			// Only "one_to_one" gives a one-to-one relation. Any other value, including a missing
			// TYPE (an empty string from getAttribute), gives one-to-many.
			String type = elt.getAttribute("TYPE");
			_fmea.addRelationDefinition(new FmeaRelationDefinition(elt.getAttribute("KEY"),
					elt.getAttribute("ENTITY1"), elt.getAttribute("ENTITY2"),
					"one_to_one".equals(type) ? FmeaRelationDefinition.One_to_One : FmeaRelationDefinition.One_to_Many));
		}
		// Each ENTITY_PATH resets the path first, so with several paths the last one wins.
		for (Element path : children(node, "ENTITY_PATH"))
		{
			// The first definition added was put on the path by the model: the path is rebuilt
			model.setEntityPath(new ArrayList());
			for (Element elt : children(path, "ENTITY_DEF_NAME"))
			{
				// Path names refer to definitions read by the first loop; an unknown name is left
				// out of the path.
				FmeaEntityDefinition entityDef = model.getEntityDefinition(elt.getAttribute("NAME"));
				if (entityDef != null)
					model.addToEntityPath(entityDef);
				else
					_LOG.warning("Unknown entity definition in the FMEA path: " + elt.getAttribute("NAME"));
			}
		}
		// Each element replaces the table definition, so the last TABLE_DEFINITION wins.
		for (Element elt : children(node, "TABLE_DEFINITION"))
		{
			model.setTableDefinition(readTableDefinition(elt, model));
		}
		for (Element elt : children(node, "DICTIONNARY"))
		{
			DefaultDictionnary dico = new DefaultDictionnary();
			dico.readXML(elt);
			model.getDicoMgr().addDictionnary(dico);
		}
		// Reads columns from the table definition set above, so it relies on TABLE_DEFINITION
		// being handled first; the last SORT wins.
		for (Element elt : children(node, "SORT"))
		{
			model.setSortData(readSortData(elt, model.getTableDefinition()));
		}
	}

	private FmeaEntityDefinition readEntityDefinition(Element node)
	{
		FmeaEntityDefinition entityDef = new FmeaEntityDefinition(node.getAttribute("KEY"));
		entityDef.setName(node.getAttribute("NAME"));
		for (Element elt : children(node, "ATTRIBUTE_DEFINITION"))
		{
			FmeaAttributeDefinition attDef = new FmeaAttributeDefinition(elt.getAttribute("KEY"), elt.getAttribute("NAME"));
			// TYPE is stored only when present; the type properties are name and value pairs in
			// document order.
			if (elt.hasAttribute("TYPE"))
				attDef.addInternalAttribute("TYPE", elt.getAttribute("TYPE"));
			for (Element prop : children(elt, "TYPE_PROPERTY"))
			{
				attDef.addTypeProperty(prop.getAttribute("NAME"), prop.getAttribute("VALUE"));
			}
			// The attribute of the entity key becomes its reference again
			entityDef.addAttributeDefinition(attDef);
		}
		return entityDef;
	}

	private FmeaTableDefinition readTableDefinition(Element node, FmeaModel model)
	{
		FmeaTableDefinition tableDef = new FmeaTableDefinition();
		// Unlike the model's ID and COMMENT, these are stored even when absent, as empty strings.
		tableDef.addInternalAttribute("NAME", node.getAttribute("NAME"));
		tableDef.addInternalAttribute("COMMENT", node.getAttribute("COMMENT"));
		// A head is always set, even when the table has no HEAD element.
		FmeaHead head = new FmeaHead();
		for (Element elt : children(node, "HEAD"))
		{
			head.addInternalAttribute("TITLE", elt.getAttribute("TITLE"));
		}
		tableDef.setHead(head);
		for (Element elt : children(node, "COLUMN_DEFINITION"))
		{
			// The entity definition is null when ENTITY is missing or unknown. The attribute
			// definition is looked up only when an entity was found, so a column can end up with
			// neither.
			FmeaEntityDefinition entityDef = elt.hasAttribute("ENTITY") ? model.getEntityDefinition(elt.getAttribute("ENTITY")) : null;
			FmeaAttributeDefinition attDef = null;
			if (entityDef != null && elt.hasAttribute("ATTRIBUTE"))
				attDef = entityDef.getAttributeDefinition(elt.getAttribute("ATTRIBUTE"));
			FmeaColumnDefinition colDef = new FmeaColumnDefinition(elt.getAttribute("KEY"), elt.getAttribute("NAME"), entityDef, attDef);
			for (Element prop : children(elt, "GRAPHIC_PROPERTY"))
			{
				// A rejected graphic property is logged and skipped; the column is still added
				// with its other properties.
				try
				{
					colDef.getGraphicProperties().putProperty(prop.getAttribute("NAME"), prop.getAttribute("VALUE"));
				}
				catch (RuntimeException e)
				{
					_LOG.warning("Bad graphic property " + prop.getAttribute("NAME") + "=" + prop.getAttribute("VALUE") + ": " + e);
				}
			}
			tableDef.addColumnDefinition(colDef);
		}
		return tableDef;
	}

	private SortData readSortData(Element node, FmeaTableDefinition tableDef)
	{
		// Boolean.parseBoolean is true only for "true" in any case; a missing GROUP_CELLS gives
		// false.
		SortData sortData = new SortData(Boolean.parseBoolean(node.getAttribute("GROUP_CELLS")));
		for (Element elt : children(node, "SORT_COLUMN"))
		{
			FmeaColumnDefinition colDef = tableDef.getColumnDefinition(elt.getAttribute("COLUMN"));
			// Sort columns unknown to the table are dropped without a warning, together with their
			// formulas.
			if (colDef == null)
				continue;
			sortData.addColumn(colDef, elt.getAttribute("SORT_ORDER"));
			for (Element formula : children(elt, "GROUPBY_FORMULA"))
			{
				FmeaColumnDefinition srcColDef = tableDef.getColumnDefinition(formula.getAttribute("SOURCE_COLUMN"));
				// Only "product" selects PRODUCT; any other or missing OPERATION gives SUM.
				int operation = "product".equals(formula.getAttribute("OPERATION")) ? SortData.PRODUCT : SortData.SUM;
				sortData.setColumnFormula(colDef, srcColDef, operation);
			}
		}
		return sortData;
	}

	// ------------------------------------------------------------------ table

	private void readEntity(Element node)
	{
		// DEFINITION holds the key of an entity definition read from FMEA_MODEL.
		FmeaEntityDefinition entityDef = _fmea.getModel().getEntityDefinition(node.getAttribute("DEFINITION"));
		if (entityDef == null)
		{
			_LOG.warning("Entity " + node.getAttribute("NAME") + " of unknown definition " + node.getAttribute("DEFINITION"));
			return;
		}
		// NAME becomes the value of the key attribute, which is why that attribute is skipped in
		// the loop below.
		FmeaEntity entity = _fmea.createEntity(entityDef, node.getAttribute("NAME"));

		for (Element elt : children(node, "ATTRIBUTE_VALUE"))
		{
			String key = elt.getAttribute("NAME");
			// The name (value of the key attribute) is set when the entity is created
			if (key.equals(entityDef.getKey()))
				continue;
			// An ATTRIBUTE_VALUE with EXTERNAL_REF children becomes a reference attribute without
			// any attribute-definition check. Each reference is also registered in the FMEA's
			// external links.
			List<Element> refs = children(elt, "EXTERNAL_REF");
			if (!refs.isEmpty())
			{
				Collection<ExternalFmeaReference> references = new ArrayList<ExternalFmeaReference>();
				for (Element ref : refs)
				{
					ExternalFmeaReference reference = readExternalReference(ref);
					references.add(reference);
					_fmea.getExternalLinks().add(reference);
				}
				entity.setAttribute(key, new FmeaExternalRefAttribute(references));
				continue;
			}
			FmeaAttributeDefinition attDef = entityDef.getAttributeDefinition(key);
			if (attDef == null)
			{
				_LOG.warning("Unknown attribute " + key + " of entity " + entity.getName());
				continue;
			}
			String value = elt.getAttribute("VALUE");
			Object object = null;
			// An empty value is an attribute without value
			if (!value.isEmpty())
			{
				try
				{
					// For example, VALUE "abc" on an attribute whose type conversion throws
					// NumberFormatException is logged, and the attribute is then set with no
					// value.
					object = FmeaAttributeDefinition.convertObjectToType(value, attDef.getType());
				}
				catch (NumberFormatException e)
				{
					_LOG.warning("Bad value " + value + " of attribute " + key + " of entity " + entity.getName());
				}
			}
			// Set even when object is null, so an empty or unconvertible value still gives the
			// entity that attribute.
			entity.setAttributeValue(key, object);
		}
	}

	private ExternalFmeaReference readExternalReference(Element node)
	{
		DBFolder dbFolder = null;
		// The folder is looked up only when a factory was given; otherwise the reference keeps a
		// null folder.
		if (_cecFactory != null)
		{
			long id = -1;
			try
			{
				// A missing or non-numeric FMEA_ID is passed to findFolder as -1, together with
				// the path and the project root name.
				id = Long.parseLong(node.getAttribute("FMEA_ID"));
			}
			catch (NumberFormatException e)
			{
				id = -1;
			}
			dbFolder = _cecFactory.createFolderDAO().findFolder(id, node.getAttribute("FMEA_PATH"), DBFolder.Family.PROJECT.getRootName());
		}
		Object attValue = null;
		try
		{
			// For example, "2.5" gives 2.5, while an empty or non-numeric value gives null.
			attValue = Double.valueOf(node.getAttribute("FMEA_ATTRIBUTE_VALUE"));
		}
		catch (NumberFormatException e)
		{
			attValue = null;
		}
		ExternalFmeaReference reference = new ExternalFmeaReference(dbFolder,
				node.getAttribute("FMEA_ENTITY_ID"), node.getAttribute("FMEA_ENTITY_NAME"), node.getAttribute("FMEA_ENTITY_VALUE"),
				node.getAttribute("FMEA_ATTRIBUTE_ID"), node.getAttribute("FMEA_ATTRIBUTE_NAME"), attValue);
		// The extra columns are added in document order.
		for (Element col : children(node, "EXT_REF_COLUMN"))
		{
			reference.addColumn(col.getAttribute("ID"), col.getAttribute("NAME"), col.getAttribute("VALUE"));
		}
		return reference;
	}

	private void readRelation(Element node)
	{
		FmeaRelationDefinition relDef = _fmea.getModel().getRelationDefinition(node.getAttribute("DEFINITION"));
		if (relDef == null)
		{
			_LOG.warning("Relation of unknown definition " + node.getAttribute("DEFINITION"));
			return;
		}
		// The entities are found by their definition and the reference names, so they must have
		// been read earlier in the stream; otherwise the relation is skipped.
		FmeaEntity entity1 = _fmea.getEntity(relDef.getEntityDef1(), node.getAttribute("ENTITY_REF1"));
		FmeaEntity entity2 = _fmea.getEntity(relDef.getEntityDef2(), node.getAttribute("ENTITY_REF2"));
		if (entity1 == null || entity2 == null)
		{
			_LOG.warning("Relation between unknown entities " + node.getAttribute("ENTITY_REF1") + " and " + node.getAttribute("ENTITY_REF2"));
			return;
		}
		FmeaRelation relation = new FmeaRelation(relDef, entity1, entity2);
		// Chains the relation's notifier to the FMEA's, so later changes to the relation mark the
		// FMEA as changed.
		relation.getChangeNotifier().addChangeListener(_fmea.getChangeNotifier());
		_fmea.addRelation(relation);
	}

	// ------------------------------------------------------------------ DOM helper

	/** The child elements of node, all of them (name null) or those of the given name */
	private static List<Element> children(Element node, String name)
	{
		// Returns only direct child elements, skipping text such as indentation whitespace. Names
		// are matched exactly against getNodeName; a null name matches every element.
		List<Element> result = new ArrayList<Element>();
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(child.getNodeName())))
				result.add((Element) child);
		}
		return result;
	}
}
