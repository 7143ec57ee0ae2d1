/*
 * Turns stored folders into live model objects and is the single access point those objects use
 * for persistence. DAO creation, transactions and the freeze-state flag are forwarded to a
 * delegate DAOFactory. It owns one CLawManager built on itself and lazily builds one shared
 * OperatorDictionary. findOrCreateWrap keeps a stack of folders being read to catch cycles.
 * doFindOrCreateWrap then reuses the wrap cached in the object DAO unless its dependencies
 * changed, otherwise builds one by family and flag, reads it through this factory, and caches
 * either the result or the WRAP_ERROR marker.
 */
package com.ralrolin.cecilia.dbobj;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOGlobEvent;
import com.ralrolin.cecilia.db.dao.DAOGroup;
import com.ralrolin.cecilia.db.dao.DAOLicense;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.db.dao.DAOPreference;
import com.ralrolin.cecilia.db.dao.DAOProperty;
import com.ralrolin.cecilia.db.dao.DAORelation;
import com.ralrolin.cecilia.db.dao.DAOSession;
import com.ralrolin.cecilia.db.dao.DAOUser;
import com.ralrolin.cecilia.db.dao.DAOUtility;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.BoolEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.fmea.DBModelFMEA;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.operator.OperatorDictionary;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CeciliaFactory implements CECFactory
{
	private static Logger _LOG = Logger.getLogger(CeciliaFactory.class.getPackage().getName());

	CAppl _application;
	DAOFactory _daoDelegate;
	CLawManager _lawManager;

	public CeciliaFactory(CAppl application , DAOFactory delegate)
	{
		_application = application;
		_daoDelegate = delegate;
		// The law manager receives this factory while the constructor is still running;
		// _application and _daoDelegate are assigned first so they are already set when it is
		// built.
		_lawManager = new CLawManager(this);
	}

	@Override
	public String getUserLogin()
	{
		// The login is read from the application's current DB user on every call, not stored, so
		// it follows whichever user the application holds at that moment.
		return _application.getDBUser().getLogin();
	}

	@Override
	public void initConnection()
	{
	}

	// ======================================================================
	// Delegation aux DAOFactory
	// ======================================================================

	@Override public DAOGroup createGroupDAO() { return _daoDelegate.createGroupDAO(); }
	/**
	 * Each creator returns whatever the delegate returns; this class adds no caching or wrapping
	 * of the DAOs.
	 */
	@Override public DAOUser createUserDAO() { return _daoDelegate.createUserDAO(); }
	@Override public DAOSession createSessionDAO() { return _daoDelegate.createSessionDAO(); }
	@Override public DAOPreference createPreferenceDAO() { return _daoDelegate.createPreferenceDAO(); }
	@Override public DAOLicense createLicenseDAO() { return _daoDelegate.createLicenseDAO(); }
	@Override public DAOProperty createPropertyDAO() { return _daoDelegate.createPropertyDAO(); }
	@Override public DAOFolder createFolderDAO() { return _daoDelegate.createFolderDAO(); }
	@Override public DAOObject createObjectDAO() { return _daoDelegate.createObjectDAO(); }
	@Override public DAOObjModel createObjModelDAO() { return _daoDelegate.createObjModelDAO(); }
	@Override public DAORelation createRelationDAO() { return _daoDelegate.createRelationDAO(); }
	@Override public DAOGlobEvent createGlobEventDAO() { return _daoDelegate.createGlobEventDAO(); }
	@Override public DAOUtility createUtilityDAO() { return _daoDelegate.createUtilityDAO(); }

	@Override public DateFormat createDateFormat() { return _daoDelegate.createDateFormat(); }

	@Override
	public void beginTransaction(boolean cumulatif) throws Exception
	{
		// The cumulative flag is passed through unchanged; transaction nesting rules belong to the
		// delegate.
		_daoDelegate.beginTransaction(cumulatif);
	}
	@Override
	public void endTransaction() throws Exception
	{
		_daoDelegate.endTransaction();
	}
	@Override
	public void abortTransaction() throws Exception
	{
		_daoDelegate.abortTransaction();
	}
	@Override
	public boolean withExceptionDuringTransaction()
	{
		return _daoDelegate.withExceptionDuringTransaction();
	}

	// --------------------------------------------
	// Ignore le Freeze State
	// --------------------------------------------
	@Override
	public boolean ignoreFreezeState()
	{
		// The flag lives in the delegate, so setting it through this factory affects every user of
		// the same delegate.
		return _daoDelegate.ignoreFreezeState();
	}
	@Override
	public void setIgnoreFreezeState(boolean value)
	{
		_daoDelegate.setIgnoreFreezeState(value);
	}
	@Override
	public void logStats() {
		_daoDelegate.logStats();
	}


	// ======================================================================
	// Delegation au CLawManager
	// ======================================================================

	@Override public CLawManager getLawManager() { return _lawManager; }

	// ======================================================================
	// Dictionnaire des operateurs (construit une seule fois)
	// ======================================================================

	OperatorDictionary _dicOperators = null;
	/**
	 * A dedicated lock keeps dictionary construction from contending with findOrCreateWrap, which
	 * synchronizes on the factory itself.
	 */
	Object _lockDicOperator = new Object();


	@Override
	public OperatorDictionary getOperatorDictionary()
	{
		// Once the dictionary is built it is returned without taking the lock.
		if (_dicOperators == null)
		{
			synchronized (_lockDicOperator)
			{
				OperatorDictionary localDic = null;
				// Rechecked under the lock so only the first thread builds the dictionary and
				// registers it as a listener; a thread that waited finds it already set and builds
				// nothing.
				if (_dicOperators == null)
				{
					localDic = new OperatorDictionary();
					DAOFolder daoFolder = createFolderDAO();
					DBFolder dbFolder = daoFolder.getRootID("OPERATOR_FAMILIES");
					// The dictionary is filled completely from the OPERATOR_FAMILIES root before
					// it is published to the field.
					localDic.constructFrom(dbFolder,daoFolder);
					// Registered once, with the application, so folder updates reach the shared
					// dictionary.
					_application.addFolderUpdateListener(localDic);
				}
				// localDic is null when another thread already published a dictionary, so this
				// keeps that one.
				if (_dicOperators == null)
				{
					_dicOperators = localDic;
				}
			}
		}
		return _dicOperators;
	}

	// Marqueur des DBFolder dont la lecture a echoue
	static DBWrap WRAP_ERROR = new DBWrap((DBFolder)null)  {
		// The marker has no folder and answers null or nothing to every query; code only compares
		// it by identity in doFindOrCreateWrap.
		@Override protected String getNature() { return null; }
		@Override public DBFolder.Family getFamily() { return null; }

		@Override protected void toXML(Appendable out , String indent) throws IOException { }

		@Override public Collection<DBRelation> getUseRelations() { return null; }

		@Override
		public DBWrap getCopy() { return null; }
	};
	// Pile des DBFolder en cours de lecture (detection des boucles)
	Set<DBFolder> _currentStackWrap = new LinkedHashSet<>();

	/**
	 * readFromDAO can call back into this method for folders it depends on, and the synchronized
	 * lock is reentrant for the same thread, so a folder already on the stack means a cycle. For
	 * example, if A reads B and B reads A, the second request for A finds A on the stack, logs the
	 * chain A, B and gets null.
	 */
	@Override
	synchronized public DBWrap findOrCreateWrap(DBFolder dbFolder)
	{
		if (_currentStackWrap.contains(dbFolder))
		{
			_LOG.severe("DBFolder with loop relation : "+dbFolder.getRefPath());
			for (DBFolder dbTrace : _currentStackWrap)
			{
				_LOG.severe("    Trace Loop : "+dbTrace.getRefPath());
			}
			return null;
		}
		_currentStackWrap.add(dbFolder);
		try
		{
			return doFindOrCreateWrap(dbFolder);
		}
		finally
		{
			// Removed even when reading throws, so the stack only ever holds the folders in the
			// current read chain.
			_currentStackWrap.remove(dbFolder);
		}
	}

	private DBWrap doFindOrCreateWrap(DBFolder dbFolder)
	{
		DAOObject daoObject = createObjectDAO();
		// A folder without an object always yields null and is never cached; the three listed
		// families are expected to lack one and are not logged.
		if (dbFolder.getObject() == null)
		{
			switch (dbFolder.getFamily())
			{
				case BTP_APPLICATION:
				case BTP_AUTHOR:
				case BTP_SUBSTANTIATION:
				{
					break; // OK on ne va pas loguer
				}
				default:
				{
					_LOG.warning("DBFolder without Object (it's a joke): "+dbFolder.getRefPath());
				}
			}
			return null;
		}
		// The cache is keyed by the folder's object, not by the folder.
		IWrap iwrap = daoObject.getWrap(dbFolder.getObject());
		// An earlier failed read is not retried; it keeps answering null until the marker is
		// replaced in the object DAO.
		if (iwrap == WRAP_ERROR)
		{
			_LOG.warning("DBFolder unconsistency (already previous error during readDAO): "+dbFolder.getRefPath());
			return null;
		}
		if ((iwrap != null) && (iwrap instanceof DBWrap))
		{
			DBWrap dbWrap = (DBWrap)iwrap;
			// A cached wrap is returned only while its dependencies are unchanged; otherwise
			// execution continues below to build a fresh wrap, which replaces the cached one only
			// if it reads successfully.
			if (dbWrap.changeDependTimeUpdt() == false)
			{
				return dbWrap;
			}
			if (_LOG.isLoggable(Level.FINER))
			{
				_LOG.finer("Call findOrCreateWrap with changeDependTimeUpdt() : "+dbFolder.getRefPath()+" [timeUpdate = "+dbWrap.getTimeUpdate()+"]");
			}
		}
		DBWrap created = null;
		switch (dbFolder.getFamily())
		{
			case BTP_MODEL: created = new DBModelLaw(dbFolder); break;
			case FMEA_MODEL: created = new DBModelFMEA(dbFolder); break;
			case CCF_MODEL: created = new CCF(dbFolder); break;
			// Family flag 1 yields an enum; any other flag, including 0, yields a record.
			case TYPE: created = dbFolder.getFamilyFlag() == 1 ? (new DBEnum(dbFolder)) : (new DBRecord(dbFolder)); break;
			case ATTRIBUTE: created = new DBAttrib(dbFolder); break;
			case PARAMETER: created = new DBParam(dbFolder); break;
			case IMAG: created = new DBIcon(dbFolder); break;
			case OPERATOR: created = new AltaOperator(dbFolder); break;
			case COMPONENT: created = new AltaComponent(dbFolder); break;
			case EQUIPMENT: created = new AltaEquipment(dbFolder); break;
			// The object is known to be non-null here because of the earlier return. A non-folder
			// picks its class by flag, for example flag 3 gives DSFEquation. An unknown flag such
			// as 7 leaves created null and falls through into default.
			case PROJECT:
			{
				if (dbFolder.isFolder() && (dbFolder.getObject() != null))
				{
					created = new DBProject(dbFolder);
					break;
				}
				else
				{
					switch (dbFolder.getFamilyFlag())
					{
						case 1: created = new AltaSystem(dbFolder); break;
						case 2: created = new FTEquation(dbFolder);break;
						case 3: created = new DSFEquation(dbFolder);break;
						case 4: created = new DBTableFMEA(dbFolder);break;
						case 5: created = new BoolEquation(dbFolder);break;
					}
					if (created != null)
					{
						break;
					}
				}
			}
			default:
			{
				// Nothing is cached in this case, so every later request for the folder takes this
				// path and logs again.
				_LOG.severe("There are no declared wrap for DBFolder: "+dbFolder.getRefPath());
				break;
			}

		}
		if (created != null)
		{
			boolean successRead=false;
			try
			{
				if (_LOG.isLoggable(Level.FINER))
				{
					_LOG.log(Level.FINER,"readFromDAO : "+dbFolder.getRefPath()+" ["+dbFolder.getID()+","+dbFolder.getObject().getID()+"]");
				}
				// The new wrap reads its data through this factory, which is how nested
				// findOrCreateWrap calls arise.
				successRead = created.readFromDAO(this);
			}
			catch (DemoLimitedException ex)
			{
				// Rethrown so the caller sees the demo limit; nothing is cached, so a later
				// request retries.
				throw ex;
			}
			catch (Exception ex)
			{
				// Any other exception leaves successRead false, so the folder is cached as failed
				// below.
				_LOG.log(Level.INFO,"Exception non gere lors de la lecture d'un DBFolder",ex);
			}
			if (successRead == true)
			{
				// This replaces any stale wrap that was rebuilt because its dependencies changed.
				daoObject.putWrap(dbFolder.getObject() , created);
				return created;
			}
			else
			{
				_LOG.severe("Error during read data from DAO for DBFolder: "+dbFolder.getRefPath());
				// The marker makes later calls return null without reading again.
				daoObject.putWrap(dbFolder.getObject() , WRAP_ERROR);
			}
		}
		// DBWrap non cree ou non lu
		return null;
	}
}
