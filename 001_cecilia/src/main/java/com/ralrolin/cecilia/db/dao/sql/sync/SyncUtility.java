/*
 * Wraps the four migration lookups, each converting a long identifier to a folder id, in the
 * shared SyncFactory monitor. This means they never run concurrently with other guarded DAO calls
 * of that factory.
 */
package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.dao.sql.def.DefaultUtility;

import java.sql.Connection;

/**
 * Impl&eacute;mentation de la DAO de connexion &agrave; la base pour
 * les utilitaires de migration. <br>
 * Synchronise les data
 * 
 */
public class SyncUtility extends DefaultUtility
{
	public SyncUtility(Connection connect, SyncFactory factory)
	{
		super(connect, factory);
	}
	
	
	
	@Override
	public long convertMigrationIDParamToIDFolder(long idParam)
	{
		long result;

		// The parent conversion runs while the monitor is held, so it cannot overlap a write made
		// through another DAO of this factory; its long result is returned unchanged.
		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.convertMigrationIDParamToIDFolder(idParam);
		}

		return(result);
	}

	@Override
	public long convertMigrationIDAttributeToIDFolder(long idAttr)
	{
		long result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.convertMigrationIDAttributeToIDFolder(idAttr);
		}

		return(result);
	}

	@Override
	public long convertMigrationIDCCFToIDFolder(long idCCF)
	{
		long result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.convertMigrationIDCCFToIDFolder(idCCF);
		}

		return(result);
	}

	@Override
	public long convertMigrationOldIDObjectToIDFolder(long idObj)
	{
		long result;

		synchronized (((SyncFactory)_factory)._monitor)
		{
			result = super.convertMigrationOldIDObjectToIDFolder(idObj);
		}

		return(result);
	}
}
