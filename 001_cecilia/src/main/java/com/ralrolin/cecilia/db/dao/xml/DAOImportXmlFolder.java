/*
 * Serves folders from memory only: a fixed tree of negative-ID root folders built on first
 * request, plus a cache keyed by ID that create fills and find and exist read. The cache map
 * exists only after prepareCache, which the factory's constructor calls, so find, exist and create
 * fail before that. Writes other than create throw UnsupportedOperationException and refresh
 * reports no change. Children and accesses come straight from the folder objects rather than from
 * any lookup.
 */
package com.ralrolin.cecilia.db.dao.xml;

import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DAOImportXmlFolder extends DAOFolder 
{
	protected DAOImportXmlFactory _factory = null;
		
	public DAOImportXmlFolder(DAOImportXmlFactory factory)
	{
		_factory = factory;
	}
	
	
	/**
	 * Root folders keyed by name, built lazily by loadRoots. Roots are not put in the ID cache, so
	 * find and exist do not see them.
	 */
	protected Map<String, DBFolder> _roots = null;  
	
	private synchronized void loadRoots()
	{
		// Stops a rebuild when a second caller enters after the first has already filled the map.
		if (_roots != null) return;
		
		_roots = new HashMap<String, DBFolder>();
		
		DBFolder dbRoot = new DBFolder( -98L);
		dbRoot.setChildren( new ArrayList<DBFolder>() );
		dbRoot.setName("ROOT");
		dbRoot.setFlags(DBFolder.createFlags(1<<23, DBFolder.Family.APPLICATION, (short)0, (short)0) );
		_roots.put(dbRoot.getName(), dbRoot);
		
		DBFolder dbFRB = new DBFolder( -99L);
		dbFRB.setChildren( new ArrayList<DBFolder>() );
		dbFRB.setName("BTP");
		dbFRB.setFlags(DBFolder.createFlags(1<<23, DBFolder.Family.APPLICATION, (short)0, (short)0) );
		dbRoot.getChildren().add(dbFRB.setParent(dbRoot));
		_roots.put(dbFRB.getName(), dbFRB);

		DBFolder dbPrefs = new DBFolder( -97L);
		dbPrefs.setChildren( new ArrayList<DBFolder>() );
		dbPrefs.setName("PREFS");
		dbPrefs.setFlags(DBFolder.createFlags(1<<23, DBFolder.Family.APPLICATION, (short)0, (short)0) );
		
		for (DBFolder.Family family : DBFolder.Family.values())
			if (family != DBFolder.Family.APPLICATION)
			{
				// Each non-application family gets ID -100 minus its number, e.g. a family whose
				// toInt() is 3 gets -103.
				DBFolder dbFolder = new DBFolder( -100 - family.toInt());
				dbFolder.setChildren( new ArrayList<DBFolder>() );
				dbFolder.setName(family.getRootName());
				dbFolder.setFlags(DBFolder.createFlags(1<<23, family, (short)0, (short)0) );
				switch (family)
				{
				case PROJECT:
				case EQUIPMENT:
				case COMPONENT:
				case OPERATOR:
				case TYPE:
				case IMAG:
					dbRoot.getChildren().add(dbFolder.setParent(dbRoot));
					break;
				case PARAMETER:
				case ATTRIBUTE:
				case BTP_APPLICATION:
				case BTP_AUTHOR:
				case BTP_MODEL:
				case BTP_SUBSTANTIATION:
				case CCF_MODEL:
				case FMEA_MODEL:
					dbFRB.getChildren().add(dbFolder.setParent(dbFRB));
					break;
				// Families not listed above stay detached from the tree but are still registered
				// in the root map by name below.
				default:
					DAOImportXmlFactory._LOG.info("Don't attach root folder:" + family);
					break;
				}
				_roots.put(dbFolder.getName(), dbFolder);
			}
	}
	
	
	@Override
	public DBFolder getRootID(String rootKey)
	{
		// Builds the roots on first use. An unknown key yields null.
		if (_roots == null)
			loadRoots();
		return _roots.get(rootKey);
	}
	
	
	@Override
	public DBFolder create(DBFolder fol)
	{
		// Only caches the folder under the ID it already has; no ID is assigned here.
		putCache(fol.getID(), fol);
		return fol;
	}
	
	
	@Override
	public boolean delete(DBFolder folder)
	{
		throw new UnsupportedOperationException();
		
	}
	
	
	@Override
	public boolean update(DBFolder obj)
	{
		throw new UnsupportedOperationException();
	}

	
	@Override
	public DBFolder find(long id)
	{
		return findCache(id);
	}

	
	@Override
	public boolean exist(long id)
	{
		return findCache(id) != null;
	}
	
	
	@Override
	public boolean refresh(DBFolder dbFolder)
	{
		return false;
	}
	
	
	@Override
	public List<DBFolder> findChildren(DBFolder parent)
	{
		return parent.getChildren();
	}
	
	
	@Override
	public List<DBAccess> findAccesses(DBFolder obj)
	{
		return obj.getAccesses();
	}
	
	
	long _lastTimeUpdate = 0;
	
	
	Map<Long, DBFolder> _cacheFolder;
		
	protected DBFolder findCache(long id)
	{
		return _cacheFolder.get(id);
	}


	public void putCache(long id, DBFolder folder)
	{
		_cacheFolder.put(id, folder);
	}


	public void prepareCache()
	{
		_cacheFolder = new HashMap<Long, DBFolder>();
	}


	public void updateCache(UpdateListener listener)
	{
		// Do nothing
	}


	public void freezeCache(boolean bFreeze)
	{
		// Do nothing
	}
}
