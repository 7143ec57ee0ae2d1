package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultRelation;

import java.sql.Connection;
import java.util.Collection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * le traitement DBRelation. <br>
 * Synchronise les data
 * 
 */
public class SyncRelation extends DefaultRelation
{
	public SyncRelation(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}
	
	/**
	 * The replacement of a source's relations under the filter runs as one locked step.
	 */
	@Override
	public boolean updateRelations(DBFolder filter, String oidSrc, Collection<DBRelation> lst)
	{
		boolean result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.updateRelations(filter, oidSrc, lst);
		}

		return(result);
	}
}
