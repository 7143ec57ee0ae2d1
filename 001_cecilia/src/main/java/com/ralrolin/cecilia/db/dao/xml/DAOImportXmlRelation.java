/*
 * Stores only destination relations, keyed by source folder, which putUseRelation fills from the
 * object DAO. Source-side queries always answer false or empty, and updateRelations changes
 * nothing.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAORelation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DAOImportXmlRelation extends DAORelation
{
	@Override
	public boolean withSourceRelations(DBFolder dbDest)
	{
		return false;
	}
	
	
	/**
	 * One shared immutable empty list, so callers must not add to what they get back for an
	 * unknown folder.
	 */
	static Collection<DBRelation> EMPTY = Collections.emptyList();

	@Override
	public Collection<DBRelation> getSourceRelations(DBFolder dbDest)
	{
		return EMPTY;
	}
		
		
	@Override
	public boolean updateRelations(DBFolder dbSrc, String filterSrc, Collection<DBRelation> relations)
	{
		return false;
	}
	
		
	@Override
	public Collection<DBRelation> getDestinationRelations(DBFolder dbSrc)
	{
		Collection<DBRelation> relations = _cacheRelations.get(dbSrc);
		if (relations != null)
			return relations;
		return EMPTY;
	}
		
		
	Map<DBFolder, Collection<DBRelation>> _cacheRelations = new HashMap<DBFolder, Collection<DBRelation>>();

	
	public void putUseRelation(DBFolder folder, Collection<DBRelation> dbRelations)
	{
		// A later call for the same folder replaces both the folder's relations and the cached
		// collection.
		folder.setRelations(dbRelations);
		_cacheRelations.put(folder, dbRelations);
	}
}
