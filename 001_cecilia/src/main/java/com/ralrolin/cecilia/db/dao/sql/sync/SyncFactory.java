/*
 * Builds the SQL DAOs as Sync subclasses and hands each one this factory, so every DAO it creates
 * locks on the same _monitor object around its guarded calls. Each create method builds its DAO on
 * the first call, stores it in an inherited field and returns that same instance afterwards.
 * Because the lock belongs to one factory, guarded calls through any two of its DAOs run one at a
 * time. DAOs of two separate factories do not exclude each other.
 */
package com.ralrolin.cecilia.db.dao.sql.sync;

import com.ralrolin.cecilia.db.dao.DAOPreference;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultFolder;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultGlobEvent;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultGroup;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObjModel;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObjProperty;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultObject;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultProperty;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultRelation;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultSession;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultUser;
import com.ralrolin.cecilia.db.dao.sql.def.DefaultUtility;
import com.ralrolin.cecilia.db.dao.sql.seq.SeqFactory;

/**
 * Fabrique de DAO de connexion à la base SQL <br>
 * Retourne des DAO SQL générique et principaux obejts SyncXxx 
 * 
 * */

public abstract class SyncFactory extends SeqFactory
{
	// Verrou partagé par toutes les DAO SyncXxx de cette fabrique
	protected final Object _monitor = new Object();

	// --------------------------------------------------------------------------
    // CONSTRUCTOR
    
	public SyncFactory(SQLConnection sqlConnect)
	{
		// The connection is handed to the parent factory, and the DAOs below receive it back
		// through _connect.
		super(sqlConnect);
	}
	
	
	 // -------------------------------------------------------------------------------------------------
    // FACTORY DAO
    
    @Override
	public DefaultGroup createGroupDAO()
	{
		// Lazy creation: the first call builds a SyncGroup and later calls return the stored
		// instance, so every caller shares one DAO and the same lock.
		if (_daoGroup == null)
			_daoGroup = new SyncGroup(_connect, this);

		return (_daoGroup);
	}

	@Override
	public DefaultUser createUserDAO()
	{
		if (_daoUser == null)
			_daoUser = new SyncUser(_connect, this);

		return (_daoUser);
	}

	@Override
	public DefaultSession createSessionDAO()
	{
		if (_daoSession == null)
			_daoSession = new SyncSession(_connect, this);

		return (_daoSession);
	}

	@Override
	public DefaultProperty createPropertyDAO()
	{
		if (_daoProperty == null)
			_daoProperty = new SyncProperty(_connect, this);

		return (_daoProperty);
	}

	@Override
	public DAOPreference createPreferenceDAO()
	{
		if (_daoPreference == null)
			_daoPreference = new SyncPreference(_connect, this);

		return (_daoPreference);
	}

	@Override
	public DefaultFolder createFolderDAO()
	{
		if (_daoFolder == null)
			_daoFolder = new SyncFolder(_connect, this);

		return (_daoFolder);
	}

	@Override
	public DefaultObject createObjectDAO()
	{
		// Passing this factory rather than another kind is what lets each Sync DAO cast its
		// factory back to SyncFactory to reach _monitor.
		if (_daoObject == null)
			_daoObject = new SyncObject(_connect, this);

		return (_daoObject);
	}

	@Override
	public DefaultObjProperty createObjPropertyDAO()
	{
		if (_daoObjProp == null)
			_daoObjProp = new SyncObjProperty(_connect, this);

		return (_daoObjProp);
	}

	@Override
	public DefaultObjModel createObjModelDAO()
	{
		if (_daoObjModel == null)
			_daoObjModel = new SyncObjModel(_connect, this);

		return (_daoObjModel);
	}

	@Override
	public DefaultRelation createRelationDAO()
	{
		if (_daoRelation == null)
			_daoRelation = new SyncRelation(_connect, this);

		return (_daoRelation);
	}

	@Override
	public DefaultGlobEvent createGlobEventDAO()
	{
		if (_daoGlobEvent == null)
			_daoGlobEvent = new SyncGlobEvent(_connect, this);

		return (_daoGlobEvent);
	}

	@Override
	public DefaultUtility createUtilityDAO()
	{
		if (_daoUtility == null)
			_daoUtility = new SyncUtility(_connect, this);

		return (_daoUtility);
	}
}
