/*
 * Holds one FMEA document in memory: a model of entity, relation and column definitions, the
 * entities grouped by definition key and indexed by reference ID, a sorted set of relations, and a
 * two-way registry between reference IDs and global names. Each method that changes entities,
 * relations or definitions updates these structures and then calls _changeNotifier.changed(this),
 * so listeners see one event per operation. The import methods turn rows of string fields into
 * entities, attribute values and relations, using a mapping from column names to field indexes.
 * The XML writers emit the model, then the entities, then the relations, and clear the changed
 * flag. An entity definition must be added through addEntityDefinition before any entity of that
 * definition is created or imported, because addEntity stores entities in that definition's map.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.core.cecilia.error.Msg;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.w3c.dom.Element;

public class Fmea extends FmeaObject implements FmeaSerializable {
	/**
	 * Static, so every Fmea instance shares this one list.
	 */
	public static List<Msg> errorMgr = new ArrayList();
	
	private FmeaModel fmeaModel;
	
	/**
	 * Both levels are LinkedHashMaps, so XML output and printEntityMap list definitions and
	 * entities in insertion order. addEntityDefinition creates each inner map.
	 */
	private Map<String, Map<Integer, FmeaEntity>> entities = new LinkedHashMap(); // [definition key, [entityReferenceID, entity]]
	private List<ExternalFmeaReference> externalLinks;
	
	/**
	 * The comparator decides both order and identity: definition key, then entity1 reference ID,
	 * then entity2 reference ID. Two relations with the same three values count as one element, so
	 * adding a repeat leaves the set unchanged, and removeRelation can remove the stored relation
	 * with a newly built one. For example, (key "A", 1, 5) sorts before (key "A", 2, 3) because 1
	 * < 2.
	 */
	private Collection<FmeaRelation> relations = new TreeSet(new Comparator<FmeaRelation>() {
		@Override
		public int compare(FmeaRelation rel1, FmeaRelation rel2) {
			int r;
			if ((r = rel1.getDefinition().getKey().compareTo(rel2.getDefinition().getKey())) != 0) return r;
			if ((r = rel1.getEntity1().getReferenceID().compareTo(rel2.getEntity1().getReferenceID())) != 0) return r;
			return rel1.getEntity2().getReferenceID().compareTo(rel2.getEntity2().getReferenceID());
		}});
	
	/**
	 * These two maps are kept in step by registerEntity and unregisterEntity, and getEntity
	 * resolves names through Name_to_ReferenceID.
	 */
	private Map<Integer, String> ReferenceID_to_Name = new HashMap();
	private Map<String, Integer> Name_to_ReferenceID = new HashMap();
	/**
	 * Both fields are public, static and not final. openMode is only stored and returned here, and
	 * no method of this class checks it.
	 */
	public static int READ_WRITE = 0;
	public static int READ_ONLY = 1;
	
	private int openMode = READ_WRITE;
	
	
	
	/**
	 * Builds an empty model whose table definition has a head. Unlike setModel, this does not
	 * register _changeNotifier on the model and does not add any entity definitions.
	 */
	public Fmea() {
		fmeaModel = null;
		// create FmeaModel
		fmeaModel = new FmeaModel();
		FmeaTableDefinition ftd = new FmeaTableDefinition();
		ftd.setHead(new FmeaHead());
		fmeaModel.setTableDefinition(ftd);
		externalLinks = new ArrayList();
	}

	/** Set the model. For listeners, this method will remove the previous model _changeNotifier and will set the new one.
	 * @param fm the new model 
	 */
	public void setModel(FmeaModel fm){
		// Detaches the listener from the previous model so that model's changes no longer reach
		// this Fmea.
		if (fmeaModel != null)
			fmeaModel.getChangeNotifier().removeChangeListener(_changeNotifier);
			
		fmeaModel = fm;
		// Attaching the listener to the new model forwards its changes through this Fmea's
		// notifier.
		fmeaModel.getChangeNotifier().addChangeListener(_changeNotifier);
		// on change de model: on vide les liens
		externalLinks = new ArrayList();
	}
	
	public FmeaModel getModel() {
		return fmeaModel;
	}

	/**
	 * Uses put in both directions. If a second entity has the same global name,
	 * Name_to_ReferenceID then points to the newer ID, while the older ID still maps to that name.
	 */
	public void registerEntity(FmeaEntity entity) {
		Integer referenceID = entity.getReferenceID(); 
		String globalName = entity.getGlobalName();
		ReferenceID_to_Name.put(referenceID, globalName);
		Name_to_ReferenceID.put(globalName, referenceID);
	}

	/**
	 * Removes both entries using this entity's own ID and global name.
	 */
	public void unregisterEntity(FmeaEntity entity) {
		Integer referenceID = entity.getReferenceID(); 
		String globalName = entity.getGlobalName();
		ReferenceID_to_Name.remove(referenceID);
		Name_to_ReferenceID.remove(globalName);
	}
	
	public Integer getReferenceID(String globalName) {
		return Name_to_ReferenceID.get(globalName);
	}
	
	public String getName(int referenceID) {
		return ReferenceID_to_Name.get(referenceID);
	}
	
	// getEntity returns the entity if any, else null.
	public FmeaEntity getEntity(String definitionKey, String name) {
		// The key is built from the definition key and the entity name. An unregistered name gives
		// null without touching the entity maps. A registered name assumes the definition's map
		// exists and can still give null if that map lacks the ID.
		Integer referenceID = getReferenceID(FmeaEntity.FormatGlobalName(definitionKey, name));
		return referenceID == null ? null : entities.get(definitionKey).get(referenceID);
	}
	
	public Map<Integer, FmeaEntity> getEntities(String definitionKey) {
		return entities.get(definitionKey);
	}
	
	public void changeEntityDefinitionName(String oldName, String newName) {
		getModel().changeEntityDefinitionName(oldName, newName);
	}

	public void removeEntity(FmeaEntity entity) {
		// An entity whose definition is the first element of the model's entity path is an origin.
		// Such an entity only loses the relations where it is entity1. Any other entity also loses
		// the relations where it is entity2, and its parent drops the link to it.
		boolean origin = entity.getDefinition().equals(getModel().getEntityPath().get(0));
		
		// The iterator's remove is used so the set can shrink during the loop without a
		// ConcurrentModificationException.
		for (Iterator itr = relations.iterator() ; itr.hasNext() ;) {
			FmeaRelation relation = (FmeaRelation)itr.next();
			if (!origin && relation.getEntity2() == entity) {
				relation.getEntity1().removeRelation(entity);
				itr.remove();				
			}
			else if (relation.getEntity1() == entity) {
				itr.remove();
			}
		}
		
		// After the set is cleaned, the entity's own child links and origin are cleared.
		entity.removeRelations();
		entity.setRelationOrigin(null);
		Map<Integer, FmeaEntity> entityMap = entities.get(entity.getDefinition().getKey());
		// Release and unregistering happen only if the definition still has a map. The listener is
		// detached and the change is announced in every case.
		if (entityMap != null) {
			entityMap.remove(entity.getReferenceID());
			entity.release();
			unregisterEntity(entity);
		}
		entity.getChangeNotifier().removeChangeListener(_changeNotifier);
		_changeNotifier.changed(this);
	}

	/**
	 * Creates the empty entity map that createEntity and addEntity need. Calling it again for an
	 * existing key replaces that map with an empty one.
	 */
	public void addEntityDefinition(FmeaEntityDefinition entityDef) {
		getModel().addEntityDefinition(entityDef);
		entities.put(entityDef.getKey(), new LinkedHashMap());
		_changeNotifier.changed(this);
	}

	public void removeEntityDefinition(FmeaEntityDefinition entityDef) {
		getModel().removeEntityDefinition(entityDef);
		entities.remove(entityDef.getKey());
		_changeNotifier.changed(this);
	}

	/**
	 * Puts the relation into the sorted set first. It then fetches both ends from this Fmea's
	 * maps, by the definition's entityDef1 and entityDef2 keys and the reference IDs, so the links
	 * connect the stored entity objects. A missing map or entity causes a NullPointerException at
	 * this point.
	 */
	public void addRelation(FmeaRelation relation) {
		relations.add(relation);
		String entityDef1 = relation.getDefinition().getEntityDef1();
		Map<Integer, FmeaEntity> entityMap = entities.get(entityDef1);
		FmeaEntity entity1 = entityMap.get(relation.getEntity1().getReferenceID());
		
		String entityDef2 = relation.getDefinition().getEntityDef2();
		entityMap = entities.get(entityDef2);
		FmeaEntity entity2 = entityMap.get(relation.getEntity2().getReferenceID());
		
		// Links both ways: entity1 gains entity2 as a related entity, and entity2 records entity1
		// as its origin.
		entity1.addRelation(entity2);
		entity2.setRelationOrigin(entity1);
		_changeNotifier.changed(this);
	}
	
	public void removeRelation(FmeaEntity entity1, FmeaEntity entity2) {
		FmeaRelationDefinition relDef = getModel().getRelationDefinition(entity1.getDefinition(), entity2.getDefinition());
		// The rebuilt relation matches the stored one through the set's comparator (definition key
		// and both reference IDs), so no reference to the stored object is needed.
		FmeaRelation relation = new FmeaRelation(relDef, entity1, entity2);
		relations.remove(relation);
		
		entity1.removeRelation(entity2);
		entity2.setRelationOrigin(null);		
		relation.getChangeNotifier().removeChangeListener(_changeNotifier);
		_changeNotifier.changed(this);
	}
	
	public void addRelationDefinition(FmeaRelationDefinition relationDef) {
		getModel().addRelationDefinition(relationDef);
		_changeNotifier.changed(this);
	}
	
	public void removeRelationDefinition(FmeaRelationDefinition relationDef) {
		// Relations are matched to the definition by identity (==), not equals. They leave the set
		// before the definition leaves the model.
		for (Iterator it = relations.iterator() ; it.hasNext() ;) {
			FmeaRelation relation = (FmeaRelation)it.next();
			if (relation.getDefinition() == relationDef) {
				it.remove();
			}
		}
		getModel().removeRelationDefinition(relationDef);		
		
		_changeNotifier.changed(this);
	}

	/**
	 * The name may be null, as createRelation and importData2 pass. The definition's entity map
	 * must already exist for addEntity.
	 */
	public FmeaEntity createEntity(FmeaEntityDefinition entDef, String name) {
		FmeaEntity entity = new FmeaEntity(entDef, name);
		entity.getChangeNotifier().addChangeListener(_changeNotifier);
		addEntity(entity);
		_changeNotifier.changed(this);
		return entity;
	}

	/**
	 * Returns null when the entity's definition has no default related definition. Otherwise it
	 * creates a new unnamed entity of that definition and links the given entity to it as entity1.
	 */
	public FmeaRelation createRelation(FmeaEntity entity) {
		FmeaEntityDefinition relatedEntityDef = entity.getDefinition().getDefaultRelatedEntityDefinition();
		if (relatedEntityDef == null)
			return null;
		// here we have a related entity definition
		FmeaEntity newEntity = createEntity(relatedEntityDef, null);
		FmeaRelation relation = createRelation(entity, newEntity);
		_changeNotifier.changed(this);
		return relation;
	}

		/**
		 * Builds a chain. Each level creates one new entity of the default related definition,
		 * links it, and continues from that new entity until a definition has no default related
		 * definition.
		 */
		public FmeaRelation createAllRelations(FmeaEntity entity) {
		FmeaEntityDefinition relatedEntityDef = entity.getDefinition().getDefaultRelatedEntityDefinition();
		if (relatedEntityDef == null)
			return null;
		// here we have a related entity definition
		FmeaRelation relation = createAllRelations(createRelation(entity).getEntity2());
		_changeNotifier.changed(this);
		return relation;
	}
	
	public boolean checkValue(Object value, int row, int col) {
		return getModel().checkValue(value, row, col);
	}

	/**
	 * Tests every ordered pair of the given column names, including a column paired with itself. A
	 * pair is kept when both columns are Reference columns with an entity definition and the model
	 * has a relation definition between those two definitions. The arrays go into a HashSet, which
	 * hashes arrays by identity, so every match is its own element. The set's iteration order sets
	 * the order in which importData1 creates relations on a line.
	 */
	private Collection<FmeaColumnDefinition[]> findRelationDefinitions(Collection columns) {
		
		Collection relationDefs = new HashSet();
		Collection cols1 = new ArrayList(columns);
		Collection cols2 = new ArrayList(columns);
		
		for (Iterator<String> i1 = cols1.iterator() ; i1.hasNext() ; ) {
			String col1 = i1.next();
			FmeaColumnDefinition columnDef1 = getModel().getTableDefinition().getColumnDefinitionWithName(col1);
			if (! (columnDef1.getColumnType() instanceof FmeaAttributeDefinition.Reference))
				continue;
			FmeaEntityDefinition entityDef1 = columnDef1.getEntityDefinition();	
			if (entityDef1 == null)
				continue;
			for (Iterator<String> i2 = cols2.iterator() ; i2.hasNext() ; ) {
				String col2 = i2.next();
				FmeaColumnDefinition columnDef2 = getModel().getTableDefinition().getColumnDefinitionWithName(col2);
				if (! (columnDef2.getColumnType() instanceof FmeaAttributeDefinition.Reference))
					continue;
				FmeaEntityDefinition entityDef2 = columnDef2.getEntityDefinition();	
				if (entityDef2 == null)
					continue;
				FmeaRelationDefinition relDef = getModel().getRelationDefinition(entityDef1, entityDef2);
				if (relDef != null) {
					FmeaColumnDefinition[] rel = new FmeaColumnDefinition[2];
					rel[0] = columnDef1;
					rel[1] = columnDef2;
					relationDefs.add(rel);
				}
			}			
		}
		
		return relationDefs;
	}

	/**
	 * With importLineAsSingleEntity false, each Reference column names an entity and relations are
	 * linked (importData1). With true, each line becomes one new entity of the first definition
	 * (importData2).
	 */
	public void importData(List lines, Map<String, Integer> columnMatch, List<Msg> errMng, boolean importLineAsSingleEntity) {
		if (!importLineAsSingleEntity)
			importData1(lines, columnMatch, errMng);
		else
			importData2(lines, columnMatch, errMng);
	}
	
	public void importData2(List lines, Map<String, Integer> columnMatch, List<Msg> errMng) {
		// Every line becomes an entity of the first entity definition the model returns.
		FmeaEntityDefinition entityDef = (FmeaEntityDefinition)getModel().getEntityDefinitions()[0];
		
		
		for (Iterator itr_lines = lines.iterator() ; itr_lines.hasNext() ; ) {
			// The entity is created before any field is read, so a line whose values all fail
			// still leaves a new unnamed entity behind.
			FmeaEntity entity = createEntity(entityDef, null);
			String entityName = entity.getName();
			List<String> fields = (List<String>)itr_lines.next();
			for(Iterator<String> itr_columnMatch = columnMatch.keySet().iterator() ; itr_columnMatch.hasNext() ; ) {
				String column = itr_columnMatch.next();
				FmeaColumnDefinition columnDef = getModel().getTableDefinition().getColumnDefinitionWithName(column);
				// Reference columns carry entity names, not values, so this mode skips them.
				if (columnDef.getAttributeDefinition().getType() instanceof FmeaAttributeDefinition.Reference)
					continue; // case of relation ignored
				FmeaAttributeDefinition attDef = columnDef.getAttributeDefinition();
				String attributeName = attDef.getName();
				int f_col = columnMatch.get(column);
				// A line with fewer fields than the mapped index is skipped for that column. For
				// example, index 3 on a line of 3 fields fails 3 >= 3 and is skipped.
				if (f_col >= fields.size())
					continue;	// sometimes fields.size() is less than number of columns ?!?
				String attributeValue = fields.get(f_col); 
				// The attribute is set by key, while the message reports the attribute name. A
				// rejected value adds a Fmea.2 message and the line continues.
				if (!entity.importAttributeValue(attDef.getKey(), attributeValue)) {
					errMng.add(new Msg(Messages.msgFormat("Fmea.2", entityName, attributeName, attributeValue,
							entityDef.getName())));
				}
			}
		}
	}
	
	public void importData1(List lines, Map<String, Integer> columnMatch, List<Msg> msgMng) {
		// Relation column pairs are computed once, from the mapped column names, and reused for
		// every line.
		Collection<FmeaColumnDefinition[]> relationDefs = findRelationDefinitions(columnMatch.keySet());
		
		// Maps a definition key to the entity names that this import call created. Entities that
		// existed before the call are never recorded here.
		Map<String, Collection<String>> importedEntities = new HashMap();
		for (Iterator itr_lines = lines.iterator() ; itr_lines.hasNext() ; ) {
			List<String> fields = (List<String>)itr_lines.next();
/* Pour chaque ligne:
 * 1. creer (ou recuperer si  existe deja)l'entite correspondante a la cellule
 * 2. mettre a jour les atributs	
 * 
 * puis une fois fini traiter les relations
 */
			for(Iterator<String> itr_columnMatch = columnMatch.keySet().iterator() ; itr_columnMatch.hasNext() ; ) {
				String column = itr_columnMatch.next();
//TODO check existe ?
				// recupere l'entityRef dans le header (en utilisant la colonne de la ligne
				FmeaColumnDefinition columnDef = getModel().getTableDefinition().getColumnDefinitionWithName(column);
				if (!(columnDef.getColumnType() instanceof FmeaAttributeDefinition.Reference))
					continue; // case of attribute ignored
				FmeaEntityDefinition entityDef = columnDef.getEntityDefinition();
				int f_col = columnMatch.get(column);
				if (f_col >= fields.size())
					continue;	// sometimes fields.size() is less than number of columns ?!?
				String entityName = fields.get(f_col); // le nom de l'entite a cette colonne
				if (entityName.length() == 0)
					continue;
				// on verifie si cette entite n'a pas deja ete importe sur une autre ligne.
				if (isEntityAlreadyImported(entityName, entityDef.getKey(), importedEntities))
					continue;
				
				FmeaEntity entity = getEntity(entityDef.getKey(), entityName);
				if (entity != null) {
					msgMng.add(new Msg(Messages.msgFormat("Fmea.0", entityName, entityDef.getName()), MsgType.INFO));
				}
				else {									
					// A failed creation adds a Fmea.1 message and skips this column, including its
					// attributes.
					try {
						entity = createEntity(entityDef, entityName);
						registerImportedEntity(entityName, entityDef.getKey(), importedEntities);
					}
					catch (Exception e) {
						msgMng.add(new Msg(Messages.msgFormat("Fmea.1", entityName, entityDef.getName())));
						continue;
					}
				}
							
				// on met a jour les attributs lies a cette entite
				for(Iterator<String> itr2_columnMatch = columnMatch.keySet().iterator() ; itr2_columnMatch.hasNext() ; ) {
					column = itr2_columnMatch.next();
					// ne traite que les attributs lies  cette entitydef
		//TODO check existe ?
					columnDef = getModel().getTableDefinition().getColumnDefinitionWithName(column);
					// Only non-reference columns whose entity definition is this same instance
					// (==) are applied to the entity.
					if (columnDef.getEntityDefinition() != entityDef)
						continue;
					if (columnDef.getAttributeDefinition().getType() instanceof FmeaAttributeDefinition.Reference)
						continue; // case of relation ignored
					FmeaAttributeDefinition attDef = columnDef.getAttributeDefinition();
					String attributeName = attDef.getName();
					f_col = columnMatch.get(column);
					if (f_col >= fields.size())
						continue;	// sometimes fields.size() is less than number of columns ?!?
					String attributeValue = fields.get(f_col); 
					if (!entity.importAttributeValue(attDef.getKey(), attributeValue)) {
						msgMng.add(new Msg(Messages.msgFormat("Fmea.2", entityName, attributeName, attributeValue,
								entityDef.getName())));
					}				
				}
			} //column
				
			// now, import the relations
			for (Iterator<FmeaColumnDefinition[]> itr_relations = relationDefs.iterator() ; itr_relations.hasNext() ; ) {
				FmeaColumnDefinition[] rel = itr_relations.next();
				FmeaColumnDefinition colDef1 = rel[0];
				FmeaEntityDefinition entityDef = colDef1.getEntityDefinition();
				String column = colDef1.getName();
				int f_col = columnMatch.get(column);
				if (f_col >= fields.size())
					continue;	// sometimes fields.size() is less than number of columns ?!?
				String entityName = fields.get(columnMatch.get(column));
				if (entityName.length() == 0) continue;
				FmeaEntity entity = getEntity(entityDef.getKey(), entityName);
				// The asserts only run with assertions enabled, so the null checks after them also
				// guard normal runs.
				assert entity != null;
				if (entity == null)
					continue;
				FmeaColumnDefinition colDef2 = rel[1];
				FmeaEntityDefinition linked_entityDef = colDef2.getEntityDefinition();
				int f_lnk_col = columnMatch.get(colDef2.getName());
				if (f_lnk_col >= fields.size())
					continue;
				String linked_entityName = fields.get(f_lnk_col);
				FmeaEntity linked_entity = getEntity(linked_entityDef.getKey(), linked_entityName);
				assert linked_entity != null;
				if (linked_entity == null) 
					continue;
				// The set keeps a single element when the same pair appears on several lines. A
				// failure prints the stack trace and adds a Fmea.3 message.
				try {
					createRelation(entity, linked_entity);
				}
				catch (Exception e) {
					e.printStackTrace();
					msgMng.add(new Msg(Messages.msgFormat("Fmea.3", entity.getName(), linked_entity.getName()))); 
				};
			}
		} // for chaque line
	}
	
	/**
	 * Follows the importData1 flow with a different input shape. columnMatch holds Vector pairs of
	 * [field index, column name or null], with null marking an unmapped field. columnRelations
	 * holds Vector pairs of [field index, linked field index], which give the relations directly
	 * instead of deriving them from the model.
	 */
	public void importData3(List lines, Vector columnMatch, Vector columnRelations, List<Msg> msgMng) {
		Map<String, Collection<String>> importedEntities = new HashMap();
		for (Iterator itr_lines = lines.iterator() ; itr_lines.hasNext() ; ) {
			List fields = (List)itr_lines.next();
			for(Iterator itr_columnMatch = columnMatch.iterator() ; itr_columnMatch.hasNext() ; ) {
				Vector match = (Vector)itr_columnMatch.next();
				String column = (String)match.get(1);
				if (column == null) {		// the column is not mapped to a fmea attribute -> ignore it
					continue;
				}
//TODO check existe ?
				// recupere l'entityRef dans le header (en utilisant la colonne de la ligne
				FmeaColumnDefinition columnDef = getModel().getTableDefinition().getColumnDefinitionWithName(column);
				if (!(columnDef.getColumnType() instanceof FmeaAttributeDefinition.Reference))
					continue; // case of attribute ignored
				FmeaEntityDefinition entityDef = columnDef.getEntityDefinition();
				Integer f_col = (Integer)match.get(0);
				// f_col is an Integer, auto-unboxed for this comparison.
				if (f_col >= fields.size())
					continue;	// sometimes fields.size() is less than number of columns ?!?
				String entityName = (String) fields.get(f_col); // le nom de l'entite a cette colonne
				if (entityName.length() == 0)
					continue;
				// on verifie si cette entite n'a pas deja ete importe sur une autre ligne.
				if (isEntityAlreadyImported(entityName, entityDef.getKey(), importedEntities))
					continue;
				
				FmeaEntity entity = getEntity(entityDef.getKey(), entityName);
				if (entity != null) {
					msgMng.add(new Msg(Messages.msgFormat("Fmea.0", entityName, entityDef.getKey()), MsgType.INFO));
				}
				else {									
					try {
						entity = createEntity(entityDef, entityName);
						registerImportedEntity(entityName, entityDef.getKey(), importedEntities);
					}
					catch (Exception e) {
						msgMng.add(new Msg(Messages.msgFormat("Fmea.1", entityName, entityDef.getName())));
						continue;
					}
				}
							
				// on met a jour les attributs lies a cette entite
				for(int i = 0 ; i < columnMatch.size() ; i++) {
					match = (Vector)columnMatch.get(i);
					column = (String)match.get(1);
					if (column == null)
						continue;
					// ne traite que les attributs lies  cette entitydef
		//TODO check existe ?
					columnDef = getModel().getTableDefinition().getColumnDefinitionWithName(column);
					if (columnDef.getEntityDefinition() != entityDef)
						continue;
					if (columnDef.getAttributeDefinition().getType() instanceof FmeaAttributeDefinition.Reference)
						continue; // case of relation ignored
					String attributeName = columnDef.getAttributeDefinition().getName();
					f_col = (Integer)match.get(0);
					if (f_col >= fields.size())
						continue;	// sometimes fields.size() is less than number of columns ?!?
					String attributeValue = (String) fields.get(f_col);
					if (!entity.importAttributeValue(attributeName, attributeValue)) {
						msgMng.add(new Msg(Messages.msgFormat("Fmea.2", entityName, attributeName, attributeValue,
								entityDef.getName())));
					}				
				}
			} //column
				
			// now, import the relations
			for (Iterator itr_relations = columnRelations.iterator() ; itr_relations.hasNext() ; ) {
				Vector relation = (Vector)itr_relations.next();
				Integer f_col = (Integer)relation.get(0);
				Integer f_lnk_col = (Integer)relation.get(1);
				// Both indexes must fall inside the line and both names must be non-empty,
				// otherwise the pair is skipped for this line.
				if (f_col >= fields.size() || f_lnk_col >= fields.size())
					continue;	// sometimes fields.size() is less than number of columns ?!?
				String entityName = (String)fields.get(f_col);
				if (entityName.length() == 0)
					continue;
				String linked_entityName = (String)fields.get(f_lnk_col);
				if (linked_entityName.length() == 0)
					continue;
				// get the column names
				String column = null;
				// Finds the column name of the first mapping whose field index equals f_col.
				// Integer.equals compares values, so boxed indexes match.
				for(int i = 0 ; i < columnMatch.size() ; i++) {
					Vector match = (Vector)columnMatch.get(i);
					if (match.get(0).equals(f_col)) {
						column = (String)match.get(1);
						break;
					}
				}
				String linked_column = null;
				for(int i = 0 ; i < columnMatch.size() ; i++) {
					Vector match = (Vector)columnMatch.get(i);
					if (match.get(0).equals(f_lnk_col)) {
						linked_column = (String)match.get(1);
						break;
					}
				}
				assert column != null && linked_column != null;
				// get the entityDefs
				FmeaColumnDefinition columnDef = getModel().getTableDefinition().getColumnDefinitionWithName(column);
				FmeaEntityDefinition entityDef = columnDef.getEntityDefinition();
				// get the entities
				FmeaEntity entity = getEntity(entityDef.getKey(), entityName);
				assert entity != null;
				FmeaColumnDefinition linked_columnDef = getModel().getTableDefinition().getColumnDefinitionWithName(linked_column);
				FmeaEntityDefinition linked_entityDef = linked_columnDef.getEntityDefinition();
				// get the linked entity
				FmeaEntity linked_entity = getEntity(linked_entityDef.getKey(), linked_entityName);
				assert linked_entity != null;
				try {
					createRelation(entity, linked_entity);
				}
				catch (Exception e) {
					msgMng.add(new Msg(Messages.msgFormat("Fmea.3", entity.getName(), linked_entity.getName()))); 
				};
			}
		} // for chaque line
	}
	
	/**
	 * Prints a diagnostic dump to standard output: the raw map, then each definition key as a
	 * heading followed by every entity's own print output.
	 */
	public void printEntityMap() {
		System.out.println(entities);
		System.out.println();
		System.out.println();
		for (Iterator<String> itr = entities.keySet().iterator() ; itr.hasNext() ;) {
			String entityDefKey = itr.next();
			System.out.println("--------------" + entityDefKey + "--------------");
			Map<Integer, FmeaEntity> entityMap = entities.get(entityDefKey);
			for (Iterator<FmeaEntity> itr2 = entityMap.values().iterator() ; itr2.hasNext() ; ) {
				FmeaEntity entity = itr2.next();
				entity.print();
			}
		}
	}
	
	
	//----------------------------------------------------------------------------------------------------------
	// XML Read/Write
	//----------------------------------------------------------------------------------------------------------	
	
	@Override
	public void writeXML(FmeaBufferedWriter w) throws IOException {
		// Wraps the model and the data in one FMEA element, one indentation level deeper.
		w.incTabCount();
		w.writeln("<FMEA>");
		
		fmeaModel.writeXML(w);
		
		writeXMLData(w);
		
		w.writeln("</FMEA>");
		w.decTabCount();
		// Marks the document as saved after the write. writeXMLData also does this, so writing
		// only the data has the same effect.
		getChangeNotifier().setChanged(false);
	}
	
	/**
	 * Entities are written before relations, in the same order as toXML, at one extra indentation
	 * level.
	 */
	public void writeXMLData(FmeaBufferedWriter w) throws IOException {
		w.incTabCount();

		writeXMLEntities(w);
		
		writeXMLRelations(w);
		
		w.decTabCount();
		getChangeNotifier().setChanged(false);
	}
	
	@Override
	public void toXML(Appendable out, String indent) throws IOException {
		
		for (Iterator<Map<Integer, FmeaEntity>> it = entities.values().iterator() ; it.hasNext() ; ) {
			for (Iterator<FmeaEntity> it2 = it.next().values().iterator() ; it2.hasNext() ; ) {
				FmeaEntity entity = it2.next();
				entity.toXML(out, indent);
			}
		}		
		for (Iterator<FmeaRelation> it1 = relations.iterator() ; it1.hasNext() ; ) {
			FmeaRelation relation = it1.next();
			relation.toXML(out, indent);
		}
	}
	
	@Override
	public Object readXML(Element node) {
		return null;
	}
	
	
	//----------------------------------------------------------------------------------------------------------
	
	private void addEntity(FmeaEntity entity) {
		Map<Integer, FmeaEntity> entityMap = entities.get(entity.getDefinition().getKey());
		entityMap.put(entity.getReferenceID(), entity);
		registerEntity(entity);
	}
	/**
	 * The relation definition is looked up from the two entity definitions and passed on even if
	 * it is null. The listener is attached before addRelation fires its change event.
	 */
	private FmeaRelation createRelation(FmeaEntity entity1, FmeaEntity entity2) {
		FmeaRelationDefinition relationDef = getModel().getRelationDefinition(entity1.getDefinition(), entity2.getDefinition());
		FmeaRelation relation = new FmeaRelation(relationDef, entity1, entity2);
		relation.getChangeNotifier().addChangeListener(_changeNotifier);
		addRelation(relation);
		return relation;
	}
	
	/**
	 * Creates the name set for a definition key on first use.
	 */
	private void registerImportedEntity(String entity, String entityDefKey, Map<String, Collection<String>> importedEntities) {
		Collection col = importedEntities.get(entityDefKey);
		if (col == null) {
			importedEntities.put(entityDefKey, col = new HashSet());
		}
		col.add(entity);
	}
	
	/**
	 * Returns false when nothing has been imported for the definition.
	 */
	private boolean isEntityAlreadyImported(String entity, String entityDefKey, Map<String, Collection<String>> importedEntities) {
		Collection col = importedEntities.get(entityDefKey);
		if (col == null)
			return false;
		return col.contains(entity);
			
	}
	
	
	private void writeXMLEntities(FmeaBufferedWriter w)  throws IOException {
		for (Iterator<Map<Integer, FmeaEntity>> it = entities.values().iterator() ; it.hasNext() ; ) {
			for (Iterator<FmeaEntity> it2 = it.next().values().iterator() ; it2.hasNext() ; ) {
				FmeaEntity entity = it2.next();
				entity.writeXML(w);
			}
		}		
	}
	
	private void writeXMLRelations(FmeaBufferedWriter w)  throws IOException {
			for (Iterator it = relations.iterator() ; it.hasNext() ; ) {
				FmeaRelation relation = (FmeaRelation)it.next();
				relation.writeXML(w);
			}	
	}
	
	public void setOpenMode( int mode ){
		openMode = mode;
	}
	
	public int getOpenMode() {
		return openMode;
	}
	
	/**
	 * Returns the live list. setModel swaps in a new list, so a reference taken before that no
	 * longer reflects this Fmea.
	 */
	public List<ExternalFmeaReference> getExternalLinks() {
		return externalLinks;
	}
	
	/**
	 * Looks up the entity by definition key fmeaEntId and name fmeaEntValue, then the attribute
	 * fmeaAttId. It returns a value only for Number values: an Integer 7 gives 7.0, while a String
	 * "7" or any missing step gives null.
	 */
	public Double getValueOf(String fmeaEntId, String fmeaEntName, String fmeaEntValue, String fmeaAttId, String fmeaAttName) {
		FmeaEntity entity = getEntity(fmeaEntId, fmeaEntValue);
		if (entity == null)
			return null;
		FmeaAttribute attribute = entity.getAttribute(fmeaAttId);
		if (attribute == null)
			return null;
		Object value = attribute.getValue();
		if (value == null)
			return null;
		if (value instanceof Number)
			return ((Number)value).doubleValue();
		return null;		
	}
	
	/**
	 * Uses |= rather than ||, so every entity's update runs even after one returns true. For
	 * example, results false, true, false give true, and all three updates are called.
	 */
	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
		boolean result = false;
		for (Iterator<Map<Integer, FmeaEntity>> it = entities.values().iterator() ; it.hasNext() ; ) {
			for (Iterator<FmeaEntity> it2 = it.next().values().iterator() ; it2.hasNext() ; ) {
				FmeaEntity entity = it2.next();
				result |= entity.update(daoFactory, logMng);
			}
		}		

		return result;
	}

}
