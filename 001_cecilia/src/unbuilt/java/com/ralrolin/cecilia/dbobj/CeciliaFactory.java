/*
 * Gives the rest of the program one entry point for data access and for building the typed
 * wrappers of database folders. DAO creation, transactions and the freeze flag are passed straight
 * to the wrapped DAOFactory, while a CLawManager and an operator dictionary are built on top of
 * it. The operator dictionary is built lazily, once, from the OPERATOR_FAMILIES root folder.
 * findOrCreateWrap turns a DBFolder into the DBWrap subclass chosen by its family and flag, and
 * fills it through readFromDAO. It caches the result, or a failure marker, in the object DAO, and
 * it tracks the folders being built so a cyclic chain of reads stops instead of recursing.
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
	
	CAppl 						_application;
	DAOFactory 					_daoDelegate;
	CLawManager 				_lawManager;

	/**
	 * The law manager receives this factory, so it reaches data through the same delegate and
	 * transactions.
	 */
	public CeciliaFactory(CAppl application, DAOFactory delegate)
	{
		_application 	= application;
		_daoDelegate	= delegate;
		_lawManager		= new CLawManager(this);
	}
	
	@Override
	public String getUserLogin() {
		// The login comes from whichever DBUser the application holds when this is called.
		return _application.getDBUser().getLogin();
	}

	@Override
	public void initConnection()
	{
		
	}
	
	/**
	 * This and each create method below return whatever the delegate creates, so DAO behaviour is
	 * set entirely by the DAOFactory given to the constructor.
	 */
	@Override
	public DAOGroup createGroupDAO() {
		return _daoDelegate.createGroupDAO();
	}

	@Override
	public DAOUser createUserDAO() {
		return _daoDelegate.createUserDAO();
	}

	@Override
	public DAOSession createSessionDAO() {
		return _daoDelegate.createSessionDAO();
	}

	@Override
	public DAOPreference createPreferenceDAO() {
		return _daoDelegate.createPreferenceDAO();
	}

	@Override
	public DAOLicense createLicenseDAO() {
		return _daoDelegate.createLicenseDAO();
	}

	@Override
	public DAOProperty createPropertyDAO() {
		return _daoDelegate.createPropertyDAO();
	}

	@Override
	public DAOFolder createFolderDAO() {
		return _daoDelegate.createFolderDAO();
	}

	@Override
	public DAOObject createObjectDAO() {
		return _daoDelegate.createObjectDAO();
	}

	@Override
	public DAOObjModel createObjModelDAO() {
		return _daoDelegate.createObjModelDAO();
	}

	@Override
	public DAORelation createRelationDAO() {
		return _daoDelegate.createRelationDAO();
	}

	@Override
	public DAOGlobEvent createGlobEventDAO() {
		return _daoDelegate.createGlobEventDAO();
	}

	@Override
	public DAOUtility createUtilityDAO() {
		return _daoDelegate.createUtilityDAO();
	}

	@Override
	public DateFormat createDateFormat() {
		return _daoDelegate.createDateFormat();
	}

	/**
	 * The cumulatif flag is passed unchanged. Begin, end and abort are forwarded to the same
	 * delegate, so their pairing is the delegate's rule.
	 */
	@Override
	public void beginTransaction(boolean cumulatif) throws Exception 
	{
		_daoDelegate.beginTransaction(cumulatif);
	}

	@Override
	public void endTransaction() throws Exception {
		_daoDelegate.endTransaction();
	}

	@Override
	public void abortTransaction() throws Exception {
		_daoDelegate.abortTransaction();
	}

	@Override
	public boolean withExceptionDuringTransaction() {
		return _daoDelegate.withExceptionDuringTransaction();
	}

	@Override
	public boolean ignoreFreezeState() {
		return _daoDelegate.ignoreFreezeState();
	}

	@Override
	public void setIgnoreFreezeState(boolean value) {
		_daoDelegate.setIgnoreFreezeState(value);
	}

	@Override
	public void logStats() {
		_daoDelegate.logStats();
	}

	@Override
	public CLawManager getLawManager()
	{
		return _lawManager;
	}

	/**
	 * Stays null until the first getOperatorDictionary call. Building it is serialized on
	 * _lockDicOperator.
	 */
	OperatorDictionary	 _dicOperators 			= null;
	Object				 _lockDicOperator		= new Object();
	
	@Override
	public OperatorDictionary getOperatorDictionary() 
	{
		// The outer check skips locking once the dictionary exists. The check inside the lock
		// stops a second thread that waited on the lock from building it again.
		if (_dicOperators == null)
		{
			synchronized (_lockDicOperator)
			{
				OperatorDictionary localDic = null;
				if (_dicOperators == null)
				{
					localDic 				= new OperatorDictionary();
					DAOFolder daoFolder		= createFolderDAO();		
					// The dictionary is filled from the OPERATOR_FAMILIES root folder. It is then
					// registered as a folder update listener, so it is told about later folder
					// changes.
					DBFolder  dbFolder 		= daoFolder.getRootID("OPERATOR_FAMILIES");
					localDic.constructFrom(dbFolder, daoFolder);
					_application.addFolderUpdateListener(localDic);
				}
				// The field is set only after construction and listener registration are complete.
				if (_dicOperators == null)
					_dicOperators = localDic;
			}
		}
		return _dicOperators;
	}
	
	// Marker stored for objects whose read from the DAO already failed
	static DBWrap WRAP_ERROR = new DBWrap((DBFolder)null)
	{
		// Every override returns null or writes nothing. The marker is only compared by identity
		// in doFindOrCreateWrap.
		@Override public Collection<DBRelation> getUseRelations() {			return null;		}
		@Override public DBFolder.Family getFamily() {			return null;		}
		@Override public DBWrap getCopy() {			return null;		}
		@Override protected String getNature() {		return null;		}
		@Override protected void toXML(Appendable out, String indent) throws IOException {		}
	};
	
	/**
	 * Holds the folders whose wraps are being built on the current call chain. Its insertion order
	 * makes the loop trace print from the outermost folder inward.
	 */
	Set<DBFolder> _currentStackWrap = new LinkedHashSet<DBFolder>();
	
	/**
	 * If a folder is requested again while its own wrap is still being built, for example A reads
	 * B and B reads A, the trace is logged and null is returned instead of recursing.
	 */
	@Override
	public  synchronized DBWrap findOrCreateWrap(DBFolder dbFolder) 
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
			// The folder is removed even when an exception such as DemoLimitedException escapes,
			// so later calls for it are not taken for loops.
			_currentStackWrap.remove(dbFolder);
		}
	}
	private DBWrap doFindOrCreateWrap(DBFolder dbFolder) 
	{
		DAOObject daoObject = createObjectDAO();
		// A folder without an object yields null. Only the three BTP families listed are expected
		// here and return quietly; any other family is logged as a warning.
		if (dbFolder.getObject() == null)
		{
			switch (dbFolder.getFamily())
			{
				case BTP_APPLICATION		: break;
				case BTP_AUTHOR				: break;
				case BTP_SUBSTANTIATION		: break;
				default						: _LOG.warning("DBFolder without Object (it's a joke): "+dbFolder.getRefPath());
			}
			return null;
		}
		// Wraps are cached per object in the object DAO. A cache hit avoids reading the database
		// again.
		IWrap iwrap = daoObject.getWrap(dbFolder.getObject());
		if (iwrap == WRAP_ERROR)
		{
			_LOG.warning("DBFolder unconsistency (already previous error during readDAO): "+dbFolder.getRefPath());
			return null;
		}
		// A cached wrap is returned unless changeDependTimeUpdt reports true. In that case a fresh
		// wrap is built below and replaces it in the cache.
		if (iwrap!=null && iwrap instanceof DBWrap) 
		{
			DBWrap dbWrap = (DBWrap) iwrap;
			if (!dbWrap.changeDependTimeUpdt()) 
			{
				return dbWrap;
			}
			else
			{
				if (_LOG.isLoggable(Level.FINER))
				{
					_LOG.finer("Call findOrCreateWrap with changeDependTimeUpdt() : "+dbFolder.getRefPath()+" [timeUpdate = "+dbWrap.getTimeUpdate()+"]");
				}
			}
		}
		//-------------------------------------------------------------------------------------------
		// Creation du wrap approprie a la DBFolder
		//-------------------------------------------------------------------------------------------
		DBWrap	dbWrap	= null;
		switch (dbFolder.getFamily()) 
		{
			case ATTRIBUTE			: dbWrap = new DBAttrib(dbFolder);								break; 
			case PARAMETER			: dbWrap = new DBParam(dbFolder);								break; 
			case BTP_MODEL			: dbWrap = new DBModelLaw(dbFolder);							break; 
			case CCF_MODEL			: dbWrap = new CCF(dbFolder);									break; 
			case FMEA_MODEL			: dbWrap = new DBModelFMEA(dbFolder);							break; 
			case IMAG				: dbWrap = new DBIcon(dbFolder);								break; 
			case TYPE				: 
				// A family flag of 1 builds a DBEnum; any other flag value builds a DBRecord.
				if (dbFolder.getFamilyFlag() == 1)
				{
					dbWrap = new DBEnum(dbFolder);
				}
				else
				{
					dbWrap = new DBRecord(dbFolder);											
				}
				break; 
			case OPERATOR			: dbWrap = new AltaOperator(dbFolder);							break; 
			case COMPONENT			: dbWrap = new AltaComponent(dbFolder);							break; 
			case EQUIPMENT			: dbWrap = new AltaEquipment(dbFolder);							break; 
			
			case PROJECT			: 
				
				// A folder with an object becomes a DBProject. Otherwise flags 1 to 5 select the
				// wrap type, and any other flag leaves dbWrap null.
				if (dbFolder.isFolder() && dbFolder.getObject() != null)
				{
					dbWrap = new DBProject(dbFolder);
				}
				else
				{
					switch (dbFolder.getFamilyFlag()) 
					{
						case 1		: dbWrap = new AltaSystem(dbFolder);							break;	
						case 2		: dbWrap = new FTEquation(dbFolder);							break;
						case 3		: dbWrap = new DSFEquation(dbFolder);							break;
						case 4		: dbWrap = new DBTableFMEA(dbFolder);							break;
						case 5		: dbWrap = new BoolEquation(dbFolder);							break;   
					}
				}
				// The break happens only when a wrap was chosen. With an unknown flag, control
				// falls through into default and the missing wrap is logged.
				if (dbWrap!=null)
				{
					break;
				}
			default					: _LOG.severe("There are no declared wrap for DBFolder: "+dbFolder.getRefPath()); break;
		}
		//-------------------------------------------------------------------------------------------
		// Remplissage du wrap a partir de la BDD 
		//-------------------------------------------------------------------------------------------
		if (dbWrap != null) 
		{
			boolean successRead = false;
			try 
			{
				if (_LOG.isLoggable(Level.FINER))
				{
					_LOG.log(Level.FINER, "readFromDAO : "+dbFolder.getRefPath()+" ["+dbFolder.getID()+","+dbFolder.getObject().getID()+"]");
				}
				// readFromDAO receives this factory, so a wrap can request the wraps of other
				// folders through it while it reads. That nested path is what _currentStackWrap
				// watches.
				successRead = dbWrap.readFromDAO(this);
			} 
			catch (DemoLimitedException ex)
			{
				// A demo limit overrun is rethrown so the caller learns of it. Any other exception
				// is logged at INFO and leaves successRead false.
				throw ex;
			}
			catch (Exception ex)
			{
				// On s'assure ici qu'une unique exception non geree ne vienne pas tout bloquer
				_LOG.log(Level.INFO, "Exception non gere lors de la lecture d'un DBFolder", ex);
			}
			// A successful read caches the wrap. A failed read caches WRAP_ERROR, so later
			// requests for the same object return null with a warning and no new read.
			if (successRead)
			{
				daoObject.putWrap(dbFolder.getObject(), dbWrap);
				return dbWrap;
			} 
			else 
			{
				_LOG.severe("Error during read data from DAO for DBFolder: "+dbFolder.getRefPath());
				daoObject.putWrap(dbFolder.getObject(), WRAP_ERROR);
			}
		}
		return null;
	}
}
