package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

// PROJET : CECILIA
// PACKAGE : FMEA
// FILENAME : FmeaModel.java
// DESCRIPTION : modèle de travail
//
//             FmeaModel
//             +-- DicoMgr (gestionnaire de dictionnaires)
//             +-- TableDef (definition de table)
//             +-- EntityDef*
//             +-- RelationDef*
//
public class FmeaModel extends FmeaObject implements FmeaSerializable

{
	// liste des entityDefinition parcourues
	private List _entityPath = new ArrayList();

	// (cle = KEY d'une entityDefinition, valeur = entityDefinition)
	private Map<String, FmeaEntityDefinition> _entityDefs = new LinkedHashMap<String, FmeaEntityDefinition>();

	// liste des relationDefs du modele repérées par la clef
	private Map<String, FmeaRelationDefinition> _relationDefs = new LinkedHashMap<String, FmeaRelationDefinition>();

	// definition de la table de dialogue, nulle au debut
	private FmeaTableDefinition _tableDef;

	// gestionnaire de dictionnaires
	private DictionnaryManager _dicoMgr = new DictionnaryStore();

	// null au debut
	private SortData _sortData = null;

	public FmeaModel()
	{
		super();
	}

	/**
	 * Gets the current entity path length
	 * 
	 *
	 * @return The entityPathLength value
	 */
	public int getEntityPathLength()
	{
		return	_entityPath.size();
	}

	/**
	 * Gets an entityDefinition from its path
	 * 
	 * @param index index du niveau
	 *
	 * @return The entityDefinitionFromPath
	 */
	public FmeaEntityDefinition getEntityDefinitionFromPath(int index)
	{
		// Returns null only when the path is empty; a non-empty path with an out-of-range index
		// still throws IndexOutOfBoundsException.
		return (_entityPath.isEmpty()  ? null  : (FmeaEntityDefinition)_entityPath.get(index));
	}

	/**
	 * Gets the current entity path
	 *
	 * @return The entityPath value
	 */
	public List getEntityPath()
	{
		// Hands back a copy, so callers can edit the result without touching the model's path or
		// firing change notifications.
		return (new ArrayList(_entityPath));
	}

	/**
	 * Sets the current entity path
	 *
	 * @param entityPath The new entityPath value
	 */
	public void setEntityPath(List entityPath)
	{
		// Stores the caller's list itself, not a copy, so later edits to that list change the path
		// without notifying listeners.
		_entityPath = (entityPath == null  ? new ArrayList()  : entityPath);
		_changeNotifier.changed(this);
	}

	/**
	 * Adds an entity definition to the path
	 * The last entity definition of the path gets it as default related entity definition.
	 *
	 * @param entityDef entity definition to append
	 */
	public void addToEntityPath(FmeaEntityDefinition entityDef)
	{
		// Chains the path: the previous tail gets the new entry as its default related definition
		// before the new entry is appended.
		if (!_entityPath.isEmpty()) {
			FmeaEntityDefinition lastEntityDef =
				(FmeaEntityDefinition) _entityPath.get(_entityPath.size() - 1);
			lastEntityDef.setDefaultRelatedEntityDefinition(entityDef);
		}
		_entityPath.add(entityDef);
		_changeNotifier.changed(this);
	}

	/**
	 * Gets all the entityDefinitions of this model, sorted by name
	 *
	 * @return The entityDefinitions value
	 */
	public Object[] getEntityDefinitions()
	{
		// Ordering is case-insensitive on NAME; a definition whose NAME is null makes the sort
		// throw NullPointerException.
		Comparator c = new Comparator<FmeaEntityDefinition>() {
			public int compare(FmeaEntityDefinition o1, FmeaEntityDefinition o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		};
		List lst = new ArrayList();
		lst.addAll(_entityDefs.values());
		Collections.sort(lst, c);
		return (lst.toArray());
	}

	/**
	 * Gets an entitydefinition from is key
	 *
	 * @param key Description of Paramete
	 *
	 * @return The entityDefinition value
	 */
	public FmeaEntityDefinition getEntityDefinition(String key)
	{
		return _entityDefs.get(key);
	}

	/**
	 * Gets an entitydefinition from is name
	 *
	 * @param name Description of Paramete
	 *
	 * @return The entityDefinition value
	 */
	public FmeaEntityDefinition getEntityDefinitionWithName(String name)
	{
		for (Iterator<FmeaEntityDefinition> i = _entityDefs.values().iterator();i.hasNext();) {
			FmeaEntityDefinition entityDef =  i.next();
			// Exact, case-sensitive match, unlike the sort in getEntityDefinitions; the first
			// match in insertion order wins.
			if (entityDef.getName().equals(name))
				return (entityDef);
		}
		return (null);
	}

	/**
	 * Adds an entity definition
	 * Ajoute un NOUVEL entityDefinition ds le Map
	 * key pour Map = cle de l'entityDefinition
	 * Dans le cas ou c'est le premier ajouté, on l'ajoute dans la entityPath
	 * 
	 * Ajoute un changeListener de son ChangeNotifier sur son propre ChangeListener (du FmeaObject)
	 * Notifie que la classe a changé
	 *
	 * @param entityDef Description of Paramete
	 */
	public void addEntityDefinition(FmeaEntityDefinition entityDef)
	{
		// A definition with an existing key replaces the old one, but the old one stays registered
		// as a change source.
		_entityDefs.put(entityDef.getKey(), entityDef);
		// Only the very first definition seeds the path; the assert holds because the path starts
		// empty and is only cleared, never pre-filled, before then.
		if (_entityDefs.size() == 1) {
			assert _entityPath.size() == 0;
			_entityPath.add(entityDef);
		}
		// Forwards the definition's changes to the model's notifier, so editing a definition marks
		// the whole model as changed.
		entityDef.getChangeNotifier().addChangeListener(_changeNotifier);
		_changeNotifier.changed(this);
	}

	/**
	 * Removes an entity definition
	 *
	 * @param entityDef Description of Paramete
	 */
	public void removeEntityDefinition(FmeaEntityDefinition entityDef)
	{
		_entityDefs.remove(entityDef.getKey());
		// Any path that goes through the removed definition is dropped entirely rather than cut,
		// because later links would point at it.
		if (_entityPath.contains(entityDef))
			_entityPath = new ArrayList();
		entityDef.getChangeNotifier().removeChangeListener(_changeNotifier);
		_changeNotifier.changed(this);
	}

	/**
	 * Change entityDefinition name (does nothing)
	 *
	 * @param oldName Description of Paramete
	 * @param newName Description of Paramete
	 */
	public void changeEntityDefinitionName(String oldName, String newName)
	{
	}

	/**
	 * Gets all the relationDefintions
	 *
	 * @return The relationDefinitions value
	 */
	public Object[] getRelationDefinitions()
	{
		return _relationDefs.values().toArray();
	}

	/**
	 * Gets one relationDefintion with its key
	 *
	 * @param key Description of Paramete
	 *
	 * @return The relationDefinition value
	 */
	public FmeaRelationDefinition getRelationDefinition(String key)
	{
		return _relationDefs.get(key);
	}

	/**
	 * Gets one relationDefintion with the keys of its entityDefinitions
	 *
	 * @param entityDef1 Description of Paramete
	 * @param entityDef2 Description of Paramete
	 *
	 * @return The relationDefinition value
	 */
	public  FmeaRelationDefinition getRelationDefinition(
			FmeaEntityDefinition entityDef1,FmeaEntityDefinition entityDef2) {
		Iterator itr = _relationDefs.values().iterator();
		while (itr.hasNext())
		{
			FmeaRelationDefinition relationDef = (FmeaRelationDefinition)itr.next();
			// Direction matters: the relation must be stored with entityDef1 as ENTITY1 and
			// entityDef2 as ENTITY2, or null is returned.
			if (relationDef.getEntityDef1().equals(entityDef1.getKey()) &&
					relationDef.getEntityDef2().equals(entityDef2.getKey()))
				return (relationDef);
		}
		return (null);
	}

	/**
	 * Regarde si une entityDef existe dans une relationDef existante
	 *
	 * @param entityDef Description of Paramete
	 *
	 * @return Description of the Returned Value
	 */
	public boolean existRelationDefinition(FmeaEntityDefinition entityDef) {
		Iterator itr = _relationDefs.values().iterator();
		while (itr.hasNext())
		{
			FmeaRelationDefinition relationDef = (FmeaRelationDefinition)itr.next();
			if (relationDef.getEntityDef1().equals(entityDef.getKey()) ||
					relationDef.getEntityDef2().equals(entityDef.getKey()))
				return (true);
		}
		return (false);
	}

	/**
	 * Adds a relationDefinition
	 *
	 * @param relationDef New relationDefinition to add
	 */
	public void addRelationDefinition(FmeaRelationDefinition relationDef)
	{
		_relationDefs.put(relationDef.getKey(), relationDef);
		relationDef.getChangeNotifier().addChangeListener(_changeNotifier);
		_changeNotifier.changed(this);
	}

	/**
	 * Check if Value is 'eligible' for coordonates row, col
	 *
	 * @param value value to check
	 * @param row Description of Paramete
	 * @param col Description of Paramete
	 *
	 * @return Description of the Returned Value
	 */
	public boolean checkValue(Object value, int row, int col)
	{
		// Only the column is checked; row is ignored. Throws NullPointerException until a table
		// definition has been set.
		return getTableDefinition().getColumnDefinition(col).checkValue(value);
	}

	/**
	 * Removes a relationDefinition 
	 *
	 * @param relationDef Relation to remove
	 */
	public void removeRelationDefinition(FmeaRelationDefinition relationDef)
	{
		// Either index is -1 when the entity is not in the path, or when its key no longer
		// resolves to a definition.
		int pos1 = _entityPath.indexOf(getEntityDefinition(relationDef.getEntityDef1()));
		int pos2 = _entityPath.indexOf(getEntityDefinition(relationDef.getEntityDef2()));
		// The path is cleared if the relation links a path step to the step after it, meaning
		// ENTITY1 is not last or ENTITY2 is not first. For example, with a path of A,B,C and a
		// relation B->C, pos1=1 < 2, so the path is cleared.
		if ((0 <= pos1) && (pos1 < (_entityPath.size() - 1)))
			_entityPath = new ArrayList();
		else
			if ((0 < pos2) && (pos2 <= (_entityPath.size() - 1)))
				_entityPath = new ArrayList();
		_relationDefs.remove(relationDef.getKey());
		relationDef.getChangeNotifier().removeChangeListener(_changeNotifier);
		_changeNotifier.changed(this);
	}

	/**
	 * Gets the table Definition
	 *
	 * @return The tableDefinition value
	 */
	public FmeaTableDefinition getTableDefinition()
	{
		return _tableDef;
	}

	/**
	 * Sets the table Definition
	 *
	 * @param tableDef New FmeaTableDefinition
	 */
	public void setTableDefinition(FmeaTableDefinition tableDef)
	{
		if (_tableDef != null)
			_tableDef.getChangeNotifier().removeChangeListener(_changeNotifier);
		_tableDef = tableDef;
		// Requires a non-null tableDef; a null argument throws after the old listener has already
		// been detached.
		_tableDef.getChangeNotifier().addChangeListener(_changeNotifier);
		_changeNotifier.changed(this);
	}

	/**
	 * Sets the sort data
	 *
	 * @param sortData New sortdata
	 */
	public void setSortData(SortData sortData)
	{
		if (_sortData != null)
			_sortData.getChangeNotifier().removeChangeListener(_changeNotifier);
		_sortData = sortData;
		// Unlike the other setters, this one fires no change notification, and null is accepted to
		// clear sorting.
		if (_sortData != null)
			_sortData.getChangeNotifier().addChangeListener(_changeNotifier);
	}

	/**
	 * Gets the sortData
	 *
	 * @return The sortData value
	 */
	public SortData getSortData()
	{
		return _sortData;
	}

	/**
	 * Gets the dicoMgr
	 *
	 * @return The dicoMgr value
	 */
	public DictionnaryManager getDicoMgr()
	{
		return _dicoMgr;
	}

	/**
	 * Sets the dicoMgr
	 *
	 * @param dicoMgr New DictionnaryManager (dicoMgr) to sets
	 */
	public void setDicoMgr(DictionnaryManager dicoMgr)
	{
		_dicoMgr = dicoMgr;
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
		writeXML(w, true);
	}

	/**
	 * Document Object Model compliant write function
	 *
	 * @param w Description of Paramete
	 * @param withID Description of Paramete
	 *
	 * @exception IOException Description of Exceptio
	 */
	public void writeXML(FmeaBufferedWriter w, boolean withID)
	throws IOException
	{
		w.incTabCount();
		w.write("<FMEA_MODEL");
		String ID = getXMLAttribute("ID");
		// The ID attribute is left out when withID is false or no ID is set. COMMENT is always
		// written, and a missing value prints as the text "null".
		if (withID && ID != null)
			w.write(" ID=\"" + ID + "\"");
		w.write(" COMMENT=\"" + getXMLAttribute("COMMENT") + "\"");
		w.writeln(">");

		// Write order is definitions, relations, path, table, dictionaries, then sort data. Entity
		// and relation order follows insertion because the maps are LinkedHashMaps.
		Iterator it = _entityDefs.values().iterator();
		while (it.hasNext()) {
			FmeaEntityDefinition entityDef = (FmeaEntityDefinition)it.next();
			entityDef.writeXML(w);
		}

		it = _relationDefs.values().iterator();
		while (it.hasNext()) {
			FmeaRelationDefinition relationDef = (FmeaRelationDefinition)it.next();
			relationDef.writeXML(w);
		}

		w.incTabCount();
		w.writeln("<ENTITY_PATH>");
		it = _entityPath.iterator();
		while (it.hasNext()) {
			w.incTabCount();
			w.write("<ENTITY_DEF_NAME NAME=\"");
			// Path entries are written by KEY even though the attribute is named NAME.
			w.write(((FmeaEntityDefinition)it.next()).getKey());
			w.writeln("\"></ENTITY_DEF_NAME>");
			w.decTabCount();
		}
		w.writeln("</ENTITY_PATH>");
		w.decTabCount();

		// Throws NullPointerException if no table definition has ever been set.
		_tableDef.writeXML(w);
		_dicoMgr.writeXML(w); 
		if (_sortData != null)
			_sortData.writeXML(w);
		w.writeln("</FMEA_MODEL>");
		w.decTabCount();

		// Reset only after a complete write, so a failed write leaves the model flagged as
		// changed.
		getChangeNotifier().setChanged(false);
	}

	/**
	 * Write object in XML format
	 *
	 * @param out Description of Paramete
	 * @param indent Description of Paramete
	 *
	 * @exception IOException Description of Exceptio
	 */
	public void toXML (Appendable out, String indent)
	throws IOException
	{
		out.append(indent).append("<FMEA_MODEL");
		String ID = getXMLAttribute("ID");
		// Unlike writeXML, ID is always emitted and prints "null" when it is absent. The change
		// flag is not reset here.
		out.append(" ID=\"" + ID + "\"");
		out.append(" COMMENT=\"" + getXMLAttribute("COMMENT") + "\"");
		out.append(">\n");

		String indent1 = indent + "  ";
		Iterator it = _entityDefs.values().iterator();
		while (it.hasNext()) {
			FmeaEntityDefinition entityDef = (FmeaEntityDefinition)it.next();
			entityDef.toXML(out, indent1);
		}

		it = _relationDefs.values().iterator();
		while (it.hasNext()) {
			FmeaRelationDefinition relationDef = (FmeaRelationDefinition)it.next();
			relationDef.toXML(out, indent1);
		}

		out.append(indent1).append("<ENTITY_PATH>\n");
		it = _entityPath.iterator();
		while (it.hasNext()) {
			out.append(indent1).append("  <ENTITY_DEF_NAME NAME=\"");
			out.append(((FmeaEntityDefinition)it.next()).getKey());
			out.append("\"/>\n");
		}
		out.append(indent1).append("</ENTITY_PATH>\n");

		_tableDef.toXML(out, indent1);
		_dicoMgr.toXML(out, indent1); 
		if (_sortData != null)
			_sortData.toXML(out, indent1);
		out.append(indent).append("</FMEA_MODEL>");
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
}
